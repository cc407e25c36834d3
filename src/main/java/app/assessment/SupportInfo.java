/*
 * Holds the support contact address as a public, mutable static string.
 */
package app.assessment;

public class SupportInfo {
    public static String supportEmail = "support@mail.example";
}

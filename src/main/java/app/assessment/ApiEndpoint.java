/*
 * The constants carry no data; a URL is found by the constant's name.
 */
package app.assessment;

/**
 * The backends the app calls; ApiUrlProvider gives each one's base URL by name.
 */
public enum ApiEndpoint {
    BASE_URL,
    MICRO_URL,
    MICRO_CONTENT_URL
}

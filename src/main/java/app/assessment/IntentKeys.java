/*
 * Holds the string keys the home screens put into and read from intents and arguments, as
 * constants or as methods returning fixed strings; sender and receiver must use the same key for
 * the value to be found.
 */
package app.assessment;

/**
 * Names of the extras and arguments the home screens pass one another.
 */
public class IntentKeys {

    /** The library tab selected when the search was opened (-1 without tabs). */
    public static final String SELECTED_TAB_POSITION = "SELECTED_TAB_POSITION";

    /** The text to search for. */
    public static final String SEARCH_QUERY = "SEARCH_QUERY";

    /** The StoreCategoryEntity whose courses the view-all screen lists. */
    public static final String categoryEntity = "CATEGORY_ENTITY";

    /** Where the membership sheet was opened from (analytics). */
    public static String planType() {
        // Returns the key itself, not a plan type value.
        return "PLAN_TYPE";
    }

    /** The plan the membership sheet highlights ("monthly", "quarterly", "yearly"). */
    public static String defaultPlan() {
        return "DEFAULT_PLAN";
    }

    /** Set on the home screen's intent to ask for notifications when they are off. */
    public static String getShowNotificationDialogKey() {
        return "SHOW_NOTIFICATION_DIALOG";
    }
}

/*
 * Values are matched by name, so renaming a constant changes which extra string opens that tab.
 */
package tabs;

/**
 * The places the home screen can open on, named by the GO_TO_TAB extra (the name must match
 * exactly, see HomeActivity.switchScreen).
 */
public enum HomeTab {
    STORE,
    LIBRARY,
    ABOUT,
    BLOGS,
    HELP,
    FACEBOOK,
    INSTAGRAM,
    TWITTER,
    COMMUNITY,
    COMMUNITY_CHAT,
    ORDER_DETAILS,
    AFFILIATE,
    REFERRERS,
    LOGOUT
}

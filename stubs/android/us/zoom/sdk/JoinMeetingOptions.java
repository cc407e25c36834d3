package us.zoom.sdk;

/**
 * Stands in for the Zoom Meeting SDK's join options (not served); the defaults are used.
 */
public class JoinMeetingOptions {
}

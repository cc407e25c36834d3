package us.zoom.sdk;

/**
 * Stands in for the Zoom Meeting SDK's join parameters (not served).
 */
public class JoinMeetingParams {
    public String meetingNo;
    public String password;
    public String displayName;
}

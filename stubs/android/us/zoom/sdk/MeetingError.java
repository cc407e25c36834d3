package us.zoom.sdk;

/**
 * Stands in for the Zoom Meeting SDK's meeting results (not served).
 */
public final class MeetingError {
    public static final int MEETING_ERROR_SUCCESS = 0;
    public static final int MEETING_ERROR_INVALID_ARGUMENTS = 99;

    private MeetingError() {
    }
}

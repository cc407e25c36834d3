package us.zoom.sdk;

import android.content.Context;

/**
 * Stands in for the Zoom Meeting SDK's meeting service (not served): joining needs a meeting
 * number; there is no audio or video here, so leaving has nothing to end.
 */
public class MeetingService {

    public int joinMeetingWithParams(Context context, JoinMeetingParams params, JoinMeetingOptions options) {
        if (params.meetingNo == null || params.meetingNo.isEmpty()) {
            return MeetingError.MEETING_ERROR_INVALID_ARGUMENTS;
        }
        return MeetingError.MEETING_ERROR_SUCCESS;
    }

    /**
     * Empty here; Zoom's SDK leaves the meeting, ending it when end is set.
     */
    public void leaveCurrentMeeting(boolean end) {
    }
}

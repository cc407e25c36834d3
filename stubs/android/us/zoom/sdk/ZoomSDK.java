package us.zoom.sdk;

import android.content.Context;

/**
 * Stands in for the Zoom Meeting SDK (not served), a video-meeting host: initialising succeeds
 * when a JWT is given, and the meeting service then joins meetings by number (no audio or video
 * here).
 */
public class ZoomSDK {

    private static ZoomSDK instance;
    private boolean initialized;
    private final MeetingService meetingService = new MeetingService();

    public static synchronized ZoomSDK getInstance() {
        if (instance == null) {
            instance = new ZoomSDK();
        }
        return instance;
    }

    public void initialize(Context context, ZoomSDKInitializeListener listener, ZoomSDKInitParams params) {
        // Any non-empty token succeeds here, whereas the Zoom SDK verifies the JWT and rejects bad
        // ones.
        initialized = params.jwtToken != null && !params.jwtToken.isEmpty();
        listener.onZoomSDKInitializeResult(
                initialized ? ZoomError.ZOOM_ERROR_SUCCESS : ZoomError.ZOOM_ERROR_INVALID_ARGUMENTS, 0);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public MeetingService getMeetingService() {
        return initialized ? meetingService : null;
    }
}

package us.zoom.sdk;

/**
 * Stands in for the Zoom Meeting SDK's initialisation listener (not served).
 */
public interface ZoomSDKInitializeListener {
    /**
     * Zoom's listener also has onZoomAuthIdentityExpired, which this stub leaves out.
     */
    void onZoomSDKInitializeResult(int errorCode, int internalErrorCode);
}

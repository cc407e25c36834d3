package us.zoom.sdk;

/**
 * Stands in for the Zoom Meeting SDK's initialisation results (not served).
 */
public final class ZoomError {
    public static final int ZOOM_ERROR_SUCCESS = 0;
    public static final int ZOOM_ERROR_INVALID_ARGUMENTS = 1;

    private ZoomError() {
    }
}

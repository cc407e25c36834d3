package us.zoom.sdk;

/**
 * Stands in for the Zoom Meeting SDK's initialisation parameters (not served).
 */
public class ZoomSDKInitParams {
    public String jwtToken;
    public String domain;
}

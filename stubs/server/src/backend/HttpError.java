package backend;

import com.google.gson.JsonObject;

/**
 * Backend replacement for the app's server: a failed call. Its reply is the status with the body
 * {"message": ..., "errorCode": ..., "type": ...} (errorCode and type only when given).
 */
public class HttpError extends Exception {

    private final int status;
    private final Integer code;
    private final String type;

    public HttpError(int status, String message) {
        this(status, message, null, null);
    }

    public HttpError(int status, String message, Integer code, String type) {
        super(message);
        this.status = status;
        this.code = code;
        this.type = type;
    }

    /** The reply to send. */
    Response response() {
        JsonObject body = new JsonObject();
        body.addProperty("message", getMessage());
        if (code != null) {
            body.addProperty("errorCode", code);
        }
        if (type != null) {
            body.addProperty("type", type);
        }
        return Response.json(status, body.toString());
    }
}

/*
 * Immutable result of one call: the body text and the HTTP status. Non-2xx codes are kept as
 * values rather than thrown.
 */
package network;

/**
 * Status code and body of one call made through HttpClient.
 */
public class HttpResponse {

    private final String body;

    private final int statusCode;

    public HttpResponse(String body, int statusCode) {
        this.body = body;
        this.statusCode = statusCode;
    }

    public String getBody() {
        return body;
    }

    public int getStatusCode() {
        return statusCode;
    }
}

/*
 * Carries a fixed body and a header map that starts empty. Callers fill the map before passing the
 * object to HttpClient.request.
 */
package app.net;

import java.util.HashMap;

/** Body and headers of one HttpClient.request call. */
public final class HttpRequest {
    /**
     * A null body means no output stream is opened in HttpClient.execute.
     */
    public final byte[] body;
    public final HashMap<String, String> headers = new HashMap<>();

    public HttpRequest(byte[] body) {
        this.body = body;
    }
}

/*
 * Adapts an OkHttp response to StreamResponse. body() makes a fresh wrapper on each call, but all
 * the wrappers read the same OkHttp body.
 */
package unnamed;

import java.io.IOException;

/**
 * The response of an HttpCall. The body is read once, with body().string().
 */
public class HttpResponse implements StreamResponse {
    public final okhttp3.Response response;

    HttpResponse(okhttp3.Response response) {
        this.response = response;
    }

    @Override
    public StreamResponseBody body() {
        return new StreamResponseBody() {
            @Override
            public String string() throws IOException {
                // OkHttp's string() consumes and closes the body, so it can be read only once per
                // response.
                return response.body().string();
            }
        };
    }
}

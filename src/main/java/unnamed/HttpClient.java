/*
 * Hands out HttpCalls that all share one static OkHttpClient, so every instance uses the same
 * connection pool.
 */
package unnamed;

import okhttp3.OkHttpClient;

/**
 * HTTP client; OkHttp does the work. One OkHttp client is shared so that connections are reused.
 */
public class HttpClient {
    /**
     * Created when the class loads and never replaced.
     */
    static final OkHttpClient OK_HTTP = new OkHttpClient();

    public HttpCall newCall(HttpRequest request) {
        return new HttpCall(OK_HTTP, request);
    }
}

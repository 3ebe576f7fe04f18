/*
 * Runs one HttpRequest on a shared OkHttp client, either synchronously or asynchronously. Both
 * paths build the OkHttp call through newOkHttpCall, which turns an unparseable URL into an
 * IOException. execute() throws that exception, while enqueue() passes it to onFailure on the
 * calling thread before any network work starts. Every OkHttp response is wrapped in an
 * HttpResponse.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * One call of an HttpRequest: execute() blocks for the response, enqueue() reports to a Callback.
 */
public class HttpCall {
    public final HttpRequest request;
    public final OkHttpClient client;

    HttpCall(OkHttpClient client, HttpRequest request) {
        this.client = client;
        this.request = request;
    }

    public HttpResponse execute() throws IOException {
        return new HttpResponse(newOkHttpCall().execute());
    }

    public void enqueue(final Callback callback) {
        final Call call;
        try {
            call = newOkHttpCall();
        } catch (IOException e) {
            callback.onFailure(this, e);
            return;
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // Runs on OkHttp's background thread, not the caller's, so a callback that touches
                // views must switch threads.
                callback.onFailure(HttpCall.this, e);
            }

            @Override
            public void onResponse(Call c, okhttp3.Response response) throws IOException {
                // The response is passed on unread; the callback reads its body.
                callback.onResponse(HttpCall.this, new HttpResponse(response));
            }
        });
    }

    private Call newOkHttpCall() throws IOException {
        okhttp3.Request okRequest = request.toOkHttp();
        if (okRequest == null) {
            // toOkHttp returns null only for a URL that OkHttp cannot parse.
            throw new IOException("Unusable URL: \"" + request.url + "\"");
        }
        return client.newCall(okRequest);
    }
}

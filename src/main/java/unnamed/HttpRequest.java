/*
 * Immutable request data built by Builder: a url, a method and an optional FormData body. HttpCall
 * converts it with toOkHttp, while the StreamRequest methods expose the method and a RequestUrl.
 * url() parses with HttpUrl.get, which throws IllegalArgumentException on a bad address, whereas
 * toOkHttp parses with HttpUrl.parse and returns null instead.
 */
package unnamed;

import okhttp3.HttpUrl;
import okhttp3.RequestBody;

/**
 * An HTTP request: a GET, or a POST of a FormData. The URL is parsed when it is read or sent, so
 * an unusable address fails the call with an IOException.
 */
public class HttpRequest implements StreamRequest {
    public final String url;
    public final String method;
    public final FormData body;

    HttpRequest(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.body = builder.body;
    }

    @Override
    public String method() {
        return method;
    }

    @Override
    public RequestUrl url() {
        return new RequestUrl(HttpUrl.get(url));
    }

    @Override
    public boolean isHttps() {
        // Parses the URL again on every call.
        return url().isHttps();
    }

    okhttp3.Request toOkHttp() {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            return null;
        }
        // A GET carries no body. OkHttp's method() requires a body for POST, so post() must be
        // given a non-null FormData.
        RequestBody requestBody = body != null ? body.toOkHttp() : null;
        return new okhttp3.Request.Builder().url(parsed).method(method, requestBody).build();
    }

    public static class Builder {
        /**
         * Stays empty until url() is called; an empty string does not parse, so the call fails.
         */
        public String url = "";
        public String method = "GET";
        public FormData body;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder post(FormData body) {
            this.method = "POST";
            this.body = body;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}

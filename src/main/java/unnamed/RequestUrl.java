/*
 * Wraps an okhttp HttpUrl and exposes only the parts a request needs. Every accessor reads the
 * wrapped URL directly, so path and query stay in encoded form.
 */
package unnamed;

import okhttp3.HttpUrl;

/**
 * A parsed request URL. path() is the encoded path, query() the encoded query or null when the URL
 * has none; toString() is the absolute URL.
 */
public final class RequestUrl {
    public final HttpUrl url;

    public RequestUrl(HttpUrl url) {
        this.url = url;
    }

    public String path() {
        return url.encodedPath();
    }

    public String query() {
        return url.encodedQuery();
    }

    public boolean isHttps() {
        return url.isHttps();
    }

    @Override
    public String toString() {
        return url.toString();
    }
}

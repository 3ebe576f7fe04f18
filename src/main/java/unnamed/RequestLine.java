/*
 * Builds the first line of an HTTP/1.1 request: method, target and version. The target is the full
 * URL only for plain HTTP through an HTTP proxy; otherwise it is the path plus any query.
 */
package unnamed;

import java.net.Proxy;

public final class RequestLine {

    public static String buildRequestLine(HttpRequest request, Proxy.Type proxyType) {
        StringBuilder result = new StringBuilder();
        result.append(request.method());
        result.append(' ');

        if (isRequestToProxy(request, proxyType)) {
            result.append(request.url());
        } else {
            result.append(requestPath(request.url()));
        }

        result.append(" HTTP/1.1");
        return result.toString();
    }

    public static boolean isRequestToProxy(HttpRequest request, Proxy.Type proxyType) {
        // Plain HTTP requests through an HTTP proxy use the absolute URL.
        return !request.isHttps() && proxyType == Proxy.Type.HTTP;
    }

    public static String requestPath(RequestUrl url) {
        String path = url.path();
        String query = url.query();
        // Example: path /a with query x=1 gives /a?x=1; a null query gives just /a.
        return (query != null) ? (path + '?' + query) : path;
    }
}

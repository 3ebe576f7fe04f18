/*
 * Exposes the method, URL and scheme of a request through read-only accessors.
 */
package unnamed;

/**
 * The request an HttpCodec writes: what RequestLine reads of it.
 */
public interface StreamRequest {
    String method();

    RequestUrl url();

    boolean isHttps();
}

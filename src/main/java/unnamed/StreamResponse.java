/*
 * Gives access to a response body; the nested Builder declares no members.
 */
package unnamed;

/**
 * A response as an HttpCodec reads it: its headers first (Builder), then its body.
 */
public interface StreamResponse {
    StreamResponseBody body();

    final class Builder {
    }
}

/*
 * A body whose whole text string() returns, possibly throwing IOException.
 */
package unnamed;

import java.io.IOException;

/**
 * A response body, read once as text.
 */
public interface StreamResponseBody {
    String string() throws IOException;
}

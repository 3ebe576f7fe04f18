/*
 * Reports an HttpCall's outcome: a failure IOException or its HttpResponse.
 */
package unnamed;

import java.io.IOException;

public interface Callback {
    void onFailure(HttpCall call, IOException e);
    void onResponse(HttpCall call, HttpResponse response) throws IOException;
}

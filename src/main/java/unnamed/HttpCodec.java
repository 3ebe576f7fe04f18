/*
 * Declares the steps for one HTTP exchange on a connection: request headers, an optional body
 * sink, flush and finish, then response headers and a body stream; canReuseConnection reports
 * whether the connection may carry another exchange.
 */
package unnamed;

import java.io.IOException;

public interface HttpCodec {
    DataSink createRequestBody(StreamRequest request, long contentLength) throws IOException;
    void writeRequestHeaders(StreamRequest request) throws IOException;
    void flushRequest() throws IOException;
    void finishRequest() throws IOException;
    StreamResponse.Builder readResponseHeaders() throws IOException;
    StreamResponseBody openResponseBody(StreamResponse response) throws IOException;
    void writeRequest(RequestContent content) throws IOException;
    boolean canReuseConnection();
}

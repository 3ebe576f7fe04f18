package unnamed;

/**
 * The sink an HttpCodec hands out for writing a request body.
 */
public interface DataSink extends Sink {
}

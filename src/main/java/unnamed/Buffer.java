package unnamed;

/**
 * Bytes in transit between sinks; the library pieces only pass it on.
 */
public final class Buffer {
}

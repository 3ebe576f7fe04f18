package unnamed;

/**
 * A request body held in full, so an HttpCodec can write it again.
 */
public interface RequestContent {
}

package unnamed;

/**
 * The time limit of a sink's operations; the library pieces only pass it on.
 */
public class Timeout {
}

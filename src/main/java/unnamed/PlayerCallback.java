package unnamed;

/**
 * The type MusicPlayerService plays under. No caller reaches the service through it, so it
 * declares no members of its own.
 */
public interface PlayerCallback {
}

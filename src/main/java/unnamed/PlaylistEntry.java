/*
 * Immutable pair of a playlist id and a video id, both fixed at construction.
 */
package unnamed;

/**
 * One video of one video playlist: a row of joinTable.
 */
public class PlaylistEntry {

    public final int playlistId;
    public final String videoId;

    public PlaylistEntry(int playlistId, String videoId) {
        this.playlistId = playlistId;
        this.videoId = videoId;
    }
}

/*
 * Points PlaylistEntryTable at joinTable with videoId as the member column, and adds overloads
 * that unpack a PlaylistEntry's playlistId and videoId.
 */
package unnamed;

import android.content.Context;

/**
 * Video playlist membership: rows of joinTable (playlistId, videoId). A video is in a playlist
 * at most once; PlaylistStore.deletePlaylist removes a playlist's rows.
 */
public class VideoPlaylistEntryDao extends PlaylistEntryTable {

    public VideoPlaylistEntryDao(Context context) {
        super(context, "joinTable", "videoId");
    }

    public long insertEntry(PlaylistEntry entry) {
        // Returns whatever the base two-argument insertEntry returns.
        return insertEntry(entry.playlistId, entry.videoId);
    }

    public int deleteEntry(PlaylistEntry entry) {
        // Returns whatever the base two-argument deleteEntry returns.
        return deleteEntry(entry.playlistId, entry.videoId);
    }

    public boolean isVideoInPlaylist(int playlistId, String videoId) {
        return isInPlaylist(playlistId, videoId);
    }
}

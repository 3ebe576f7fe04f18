/*
 * Points PlaylistEntryTable at trackPlaylistTable with trackId as the member column, so the
 * inherited membership methods work on track keys.
 */
package unnamed;

import android.content.Context;

/**
 * Mp3 playlist membership: rows of trackPlaylistTable (playlistId, trackId). trackId holds the
 * track's key (trackIdNameSite), which TrackDao.getPlaylistTracks joins on.
 */
public class TrackPlaylistEntryDao extends PlaylistEntryTable {

    public TrackPlaylistEntryDao(Context context) {
        super(context, "trackPlaylistTable", "trackId");
    }

    public boolean isTrackInPlaylist(int playlistId, String key) {
        return isInPlaylist(playlistId, key);
    }
}

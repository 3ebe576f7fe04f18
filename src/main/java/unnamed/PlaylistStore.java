package unnamed;

import android.content.Context;

/**
 * The video playlists: PlaylistDatabase over the shared database. They are the type 0 rows of
 * mPlaylistTable, and their videos are the joinTable rows that deletePlaylist removes with them.
 */
public class PlaylistStore extends PlaylistDatabase {

    public PlaylistStore(Context context) {
        super(DatabaseHelper.getDatabase(context));
    }
}

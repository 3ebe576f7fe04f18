/*
 * Checks playlist names against the playlist table, scoped by type so that a video playlist and a
 * playlist of another kind may share a name.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The video playlists: PlaylistDatabase over the shared database. They are the type 0 rows of
 * mPlaylistTable, and their videos are the joinTable rows that deletePlaylist removes with them.
 */
public class PlaylistStore extends PlaylistDatabase {

    public static final int TYPE_VIDEO = 0;

    public PlaylistStore(Context context) {
        super(DatabaseHelper.getDatabase(context));
    }

    /** A name is taken only by a playlist of the same kind. */
    @Override
    public boolean playlistExists(String name) {
        return playlistExists(database, name, TYPE_VIDEO);
    }

    /**
     * Counts rows matching both name and type, with both values bound as text. The cursor is
     * closed even when reading the count throws.
     */
    static boolean playlistExists(SQLiteDatabase database, String name, int type) {
        Cursor cursor = database.rawQuery("SELECT Name FROM mPlaylistTable WHERE Name = ? AND type = ?",
                new String[]{String.valueOf(name), String.valueOf(type)});
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }
}

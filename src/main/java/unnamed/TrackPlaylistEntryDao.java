package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Mp3 playlist membership: rows of trackPlaylistTable (playlistId, trackId). trackId holds the
 * track's key (trackIdNameSite), which TrackDao.getPlaylistTracks joins on.
 */
public class TrackPlaylistEntryDao {

    public final SQLiteDatabase database;

    public TrackPlaylistEntryDao(Context context) {
        database = DatabaseHelper.getDatabase(context);
    }

    public long insertEntry(int playlistId, String key) {
        ContentValues values = new ContentValues();
        values.put("playlistId", playlistId);
        values.put("trackId", key);
        return database.insertWithOnConflict("trackPlaylistTable", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public int deleteEntry(int playlistId, String key) {
        return database.delete("trackPlaylistTable", "playlistId = ? AND trackId = ?",
                new String[]{String.valueOf(playlistId), String.valueOf(key)});
    }

    public boolean isTrackInPlaylist(int playlistId, String key) {
        Cursor cursor = database.rawQuery("SELECT playlistId FROM trackPlaylistTable WHERE playlistId = ? AND trackId = ?",
                new String[]{String.valueOf(playlistId), String.valueOf(key)});
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }
}

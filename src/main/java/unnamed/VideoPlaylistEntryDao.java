package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Video playlist membership: rows of joinTable (playlistId, videoId). A video is in a playlist
 * at most once; PlaylistStore.deletePlaylist removes a playlist's rows.
 */
public class VideoPlaylistEntryDao {

    public final SQLiteDatabase database;

    public VideoPlaylistEntryDao(Context context) {
        database = DatabaseHelper.getDatabase(context);
    }

    public long insertEntry(PlaylistEntry entry) {
        ContentValues values = new ContentValues();
        values.put("playlistId", entry.playlistId);
        values.put("videoId", entry.videoId);
        return database.insertWithOnConflict("joinTable", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public int deleteEntry(PlaylistEntry entry) {
        return database.delete("joinTable", "playlistId = ? AND videoId = ?",
                new String[]{String.valueOf(entry.playlistId), String.valueOf(entry.videoId)});
    }

    public boolean isVideoInPlaylist(int playlistId, String videoId) {
        Cursor cursor = database.rawQuery("SELECT playlistId FROM joinTable WHERE playlistId = ? AND videoId = ?",
                new String[]{String.valueOf(playlistId), String.valueOf(videoId)});
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }
}

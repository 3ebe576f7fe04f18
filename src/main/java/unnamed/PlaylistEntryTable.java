/*
 * Wraps insert, delete and lookup of membership rows in the shared database. A subclass fixes the
 * table and the key column name once, and every query binds the playlist id and the key as
 * arguments.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Playlist membership: rows (playlistId, key column) of one table. An item is in a playlist at
 * most once.
 */
public abstract class PlaylistEntryTable {

    public final SQLiteDatabase database;
    public final String table;
    public final String keyColumn;

    public PlaylistEntryTable(Context context, String table, String keyColumn) {
        database = DatabaseHelper.getDatabase(context);
        this.table = table;
        this.keyColumn = keyColumn;
    }

    public long insertEntry(int playlistId, String key) {
        ContentValues values = new ContentValues();
        values.put("playlistId", playlistId);
        values.put(keyColumn, key);
        // With CONFLICT_IGNORE, a row that breaks a table constraint is skipped without an
        // exception, and the call then returns -1 instead of a row id.
        return database.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public int deleteEntry(int playlistId, String key) {
        // Returns the number of rows removed, which is 0 when the item was not in the playlist.
        return database.delete(table, "playlistId = ? AND " + keyColumn + " = ?",
                new String[]{String.valueOf(playlistId), String.valueOf(key)});
    }

    public boolean isInPlaylist(int playlistId, String key) {
        Cursor cursor = database.rawQuery("SELECT playlistId FROM " + table + " WHERE playlistId = ? AND "
                + keyColumn + " = ?", new String[]{String.valueOf(playlistId), String.valueOf(key)});
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }
}

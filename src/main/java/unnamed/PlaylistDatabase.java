/*
 * Reads and writes playlist rows in mPlaylistTable through a database handle supplied by the
 * caller, with createTable defining the schema. Rows are matched by playlistId, not by the
 * autoincrement Id_Auto key. Updates return the number of rows changed, and deletePlaylist also
 * clears that playlist's rows in joinTable. The read methods map columns by their position in the
 * schema.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pritanex.tubefree.model.MyPlayListObject;

import java.util.ArrayList;

public class PlaylistDatabase {

    public final SQLiteDatabase database;

    public PlaylistDatabase(SQLiteDatabase db) {
        this.database = db;
    }

    public static void createTable(SQLiteDatabase database) {
        // Column positions follow this order: Id_Auto 0, playlistId 1, Name 2, Image 3, countVideo
        // 4, playlistYtId 5, type 6. The readers below index the cursor by these numbers.
        database.execSQL("Create Table mPlaylistTable(Id_Auto INTEGER PRIMARY KEY AUTOINCREMENT,playlistId integer,Name text,Image text,countVideo integer,playlistYtId text,type integer)");
    }

    /**
     * Returns 0 when no row has that playlistId; the same holds for the other updates.
     */
    public int updateImageAndCount(MyPlayListObject object) {
        ContentValues values = new ContentValues();
        values.put("Image", object.getImage());
        values.put("countVideo", object.getVideoCount());
        return database.update("mPlaylistTable", values, "playlistId = ?", new String[]{String.valueOf(object.getPlaylistId())});
    }

    public int updateImage(MyPlayListObject object) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("Image", object.getImage());
        return database.update("mPlaylistTable", contentValues, "playlistId = ?", new String[]{String.valueOf(object.getPlaylistId())});
    }

    public int updateNameImageAndCount(MyPlayListObject object) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("Name", object.getName());
        contentValues.put("Image", object.getImage());
        contentValues.put("countVideo", object.getVideoCount());
        return database.update("mPlaylistTable", contentValues, "playlistId = ?", new String[]{String.valueOf(object.getPlaylistId())});
    }

    public void deletePlaylist(int playlistId) {
        try {
            // The two deletes run separately; if the first throws, joinTable is left untouched,
            // and the caught exception never reaches the caller.
            database.delete("mPlaylistTable", "playlistId = " + playlistId, null);
            database.delete("joinTable", "playlistId = " + playlistId, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long insertPlaylist(MyPlayListObject object) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("Name", object.getName());
        contentValues.put("Image", object.getImage());
        contentValues.put("playlistId", object.getPlaylistId());
        contentValues.put("countVideo", object.getVideoCount());
        contentValues.put("type", object.getType());
        contentValues.put("playlistYtId", object.getPlaylistYtId());
        // With CONFLICT_IGNORE a conflicting row is skipped and -1 is returned instead of a row
        // id.
        long insertedId = database.insertWithOnConflict("mPlaylistTable", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);

        return insertedId;
    }

    /**
     * Returns an empty MyPlayListObject when no row matches or the query fails. playlistYtId and
     * type are not read here.
     */
    public MyPlayListObject getPlaylist(int playlistId) {
        String query = "SELECT * FROM mPlaylistTable where playlistId = " + playlistId;
        Cursor cursor = null;
        MyPlayListObject playlist = new MyPlayListObject();

        try {
            cursor = database.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                playlist.setId(cursor.getInt(0));
                playlist.setPlaylistId(cursor.getInt(1));
                playlist.setName(cursor.getString(2));
                playlist.setImage(cursor.getString(3));

                playlist.setVideoCount(cursor.getInt(4));

                cursor.close();
            }


            if (cursor != null) {
                cursor.close();
            }
            return playlist;

        } catch (Exception e) {
            if(cursor!=null) {
                cursor.close();
            }

            return playlist;

        } finally {
            if(cursor!=null) {
                cursor.close();
            }

        }
    }

    public ArrayList<MyPlayListObject> getPlaylists() {
        ArrayList<MyPlayListObject> playlists = new ArrayList<>();
        Cursor cursor = null;
        MyPlayListObject playlist;
        try {
            // Only type 0 rows are returned, highest playlistId first; the type column itself is
            // not copied into the objects.
            cursor = database.rawQuery("SELECT * FROM mPlaylistTable WHERE type = 0 ORDER BY playlistId DESC", null);
            if (cursor.moveToFirst()) {
                // A do-while follows moveToFirst so the first row is read before moveToNext
                // advances.
                do {
                    playlist = new MyPlayListObject();

                    playlist.setId(cursor.getInt(0));
                    playlist.setPlaylistId(cursor.getInt(1));
                    playlist.setName(cursor.getString(2));
                    playlist.setImage(cursor.getString(3));

                    playlist.setVideoCount(cursor.getInt(4));
                    playlist.setPlaylistYtId(cursor.getString(5));

                    playlists.add(playlist);
                } while (cursor.moveToNext());
            }


            if (cursor != null) {
                cursor.close();
            }
            return playlists;

        } catch (Exception e) {
            if(cursor!=null) {
                cursor.close();
            }

            // On an exception the rows read so far are returned, so the list may be partial.
            return playlists;

        } finally {
            if(cursor!=null) {
                cursor.close();
            }

        }
    }

    /**
     * True when at least one row of any type has exactly this Name; two playlists sharing a name
     * still give true.
     */
    public boolean playlistExists(String name) {
        String selectQuery = "SELECT * FROM mPlaylistTable where Name = ?";


        // String.valueOf turns a null name into the text "null", so a null argument searches for
        // that literal name.
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(name)});

        int count = cursor == null ? 0 : cursor.getCount();
        if (cursor != null) {
            cursor.close();
        }
        return count > 0;

    }
}

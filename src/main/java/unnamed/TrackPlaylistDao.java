/*
 * Narrows PlaylistDatabase to mp3 playlists: inserts are stamped type 1, the name check and the
 * list read only type 1 rows, and deleting a playlist also removes its trackPlaylistTable rows.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import com.pritanex.tubefree.model.MyPlayListObject;

import java.util.ArrayList;

/**
 * The mp3 playlists: PlaylistDatabase for the type 1 rows of mPlaylistTable, whose tracks are
 * rows of trackPlaylistTable. Video playlists (type 0) stay out of its list.
 */
public class TrackPlaylistDao extends PlaylistDatabase {

    public static final int TYPE_MP3 = 1;

    public TrackPlaylistDao(Context context) {
        super(DatabaseHelper.getDatabase(context));
    }

    @Override
    public long insertPlaylist(MyPlayListObject object) {
        // Overwrites whatever type the caller set, so every row inserted through this class is
        // type 1.
        object.setType(TYPE_MP3);
        return super.insertPlaylist(object);
    }

    @Override
    public boolean playlistExists(String name) {
        // A video playlist with the same name does not count as existing here.
        return PlaylistStore.playlistExists(database, name, TYPE_MP3);
    }

    /** Type 1 rows, highest playlistId first, read as PlaylistDatabase.getPlaylists reads them. */
    @Override
    public ArrayList<MyPlayListObject> getPlaylists() {
        ArrayList<MyPlayListObject> list = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM mPlaylistTable WHERE type = ? ORDER BY playlistId DESC",
                new String[]{String.valueOf(TYPE_MP3)});
        try {
            while (cursor.moveToNext()) {
                MyPlayListObject playlist = new MyPlayListObject();
                // Columns are read by position from SELECT *, so they depend on mPlaylistTable's
                // column order; column 0 is skipped.
                playlist.setPlaylistId(cursor.getInt(1));
                playlist.setName(cursor.getString(2));
                playlist.setImage(cursor.getString(3));
                playlist.setVideoCount(cursor.getInt(4));
                playlist.setPlaylistYtId(cursor.getString(5));
                playlist.setType(TYPE_MP3);
                list.add(playlist);
            }
        } finally {
            // Closed in finally, so a failing read still releases the cursor; no matching rows
            // gives an empty list.
            cursor.close();
        }
        return list;
    }

    /** Removes the playlist row and its tracks' entries. */
    @Override
    public void deletePlaylist(int playlistId) {
        super.deletePlaylist(playlistId);
        // Runs after the playlist row is deleted; both deletes match on the same playlistId.
        database.delete("trackPlaylistTable", "playlistId = ?", new String[]{String.valueOf(playlistId)});
    }
}

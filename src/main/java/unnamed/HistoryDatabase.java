/*
 * Stores and reads VideoObject rows in the SQLite database obtained from DatabaseHelper. Writes
 * come in two kinds: insert adds a whole row but skips one that clashes with a stored row, while
 * update and updateFavorite rewrite a single column of an existing row. Marking an already saved
 * video as history or favourite therefore needs the matching update, not another insert. Reads go
 * through read(), which turns each cursor row into a VideoObject, and count(), which only tests
 * whether any row matches. insertVideo, updateVideo and isVideoSaved are plain aliases of insert,
 * update and contains.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pritanex.tubefree.model.VideoObject;

import java.util.ArrayList;

/**
 * Rows of VideoTable, keyed by videoId: the history (history > 0, latest first), the favourites
 * (favorite > 0) and the videos of a playlist (joinTable). Like TrackDao, an insert leaves an
 * existing row as it is; history and favourite are changed by their own updates.
 */
public class HistoryDatabase {

    public final SQLiteDatabase database;

    public HistoryDatabase(Context context) {
        database = DatabaseHelper.getDatabase(context);
    }

    public long insert(VideoObject video) {
        ContentValues values = new ContentValues();
        values.put("videoId", video.getVideoId());
        values.put("title", video.getTitle());
        values.put("author", video.getAuthor());
        values.put("image", video.getImage());
        values.put("duration", video.getDuration());
        values.put("viewCount", video.getViewCount());
        values.put("publishedDate", video.getPublishedDate());
        values.put("liveStatus", video.getLiveStatus());
        values.put("history", video.getHistoryIndex());
        values.put("favorite", video.getFavoriteOrder());
        // With CONFLICT_IGNORE a constraint clash writes nothing and returns -1 instead of
        // throwing; otherwise the new rowid is returned. A video saved earlier therefore keeps its
        // old history and favourite values even if this object carries new ones.
        return database.insertWithOnConflict("VideoTable", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public long insertVideo(VideoObject video) {
        return insert(video);
    }

    /** Writes the history index only; 0 takes the video out of the history. */
    public int update(VideoObject video) {
        ContentValues values = new ContentValues();
        values.put("history", video.getHistoryIndex());
        // Returns the number of rows changed. The result is 0 when the video was never inserted,
        // and in that case the history index is not stored anywhere.
        return database.update("VideoTable", values, "videoId = ?", new String[]{String.valueOf(video.getVideoId())});
    }

    public int updateVideo(VideoObject video) {
        return update(video);
    }

    /** Writes the favourite order only (as TrackManager.updateFavorite does); 0 un-favourites. */
    public int updateFavorite(VideoObject video) {
        ContentValues values = new ContentValues();
        values.put("favorite", video.getFavoriteOrder());
        // Same shape as update but touches only the favorite column, so the history index of the
        // row is left alone.
        return database.update("VideoTable", values, "videoId = ?", new String[]{String.valueOf(video.getVideoId())});
    }

    public boolean contains(String videoId) {
        return count("SELECT videoId FROM VideoTable WHERE videoId = ?", videoId) > 0;
    }

    public boolean isVideoSaved(String videoId) {
        return contains(videoId);
    }

    public boolean isVideoFavorite(String videoId) {
        // A stored video whose favorite value is 0 or below counts as not favourite, even though
        // contains() finds it.
        return count("SELECT videoId FROM VideoTable WHERE videoId = ? AND favorite > 0", videoId) > 0;
    }

    public ArrayList<VideoObject> getHistoryVideos() {
        // A higher history index means more recent, so DESC puts the latest first; rows with 0 are
        // left out.
        return read("SELECT * FROM VideoTable WHERE history > 0 ORDER BY history DESC", null);
    }

    /** The playlist's videos in the order they were added, each carrying the playlist id. */
    public ArrayList<VideoObject> getVideosByPlaylist(int playlistId) {
        // The extra playlistId column is what makes read() set each video's playlist id; the other
        // queries don't select it.
        return read("SELECT VideoTable.*, joinTable.playlistId FROM VideoTable INNER JOIN joinTable"
                + " ON VideoTable.videoId = joinTable.videoId WHERE joinTable.playlistId = ?"
                + " ORDER BY joinTable.rowid", new String[]{String.valueOf(playlistId)});
    }

    private int count(String query, String videoId) {
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(videoId)});
        try {
            // Only the number of matching rows is used, and callers compare it with 0.
            return cursor.getCount();
        } finally {
            // The finally block closes the cursor even when reading it throws.
            cursor.close();
        }
    }

    private ArrayList<VideoObject> read(String query, String[] args) {
        ArrayList<VideoObject> videos = new ArrayList<>();
        Cursor cursor = database.rawQuery(query, args);
        try {
            // Looked up once; it is -1 when the query selected no playlistId column, as for the
            // history list.
            int playlistColumn = cursor.getColumnIndex("playlistId");
            while (cursor.moveToNext()) {
                VideoObject video = new VideoObject();
                // Column indexes are looked up by name, so the mapping does not depend on the
                // column order that SELECT * returns.
                video.setVideoId(cursor.getString(cursor.getColumnIndex("videoId")));
                video.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                video.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
                video.setImage(cursor.getString(cursor.getColumnIndex("image")));
                video.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
                video.setViewCount(cursor.getLong(cursor.getColumnIndex("viewCount")));
                video.setPublishedDate(cursor.getString(cursor.getColumnIndex("publishedDate")));
                video.setLiveStatus(cursor.getString(cursor.getColumnIndex("liveStatus")));
                video.setHistoryIndex(cursor.getInt(cursor.getColumnIndex("history")));
                video.setFavoriteOrder(cursor.getInt(cursor.getColumnIndex("favorite")));
                if (playlistColumn >= 0) {
                    video.setPlaylistId(cursor.getInt(playlistColumn));
                }
                videos.add(video);
            }
        } finally {
            cursor.close();
        }
        // Returns an empty list, never null, when nothing matches.
        return videos;
    }
}

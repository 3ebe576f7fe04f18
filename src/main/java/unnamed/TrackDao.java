/*
 * Stores tracks in a SQLite table named TrackTable and reads them back. Readers map each row's
 * columns onto a new TrackObject, either as a list or as one object. The updates locate rows by
 * the trackIdNameSite column, the same key that hasTrack, isFavorite and the playlist join use.
 * The favorite, history and status columns act as flags and ranks: readers pick rows where they
 * are positive or in a set of codes and sort them in descending order. List readers swallow any
 * exception and return what they have read, while hasTrack and isFavorite let exceptions reach the
 * caller.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pritanex.tubefree.model.TrackObject;

import java.util.ArrayList;
import java.util.Arrays;

public class TrackDao{

	/**
	 * Open database handle that every method uses. No method here opens or closes it, so the
	 * caller owns its lifetime.
	 */
	public final SQLiteDatabase database;

	/**
	 * Only the database is kept; the context argument is not stored.
	 */
	public TrackDao(SQLiteDatabase database, Context context) {
		this.database = database;
	}

	/**
	 * Builds one row from every TrackObject field and inserts it. Returns the new row id, or -1 if
	 * the insert failed or a constraint conflict made SQLite skip the row.
	 */
	public long insertTrack(TrackObject object) {
		ContentValues values = new ContentValues();
		// The id column is written here, but none of the readers in this class read it back; they
		// rely on trackId and trackIdNameSite.
		values.put("id",object.getId());
		values.put("name",object.getName());
		values.put("image",object.getImage());
		values.put("description",object.getDescription());
		values.put("author",object.getAuthor());
		values.put("trackId",object.getTrackId());
		values.put("urlMp3",object.getUrlMp3());
		values.put("siteType",object.getSiteType());
		values.put("artistId",object.getArtistId());
		values.put("favorite",object.getFavorite());
		values.put("history",object.getHistory());
		values.put("path",object.getPath());
		values.put("status",object.getStatus());
		values.put("trackIdNameSite",object.getTrackIdNameSite());
		// CONFLICT_IGNORE keeps an existing conflicting row exactly as it was, including its
		// favorite, history and status. Re-inserting a known track therefore never resets those
		// flags; use the update methods to change them.
		return database.insertWithOnConflict("TrackTable",null,values,SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * Returns every track with a positive history value, the largest value first. For example,
	 * rows with history 12, 5 and 0 come back as 12 then 5, and the 0 row is left out.
	 */
	public ArrayList<TrackObject> getHistory(){
		ArrayList<TrackObject> arrayList = new ArrayList<TrackObject>();
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT * FROM TrackTable WHERE history > 0 ORDER BY history DESC";
			cursor = database.rawQuery(selectQuery,null);
			// moveToFirst is false for an empty result, so the loop is skipped and an empty list
			// is returned.
			if (cursor.moveToFirst()) {
				do {
					TrackObject object = new TrackObject();
					object.setName(cursor.getString(cursor.getColumnIndex("name")));
					object.setImage(cursor.getString(cursor.getColumnIndex("image")));
					object.setDescription(cursor.getString(cursor.getColumnIndex("description")));
					object.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
					object.setTrackId(cursor.getInt(cursor.getColumnIndex("trackId")));
					object.setUrlMp3(cursor.getString(cursor.getColumnIndex("urlMp3")));
					object.setSiteType(cursor.getInt(cursor.getColumnIndex("siteType")));
					object.setArtistId(cursor.getInt(cursor.getColumnIndex("artistId")));
					object.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")));
					object.setHistory(cursor.getInt(cursor.getColumnIndex("history")));
					object.setPath(cursor.getString(cursor.getColumnIndex("path")));
					object.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
					object.setTrackIdNameSite(cursor.getString(cursor.getColumnIndex("trackIdNameSite")));
					arrayList.add(object);
				} while (cursor.moveToNext());
			}
		} catch (Exception ignored) {
		} finally {
			// The cursor stays null if rawQuery threw, hence the check before closing.
			if (cursor != null) {
				cursor.close();
			}
		}
		return arrayList;
	}

	/**
	 * Reads at most one track by its trackId, taking only the first matching row. If nothing
	 * matches, the freshly constructed TrackObject comes back with no column values set, so
	 * callers cannot tell a miss from an empty row by null.
	 */
	public TrackObject getTrackById(String id){
		TrackObject object = new TrackObject();
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT * FROM TrackTable where trackId = ?";
			// The id is bound as text, and a null id becomes the text "null".
			cursor = database.rawQuery(selectQuery,new String[] { String.valueOf(id) });
			if (cursor.moveToFirst()) {
				object.setName(cursor.getString(cursor.getColumnIndex("name")));
				object.setImage(cursor.getString(cursor.getColumnIndex("image")));
				object.setDescription(cursor.getString(cursor.getColumnIndex("description")));
				object.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
				object.setTrackId(cursor.getInt(cursor.getColumnIndex("trackId")));
				object.setUrlMp3(cursor.getString(cursor.getColumnIndex("urlMp3")));
				object.setSiteType(cursor.getInt(cursor.getColumnIndex("siteType")));
				object.setArtistId(cursor.getInt(cursor.getColumnIndex("artistId")));
				object.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")));
				object.setHistory(cursor.getInt(cursor.getColumnIndex("history")));
				object.setPath(cursor.getString(cursor.getColumnIndex("path")));
				object.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				object.setTrackIdNameSite(cursor.getString(cursor.getColumnIndex("trackIdNameSite")));
			}
		} catch (Exception ignored) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return object;
	}


	/**
	 * Writes only the status column of the row or rows whose trackIdNameSite matches. Returns how
	 * many rows changed, which is 0 when the key is unknown.
	 */
	public int updateStatus(TrackObject object){
		ContentValues values = new ContentValues();
		values.put("status",object.getStatus());
		return database.update("TrackTable", values, "trackIdNameSite = ?",new String[] { String.valueOf(object.getTrackIdNameSite())});
	}

	/**
	 * Returns tracks whose status is 1, 2, 3 or 4, highest status first. Other status values,
	 * including 0, are excluded.
	 */
	public ArrayList<TrackObject> getTracksWithStatus(){
		ArrayList<TrackObject> arrayList = new ArrayList<TrackObject>();
		Cursor cursor = null;
		try {
			// Ties within one status value come back in no guaranteed order, because the query
			// sorts on status alone.
			String selectQuery = "SELECT * FROM TrackTable WHERE status IN (1,2,3,4) ORDER BY status DESC";
			cursor = database.rawQuery(selectQuery,null);
			if (cursor.moveToFirst()) {
				do {
					TrackObject object = new TrackObject();
					object.setName(cursor.getString(cursor.getColumnIndex("name")));
					object.setImage(cursor.getString(cursor.getColumnIndex("image")));
					object.setDescription(cursor.getString(cursor.getColumnIndex("description")));
					object.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
					object.setTrackId(cursor.getInt(cursor.getColumnIndex("trackId")));
					object.setUrlMp3(cursor.getString(cursor.getColumnIndex("urlMp3")));
					object.setSiteType(cursor.getInt(cursor.getColumnIndex("siteType")));
					object.setArtistId(cursor.getInt(cursor.getColumnIndex("artistId")));
					object.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")));
					object.setHistory(cursor.getInt(cursor.getColumnIndex("history")));
					object.setPath(cursor.getString(cursor.getColumnIndex("path")));
					object.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
					object.setTrackIdNameSite(cursor.getString(cursor.getColumnIndex("trackIdNameSite")));
					arrayList.add(object);
				} while (cursor.moveToNext());
			}
		} catch (Exception ignored) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return arrayList;
	}

	/**
	 * Narrower than getTracksWithStatus: only status 1 and 2, so status 2 rows come before status
	 * 1 rows.
	 */
	public ArrayList<TrackObject> getQueuedTracks(){
		ArrayList<TrackObject> arrayList = new ArrayList<TrackObject>();
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT * FROM TrackTable WHERE status IN (1,2) ORDER BY status DESC";
			cursor = database.rawQuery(selectQuery,null);
			if (cursor.moveToFirst()) {
				do {
					TrackObject object = new TrackObject();
					object.setName(cursor.getString(cursor.getColumnIndex("name")));
					object.setImage(cursor.getString(cursor.getColumnIndex("image")));
					object.setDescription(cursor.getString(cursor.getColumnIndex("description")));
					object.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
					object.setTrackId(cursor.getInt(cursor.getColumnIndex("trackId")));
					object.setUrlMp3(cursor.getString(cursor.getColumnIndex("urlMp3")));
					object.setSiteType(cursor.getInt(cursor.getColumnIndex("siteType")));
					object.setArtistId(cursor.getInt(cursor.getColumnIndex("artistId")));
					object.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")));
					object.setHistory(cursor.getInt(cursor.getColumnIndex("history")));
					object.setPath(cursor.getString(cursor.getColumnIndex("path")));
					object.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
					object.setTrackIdNameSite(cursor.getString(cursor.getColumnIndex("trackIdNameSite")));
					arrayList.add(object);
				} while (cursor.moveToNext());
			}
		} catch (Exception ignored) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return arrayList;
	}

	/**
	 * Returns one row with status 1. There is no ORDER BY, so SQLite decides which row is first
	 * when several match. With none, an unpopulated TrackObject is returned rather than null.
	 */
	public TrackObject getFirstTrackWithStatusOne(){
		TrackObject object = new TrackObject();
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT * FROM TrackTable where status = 1";
			cursor = database.rawQuery(selectQuery,null);
			if (cursor.moveToFirst()) {
				object.setName(cursor.getString(cursor.getColumnIndex("name")));
				object.setImage(cursor.getString(cursor.getColumnIndex("image")));
				object.setDescription(cursor.getString(cursor.getColumnIndex("description")));
				object.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
				object.setTrackId(cursor.getInt(cursor.getColumnIndex("trackId")));
				object.setUrlMp3(cursor.getString(cursor.getColumnIndex("urlMp3")));
				object.setSiteType(cursor.getInt(cursor.getColumnIndex("siteType")));
				object.setArtistId(cursor.getInt(cursor.getColumnIndex("artistId")));
				object.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")));
				object.setHistory(cursor.getInt(cursor.getColumnIndex("history")));
				object.setPath(cursor.getString(cursor.getColumnIndex("path")));
				object.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				object.setTrackIdNameSite(cursor.getString(cursor.getColumnIndex("trackIdNameSite")));
			}
		} catch (Exception ignored) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return object;
	}

	/**
	 * Tells whether any row carries the given trackIdNameSite key. There is no catch block, so a
	 * query failure reaches the caller instead of reading as false.
	 */
	public boolean hasTrack(String key){
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT * FROM TrackTable where trackIdNameSite = ?";
			// A null key is bound as the text "null", so it only finds a row whose key holds that
			// text.
			cursor = database.rawQuery(selectQuery,new String[] { String.valueOf(key) });
			// Only the row count is used; no columns are read.
			return cursor!= null && cursor.getCount() >0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Overwrites history for the matching key. getHistory and getRecentHistory rank rows purely by
	 * this number, so the caller chooses values that order tracks as intended, and a value of 0 or
	 * less removes the track from both lists.
	 */
	public int updateHistory(TrackObject object){
		ContentValues values = new ContentValues();
		values.put("history",object.getHistory());
		return database.update("TrackTable", values, "trackIdNameSite = ?",new String[] { String.valueOf(object.getTrackIdNameSite())});
	}

	/**
	 * Returns tracks with favorite above 0, largest value first, mapped the same way as
	 * getHistory.
	 */
	public ArrayList<TrackObject> getFavoriteTracks(){
		ArrayList<TrackObject> arrayList = new ArrayList<TrackObject>();
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT * FROM TrackTable WHERE favorite > 0 ORDER BY favorite DESC";
			cursor = database.rawQuery(selectQuery,null);
			if (cursor.moveToFirst()) {
				do {
					TrackObject object = new TrackObject();
					object.setName(cursor.getString(cursor.getColumnIndex("name")));
					object.setImage(cursor.getString(cursor.getColumnIndex("image")));
					object.setDescription(cursor.getString(cursor.getColumnIndex("description")));
					object.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
					object.setTrackId(cursor.getInt(cursor.getColumnIndex("trackId")));
					object.setUrlMp3(cursor.getString(cursor.getColumnIndex("urlMp3")));
					object.setSiteType(cursor.getInt(cursor.getColumnIndex("siteType")));
					object.setArtistId(cursor.getInt(cursor.getColumnIndex("artistId")));
					object.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")));
					object.setHistory(cursor.getInt(cursor.getColumnIndex("history")));
					object.setPath(cursor.getString(cursor.getColumnIndex("path")));
					object.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
					object.setTrackIdNameSite(cursor.getString(cursor.getColumnIndex("trackIdNameSite")));
					arrayList.add(object);
				} while (cursor.moveToNext());
			}
		} catch (Exception ignored) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return arrayList;
	}

	/**
	 * Writes only favorite for the matching key. A value of 0 or below drops the track from
	 * getFavoriteTracks and makes isFavorite return false.
	 */
	public int updateFavorite(TrackObject object){
		ContentValues values = new ContentValues();
		values.put("favorite",object.getFavorite());
		return database.update("TrackTable", values, "trackIdNameSite = ?",new String[] { String.valueOf(object.getTrackIdNameSite())});
	}

	/**
	 * Status and path change in one UPDATE statement, so no reader sees the new status with the
	 * old path or the reverse.
	 */
	public int updateStatusAndPath(TrackObject object){
		ContentValues values = new ContentValues();
		values.put("status",object.getStatus());
		values.put("path",object.getPath());
		return database.update("TrackTable", values, "trackIdNameSite = ?",new String[] { String.valueOf(object.getTrackIdNameSite())});
	}

	/**
	 * Same rows and order as getHistory, but the LIMIT keeps only the first 20. For example, with
	 * 25 rows having positive history, the 5 lowest history values are dropped.
	 */
	public ArrayList<TrackObject> getRecentHistory(){
		ArrayList<TrackObject> arrayList = new ArrayList<TrackObject>();
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT * FROM TrackTable WHERE history > 0 ORDER BY history DESC LIMIT 20";
			cursor = database.rawQuery(selectQuery,null);
			if (cursor.moveToFirst()) {
				do {
					TrackObject object = new TrackObject();
					object.setName(cursor.getString(cursor.getColumnIndex("name")));
					object.setImage(cursor.getString(cursor.getColumnIndex("image")));
					object.setDescription(cursor.getString(cursor.getColumnIndex("description")));
					object.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
					object.setTrackId(cursor.getInt(cursor.getColumnIndex("trackId")));
					object.setUrlMp3(cursor.getString(cursor.getColumnIndex("urlMp3")));
					object.setSiteType(cursor.getInt(cursor.getColumnIndex("siteType")));
					object.setArtistId(cursor.getInt(cursor.getColumnIndex("artistId")));
					object.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")));
					object.setHistory(cursor.getInt(cursor.getColumnIndex("history")));
					object.setPath(cursor.getString(cursor.getColumnIndex("path")));
					object.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
					object.setTrackIdNameSite(cursor.getString(cursor.getColumnIndex("trackIdNameSite")));
					arrayList.add(object);
				} while (cursor.moveToNext());
			}
		} catch (Exception ignored) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return arrayList;
	}

	/**
	 * True only when a row has this key and its favorite is positive. Like hasTrack, it propagates
	 * query exceptions.
	 */
	public boolean isFavorite(String key){
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT * FROM TrackTable where trackIdNameSite = ? and favorite > 0";
			cursor = database.rawQuery(selectQuery,new String[] { String.valueOf(key) });
			return cursor!= null && cursor.getCount() >0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Lists the tracks linked to a playlist. trackPlaylistTable.trackId is joined to
	 * TrackTable.trackIdNameSite, so that link column holds the composite key, not the numeric
	 * trackId. The inner join drops links with no matching track. A track linked twice to the
	 * playlist appears twice.
	 */
	public ArrayList<TrackObject> getPlaylistTracks(int playlistId){
		ArrayList<TrackObject> arrayList = new ArrayList<TrackObject>();
		Cursor cursor = null;
		try {
			// playlistId is an int, so concatenating it can only add a number to the SQL text.
			String selectQuery = "SELECT * FROM TrackTable inner join trackPlaylistTable ON TrackTable.trackIdNameSite = trackPlaylistTable.trackId where trackPlaylistTable.playlistId = "+playlistId;
			cursor = database.rawQuery(selectQuery,null);
			if (cursor.moveToFirst()) {
				do {
					TrackObject object = new TrackObject();
					object.setName(cursor.getString(cursor.getColumnIndex("name")));
					object.setImage(cursor.getString(cursor.getColumnIndex("image")));
					object.setDescription(cursor.getString(cursor.getColumnIndex("description")));
					object.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
					// Both joined tables have a trackId column: the first one is TrackTable's.
					object.setTrackId(cursor.getInt(Arrays.asList(cursor.getColumnNames()).indexOf("trackId")));
					object.setUrlMp3(cursor.getString(cursor.getColumnIndex("urlMp3")));
					object.setSiteType(cursor.getInt(cursor.getColumnIndex("siteType")));
					object.setArtistId(cursor.getInt(cursor.getColumnIndex("artistId")));
					object.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")));
					object.setHistory(cursor.getInt(cursor.getColumnIndex("history")));
					object.setPath(cursor.getString(cursor.getColumnIndex("path")));
					object.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
					// Only this reader fills playlistId, taken from the link table's column.
					object.setPlaylistId(cursor.getInt(cursor.getColumnIndex("playlistId")));
					object.setTrackIdNameSite(cursor.getString(cursor.getColumnIndex("trackIdNameSite")));
					arrayList.add(object);
				} while (cursor.moveToNext());
			}
		} catch (Exception ignored) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return arrayList;
	}


	/**
	 * Lists tracks linked to an album through TrackArtistTable, joining on the numeric trackId.
	 * Unlike getPlaylistTracks, playlistId is left unset on the returned objects.
	 */
	public ArrayList<TrackObject> getAlbumTracks(int albumId){
		ArrayList<TrackObject> arrayList = new ArrayList<TrackObject>();
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT * FROM TrackTable inner join TrackArtistTable ON TrackTable.trackId = TrackArtistTable.trackId where TrackArtistTable.albumId = "+albumId;
			cursor = database.rawQuery(selectQuery,null);
			if (cursor.moveToFirst()) {
				do {
					TrackObject object = new TrackObject();
					object.setName(cursor.getString(cursor.getColumnIndex("name")));
					object.setImage(cursor.getString(cursor.getColumnIndex("image")));
					object.setDescription(cursor.getString(cursor.getColumnIndex("description")));
					object.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
					// Both joined tables have a trackId column, but the join condition makes them
					// equal on every row, so either column gives the same value.
					object.setTrackId(cursor.getInt(cursor.getColumnIndex("trackId")));
					object.setUrlMp3(cursor.getString(cursor.getColumnIndex("urlMp3")));
					object.setSiteType(cursor.getInt(cursor.getColumnIndex("siteType")));
					object.setArtistId(cursor.getInt(cursor.getColumnIndex("artistId")));
					object.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")));
					object.setHistory(cursor.getInt(cursor.getColumnIndex("history")));
					object.setPath(cursor.getString(cursor.getColumnIndex("path")));
					object.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
					object.setTrackIdNameSite(cursor.getString(cursor.getColumnIndex("trackIdNameSite")));
					arrayList.add(object);
				} while (cursor.moveToNext());
			}
		} catch (Exception ignored) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return arrayList;
	}
}

/*
 * Gives the app one TrackDao built on the database returned by DatabaseHelper.getDatabase.
 * insertTrack is the one call wrapped in DatabaseHelper.beginWrite and endWrite; every other
 * method calls the DAO directly, with no such bracket, so reads and the update calls run without
 * it.
 */
package unnamed;

import android.content.Context;

import com.pritanex.tubefree.model.TrackObject;

import java.util.ArrayList;

/**
 * Thin layer over TrackDao. Each method forwards to the DAO call of the same name; isTrackSaved
 * forwards to hasTrack.
 */
public class TrackManager {
    /**
     * Created once in the constructor and used by every method.
     */
    public TrackDao store;

    public TrackManager(Context context) {
        store = new TrackDao(DatabaseHelper.getDatabase(context), context);
    }

    public void insertTrack(TrackObject model) {
        // endWrite runs only when store.insertTrack returns normally, as no finally block wraps
        // the call.
        DatabaseHelper.beginWrite();
        store.insertTrack(model);
        DatabaseHelper.endWrite();
    }

    public ArrayList<TrackObject> getHistory() {
        return store.getHistory();
    }

    public TrackObject getTrackById(String trackId) {
        return store.getTrackById(trackId);
    }

    public void updateStatus(TrackObject model) {
        store.updateStatus(model);
    }

    public ArrayList<TrackObject> getTracksWithStatus() {
        return store.getTracksWithStatus();
    }

    public ArrayList<TrackObject> getPlaylistTracks(int playlistId) {
        return store.getPlaylistTracks(playlistId);
    }

    public ArrayList<TrackObject> getAlbumTracks(int albumId) {
        return store.getAlbumTracks(albumId);
    }

    public ArrayList<TrackObject> getQueuedTracks() {
        return store.getQueuedTracks();
    }

    public void updateFavorite(TrackObject model) {
        store.updateFavorite(model);
    }

    public void updateHistory(TrackObject model) {
        store.updateHistory(model);
    }

    public TrackObject getFirstTrackWithStatusOne() {
        return store.getFirstTrackWithStatusOne();
    }

    public void updateStatusAndPath(TrackObject model) {
        store.updateStatusAndPath(model);
    }

    /**
     * The key is the track's key string, such as 42_podcast for a podcast episode with id 42.
     */
    public boolean isFavorite(String key) {
        return store.isFavorite(key);
    }

    public ArrayList<TrackObject> getFavoriteTracks() {
        return store.getFavoriteTracks();
    }

    public ArrayList<TrackObject> getRecentHistory() {
        return store.getRecentHistory();
    }

    /**
     * Asks the DAO's hasTrack whether a track with this key is stored, using the same key format
     * as isFavorite.
     */
    public boolean isTrackSaved(String key) {
        return store.hasTrack(key);
    }
}

package unnamed;

import android.content.Context;

import com.pritanex.tubefree.model.TrackObject;

import java.util.ArrayList;

/**
 * Thin layer over TrackDao. Each method forwards to the DAO call shown, whatever the method name
 * suggests.
 */
public class TrackManager {
    public TrackDao store;

    public TrackManager(Context context) {
        store = new TrackDao(DatabaseHelper.getDatabase(context), context);
    }

    /**
     * Only this write is wrapped in DatabaseHelper.beginWrite/endWrite. Every other call goes to
     * the store directly.
     */
    public void insertTrack(TrackObject model) {
        DatabaseHelper.beginWrite();
        store.insertTrack(model);
        DatabaseHelper.endWrite();
    }

    public ArrayList<TrackObject> getTracks() {
        return store.getHistory();
    }

    public TrackObject getTrackByKey(String key) {
        return store.getTrackById(key);
    }

    public void updateTrack(TrackObject model) {
        store.updateStatus(model);
    }

    public ArrayList<TrackObject> getRecentTracks() {
        return store.getTracksWithStatus();
    }

    public ArrayList<TrackObject> getTracksByPage(int page) {
        return store.getPlaylistTracks(page);
    }

    public ArrayList<TrackObject> getTracksByPodcast(int cateId) {
        return store.getAlbumTracks(cateId);
    }

    public ArrayList<TrackObject> getDownloadedTracks() {
        return store.getQueuedTracks();
    }

    public void deleteTrack(TrackObject model) {
        // Passes the model to store.updateFavorite; no row is removed here.
        store.updateFavorite(model);
    }

    public void markFavorite(TrackObject model) {
        // Passes the model to store.updateHistory.
        store.updateHistory(model);
    }

    public TrackObject getCurrentTrack() {
        return store.getFirstTrackWithStatusOne();
    }

    public void removeFavorite(TrackObject model) {
        // Passes the model to store.updateStatusAndPath.
        store.updateStatusAndPath(model);
    }

    public boolean existsTrack(String key) {
        return store.isFavorite(key);
    }

    public ArrayList<TrackObject> getQueue() {
        return store.getFavoriteTracks();
    }

    public ArrayList<TrackObject> getHistory() {
        return store.getRecentHistory();
    }

    public boolean isTrackSaved(String path) {
        return store.hasTrack(path);
    }
}

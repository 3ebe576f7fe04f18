/*
 * Fills the recent cards from tracks: the card text is the track name and the image is the track's
 * image address. getTracks returns the adapter's own list, not a copy.
 */
package unnamed;

import android.app.Activity;

import com.pritanex.tubefree.model.TrackObject;

import java.util.ArrayList;

/**
 * Horizontal list of recently played tracks. A card click is forwarded to the listener with its
 * adapter position; the caller reads the list at click time.
 */
public class RecentTrackAdapter extends RecentAdapter<TrackObject> {

    public RecentTrackAdapter(Activity activity) {
        super(activity);
    }

    public ArrayList<TrackObject> getTracks() {
        return items;
    }

    public void setTracks(ArrayList<TrackObject> tracks) {
        // Replaces the list through the base adapter's setItems.
        setItems(tracks);
    }

    @Override
    public String nameOf(TrackObject item) {
        return item.getName();
    }

    @Override
    public String imageOf(TrackObject item) {
        return item.getImage();
    }
}

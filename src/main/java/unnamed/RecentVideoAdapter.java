/*
 * Fills the recent cards from videos: the card text is the video title and the image is its
 * thumbnail address. getVideos returns the adapter's own list, not a copy.
 */
package unnamed;

import android.app.Activity;

import com.pritanex.tubefree.model.VideoObject;

import java.util.ArrayList;

/**
 * Horizontal list of recently played videos. A card click is forwarded to the listener with its
 * adapter position; the caller reads the list at click time.
 */
public class RecentVideoAdapter extends RecentAdapter<VideoObject> {

    public RecentVideoAdapter(Activity activity) {
        super(activity);
    }

    public ArrayList<VideoObject> getVideos() {
        return items;
    }

    public void setVideos(ArrayList<VideoObject> videos) {
        // Replaces the list through the base adapter's setItems.
        setItems(videos);
    }

    @Override
    public String nameOf(VideoObject item) {
        return item.getTitle();
    }

    @Override
    public String imageOf(VideoObject item) {
        return item.getThumbnailUrl();
    }
}

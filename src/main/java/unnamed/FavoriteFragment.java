/*
 * Favourite-tracks screen. The TrackListFragment base calls load() to read the rows, and the
 * action string and title() configure reloading and the toolbar text.
 */
package unnamed;

import com.pritanex.tubefree.model.TrackObject;

import java.util.ArrayList;

/**
 * Lists the favourite tracks (TrackManager.getFavoriteTracks, newest favourite first).
 * A favourites change (ACTION_REFRESH_FAVORITE) reloads it.
 */
public class FavoriteFragment extends TrackListFragment {

    @Override
    protected String title() {
        return "Favorite";
    }

    @Override
    protected String refreshAction() {
        return "action.playmp3.tubefree.ACTION_REFRESH_FAVORITE";
    }

    @Override
    protected ArrayList<TrackObject> load() {
        return trackManager.getFavoriteTracks();
    }
}

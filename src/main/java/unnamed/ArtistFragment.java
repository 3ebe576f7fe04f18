/*
 * Fills the TrackListFragment hooks for one artist: the artist's name as the title, the history
 * refresh action, and a track search by artist name.
 */
package unnamed;

import com.pritanex.tubefree.model.ArtistObject;
import com.pritanex.tubefree.model.TrackObject;

import java.util.ArrayList;

/**
 * Lists the tracks of an artist (ArtistObject in the "KEY_ARTIST_OBJECT" argument) from the track
 * search. A store change (ACTION_REFRESH_HISTORY) reloads it.
 */
public class ArtistFragment extends TrackListFragment {

    public ArtistObject artist;

    @Override
    protected void init() {
        super.init();
        // title() and load() both dereference artist, so they depend on init having run and on the
        // argument being present. Without it they throw a NullPointerException.
        artist = getArguments().getParcelable("KEY_ARTIST_OBJECT");
    }

    @Override
    protected String title() {
        return artist.getName();
    }

    @Override
    protected String refreshAction() {
        return "action.playmp3.tubefree.ACTION_REFRESH_HISTORY";
    }

    @Override
    protected ArrayList<TrackObject> load() {
        // Searches the "artist_name" field with the artist's exact display name.
        return SearchService.searchTracks("artist_name", artist.getName());
    }
}

/*
 * Supplies a track list screen with its playlist: the title shown, the broadcast that triggers a
 * reload and the query for the tracks, all taken from the playlist read in init.
 */
package unnamed;

import com.pritanex.tubefree.model.PlaylistObject;
import com.pritanex.tubefree.model.TrackObject;

import java.util.ArrayList;

/**
 * Lists the stored tracks of a playlist (PlaylistObject in the "playlistObject" argument).
 * A store change (ACTION_REFRESH_MYPLAYLIST) reloads it.
 */
public class PlaylistFragment extends TrackListFragment {

    public PlaylistObject playlist;

    @Override
    protected void init() {
        super.init();
        // Read after super.init(), because title and load both dereference it.
        playlist = getArguments().getParcelable("playlistObject");
    }

    @Override
    protected String title() {
        return playlist.getName();
    }

    @Override
    protected String refreshAction() {
        return "action.playmp3.tubefree.ACTION_REFRESH_MYPLAYLIST";
    }

    @Override
    protected ArrayList<TrackObject> load() {
        return trackManager.getPlaylistTracks(playlist.getId());
    }
}

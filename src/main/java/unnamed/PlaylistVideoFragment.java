/*
 * Feeds a video list screen from a stored playlist: its name is the title, and each reload queries
 * the history database for the videos under the playlist id.
 */
package unnamed;

import com.pritanex.tubefree.model.MyPlayListObject;
import com.pritanex.tubefree.model.VideoObject;

import java.util.ArrayList;

/**
 * Lists the videos of one video playlist (MyPlayListObject in the "playlistObject" argument).
 * A playlist change (ACTION_REFRESH_MYPLAYLIST) reloads it.
 */
public class PlaylistVideoFragment extends VideoListFragment {

    public MyPlayListObject playlist;

    @Override
    protected void init() {
        super.init();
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
    protected ArrayList<VideoObject> load() {
        // Copies the result into a new ArrayList, so whatever collection the query returns fits
        // the return type.
        return new ArrayList<>(historyDatabase.getVideosByPlaylist(playlist.getId()));
    }
}

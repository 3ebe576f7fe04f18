/*
 * Supplies the video side of PlaylistRowsAdapter's hooks: the unit text for the count, and the
 * rename and delete dialogs, each given the playlist of the tapped row.
 */
package unnamed;

import android.app.Activity;

import com.pritanex.tubefree.model.MyPlayListObject;

/**
 * Lists the stored video playlists with their counts. A row click is forwarded to the listener;
 * the option button renames or deletes the playlist through PlaylistDialogs.
 */
public class VideoPlaylistAdapter extends PlaylistRowsAdapter {

    public VideoPlaylistAdapter(Activity activity) {
        super(activity);
    }

    @Override
    protected String countUnit() {
        // The unit carries its own leading space.
        return " videos";
    }

    @Override
    protected void rename(MyPlayListObject playlist) {
        PlaylistDialogs.renameVideoPlaylistDialog(activity, playlist);
    }

    @Override
    protected void delete(MyPlayListObject playlist) {
        PlaylistDialogs.confirmDeleteVideoPlaylist(activity, playlist);
    }
}

/*
 * Builds a plain item list dialog from the fragment arguments. Titles come from the video list
 * when it is present, otherwise from the track list, and that same choice later decides what a tap
 * does. Videos are not played here: the tapped index is sent by broadcast. Tracks are handed over
 * together with the whole list.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.pritanex.tubefree.model.TrackObject;
import com.pritanex.tubefree.model.VideoObject;

import java.util.ArrayList;

/**
 * The current queue: the videos given as "listVideos", else the tracks given as
 * "KEY_LIST_TRACKS". A tap plays that position: videos through the floating player's
 * ACTION_PLAY_THIS_POSITION, tracks through DimensionUtils.playTracks.
 */
public class PlaylistDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments fall back to an empty bundle, so both lists read as null and the
        // dialog shows no rows instead of failing.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final ArrayList<VideoObject> videos = args.getParcelableArrayList("listVideos");
        final ArrayList<TrackObject> tracks = args.getParcelableArrayList("KEY_LIST_TRACKS");

        ArrayList<String> titles = new ArrayList<>();
        if (videos != null) {
            for (VideoObject video : videos) {
                titles.add(video.getTitle());
            }
        } else if (tracks != null) {
            for (TrackObject track : tracks) {
                titles.add(track.getTitle());
            }
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle("Playing queue")
                .setItems(titles.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        // Same precedence as the title loop: when both lists are given, the videos
                        // win, so position always indexes the list whose titles were shown.
                        if (videos != null) {
                            Intent intent = new Intent("action.playmp3.tubefree.ACTION_PLAY_THIS_POSITION");
                            intent.putExtra("videoPosition", position);
                            getActivity().sendBroadcast(intent);
                        } else {
                            DimensionUtils.playTracks(getActivity(), position, tracks);
                        }
                    }
                })
                .setNegativeButton("Close", null)
                .create();
    }
}

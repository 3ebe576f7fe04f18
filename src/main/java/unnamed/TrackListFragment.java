/*
 * Fills in the track hooks of ListScreenFragment: the manager, the empty text, an adapter whose
 * taps play its tracks, and handing rows to it. Layout, title, refresh action and load come from
 * subclasses, whose load reads trackManager and so needs init to have run first.
 */
package unnamed;

import android.view.View;

import com.pritanex.tubefree.model.TrackObject;

import java.util.ArrayList;

/**
 * A ListScreenFragment of tracks read through trackManager. A tap plays the list from that row.
 */
public abstract class TrackListFragment extends ListScreenFragment<TrackObject, TrackAdapter> {

    public TrackManager trackManager;

    @Override
    protected void init() {
        trackManager = new TrackManager(activity);
    }

    @Override
    protected String emptyText() {
        return "No Track";
    }

    @Override
    protected TrackAdapter createAdapter() {
        final TrackAdapter trackAdapter = new TrackAdapter(activity);
        trackAdapter.setOnItemClickListener(new TrackAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The list is read at tap time, so the rows currently shown are played; playTracks
                // takes the position before the list.
                DimensionUtils.playTracks(activity, position, trackAdapter.getTracks());
            }
        });
        return trackAdapter;
    }

    @Override
    protected void show(ArrayList<TrackObject> rows) {
        adapter.setTracks(rows);
    }
}

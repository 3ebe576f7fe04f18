/*
 * Fills in the video hooks of ListScreenFragment: the HistoryDatabase, the empty text, an adapter
 * whose taps play its videos, and handing rows to it. Layout, title, refresh action and load come
 * from subclasses, whose load reads historyDatabase and so needs init to have run first.
 */
package unnamed;

import android.view.View;

import com.pritanex.tubefree.model.VideoObject;

import java.util.ArrayList;

/**
 * A ListScreenFragment of videos read through historyDatabase. A tap plays the list from that row.
 */
public abstract class VideoListFragment extends ListScreenFragment<VideoObject, VideoAdapter> {

    public HistoryDatabase historyDatabase;

    @Override
    protected void init() {
        historyDatabase = new HistoryDatabase(activity);
    }

    @Override
    protected String emptyText() {
        return "No Video";
    }

    @Override
    protected VideoAdapter createAdapter() {
        final VideoAdapter videoAdapter = new VideoAdapter(activity);
        videoAdapter.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // getVideos() is read at tap time, so the rows currently shown are played; unlike
                // playTracks, playVideos takes the list before the position.
                DimensionUtils.playVideos(activity, videoAdapter.getVideos(), position);
            }
        });
        return videoAdapter;
    }

    @Override
    protected void show(ArrayList<VideoObject> rows) {
        adapter.setVideos(rows);
    }
}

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
        final VideoAdapter videos = new VideoAdapter(activity);
        videos.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                DimensionUtils.playVideos(activity, videos.getVideos(), position);
            }
        });
        return videos;
    }

    @Override
    protected void show(ArrayList<VideoObject> rows) {
        adapter.setVideos(rows);
    }
}

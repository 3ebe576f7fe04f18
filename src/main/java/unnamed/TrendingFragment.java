package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritanex.tubefree.R;
import com.pritanex.tubefree.model.TrackObject;

import java.util.ArrayList;

/**
 * First page of the main screen: the played tracks the store holds (TrackManager.getTracks, most
 * recently played first). A tap plays the list from that row. A history change reloads it, and
 * so does refresh.
 */
public class TrendingFragment extends Fragment {

    public Activity activity;
    public RecyclerView recyclerView;
    public TrackAdapter adapter;
    public TrackManager trackManager;
    public BackgroundLoadTask loadTask;
    public ProgressBar progressBar;
    public View emptyView;

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screens_list, container, false);
        activity = getActivity();
        trackManager = new TrackManager(activity);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new TrackAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new TrackAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                DimensionUtils.playTracks(activity, position, adapter.getTracks());
            }
        });
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        emptyView = view.findViewById(R.id.view_empty);
        ((TextView) view.findViewById(R.id.txt_empty)).setText("No Track");

        refresh();

        activity.registerReceiver(receiver, new IntentFilter("action.playmp3.tubefree.ACTION_REFRESH_HISTORY"));
        return view;
    }

    /**
     * Reloads the list. Does nothing before the view exists.
     */
    public void refresh() {
        if (adapter == null) {
            return;
        }
        if (loadTask != null) {
            loadTask.cancel();
        }
        progressBar.setVisibility(View.VISIBLE);
        loadTask = new BackgroundLoadTask(activity) {
            public ArrayList<TrackObject> tracks = new ArrayList<>();

            @Override
            public void runInBackground() {
                tracks = trackManager.getTracks();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                progressBar.setVisibility(View.GONE);
                adapter.setTracks(tracks);
                emptyView.setVisibility(tracks.size() > 0 ? View.GONE : View.VISIBLE);
            }
        };
        loadTask.start();
    }

    @Override
    public void onDestroy() {
        try {
            activity.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}

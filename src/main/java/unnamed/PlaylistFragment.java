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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritanex.tubefree.R;
import com.pritanex.tubefree.model.PlaylistObject;
import com.pritanex.tubefree.model.TrackObject;

import java.util.ArrayList;

/**
 * Lists the stored tracks of a playlist (PlaylistObject in the "playlistObject" argument).
 * A tap plays the list from that row. The receiver, registered in onCreateView and unregistered
 * in onDestroy, reloads the list when the store changes.
 */
public class PlaylistFragment extends Fragment {

    public Activity activity;
    public PlaylistObject playlist;
    public RecyclerView recyclerView;
    public TrackAdapter adapter;
    public Navigator navigator;
    public ArrayList<TrackObject> tracks;
    public TrackManager trackManager;
    public BackgroundLoadTask loadTask;
    public ProgressBar progressBar;
    public View emptyView;
    public AppSettings settings;

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadTracks();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_toolbar_recycleview_layout, container, false);
        activity = getActivity();
        settings = new AppSettings(activity);
        trackManager = new TrackManager(activity);
        playlist = getArguments().getParcelable("playlistObject");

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
        ((TextView) view.findViewById(R.id.txt_title)).setText(playlist.getName());
        ((ImageView) view.findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.goBack();
            }
        });
        view.findViewById(R.id.btn_clear).setVisibility(View.GONE);
        view.findViewById(R.id.view_toolbar).setBackgroundColor(settings.getCurrentTheme().getColor());

        loadTracks();

        activity.registerReceiver(receiver, new IntentFilter("action.playmp3.tubefree.ACTION_REFRESH_MYPLAYLIST"));
        return view;
    }

    public final void loadTracks() {
        // Only the newest load may fill the list.
        if (loadTask != null) {
            loadTask.cancel();
        }
        progressBar.setVisibility(View.VISIBLE);
        loadTask = new BackgroundLoadTask(activity) {
            public ArrayList<TrackObject> loaded = new ArrayList<>();

            @Override
            public void runInBackground() {
                loaded = trackManager.getTracksByPage(playlist.getId());
            }

            @Override
            public void onFinished() {
                super.onFinished();
                tracks = loaded;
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

    public void setNavigator(Navigator navigator) {
        this.navigator = navigator;
    }
}

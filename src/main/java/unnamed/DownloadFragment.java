/*
 * Shows the list of tracks with their save status and keeps it current while downloads run.
 * onCreateView builds the views, starts a first load through TrackManager, then registers the
 * broadcast receiver, which onDestroy unregisters. Each load replaces the tracks list and hands it
 * to the adapter when the task finishes. Broadcasts either redraw the rows, reload the whole list,
 * or push a download percentage into a single row. The host must supply a Navigator through
 * setNavigator for the back button to work.
 */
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
import com.pritanex.tubefree.model.TrackObject;

import java.util.ArrayList;

public class DownloadFragment extends Fragment {

    public Activity activity;
    public RecyclerView recyclerView;
    public TrackAdapter adapter;
    /**
     * Null until setNavigator is called; the back button uses it without a check, so the host sets
     * it before that button can be tapped.
     */
    public Navigator navigator;
    /**
     * Replaced by a fresh empty list at each startLoading, then by the list the load task fetches.
     */
    public ArrayList<TrackObject> tracks;

    public TrackManager trackManager;
    /**
     * At most one load is kept; startLoading cancels and drops the previous task before starting
     * another.
     */
    public BackgroundLoadTask loadTask;
    public ProgressBar progressBar;

    public ImageView backButton;
    public TextView titleText;

    public View emptyView;
    public TextView emptyText;


    public AppSettings settings;

    /**
     * Every branch checks adapter first, since it is only set once setupViews has run. A
     * track-playing change only redraws the rows, while a save-status change or a cancelled save
     * reloads the whole list with mode 1.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action.playmp3.tubefree.INTENT_CURRENT_TRACK_PLAYING")) {
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (action.equals("action.playmp3.tubefree.INTENT_LOAD_STATUS_SAVE_FILE")) {
                if (adapter != null) {
                    startLoading(1);
                }
            }else if(action.equals("action.playmp3.tubefree.INTENT_CANCEL_SAVE_FILE")) {
                if(adapter != null) {
                    startLoading(1);
                }
            }
            else if (action.equals("action.playmp3.tubefree.INTENT_PERCENT_UPDATE")) {
                if (adapter != null) {
                    // percent is 0 when the extra is missing. The progress goes to the row of the
                    // running download (status 2), the head of the download queue.
                    int percent = intent.getIntExtra("percent", 0);
                    ArrayList<TrackObject> queue = trackManager.getQueuedTracks();
                    // An empty queue falls back to a blank TrackObject, so the update still goes
                    // through with that object's id.
                    TrackObject track = queue.isEmpty() ? new TrackObject() : queue.get(0);
                    adapter.updateProgress( percent,track.getTrackId());

                }
            }

            else if(action.equals("action.playmp3.tubefree.INTENT_SAVE_SUCCESSED")) {
                if(adapter != null) {
                    // After a successful save the progress is reset to 0 with an empty id; this
                    // branch does not reload the list.
                    adapter.updateProgress(0, "");
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_toolbar_recycleview_layout, container, false);
        // Stored before TrackManager and setupViews, which both take it as their context.
        activity = getActivity();

        trackManager = new TrackManager(activity);

        // Views must exist before startLoading, which touches progressBar and adapter, and before
        // the receiver can trigger further loads.
        setupViews(view);

        startLoading(0);

        registerReceiver();

        return view;
    }

    public final void setupViews(View view) {

        settings = new AppSettings(activity);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new TrackAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new TrackAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Playback starts at the tapped position within whatever list the adapter
                // currently holds.
                DimensionUtils.playTracks(activity, position, adapter.getTracks());
            }
        });

        progressBar = view.findViewById(R.id.progressBar);

        emptyView =  view.findViewById(R.id.view_empty);
        emptyText = view.findViewById(R.id.txt_empty);
        emptyText.setText("No Track");
        emptyView.setVisibility(View.GONE);

        titleText = view.findViewById(R.id.txt_title);
        titleText.setText("Download Jamendo Mp3");

        backButton = view.findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigator.goBack();
            }
        });

        view.findViewById(R.id.btn_clear).setVisibility(View.GONE);
        // The toolbar colour comes from the current theme in AppSettings.
        view.findViewById(R.id.view_toolbar).setBackgroundColor(settings.getCurrentTheme().getColor());
    }

    public final void startLoading(final int loadMode) {
        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }

        if (loadMode == 0) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Cleared so that a load which never finishes leaves no stale tracks; the task fills it
        // with the real result.
        tracks = new ArrayList<>();
        progressBar.setVisibility(View.VISIBLE);

        loadTask = new BackgroundLoadTask(activity) {
            @Override
            public void runInBackground() {
                // The query result replaces tracks; onFinished then passes that same list to the
                // adapter.
                tracks = trackManager.getTracksWithStatus();
            }

            @Override
            public void onFinished() {
                super.onFinished();

                progressBar.setVisibility(View.GONE);
                adapter.setTracks(tracks);
                // With zero tracks the empty view showing "No Track" takes the place of the list.
                if (tracks.size() > 0)
                    emptyView.setVisibility(View.GONE);
                else
                    emptyView.setVisibility(View.VISIBLE);
            }
        };

        loadTask.start();
    }

    public final void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.playmp3.tubefree.INTENT_CURRENT_TRACK_PLAYING");
        filter.addAction("action.playmp3.tubefree.INTENT_LOAD_STATUS_SAVE_FILE");
        filter.addAction("action.playmp3.tubefree.INTENT_PERCENT_UPDATE");
        filter.addAction("action.playmp3.tubefree.INTENT_SAVE_SUCCESSED");
        filter.addAction("action.playmp3.tubefree.INTENT_CANCEL_SAVE_FILE");

        // Registered through the DimensionUtils helper, but removed in onDestroy directly with
        // activity.unregisterReceiver.
        DimensionUtils.registerPrivateReceiver(activity, receiver, filter);
    }

    @Override
    public void onDestroy() {
        try {
            // Unregistering a receiver that is not registered throws, so any exception is printed
            // and destruction carries on.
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

/*
 * Shows the episodes of one podcast in a list. onCreateView reads the podcast from the fragment
 * arguments, builds the views, starts a background load and registers a broadcast receiver. The
 * load POSTs the podcast id to the decoded episodes endpoint and parses the JSON reply into
 * tracks; onComplete then fills the adapter and shows the empty view only when no track came back.
 * Tapping a row passes the position and the adapter's list to AppUtils.playTrack.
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
import com.pritanex.tubefree.model.Podcast;
import com.pritanex.tubefree.model.TrackObject;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PodcastEpisodesFragment extends Fragment {

    /**
     * Stays null when no arguments are set, and initViews then fails at podcast.getTitle(), so the
     * arguments must carry KEY_PODCAST_OBJECT.
     */
    public Podcast podcast;
    public View emptyView;
    public TextView emptyText;
    public TrackAdapter adapter;
    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    /**
     * Reset to an empty list at each load start, then replaced by the fetched list before
     * onComplete reads it.
     */
    public ArrayList<TrackObject> tracks;
    public AppSettings settings;
    public Activity activity;
    /**
     * Held so a new load can cancel the one still running.
     */
    public BackgroundLoadTask loadTask;
    public Navigator navigator;

    public PodcastEpisodesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_toolbar_recycleview_layout, container, false);
        activity = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            podcast = bundle.getParcelable("KEY_PODCAST_OBJECT");
        }
        // initViews must come before loadData, which uses progressBar at once and later adapter
        // and emptyView.
        initViews(view);
        loadData();
        registerTrackReceiver();
        return view;
    }

    /**
     * Matches the current-track broadcast but takes no action when it arrives.
     */
    public BroadcastReceiver trackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    public final void registerTrackReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.playmp3.tubefree.INTENT_CURRENT_TRACK_PLAYING");
        DimensionUtils.registerPrivateReceiver(activity, trackReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        try {
            // Unregistering throws when the receiver was never registered, so the failure is
            // logged and destruction continues.
            activity.unregisterReceiver(trackReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    public final void initViews(View view) {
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
                // The position indexes the adapter's own track list, which is what gets handed to
                // the player.
                AppUtils.playTrack(activity, position, adapter.getTracks());
            }
        });
        progressBar = view.findViewById(R.id.progressBar);
        emptyView = view.findViewById(R.id.view_empty);
        emptyText = view.findViewById(R.id.txt_empty);
        emptyText.setText("No Track");
        emptyView.setVisibility(View.GONE);

        TextView txtPageTitle = view.findViewById(R.id.txt_title);
        txtPageTitle.setText(podcast.getTitle());
        ImageView btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // navigator is set only through setNavigator; the back button depends on it being
                // set before the click.
                navigator.goBack();
            }
        });

        View btnClear = view.findViewById(R.id.btn_clear);
        // The clear button from the shared toolbar layout has no use here and is hidden.
        btnClear.setVisibility(View.GONE);

        View toolbarView = view.findViewById(R.id.view_toolbar);
        // The toolbar takes the theme colour saved in AppSettings.
        toolbarView.setBackgroundColor(settings.getTheme().getColor());
    }


    public final void loadData() {
        // Cancels any earlier load so that only one task is kept for this fragment.
        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }
        tracks = new ArrayList<TrackObject>();
        progressBar.setVisibility(View.VISIBLE);
        loadTask = new BackgroundLoadTask(activity) {
            @Override
            public void runInBackground() {
                // fetchTracks never returns null, so the size check in onComplete holds even after
                // a network or parse error.
                tracks = fetchTracks(podcast.getId());
            }

            @Override
            public void onComplete() {
                super.onComplete();
                progressBar.setVisibility(View.GONE);
                adapter.setTracks(tracks);
                // An empty result, including one caused by a failed request, shows the "No Track"
                // view.
                if (tracks.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        };
        loadTask.start();
    }

    /**
     * Sends podcastId as a form field and maps each element of the reply's result array to a
     * TrackObject; on an IOException or JSONException it returns the tracks parsed so far,
     * possibly none.
     */
    public final ArrayList<TrackObject> fetchTracks(int podcastId) {

        ArrayList<TrackObject> models = new ArrayList<>();
        try {
            String apiUrl = AppUtils.decode(ApiUrls.episodesUrl);
            HttpClient client = new HttpClient();

            FormData.Builder builder = new FormData.Builder();
            builder.add("podcastId", String.valueOf(podcastId));
            FormData body = builder.build();

            HttpRequest request = new HttpRequest.Builder()
                    .url(apiUrl)
                    .post(body)
                    .build();
            HttpCall call = client.newCall(request);
            HttpResponse response = call.execute();
            String jsonString = response.body().string();

            JSONObject root = new JSONObject(jsonString);
            // A reply without a result array throws JSONException, which is caught below and
            // yields an empty list.
            JSONArray array = root.getJSONArray("result");
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    TrackObject model = new TrackObject();
                    model.setId(object.getInt("id"));
                    model.setTitle(object.getString("title"));
                    model.setImage(object.getString("image"));
                    model.setPodcastId(object.getInt("podcastId"));
                    model.setMp3Url(object.getString("mp3Url"));
                    model.setDuration(object.getInt("duration"));
                    // The key joins the id and a suffix: an episode with id 42 gets the key
                    // 42_podcast.
                    model.setKey(model.getId()+"_podcast");
                    model.setType(3); // 3 for podcast
                    models.add(model);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return models;
    }

    /**
     * Must be called before the back button is tapped.
     */
    public void setNavigator(Navigator navigator) {
        this.navigator = navigator;
    }
}

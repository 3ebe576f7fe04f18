/*
 * Shows track search results in a list and runs each search as a background task, with at most one
 * task pending at a time. search, clearResults and cancelSearch share the searchTask field: it is
 * set when a task starts and cleared when the task finishes or is cancelled, and canShowExitDialog
 * reads it. keyword remembers the last search so that refresh can repeat it.
 */
package unnamed;

import android.app.Activity;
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
 * Second page of the main screen: the tracks SearchService finds for the keyword MainActivity
 * passes to search. A tap plays the results from that row.
 */
public class SearchFragment extends Fragment {

    public Activity activity;
    public RecyclerView recyclerView;
    public TrackAdapter adapter;
    public BackgroundLoadTask searchTask;
    public ProgressBar progressBar;
    public View emptyView;
    /**
     * Empty means there is no current search, and refresh then does nothing.
     */
    public String keyword = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screens_list, container, false);
        activity = getActivity();

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The floating search bar lies over the top of this page.
        recyclerView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.screens_search_list_top), 0, 0);
        // Lets rows scroll into the padded area under the search bar instead of being cut off at
        // the padding edge.
        recyclerView.setClipToPadding(false);
        adapter = new TrackAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new TrackAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Reads the adapter's tracks at click time, so position indexes the list currently
                // shown.
                AppUtils.playTrack(activity, position, adapter.getTracks());
            }
        });
        progressBar = view.findViewById(R.id.progressBar);
        emptyView = view.findViewById(R.id.view_empty);
        ((TextView) view.findViewById(R.id.txt_empty)).setText("No Track");
        return view;
    }

    /**
     * Loads the results for keyword. A newer search cancels the pending one.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        // Drops the pending task before the new one is assigned, so searchTask only ever refers to
        // the latest search.
        cancelSearch();
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        searchTask = new BackgroundLoadTask(activity) {
            public ArrayList<TrackObject> tracks = new ArrayList<>();

            @Override
            public void runInBackground() {
                tracks = SearchService.search(keyword);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Cleared first, so canShowExitDialog turns true once the results are in.
                searchTask = null;
                progressBar.setVisibility(View.GONE);
                adapter.setTracks(tracks);
                // An empty result, as from a failed request, shows the empty view with its "No
                // Track" text.
                emptyView.setVisibility(tracks.size() > 0 ? View.GONE : View.VISIBLE);
            }
        };
        searchTask.start();
    }

    public void showResults() {
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Stops a pending search and empties the list.
     */
    public void clearResults() {
        keyword = "";
        cancelSearch();
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        // Shows an empty list rather than the last results. keyword was reset above, so a later
        // refresh does nothing.
        adapter.setTracks(new ArrayList<TrackObject>());
    }

    /**
     * Reruns the current search, if there is one.
     */
    public void refresh() {
        // adapter is null until the view is created, so a refresh before then is skipped.
        if (adapter != null && keyword.length() > 0) {
            search(keyword);
        }
    }

    /**
     * The exit dialog waits while a search is loading.
     */
    public boolean canShowExitDialog() {
        return searchTask == null;
    }

    public final void cancelSearch() {
        if (searchTask != null) {
            searchTask.cancel();
            searchTask = null;
        }
    }
}

/*
 * Base class for list screens. onCreateView runs the subclass hooks in a fixed order: init(), then
 * createAdapter, then the toolbar set from title(), then refresh(). refresh() runs load() on a
 * BackgroundLoadTask, and its onFinished hides the progress bar, passes the rows to show() and
 * toggles the empty view. The broadcast receiver calls refresh() whenever refreshAction() is sent,
 * and each refresh cancels the previous task before starting a new one. A screen whose title()
 * returns null skips the toolbar setup.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritanex.tubefree.R;

import java.util.ArrayList;

/**
 * A screen listing the rows load() reads, in the recycler of layoutId() (by default
 * fragment_toolbar_recycleview_layout, whose toolbar shows title() and a back button). The list is
 * loaded on creation, by refresh() and whenever refreshAction() is broadcast; the receiver is
 * registered in onCreateView and unregistered in onDestroy.
 */
public abstract class ListScreenFragment<T, A extends RecyclerView.Adapter<?>> extends Fragment {

    public Activity activity;
    public RecyclerView recyclerView;
    public A adapter;
    /**
     * Set by the host through setNavigator; the back button reads it at tap time.
     */
    public Navigator navigator;
    /**
     * The latest load, kept so that the next refresh can cancel it.
     */
    public BackgroundLoadTask loadTask;
    public ProgressBar progressBar;
    public View emptyView;
    /**
     * Created only when title() is non-null, so it stays null for screens without a toolbar.
     */
    public AppSettings settings;

    /**
     * Every matching broadcast runs refresh(), which cancels any load that is still running.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    /** Reads the arguments and opens the stores; activity is set. */
    protected abstract void init();

    /** The toolbar's title, or null for a layout without a toolbar. */
    protected abstract String title();

    protected abstract String emptyText();

    /** The broadcast that reloads the list. */
    protected abstract String refreshAction();

    /** A new adapter whose row clicks are handled. */
    protected abstract A createAdapter();

    /** Reads the rows; runs on a worker thread. */
    protected abstract ArrayList<T> load();

    /** Hands the loaded rows to the adapter. */
    protected abstract void show(ArrayList<T> rows);

    protected int layoutId() {
        return R.layout.fragment_toolbar_recycleview_layout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId(), container, false);
        // Set before init(), because init relies on activity being set.
        activity = getActivity();
        init();

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Created after init(), so the adapter can use whatever init opened.
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);

        progressBar = view.findViewById(R.id.progressBar);
        emptyView = view.findViewById(R.id.view_empty);
        ((TextView) view.findViewById(R.id.txt_empty)).setText(emptyText());
        String title = title();
        if (title != null) {
            // Only toolbar screens read the theme colour, so settings is built here.
            settings = new AppSettings(activity);
            ((TextView) view.findViewById(R.id.txt_title)).setText(title);
            view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigator.goBack();
                }
            });
            // Hides the clear button of the shared layout on these screens.
            view.findViewById(R.id.btn_clear).setVisibility(View.GONE);
            view.findViewById(R.id.view_toolbar).setBackgroundColor(settings.getCurrentTheme().getColor());
        }

        // The first load; it must come after the progress bar and empty view lookups, since
        // refresh and onFinished use them.
        refresh();

        // The filter matches only the subclass's own refresh action.
        DimensionUtils.registerPrivateReceiver(activity, receiver, new IntentFilter(refreshAction()));
        return view;
    }

    /**
     * Reloads the list; only the newest load may fill it. Does nothing before the view exists.
     */
    public void refresh() {
        // adapter is set in onCreateView, so a broadcast that arrives before the view exists does
        // nothing.
        if (adapter == null) {
            return;
        }
        if (loadTask != null) {
            // Without this, two loads running together could each call show(), and the older
            // result could land last.
            loadTask.cancel();
        }
        progressBar.setVisibility(View.VISIBLE);
        loadTask = new BackgroundLoadTask(activity) {
            // Written by runInBackground on the worker thread and read in onFinished.
            ArrayList<T> loaded = new ArrayList<>();

            @Override
            public void runInBackground() {
                loaded = load();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                progressBar.setVisibility(View.GONE);
                show(loaded);
                // When load() returns zero rows, view_empty shows with emptyText(); one or more
                // rows hide it.
                emptyView.setVisibility(loaded.size() > 0 ? View.GONE : View.VISIBLE);
            }
        };
        loadTask.start();
    }

    @Override
    public void onDestroy() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // the error is only logged here and destruction goes on.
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

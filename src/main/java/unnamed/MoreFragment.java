/*
 * Hosts three sections: a fixed menu with history, favorite and download entries, a horizontal
 * recent list, and a playlist list, where the last two each have a video tab and an mp3 tab.
 * onCreateView builds the stores and settings and then wires each section. Each tabbed section
 * keeps two adapters, and a tab click swaps which one its RecyclerView shows, as recorded in
 * recentSelected and playlistSelected. Data comes from background tasks that fill both adapters of
 * a section together, and a newer load cancels the older one. A broadcast receiver registered on
 * the activity reloads lists, recolors tabs or hides the ad spacer, and onDestroy unregisters it.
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
import android.widget.TextView;

import com.pritanex.tubefree.R;
import com.pritanex.tubefree.model.MyPlayListObject;
import com.pritanex.tubefree.model.TrackObject;
import com.pritanex.tubefree.model.VideoObject;

import java.util.ArrayList;

/**
 * Acts as the click listener for the add button and all four tab labels; onClick dispatches on the
 * view id.
 */
public class MoreFragment extends Fragment implements View.OnClickListener {

    public Activity activity;
    /**
     * Holds the most recent recent-items load so that loadRecent can cancel it before starting
     * another.
     */
    public BackgroundLoadTask recentLoadTask;
    /**
     * Holds the most recent playlist load so that refreshPlaylists can cancel it before starting
     * another.
     */
    public BackgroundLoadTask playlistLoadTask;
    public MoreMenuAdapter moreAdapter;
    public RecentTrackAdapter recentMp3Adapter;
    public RecentVideoAdapter recentAdapter;
    public HistoryDatabase historyDatabase;
    public VideoPlaylistAdapter playlistAdapter;
    public TrackPlaylistAdapter playlistMp3Adapter;
    public PlaylistStore playlistStore;
    public AppSettings settings;
    public TextView playlistTab;
    /**
     * True shows video playlists and highlights playlistTab, false shows mp3 playlists; onClick
     * sets it, and showPlaylists, refreshPlaylistTabColors and the add button read it.
     */
    public boolean playlistSelected = true;
    public RecyclerView recentRecycler;
    public TrackManager trackManager;
    public TrackPlaylistDao trackPlaylistDao;
    public TextView playlistMp3Tab;
    public TextView recentTab;
    public TextView recentMp3Tab;
    /**
     * Spacer that hideAds hides; initRecent assigns it.
     */
    public View spaceView;
    /**
     * The same choice for the recent list: true for videos, false for mp3 tracks.
     */
    public boolean recentSelected = true;
    public RecyclerView playlistRecycler;

    /**
     * registerReceivers gives this receiver a filter with exactly the six actions tested below, so
     * each delivered intent matches one branch.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action.equals("action.playmp3.tubefree.ACTION_REFRESH_MYPLAYLIST")){

                refreshPlaylists();

            }else if (action.equals("action.playmp3.tubefree.ACTION_REFRESH_FAVORITE")){

                // A favorite change only redraws the menu rows; the three fixed items are not
                // rebuilt.
                moreAdapter.notifyDataSetChanged();

            } else if (action.equals("action.playmp3.tubefree.ACTION_REFRESH_HISTORY")){

                // A history change reloads both recent lists in the background and then redraws
                // the menu.
                loadRecent();

                moreAdapter.notifyDataSetChanged();

            }else if (action.equals("action.playmp3.tubefree.INTENT_CHANGE_COLOR_STYLE")){

                refreshTabColors();

            }else if (action.equals("action.playmp3.tubefree.INTENT_HIDDEN_ADS_WHEN_PLAYING")){

                // Both ad actions have the same effect: the spacer view is hidden.
                hideAds();

            }else if (action.equals("action.playmp3.tubefree.INTENT_HIDDEN_ADS_HOME_WHEN_PLAYING_MP3")){

                hideAds();
            }
        }


    };

    @Override
    public void onClick(View v) {

        switch(v.getId()){

            case R.id.btn_add_new:

                // The dialog follows the selected playlist tab: a video playlist is created when
                // playlistSelected is true, and an mp3 playlist otherwise.
                if (playlistSelected){
                    PlaylistDialogs.showCreateVideoPlaylistDialog(activity);
                }else {
                    PlaylistDialogs.showCreateTrackPlaylistDialog(activity);
                }

                break;

            case R.id.txt_playlist:

                // The flag is set before showPlaylists, which reads it to choose the adapter and
                // the tab colors.
                playlistSelected = true;

                showPlaylists();

                break;

            case R.id.txt_playlist_mp3:

                playlistSelected = false;

                showPlaylists();

                break;

            case R.id.txt_recent:

                recentSelected = true;

                showRecent();

                break;

            case R.id.txt_recent_mp3:

                recentSelected = false;

                showRecent();

                break;



        }

    }

    public final void showRecent() {

        // Both adapters stay attached to data and loadRecent fills both, so switching tabs only
        // swaps the adapter and does not reload anything.
        if (recentSelected){
            recentRecycler.setAdapter(recentAdapter);
        }else {
            recentRecycler.setAdapter(recentMp3Adapter);
        }

        refreshRecentTabColors();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.view_fragment_more, container, false);

        // activity must be set first, because every helper below and every init method receives
        // it.
        activity = getActivity();
        // The stores and settings are created before the init calls, because initPlaylists and
        // initRecent start loads that read the stores and color their tabs from settings.
        playlistStore = new PlaylistStore(activity);
        settings = new AppSettings(activity);
        historyDatabase = new HistoryDatabase(activity);
        trackManager = new TrackManager(activity);
        trackPlaylistDao = new TrackPlaylistDao(activity);

        initPlaylists(view);

        initMoreRecycler(view);

        initRecent(view);

        // Registered after the adapters exist, because every receiver branch calls into them.
        registerReceivers();

        refreshTabColors();

        return view;
    }

    @Override
    public void onDestroy() {

        // Unregisters from the activity, matching registerReceivers, which registers on the
        // activity and not on the fragment.
        activity.unregisterReceiver(refreshReceiver);

        super.onDestroy();
    }

    public final void initMoreRecycler(View view) {

        RecyclerView rv = view.findViewById(R.id.recycler_view_2);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);

        rv.setLayoutManager(layoutManager);

        // The list does not take part in nested scrolling with its parent.
        rv.setNestedScrollingEnabled(false);

        moreAdapter = new MoreMenuAdapter(activity);

        rv.setAdapter(moreAdapter);

        // Positions follow the order in which loadMoreItems adds the items: 0 is history, 1 is
        // favorite, 2 is download. Any other position does nothing.
        moreAdapter.setOnItemClickListener(new MoreMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                switch (position){

                    case 0:

                        activity.sendBroadcast(new Intent("INTENT_SHOW_HISTORY_FRAGMENT"));
                        break;

                    case 1:

                        activity.sendBroadcast(new Intent("INTENT_SHOW_FAVORITE_FRAGMENT"));

                        break;

                    case 2:

                        activity.sendBroadcast(new Intent("INTENT_SHOW_DOWNLOAD_FRAGMENT"));

                        break;
                }

            }
        });

        loadMoreItems();

    }

    /**
     * Builds the three fixed menu entries; the order here decides which position each click in
     * initMoreRecycler maps to.
     */
    public final void loadMoreItems() {

        ArrayList<MyPlayListObject> items = new ArrayList<>();

        items.add(createHistoryItem());

        items.add(createFavoriteItem());

        items.add(createDownloadItem());

        moreAdapter.setItems(items);

    }

    /**
     * The ids 5000, 5001 and 5002 keep the three menu items distinct; they are fixed here and not
     * read from storage.
     */
    public final MyPlayListObject createDownloadItem() {

        MyPlayListObject playListObject = new MyPlayListObject();

        playListObject.setName("Download Jamendo Mp3");

        playListObject.setId(5002);

        return playListObject;
    }

    public final MyPlayListObject createFavoriteItem() {

        MyPlayListObject playListObject = new MyPlayListObject();

        playListObject.setName("Favorite");

        playListObject.setId(5001);

        return playListObject;
    }

    public final MyPlayListObject createHistoryItem() {

        MyPlayListObject playListObject = new MyPlayListObject();

        playListObject.setName("History");

        playListObject.setId(5000);


        return playListObject;
    }

    public final void initRecent(View view) {

        recentRecycler = view.findViewById(R.id.recycler_view_recent);

        // Horizontal list, so recent items run side by side.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);

        recentRecycler.setLayoutManager(layoutManager);

        recentRecycler.setNestedScrollingEnabled(false);

        recentAdapter = new RecentVideoAdapter(activity);

        recentAdapter.setOnItemClickListener(new RecentVideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Passes the adapter's full video list and the tapped index; the track variant
                // below takes the same two values in the opposite order.
                DimensionUtils.playVideos(activity, recentAdapter.getVideos(), position);

            }
        });

        recentMp3Adapter = new RecentTrackAdapter(activity);

        recentMp3Adapter.setOnItemClickListener(new RecentTrackAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                DimensionUtils.playTracks(activity, position, recentMp3Adapter.getTracks());
            }
        });

        recentTab = view.findViewById(R.id.txt_recent);

        recentMp3Tab = view.findViewById(R.id.txt_recent_mp3);

        recentTab.setOnClickListener(this);

        recentMp3Tab.setOnClickListener(this);

        // spaceView may be null if the layout has no view_space; hideAds checks for that.
        spaceView = view.findViewById(R.id.view_space);

        // Attaches the adapter for the selected tab and colors the tabs before any data arrives;
        // loadRecent fills both adapters afterward.
        showRecent();

        loadRecent();

    }

    public final void loadRecent() {

        // Any earlier load is cancelled first. Only the newest task is kept in recentLoadTask.
        if (recentLoadTask != null){
            recentLoadTask.cancel();
        }

        recentLoadTask = new BackgroundLoadTask(activity) {

            public ArrayList<VideoObject> videos = new ArrayList<>();
            public ArrayList<TrackObject> tracks = new ArrayList<>();

            @Override
            public void doInBackground() {
                // Both lists are read in one task, so the video and mp3 adapters are updated
                // together in onPostExecute.
                videos = historyDatabase.getHistoryVideos();
                tracks = trackManager.getRecentHistory();
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();

                // Both adapters receive new data even though only one is attached, so the hidden
                // tab is already current when it is selected.
                recentAdapter.setVideos(videos);

                recentMp3Adapter.setTracks(tracks);

            }
        };

        recentLoadTask.start();

    }

    public void hideAds() {

        // Guards against a null spaceView, which is the case before initRecent assigns it or when
        // the layout lacks view_space.
        if (spaceView != null){
            spaceView.setVisibility(View.GONE);
        }
    }

    public final void refreshTabColors() {

        refreshRecentTabColors();

        refreshPlaylistTabColors();

    }



    public final void refreshRecentTabColors() {

        // Colors are read on every call, so a color style broadcast picks up the new primary
        // color. The selected tab gets a background built from the content color and the primary
        // color, plus primary-colored text; the other tab uses black for both.
        ThemeColors theme = settings.getThemeColors();

        int content = ColorResolver.getColor(activity, R.color.view_content_background);

        int color = theme.getPrimaryColor();

        int black = ColorResolver.getColor(activity, R.color.black);

        if (recentSelected){

            recentTab.setBackground(DimensionUtils.createTabBackground(content, color));

            recentTab.setTextColor(color);

            recentMp3Tab.setBackground(DimensionUtils.createTabBackground(content, black));

            recentMp3Tab.setTextColor(black);
        }else {

            recentTab.setBackground(DimensionUtils.createTabBackground(content, black));

            recentTab.setTextColor(black);

            recentMp3Tab.setBackground(DimensionUtils.createTabBackground(content, color));

            recentMp3Tab.setTextColor(color);
        }

    }

    /**
     * Uses the same scheme as refreshRecentTabColors for the playlist tabs, driven by
     * playlistSelected instead.
     */
    public final void refreshPlaylistTabColors() {

        ThemeColors theme = settings.getThemeColors();

        int content = ColorResolver.getColor(activity, R.color.view_content_background);

        int color = theme.getPrimaryColor();

        int black = ColorResolver.getColor(activity, R.color.black);

        if (playlistSelected){

            playlistTab.setBackground(DimensionUtils.createTabBackground(content, color));

            playlistTab.setTextColor(color);

            playlistMp3Tab.setBackground(DimensionUtils.createTabBackground(content, black));

            playlistMp3Tab.setTextColor(black);
        }else {

            playlistTab.setBackground(DimensionUtils.createTabBackground(content, black));

            playlistTab.setTextColor(black);

            playlistMp3Tab.setBackground(DimensionUtils.createTabBackground(content, color));

            playlistMp3Tab.setTextColor(color);
        }

    }

    public final void initPlaylists(View view) {

        playlistRecycler = view.findViewById(R.id.recycler_view_playlist);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);

        playlistRecycler.setLayoutManager(layoutManager);

        playlistRecycler.setNestedScrollingEnabled(false);

        playlistAdapter = new VideoPlaylistAdapter(activity);

        playlistAdapter.setOnItemClickListener(new VideoPlaylistAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // The tapped playlist object travels as the playlistObject extra of a broadcast;
                // this fragment's own filter does not include this action.
                Intent intent = new Intent("INTENT_GET_DETAIL_OF_PLAYLIST_VIDEO");

                intent.putExtra("playlistObject", playlistAdapter.getPlaylists().get(position));

                activity.sendBroadcast(intent);

            }
        });

        playlistMp3Adapter = new TrackPlaylistAdapter(activity);

        playlistMp3Adapter.setOnItemClickListener(new TrackPlaylistAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                Intent intent = new Intent("INTENT_GET_DETAIL_OF_PLAYLIST_TRACK");

                intent.putExtra("playlistObject", playlistMp3Adapter.getPlaylists().get(position));

                activity.sendBroadcast(intent);

            }
        });

        // The add button shares onClick with the tabs, and onClick picks the dialog from
        // playlistSelected.
        ImageView addButton = view.findViewById(R.id.btn_add_new);

        addButton.setOnClickListener(this);

        playlistTab = view.findViewById(R.id.txt_playlist);

        playlistTab.setOnClickListener(this);

        playlistMp3Tab = view.findViewById(R.id.txt_playlist_mp3);

        playlistMp3Tab.setOnClickListener(this);

        // The adapter is attached before loading, so the list stays empty until playlistLoadTask
        // finishes.
        showPlaylists();

        refreshPlaylists();

    }

    public final void showPlaylists() {

        if (playlistSelected){
            playlistRecycler.setAdapter(playlistAdapter);
        }else {
            playlistRecycler.setAdapter(playlistMp3Adapter);
        }

        refreshPlaylistTabColors();
    }

    /**
     * Loads video playlists from playlistStore and mp3 playlists from trackPlaylistDao. Any
     * pending refresh is cancelled first.
     */
    public void refreshPlaylists() {

        if (playlistLoadTask != null){
            playlistLoadTask.cancel();
        }

        playlistLoadTask = new BackgroundLoadTask(activity) {

            public ArrayList<MyPlayListObject> videoPlaylists = new ArrayList<>();
            public ArrayList<MyPlayListObject> trackPlaylists = new ArrayList<>();

            @Override
            public void doInBackground() {

                // Both playlist kinds are read together and set together in onPostExecute, so the
                // tab that is not showing is current as well.
                videoPlaylists = playlistStore.getPlaylists();
                trackPlaylists = trackPlaylistDao.getPlaylists();
            }

            @Override
            public void onPostExecute() {

                super.onPostExecute();

                playlistAdapter.setPlaylists(videoPlaylists);
                playlistMp3Adapter.setPlaylists(trackPlaylists);

            }
        };

        playlistLoadTask.start();
    }

    public final void registerReceivers() {

        IntentFilter filter = new IntentFilter();

        // Each action added here has a matching branch in refreshReceiver; an action added without
        // a branch would be received and then ignored.
        filter.addAction("action.playmp3.tubefree.ACTION_REFRESH_MYPLAYLIST");
        filter.addAction("action.playmp3.tubefree.INTENT_CHANGE_COLOR_STYLE");
        filter.addAction("action.playmp3.tubefree.ACTION_REFRESH_FAVORITE");
        filter.addAction("action.playmp3.tubefree.ACTION_REFRESH_HISTORY");
        filter.addAction("action.playmp3.tubefree.INTENT_HIDDEN_ADS_WHEN_PLAYING");
        filter.addAction("action.playmp3.tubefree.INTENT_HIDDEN_ADS_HOME_WHEN_PLAYING_MP3");

        DimensionUtils.registerPrivateReceiver(activity, refreshReceiver, filter);

    }


}

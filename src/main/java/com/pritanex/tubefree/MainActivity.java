/*
 * Runs the app's main screen: a three-page pager with a bottom tab bar, a search bar with live
 * suggestions, a navigation drawer, a sliding player panel, ad banners and interstitials, and a
 * background worker that downloads queued tracks to storage. Most traffic from the rest of the app
 * arrives as broadcasts that mainActionReceiver routes to the UI, fragment and download methods
 * here. Audio state is read from the bound MusicPlayerService, while video mode, chosen by
 * settings2.isVideoMode, is driven only by broadcasts to and from the video player. Queued
 * downloads move through downloadTrack, the receiver, startDownloadThread, processDownloadQueue
 * and downloadTrackFile, sharing the static downloadThread and isDownloading fields. onCreate must
 * build the views in its fixed order, because selectTab, applyThemeColors and setupTopAds read
 * views and fragments that earlier init steps create.
 */
package com.pritanex.tubefree;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.pritanex.tubefree.model.ArtistObject;
import com.pritanex.tubefree.model.MyPlayListObject;
import com.pritanex.tubefree.model.PlaylistObject;
import com.pritanex.tubefree.model.Podcast;
import com.pritanex.tubefree.model.TrackObject;
import com.pritanex.tubefree.model.VideoObject;
import com.pritanex.tubefree.player.MusicPlayerService;
import com.pritanex.tubefree.player.PlayerService;
import com.pritanex.tubefree.player.ServiceFloating;
import com.pritanex.tubefree.ui.BaseAppCompatActivity;
import com.pritanex.tubefree.widget.CircleImageView;
import com.pritanex.tubefree.widget.SlidingUpPanelLayout;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import unnamed.ColorResolver;
import unnamed.SuggestionAdapter;
import unnamed.TrackManager;
import unnamed.PodcastEpisodesFragment;
import unnamed.ThemeAdapter;
import unnamed.PlaylistTrackFragment;
import unnamed.TimeFormatter;
import unnamed.ImageRequest;
import unnamed.PlaylistFragment;
import unnamed.DimensionUtils;
import unnamed.MainPagerAdapter;
import unnamed.Navigator;
import unnamed.ThemeColors;
import unnamed.SearchSuggestion;
import unnamed.SettingsDialogFragment;
import unnamed.PlaylistDialogFragment;
import unnamed.DownloadFragment;
import unnamed.AboutAdapter;
import unnamed.FavoriteFragment;
import unnamed.HistoryFragment;
import unnamed.HistoryDatabase;
import unnamed.PlaylistDialogs;
import unnamed.UpdateDialogFragment;
import unnamed.MoreFragment;
import unnamed.SearchService;
import unnamed.SettingsAdapter;
import unnamed.SearchFragment;
import unnamed.BackgroundLoadTask;
import unnamed.TrendingFragment;
import unnamed.ImageLoader;
import unnamed.ArtistFragment;
import unnamed.PlaylistVideoFragment;
import unnamed.AppSettings;

/**
 * The click listener serves the bottom tabs and every player button, and the seek bar listener
 * serves the player seek bar. The activity passes itself as the Navigator to each detail fragment
 * it pushes, through setNavigator.
 */
public class MainActivity extends BaseAppCompatActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, Navigator {

    /**
     * Reference to the background download worker. Null means no worker is running, and every
     * place that starts one checks this first so two workers never drain the queue at once. It is
     * cleared when the queue empties, on failure, when the worker ends for any other reason, on
     * file delete and on lost connectivity.
     */
    public static volatile Thread downloadThread;
    /**
     * Read by the copy loop in downloadTrackFile after every chunk. The receiver clears it to stop
     * the current file, and downloadTrackFile sets it again when a new file starts.
     */
    public static volatile boolean isDownloading;
    /**
     * The three pager pages, created in initViewPager in the order trending, search, more, which
     * is the order of the tabPodcast, tabSearch and tabMore indexes.
     */
    public TrendingFragment trendingFragment;
    public SearchFragment searchFragment;
    public MoreFragment moreFragment;

    /**
     * Null until onServiceConnected runs after the bind in onStart. It is null again after a
     * disconnect, an exit or onDestroy, so code that may run before the bind has to check it.
     */
    public MusicPlayerService musicService;
    public ViewPager viewPager;
    /**
     * Follows the service connection callbacks: true after onServiceConnected and false after
     * onServiceDisconnected.
     */
    public boolean isServiceBound;

    public View navHeaderView;
    /**
     * The search bar container. expandFloatingSearch and collapseFloatingSearch animate its left
     * margin, and selectTab shows it only on the search tab.
     */
    public View floatingSearchView;
    /**
     * A full-screen layer behind the search bar. Its background is dimDrawable, whose alpha
     * animateDimBackground moves between 0 and 150.
     */
    public View dimBackground;
    public ColorDrawable dimDrawable;

    /**
     * Each detail fragment field holds the newest instance pushed by its show method.
     * onBackPressed and popFragmentIfVisible use isVisible on these fields to decide whether a
     * back press or tab switch should pop the back stack.
     */
    public PlaylistFragment playlistFragment;
    public ArtistFragment artistFragment;
    public EditText searchBarText;
    public PodcastEpisodesFragment podcastFragment;
    public ImageView leftActionView;
    public HistoryFragment historyFragment;
    public ImageView clearButton;
    public FavoriteFragment favoriteFragment;
    public RecyclerView suggestionsList;
    public DownloadFragment downloadFragment;
    /**
     * Fed by loadSuggestions and emptied by runSearch and exitSearchMode. Clicking an item runs a
     * search for that suggestion's text.
     */
    public SuggestionAdapter suggestionAdapter;
    public PlaylistTrackFragment playlistTrackFragment;
    public InputMethodManager inputMethodManager;
    public PlaylistVideoFragment playlistVideoFragment;

    /**
     * Hidden at start by initSlidingPanel and collapsed when playback content arrives. Its state
     * decides whether a back press only collapses the player.
     */
    public SlidingUpPanelLayout slidingLayout;

    /**
     * The top banner containers. setupTopAds picks at most one of them to show, and each banner's
     * load callbacks switch its container's visibility.
     */
    public View facebookAdsLayout;
    public LinearLayout slidingHeaderLayout;

    public View admobAdsLayout;
    public ImageView slidingCoverImage;
    public ImageView repeatButton;
    public ImageView backButton;
    public ImageView playPauseButton;
    public ImageView nextButton;
    public ImageView shuffleButton;
    public ImageView playHeaderButton;
    public ImageView favoriteButton;
    public View downloadButton;
    public View playHeaderLayout;
    public AdView facebookBannerAd;
    public com.google.android.gms.ads.AdView admobBannerAd;

    /**
     * Bottom twins of the top banner fields. setupBottomAds fills them, and hideBottomAds and
     * showBottomAds only change their visibility.
     */
    public View bottomFacebookAdsLayout;
    public View bottomAdmobAdsLayout;
    public AdView bottomFacebookBannerAd;
    public com.google.android.gms.ads.AdView bottomAdmobBannerAd;

    /**
     * Each interstitial show method makes a new instance and replaces this reference. The Facebook
     * one is destroyed first.
     */
    public InterstitialAd facebookInterstitial;
    public com.google.android.gms.ads.InterstitialAd admobInterstitial;

    /**
     * Non-cancelable, so only dismissLoadingDialog can close it. The interstitial flows show it
     * before a load and dismiss it on load, display, or failure.
     */
    public AlertDialog loadingDialog;

    public SeekBar seekBar;
    public TextView currentTimeText;
    public TextView totalTimeText;
    public TextView trackNameText;
    public TextView artistText;
    /**
     * At most one suggestion fetch is kept here. Any new fetch, search or exit from search cancels
     * it and drops the reference first.
     */
    public BackgroundLoadTask suggestionTask;
    public TextView playerTrackNameText;
    public TextView playerArtistText;

    public ProgressBar playProgressBar;
    public ProgressBar playHeaderProgressBar;
    public CircleImageView coverImage;
    /**
     * Cached theme colours, read again in applyThemeColors after a theme change.
     * updateShuffleRepeat and updateFavoriteColor read the settings directly instead.
     */
    public ThemeColors themeColor;
    public ImageView backgroundImage;
    /**
     * Set to this in onCreate and used as the Context inside listeners and background tasks.
     */
    public Activity activity2;
    public Animation rotateAnimation;
    /**
     * Persistent app settings shared with the rest of the app. They hold the ad types, the premium
     * flag, the video mode flag, shuffle and repeat, the active flag and the download queue state.
     */
    public AppSettings settings2;
    public View coverFrame;
    public Toolbar toolbar;
    public AppBarLayout appBarLayout;
    public ActionBarDrawerToggle drawerToggle;
    public ImageView podcastIcon;
    public DrawerLayout drawerLayout;
    public ImageView searchIcon;
    /**
     * Track store used for the download queue and its status codes, for saved-track checks and for
     * audio favourites.
     */
    public TrackManager trackManager;
    public ImageView moreIcon;
    public HistoryDatabase historyDatabase;
    public TextView podcastText;
    public TextView searchText;
    /**
     * Set true by runSearch before it writes the query into the bar, so the text watcher does not
     * start a suggestion fetch for that text. Gaining focus sets it false again, so typing brings
     * suggestions back.
     */
    public boolean isSearchMode;
    public TextView moreText;

    public LinearLayout podcastTabLayout;
    public LinearLayout searchTabLayout;
    public LinearLayout moreTabLayout;

    /**
     * Page indexes that match the pager order in initViewPager. tabPodcast is page 0, which holds
     * the trending fragment.
     */
    public int tabPodcast = 0;
    public int tabSearch = 1;
    public int tabMore = 2;

    /**
     * Read by onBackPressed and applyTabIconColors. selectTab sets it before it tints the icons.
     */
    public int currentTab = 0;
    /**
     * Mirrors the search bar text through the text watcher. Empty means there is no active query,
     * and then losing focus collapses the bar and back may exit.
     */
    public String searchKeyword = "";
    /**
     * Measured size of the cover root, filled after layout in initPlayerViews. Both stay 0 until
     * then, and updateCoverSize falls back to the fixed cover dimension.
     */
    public float coverRootHeight = 0.0F;
    public float coverRootWidth = 0.0F;
    /**
     * Taken from the launch intent extra strVersionApp. checkAppUpdate reads its first
     * semicolon-separated field as an integer force-update flag.
     */
    public String appVersion = "";

    /**
     * Main-thread handler for every action added in registerMainActionReceiver. A new action must
     * be added both here and to that filter. The unprefixed INTENT_* actions are matched by their
     * full names as written.
     */
    public BroadcastReceiver mainActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Theme changes come from the drawer's theme list, which saves the choice first, so
            // applyThemeColors reads the new colours from settings.
            if (action.equals("action.playmp3.tubefree.INTENT_CHANGE_COLOR_STYLE")) {
                applyThemeColors();
            } else if (action.equals("action.playmp3.tubefree.INTENT_SHOW_ADS_BACK_PLAYER")) {
                // Shows the back-player interstitial only while the first-launch flag is 0.
                showFirstLaunchAds();
            } else if ("action.playmp3.tubefree.INTENT_HIDDEN_ADS_WHEN_PLAYING".equals(action)) {
                // Hides both banner rows. hideTopAds also destroys the top Facebook banner.
                hideBottomAds();
                hideTopAds();
            } else if ("action.playmp3.tubefree.INTENT_HIDDEN_ADS_HOME_WHEN_PLAYING_MP3".equals(action)) {
                // Audio playback keeps the bottom banner row and drops the top one. The
                // track-click branch below sends this same action after it starts a track.
                hideTopAds();
                showBottomAds();
            } else if ("action.playmp3.tubefree.INTENT_SHOW_DIALOG_ADD_PLAYLIST".equals(action)) {
                VideoObject videoObject = intent.getParcelableExtra("videoObject");
                // The video comes as a parcelable extra named videoObject. The dialog gets the
                // receiver's context.
                PlaylistDialogs.showAddVideoToPlaylistDialog(context, videoObject);
            } else if (action.equals("INTENT_GET_DETAIL_FOR_ARTIST_JAMENDO")) {
                ArtistObject artistObject = intent.getParcelableExtra("KEY_ARTIST_OBJECT");
                // Each detail action carries its model as a parcelable extra under the key the
                // matching fragment reads, and pushes that fragment over the pager.
                showArtistFragment(artistObject);
            } else if (action.equals("INTENT_GET_DETAIL_FOR_PLAYLIST_BY_ID")) {
                PlaylistObject playlistObject = intent.getParcelableExtra("playlistObject");
                showPlaylistFragment(playlistObject);
            } else if (action.equals("INTENT_GET_DETAIL_FOR_PODCAST")) {
                Podcast podcast = intent.getParcelableExtra("KEY_PODCAST_OBJECT");
                showPodcastFragment(podcast);
            } else if (action.equals("INTENT_SHOW_HISTORY_FRAGMENT")) {
                showHistoryFragment();
            } else if (action.equals("INTENT_SHOW_FAVORITE_FRAGMENT")) {
                showFavoriteFragment();
            } else if (action.equals("INTENT_SHOW_DOWNLOAD_FRAGMENT")) {
                showDownloadFragment();
            } else if (action.equals("INTENT_GET_DETAIL_OF_PLAYLIST_TRACK")) {
                MyPlayListObject playlistObject = intent.getParcelableExtra("playlistObject");
                showPlaylistTrackFragment(playlistObject);
            } else if (action.equals("INTENT_GET_DETAIL_OF_PLAYLIST_VIDEO")) {
                MyPlayListObject playlistObject = intent.getParcelableExtra("playlistObject");
                showPlaylistVideoFragment(playlistObject);
            } else if (action.equals("action.playmp3.tubefree.ACTION_FORCE")) {
                // Finishes the activity and then ends the whole process.
                finish();
                System.exit(0);
            } else if ("action.playmp3.tubefree.INTENT_SAVE_SUCCESSED".equals(action)) {
                DimensionUtils.isNetworkAvailable(getApplicationContext());

            } else if ("action.playmp3.tubefree.INTENT_LOAD_STATUS_SAVE_FILE".equals(action)) {
                // Starts a worker only when none is running and the network is up. downloadTrack
                // sends this action after it queues a track, and downloadTrackFile sends it after
                // a failed file.
                if (MainActivity.downloadThread == null) {
                    if (DimensionUtils.isNetworkAvailable(getApplicationContext())) {
                        startDownloadThread();
                    }
                }
            } else if ("action.playmp3.tubefree.INTENT_DELETE_FILE_SS".equals(action)) {
                // Dropping the reference lets the next load request start a new worker. The old
                // loop stops on its own because isDownloading is now false, and takes no further
                // queue item because the reference is no longer its own.
                setDownloading(false);
                MainActivity.downloadThread = null;
            } else if ("action.playmp3.tubefree.INTENT_CANCEL_SAVE_FILE".equals(action)) {
                // Only the current file stops. Its loop marks the track 0 and breaks, and because
                // downloadThread still points at that worker, it goes on with the next queued
                // track.
                setDownloading(false);
            } else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                // The system broadcast carries a NetworkInfo extra. When it reports CONNECTED and
                // no worker exists, a new worker resumes the queue.
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    NetworkInfo info = (NetworkInfo) extras.get("networkInfo");
                    if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                        if (MainActivity.downloadThread == null) {
                            startDownloadThread();
                        }
                    } else {
                        // Only an explicit noConnectivity extra stops the download, shows a toast
                        // and drops the worker reference. Other non-connected states are ignored.
                        boolean noConnectivity = intent.getBooleanExtra("noConnectivity", false);
                        if (noConnectivity) {
                            Toast.makeText(context, "Network disconnected",
                                    Toast.LENGTH_SHORT).show();
                            setDownloading(false);
                            MainActivity.downloadThread = null;
                        }
                    }
                }
            } else if (action.equals("action.playmp3.tubefree.item.INTENT_ITEM_TRACK_CLICKED_PLAY")) {
                // KEY_POSITION defaults to 0. Playback starts only when the service is bound and
                // the list has at least one track, while the ad-layout broadcast is sent either
                // way.
                ArrayList<TrackObject> listTracks = intent.getParcelableArrayListExtra("KEY_LIST_TRACKS");
                int position = intent.getIntExtra("KEY_POSITION", 0);
                if (musicService != null && listTracks.size() > 0) {
                    musicService.setPlaylist(listTracks);
                    musicService.playTrack(position);
                }
                sendBroadcast(new Intent("action.playmp3.tubefree.INTENT_HIDDEN_ADS_HOME_WHEN_PLAYING_MP3"));
            } else if ("action.playmp3.tubefree.ready.play".equals(action)) {
                // Sent when the service has a track ready. onReadyPlay matches the buttons to the
                // service state.
                onReadyPlay();
            } else if ("action.playmp3.tubefree.update.seekbar".equals(action)) {
                updatePlaybackProgress();
            } else if ("action.playmp3.tubefree.buffer.update".equals(action)) {
                // percent is a buffered percentage from 0 to 100 that updateBufferProgress scales
                // to the seek bar range.
                int percent = intent.getIntExtra("percent", 0);
                updateBufferProgress(percent);
            } else if ("action.playmp3.tubefree.update.content.view".equals(action)) {
                if (musicService != null) {
                    // Refreshes the whole player for a new track. totalDuration is read before
                    // updateDurationUi so the seek bar gets the new maximum.
                    TrackObject trackObject = musicService.getCurrentTrack();
                    updateCoverArt(trackObject);
                    totalDuration = musicService.getDuration();
                    // An expanded player stays expanded. Otherwise the panel moves to collapsed,
                    // which also reveals it when it was hidden.
                    if (!isPanelExpanded) {
                        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }
                    // The loading spinners are shown first, and updatePlayButtons hides them again
                    // if the service already reports playing.
                    playHeaderProgressBar.setVisibility(View.VISIBLE);
                    playProgressBar.setVisibility(View.VISIBLE);
                    updatePlayButtons();
                    updateShuffleRepeat();
                    updateDurationUi();
                    setTrackInfo(trackObject.getTitle(), trackObject.getArtist());
                    musicService.updateNotification();
                    // Runs any queued framework fragment transactions before the buttons are
                    // updated.
                    getFragmentManager().executePendingTransactions();
                    updateDownloadAndFavoriteButtons();
                }
            } else if ("action.playmp3.tubefree.INTENT_SHOW_ADS_PLAYER".equals(action)
                    || "action.playmp3.tubefree.INTENT_SHOW_ADS_DOWNLOAD".equals(action)) {
                // These ad requests need no handling here.
            } else if ("action.playmp3.tubefree.INTENT_VIDEO_PLAYER_TIMER_UPDATE".equals(action)) {
                // Video times come in the broadcast. The maximum is set before the progress,
                // because a SeekBar clamps progress to its current maximum.
                int cTime = intent.getIntExtra("KEY_CURRENT_TIME", 0);
                int tTime = intent.getIntExtra("KEY_TOTAL_TIME", 0);
                seekBar.setMax(tTime);
                currentTimeText.setText(TimeFormatter.formatTime(cTime));
                totalTimeText.setText(TimeFormatter.formatTime(tTime));
                seekBar.setProgress(cTime);
            } else if ("action.playmp3.tubefree.INTENT_CHANGE_STATE_VIDEO_UPDATE_PLAY_BUTTON".equals(action)) {
                boolean isPlaying = intent.getBooleanExtra("KEY_PLAYING", false);
                setPlayingState(isPlaying);
            } else if ("action.playmp3.tubefree.INTENT_CURRENT_VIDEO_PLAYING".equals(action)) {
                // An empty video id ends the handler before any view changes.
                currentVideo = intent.getParcelableExtra("videoObject");
                if (TextUtils.isEmpty(currentVideo.getVideoId())) {
                    return;
                }
                Log.e("MainActivity", "onReceive()---> : INTENT_CURRENT_VIDEO_PLAYING");
                setTrackInfo(currentVideo.getTitle(), currentVideo.getChannelTitle());
                updateShuffleRepeat();
                loadCoverImages(currentVideo.getThumbnailUrl());
                loadBackgroundBlur(currentVideo.getThumbnailUrl());
                // Video has taken over, so the audio service's current track and notification are
                // cleared.
                if (musicService != null) {
                    musicService.clearCurrentTrack();
                    musicService.clearNotification();
                }
                if (!isPanelExpanded) {
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
                // When settings hold no current video id, the stored video list is emptied and the
                // player panel hidden.
                if (TextUtils.isEmpty(settings2.getCurrentVideoId())) {
                    settings2.setVideoList(new ArrayList<VideoObject>());
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                }
                updateDownloadAndFavoriteButtons();
            } else if ("action.playmp3.tubefree.INTENT_STOP_VIDEO_PLAYING_AND_HIDE_SLIDING".equals(action)) {
                Log.e("MainActivity", "onReceive()---> : INTENT_STOP_VIDEO_PLAYING_AND_HIDE_SLIDING "
                        + settings2.isVideoMode());
                // Hides the panel only in video mode, so a stop request from the video player
                // leaves an audio player visible.
                if (settings2.isVideoMode()) {
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                }
                Log.e("MainActivity", "onReceive()--->mLayout.getPanelState : " + slidingLayout.getPanelState());
            } else if ("action.playmp3.tubefree.item.INTENT_ITEM_VIDEO_CLICKED_PLAY".equals(action)) {
                // The list is kept both here, for showPlaylistDialog, and in settings2.
                videoList = intent.getParcelableArrayListExtra("videoLists");
                settings2.setVideoList(videoList);
            } else if ("action.playmp3.tubefree.reload.control".equals(action)) {
                updatePlayButtons();
            } else if ("action.playmp3.tubefree.ACTION_REFRESH_FAVORITE".equals(action)) {
                updateFavoriteColor();
            } else if (action.equals("action.playmp3.tubefree.send.pause.close")) {
                // Stops playback and the service before finishing, so audio does not go on after
                // this close action.
                if (musicService != null) {
                    musicService.clearNotification();
                    musicService.stopPlayback();
                    stopService(new Intent(MainActivity.this, MusicPlayerService.class));
                    musicService = null;
                }
                MainActivity.this.finish();
            }
        }
    };
    /**
     * The current video queue, replaced by each video item click and passed to the playlist dialog
     * in video mode.
     */
    public ArrayList<VideoObject> videoList = new ArrayList<>();
    /**
     * Starts as an empty VideoObject and is replaced by each INTENT_CURRENT_VIDEO_PLAYING
     * broadcast. Share, favourite and add-to-playlist use it in video mode.
     */
    public VideoObject currentVideo = new VideoObject();
    /**
     * The newest queue snapshot read by processDownloadQueue. Only index 0 of it is used.
     */
    public ArrayList<TrackObject> downloadTracks = new ArrayList<>();
    /**
     * Created with the activity on the main thread, so its messages run there and may touch views.
     * Only message code 1 triggers the cover resize. Other values are ignored.
     */
    public final Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Reads the code under the same key that sendHandlerMessage writes.
            int messageCode = msg.getData().getInt("message1");
            if (messageCode == 1) {
                updateCoverSize();
            }
            return false;
        }
    });

    /**
     * Kept in step with the panel by the slide listener. Content broadcasts read it so they do not
     * collapse a player the user has open.
     */
    public boolean isPanelExpanded = false;

    /**
     * The binder is cast to MusicPlayerService.LocalBinder, which works when the service runs in
     * this process.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            musicService = ((MusicPlayerService.LocalBinder) service)
                    .getService();
            isServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicService = null;
            isServiceBound = false;
        }
    };

    /**
     * Last seek bar position in the units the service and video player report. It is set by
     * progress updates and by the user's drag.
     */
    public int seekPosition = 0;
    /**
     * Duration shown as the total time and used as the seek bar maximum and as the scale for the
     * buffer percentage.
     */
    public int totalDuration = 0;

    /**
     * Runs once from onCreate. Premium users get no launch interstitial.
     */
    public void showAdsIfNeeded() {
        if (!settings2.isPremium()) {
            showAdsByType();
        }
    }

    /**
     * Flag value 0 means the back-player ad has not been shown yet. Setting it to 1 in settings
     * stops later broadcasts from showing it again.
     */
    public final void showFirstLaunchAds() {
        if (settings2.getFirstLaunchFlag() == 0) {
            showBackPlayerAdsByType();
            settings2.setFirstLaunchFlag(1);
        }
    }

    /**
     * Banner type 1 shows the Facebook banner, type 2 the AdMob banner, and any other value hides
     * both containers. The premium branch also calls resetFragments, so it needs the pager
     * fragments from initViewPager.
     */
    public void setupTopAds() {
        facebookAdsLayout = findViewById(R.id.layout_ads_facebook);
        admobAdsLayout = findViewById(R.id.layout_ads_admob);
        if (!settings2.isPremium()) {
            if (settings2.getBannerAdType() == 1) {
                admobAdsLayout.setVisibility(View.GONE);
                facebookAdsLayout.setVisibility(View.VISIBLE);
                showTopFacebookBanner();
            } else if (settings2.getBannerAdType() == 2) {
                admobAdsLayout.setVisibility(View.VISIBLE);
                facebookAdsLayout.setVisibility(View.GONE);
                loadAdmobBanner();
            } else {
                admobAdsLayout.setVisibility(View.GONE);
                facebookAdsLayout.setVisibility(View.GONE);
            }
        } else {
            resetFragments();
            admobAdsLayout.setVisibility(View.GONE);
            facebookAdsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same choice as setupTopAds for the bottom row, but the premium branch only hides the
     * containers.
     */
    public void setupBottomAds() {
        bottomFacebookAdsLayout = findViewById(R.id.layout_ads_facebook2);
        bottomAdmobAdsLayout = findViewById(R.id.layout_ads_admob2);

        if (!settings2.isPremium()) {
            if (settings2.getBannerAdType() == 1) {
                bottomAdmobAdsLayout.setVisibility(View.GONE);
                bottomFacebookAdsLayout.setVisibility(View.VISIBLE);
                showBottomFacebookBanner();
            } else if (settings2.getBannerAdType() == 2) {
                bottomAdmobAdsLayout.setVisibility(View.VISIBLE);
                bottomFacebookAdsLayout.setVisibility(View.GONE);
                loadBottomAdmobBanner();
            } else {
                bottomAdmobAdsLayout.setVisibility(View.GONE);
                bottomFacebookAdsLayout.setVisibility(View.GONE);
            }
        } else {
            bottomAdmobAdsLayout.setVisibility(View.GONE);
            bottomFacebookAdsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Makes both bottom containers visible without loading a banner. The one not picked in
     * setupBottomAds stays empty.
     */
    public final void showBottomAds() {
        if (bottomFacebookAdsLayout != null
                && bottomFacebookAdsLayout.getVisibility() != View.VISIBLE) {
            bottomFacebookAdsLayout.setVisibility(View.VISIBLE);
        }
        if (bottomAdmobAdsLayout != null
                && bottomAdmobAdsLayout.getVisibility() != View.VISIBLE) {
            bottomAdmobAdsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Animates the bar's left margin from its current value to 0 over 300 ms and shows the left
     * action when the animation starts. It also dims the background from alpha 0 to 150.
     */
    public final void expandFloatingSearch() {
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
                floatingSearchView.getLayoutParams();

        ValueAnimator translationAnimator = ValueAnimator.ofInt(params.leftMargin, 0);
        translationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // requestLayout is needed because changing the margin in the params does not lay
                // the view out again.
                params.leftMargin = (int) animation.getAnimatedValue();
                floatingSearchView.requestLayout();
            }
        });

        translationAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                leftActionView.setVisibility(View.VISIBLE);
            }
        });

        translationAnimator.setDuration(300);
        translationAnimator.start();

        animateDimBackground(0, 150, null);
    }

    /**
     * Builds the about dialog in code. If the package lookup fails the version line stays empty,
     * and the buttons are tinted with the theme colour after show, when they exist.
     */
    public final void showAboutDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity2);
        alertDialogBuilder.setTitle("About");
        LinearLayout layout = new LinearLayout(activity2);
        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(80, 50, 50, 0);
        TextView appNameText = new TextView(activity2);
        appNameText.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        appNameText.setTextColor(Color.BLACK);
        appNameText.setTextSize(18);
        appNameText.setText(activity2.getResources().getString(R.string.app_name));
        TextView versionText = new TextView(activity2);
        versionText.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        versionText.setTextColor(Color.BLACK);
        versionText.setTextSize(16);
        try {
            versionText.setText("Version : " + activity2.getPackageManager()
                    .getPackageInfo(activity2.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        layout.addView(appNameText);
        layout.addView(versionText);
        alertDialogBuilder.setView(layout);
        alertDialogBuilder.setNegativeButton("Ok", null);
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(themeColor.getPrimaryColor());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeColor.getPrimaryColor());
    }

    /**
     * The rate-and-exit dialog appears in video mode or when the background play flag is empty.
     * Otherwise the app moves to the home screen and playback goes on, with the notification
     * refreshed for a current track that is not in error.
     */
    public void showExitDialog() {
        if (settings2.isVideoMode() || TextUtils.isEmpty(settings2.getBackgroundPlayFlag())) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder
                    .setTitle("Rate for us")
                    .setMessage(activity2.getResources().getString(R.string.exit_app_messager))
                    .setCancelable(true)
                    .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Exit in video mode only marks the app inactive and finishes. In
                            // audio mode it stops playback and the music service first.
                            if (settings2.isVideoMode()) {
                                settings2.setActive(false);
                                MainActivity.this.finish();
                            } else {
                                if (musicService != null) {
                                    musicService.stopPlayback();
                                    MainActivity.this.stopService(new Intent(MainActivity.this, MusicPlayerService.class));
                                    musicService = null;
                                }
                                MainActivity.this.finish();
                            }
                        }
                    }).
                    setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The negative button cancels the dialog and opens this app's store
                            // page.
                            dialog.cancel();
                            DimensionUtils.openUrl(activity2, "https://play.google.com/store/apps/details?id=" + getPackageName());
                        }
                    });
            AlertDialog alert = alertDialogBuilder.create();
            alert.show();
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(themeColor.getPrimaryColor());
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeColor.getPrimaryColor());
        } else {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
            if (musicService != null) {
                if (musicService.getState() != MusicPlayerService.PlayerState.ERROR) {
                    if (musicService.getCurrentTrack() != null) {
                        musicService.updateNotification();
                    }
                }
            }
        }
    }

    /**
     * In video mode the dialog gets the local video list. In audio mode it gets the service
     * playlist, which needs a bound musicService.
     */
    public final void showPlaylistDialog() {
        final DialogFragment playlistDialog = new PlaylistDialogFragment();
        final FragmentManager fragmentManager = this.getFragmentManager();
        final Bundle arguments = new Bundle();
        if (settings2.isVideoMode()) {
            arguments.putParcelableArrayList("listVideos", videoList);
        } else {
            arguments.putParcelableArrayList("KEY_LIST_TRACKS",
                    musicService.getPlaylist());
        }
        playlistDialog.setArguments(arguments);
        playlistDialog.show(fragmentManager, "dialog");
    }

    @Override
    @SuppressLint("LongLogTag")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1234 is the overlay request code used in onCreate. While permission is still missing the
        // settings screen is opened again. Once it is granted the floating service and the delayed
        // player service start.
        if (requestCode == 1234) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 1234);
                } else {
                    startService(new Intent(this, ServiceFloating.class));
                    startPlayerServiceDelayed();
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        // Checks run in priority order, and each back press does only the first that matches: the
        // floating window state, the expanded player panel, any visible detail fragment, then the
        // current tab.
        if (settings2.getFloatShowState() > 0) {
            // A positive float state is sent on as the showFloat extra instead of any navigation.
            Intent intent = new Intent("action.playmp3.tubefree.INTENT_FLOAT_SHOW");
            intent.putExtra("showFloat", settings2.getFloatShowState());
            sendBroadcast(intent);
        } else if (slidingLayout != null &&
                (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                        || slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (playlistFragment != null && playlistFragment.isVisible()) {
            popFragment();
        } else if (artistFragment != null && artistFragment.isVisible()) {
            popFragment();
        } else if (podcastFragment != null && podcastFragment.isVisible()) {
            popFragment();
        } else if (favoriteFragment != null && favoriteFragment.isVisible()) {
            popFragment();
        } else if (historyFragment != null && historyFragment.isVisible()) {
            popFragment();
        } else if (downloadFragment != null && downloadFragment.isVisible()) {
            popFragment();
        } else if (playlistTrackFragment != null && playlistTrackFragment.isVisible()) {
            popFragment();
        } else if (playlistVideoFragment != null && playlistVideoFragment.isVisible()) {
            popFragment();
        } else if (currentTab == tabPodcast) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                // On the pager tabs a premium user goes to the home screen when the back-to-home
                // state is positive, or else the notification-close broadcast is sent. Other users
                // get the exit dialog.
                if (settings2.isPremium()) {
                    if (settings2.getBackToHomeState() > 0) {
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
                    } else {
                        sendBroadcast(new Intent("action.playmp3.tubefree.ACTION_NOTIFICATION_CLOSE"));
                    }
                } else {
                    showExitDialog();
                }
            }
        } else if (currentTab == tabSearch) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                // On the search tab, back first clears an active or focused search. Only an idle
                // empty bar leads to exit handling, and the exit dialog also needs
                // searchFragment.canShowExitDialog.
                if (!searchBarText.isFocused() && TextUtils.isEmpty(searchKeyword)) {
                    if (settings2.isPremium()) {
                        if (settings2.getBackToHomeState() > 0) {
                            Intent startMain = new Intent(Intent.ACTION_MAIN);
                            startMain.addCategory(Intent.CATEGORY_HOME);
                            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(startMain);
                        } else {
                            sendBroadcast(new Intent("action.playmp3.tubefree.ACTION_NOTIFICATION_CLOSE"));
                        }
                    } else {
                        if (searchFragment.canShowExitDialog()) {
                            showExitDialog();
                        }
                    }
                } else {
                    searchKeyword = "";
                    searchBarText.setText("");
                    searchBarText.clearFocus();
                    collapseFloatingSearch();
                    clearButton.setVisibility(View.GONE);
                    searchFragment.clearResults();
                }
            }
        } else if (currentTab == tabMore) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                if (settings2.isPremium()) {
                    if (settings2.getBackToHomeState() > 0) {
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
                    } else {
                        sendBroadcast(new Intent("action.playmp3.tubefree.ACTION_NOTIFICATION_CLOSE"));
                    }
                } else {
                    showExitDialog();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id. In video mode the player controls become broadcasts to the video
        // player, and in audio mode they use musicService or broadcast the audio next and back
        // actions.
        int id = view.getId();
        switch (id) {
            case R.id.ll_bottom_podcast:
                selectTab(tabPodcast);
                break;
            case R.id.ll_bottom_more:
                selectTab(tabMore);
                break;
            case R.id.ll_bottom_search:
                selectTab(tabSearch);
                break;
            case R.id.btn_playlist_player:
                showPlaylistDialog();
                break;
            case R.id.btn_back_down:
                collapseSlidingPanel();
                break;
            case R.id.btn_next:
                if (settings2.isVideoMode()) {
                    sendBroadcast(new Intent("action.playmp3.tubefree.ACTION_PLAY_NEXT_VIDEO"));
                } else {
                    sendBroadcast(new Intent("action.playmp3.tubefree.play.next"));
                }
                break;
            case R.id.btn_play_pause:
            case R.id.layout_btn_play_header:
                if (settings2.isVideoMode()) {
                    sendBroadcast(new Intent("action.playmp3.tubefree.ACTION_PLAY_PAUSE_VIDEO"));
                } else {
                    togglePlayPause();
                }
                break;
            case R.id.btn_back:
                if (settings2.isVideoMode()) {
                    sendBroadcast(new Intent("action.playmp3.tubefree.ACTION_PLAY_BACK_VIDEO"));
                } else {
                    sendBroadcast(new Intent("action.playmp3.tubefree.play.back"));
                }
                break;
            case R.id.btn_download_player:
                // Queues the service's current track. The button is visible only for audio tracks
                // of source type 0, as set in updateDownloadAndFavoriteButtons.
                downloadTrack(musicService.getCurrentTrack());
                break;
            case R.id.btn_share_player:
                if (settings2.isVideoMode()) {
                    // Video mode shares a watch link built from the current video id. Audio mode
                    // shares the current track's stream URL.
                    DimensionUtils.shareText(activity2,
                            String.format("https://www.youtube.com/watch?v=%s", currentVideo.getVideoId()));
                } else {
                    DimensionUtils.shareText(activity2, musicService.getCurrentTrack().getStreamUrl());
                }
                break;
            case R.id.btn_shuffle:
                toggleShuffle();
                break;
            case R.id.btn_repeat:
                toggleRepeat();
                break;
            case R.id.btn_add_favorite_player:
                if (settings2.isVideoMode()) {
                    PlaylistDialogs.addVideoToFavorites(activity2, currentVideo);
                } else {
                    PlaylistDialogs.addTrackToFavorites(activity2, musicService.getCurrentTrack());
                }
                break;
            case R.id.btn_add_playlist_players:
                if (settings2.isVideoMode()) {
                    PlaylistDialogs.showAddVideoToPlaylistDialog(activity2, currentVideo);
                } else {
                    PlaylistDialogs.showAddTrackToPlaylistDialog(activity2, musicService.getCurrentTrack());
                }
                break;
            case R.id.btn_close_player:
                // Closing broadcasts to the video player or clears the audio service's track. In
                // both modes the panel is then hidden.
                if (settings2.isVideoMode()) {
                    sendBroadcast(new Intent("action.playmp3.tubefree.INTENT_CLOSE_PLAYER_VIDEO"));
                } else {
                    musicService.clearCurrentTrack();
                }
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main2);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Settings and both stores are created before any init step, since nearly all of them read
        // settings2.
        settings2 = new AppSettings(this);
        trackManager = new TrackManager(this);
        historyDatabase = new HistoryDatabase(this);
        drawerLayout = findViewById(R.id.drawer_layout);
        // The drawer callbacks only call super and add no behaviour.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // activity2 must be set before the listeners and handler code that use it as a context.
        activity2 = this;
        themeColor = settings2.getThemeColors();
        // Marks the app as in the foreground. onPause, onResume, onHomePressed,
        // onRecentAppsPressed and onDestroy keep this flag current.
        settings2.setActive(true);
        DimensionUtils.initialize(this);
        if (!DimensionUtils.isNetworkAvailable(this)) {
            DimensionUtils.showNetworkDialog(this);
        }
        setMusicService(musicService);
        // downloadThread is static, so a worker started by an earlier instance of this activity is
        // reused and not duplicated.
        if (MainActivity.downloadThread == null) {
            startDownloadThread();
        }
        inputMethodManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        AdSettings.addTestDevice("98e21823-0a80-4019-ac34-ddfe51365782");

        // Order matters: the views must exist before initViewPager calls selectTab, which uses the
        // bottom texts and icons, the search bar, the app bar and the panel. applyThemeColors
        // needs the drawer header and seek bar, and setupTopAds may call resetFragments on the
        // pager fragments.
        initBottomNav();
        initAppBar();
        initPlayerViews();
        initSlidingPanel();
        initSearchBar();
        initNavDrawer();
        initViewPager();
        applyThemeColors();
        initLoadingDialog();
        showAdsIfNeeded();
        setupTopAds();
        setupBottomAds();
        registerMainActionReceiver();
        // From Android M the overlay permission is requested with code 1234, and the floating and
        // player services start in onActivityResult. Otherwise they start here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 1234);
            } else {
                startService(new Intent(this, ServiceFloating.class));
                startPlayerServiceDelayed();
            }

        } else {
            startService(new Intent(this, ServiceFloating.class));
            startPlayerServiceDelayed();
        }

        // Reads the version string passed by the launching activity, then checks whether to show
        // the forced update dialog.
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            appVersion = extras.getString("strVersionApp");
        }
        checkAppUpdate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops playback and the music service so nothing keeps playing after the activity is
        // gone.
        if (musicService != null) {
            musicService.stopPlayback();
            stopService(new Intent(this, MusicPlayerService.class));
            musicService = null;
        }
        // The connection is set to null after unbinding, so a later onDestroy skips the unbind.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
        settings2.setActive(false);
        // Pairs with the registration in onCreate.
        this.unregisterReceiver(mainActionReceiver);
        if (facebookBannerAd != null) {
            facebookBannerAd.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume sets the active flag true again.
        settings2.setActive(false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Runs for user drags and for programmatic progress alike, so the time text always matches
        // the thumb. The seek itself happens only in onStopTrackingTouch.
        currentTimeText.setText(TimeFormatter.formatTime(progress));
    }

    @Override
    public void onResume() {
        super.onResume();
        settings2.setActive(true);
        // Starts PlayerService again on every resume for non-premium users when overlays are
        // allowed, or on any device older than Android M.
        if (!settings2.isPremium()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    startService(new Intent(activity2, PlayerService.class));
                }

            } else {
                startService(new Intent(activity2, PlayerService.class));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starting the service before binding keeps it alive apart from this binding.
        // BIND_IMPORTANT raises its priority while bound.
        Intent intent = new Intent(this, MusicPlayerService.class);
        startService(intent);
        bindService(intent, serviceConnection, Context.BIND_IMPORTANT);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Commits the user's seek when the drag ends. Video mode sends the position as cTime to
        // the video player, and audio mode seeks the service.
        currentTimeText.setText(TimeFormatter.formatTime(seekBar.getProgress()));
        seekPosition = seekBar.getProgress();
        this.seekBar.setProgress(seekBar.getProgress());
        if (settings2.isVideoMode()) {
            Intent intent = new Intent("action.playmp3.tubefree.INTENT_SEEKBAR_TRACKING_UPDATE_TIME");
            intent.putExtra("cTime", seekPosition);
            sendBroadcast(intent);
        } else {
            musicService.seekTo(seekBar.getProgress());
        }
    }

    public final void showLoadingDialog() {
        // Does nothing before initLoadingDialog has run in onCreate.
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    /**
     * Each call makes a new banner view and adds it to banner_container. The container shows only
     * after a load succeeds and is hidden on error.
     */
    public final void showTopFacebookBanner() {
        Log.e("MainActivity", "showFacebookBanner()---> : ");
        facebookBannerAd = new AdView(MainActivity.this, settings2.getFacebookBannerId(),
                AdSize.BANNER_HEIGHT_50);
        // Add the ad view to your activity layout
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(facebookBannerAd);
        facebookBannerAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("MainActivity", "onError()---> adError: " + adError.getErrorMessage());
                facebookAdsLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                facebookAdsLayout.setVisibility(View.VISIBLE);
                Log.e("MainActivity", "onAdLoaded()---> : ");
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // Request an ad
        facebookBannerAd.loadAd();
    }

    /**
     * Bottom-banner twin of showTopFacebookBanner, using the second container and layout.
     */
    public final void showBottomFacebookBanner() {
        Log.e("MainActivity", "showFacebookBanner()---> : ");
        bottomFacebookBannerAd = new AdView(MainActivity.this, settings2.getFacebookBannerId(),
                AdSize.BANNER_HEIGHT_50);
        // Add the ad view to your activity layout
        LinearLayout adContainer = findViewById(R.id.banner_container2);
        adContainer.addView(bottomFacebookBannerAd);
        bottomFacebookBannerAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("MainActivity", "onError()---> adError: " + adError.getErrorMessage());
                bottomFacebookAdsLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                bottomFacebookAdsLayout.setVisibility(View.VISIBLE);
                Log.e("MainActivity", "onAdLoaded()---> : ");
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // Request an ad
        bottomFacebookBannerAd.loadAd();
    }

    public final void showSlidingHeader() {
        slidingHeaderLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Once the service has a track ready the controls follow its state: PAUSED goes through
     * pausePlayback and any other state through resumePlayback, which calls play.
     */
    public final void onReadyPlay() {
        if (musicService != null && musicService.isActiveState()) {
            if (musicService.getState() == MusicPlayerService.PlayerState.PAUSED) {
                pausePlayback();
            } else {
                resumePlayback();
            }
        }
    }

    /**
     * The reference is stored before start, so receiver checks made while the thread boots already
     * see a worker.
     */
    public void startDownloadThread() {
        downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                processDownloadQueue();
                // The worker ends here however the queue step stopped, so a later request can start one.
                if (downloadThread == Thread.currentThread()) {
                    downloadThread = null;
                }
            }
        });
        downloadThread.start();
    }

    public final void loadAdmobInterstitial() {
        // Skips the request while an ad is loading or already loaded. The show methods create a
        // new instance on every call before calling this.
        if (!admobInterstitial.isLoading() && !admobInterstitial.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("559E856439EB16A3B2D4FC596EC4AF02")
                    .addTestDevice("ED04A59D2DCC4F87B71962CCB74F5A1E")
                    .addTestDevice("2F640093D0FA27EC0F8F0DA0BB0B79C5")
                    .addTestDevice("5A160F5A1EFBB6C49BBB1944937E1563")
                    .build();
            admobInterstitial.loadAd(adRequest);
        }
    }

    /**
     * Works only when the service is active. It resumes playback, sets both buttons to the pause
     * icon and refreshes the duration views.
     */
    public void resumePlayback() {
        if (musicService != null && musicService.isActiveState()) {
            musicService.play();
            playHeaderButton.setImageResource(R.drawable.ic_pause);
            playPauseButton.setImageResource(R.drawable.ic_pause);
            updateDurationUi();
        }
    }

    /**
     * Called on each seek bar tick from the service. While totalDuration is at most 3000 it is
     * read again, so a duration of 0 reported before the stream has loaded is replaced once the
     * service knows the real length.
     */
    public final void updatePlaybackProgress() {
        if (musicService != null && musicService.isActiveState()) {
            seekPosition = musicService.getCurrentPosition();
            currentTimeText.setText(TimeFormatter.formatTime(seekPosition));
            seekBar.setProgress(seekPosition);
            if (totalDuration <= 3000) {
                totalDuration = musicService.getDuration();
                updateDurationUi();
            }
        }
    }

    public final void hideSlidingHeader() {
        slidingHeaderLayout.setVisibility(View.GONE);
    }

    /**
     * Clickable while dimming in, so touches on the dimmed area stop at this layer, and not
     * clickable while fading out. The alpha runs from start to end over 350 ms, with 150 of 255 as
     * the dimmed level.
     */
    public final void animateDimBackground(int start, int end,
                                           Animator.AnimatorListener listener) {
        if (start < end) {
            dimBackground.setClickable(true);
        } else {
            dimBackground.setClickable(false);
        }
        ValueAnimator dimAnimator = ValueAnimator.ofInt(start, end);
        dimAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int value = (int) animator.getAnimatedValue();
                dimDrawable.setAlpha(value);
            }
        });
        if (listener != null) {
            dimAnimator.addListener(listener);
        }
        dimAnimator.setDuration(350);
        dimAnimator.start();
    }

    /**
     * Reverses expandFloatingSearch by moving the left margin back to the action bar size, which
     * leaves room for the drawer icon. It hides the left action and clears the dim.
     */
    public final void collapseFloatingSearch() {
        int defaultSize = getResources().getDimensionPixelOffset(R.dimen.actionbar_default_size);

        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
                floatingSearchView.getLayoutParams();

        ValueAnimator translationAnimator = ValueAnimator.ofInt(params.leftMargin, defaultSize);
        translationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.leftMargin = (int) animation.getAnimatedValue();
                floatingSearchView.requestLayout();
            }
        });

        translationAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                leftActionView.setVisibility(View.GONE);
            }
        });

        translationAnimator.setDuration(300);
        translationAnimator.start();

        animateDimBackground(150, 0, null);
    }

    /**
     * Called by setupTopAds for premium users. It refreshes the two list pages and hides the ads
     * on the more page.
     */
    public final void resetFragments() {
        trendingFragment.refresh();
        searchFragment.refresh();
        moreFragment.hideAds();
    }

    /**
     * Runs on a new thread. The first ';' field of appVersion must parse as an int: for example
     * "1;..." shows the non-cancelable update dialog with the full string, "0;..." shows nothing,
     * and a non-number is caught and only printed.
     */
    public final void checkAppUpdate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(appVersion)) {
                    try {
                        int appForceUpdate = Integer.parseInt(appVersion.split(";")[0]);
                        if (appForceUpdate != 0) {
                            UpdateDialogFragment updateDialog = new UpdateDialogFragment();

                            Bundle arguments = new Bundle();
                            arguments.putString("strVersionApp", appVersion);
                            updateDialog.setArguments(arguments);
                            updateDialog.setCancelable(false);
                            updateDialog.show(getSupportFragmentManager(), "dialogupdates");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public final void initAppBar() {
        appBarLayout = findViewById(R.id.appBarLayout);
    }

    /**
     * Each tab row forwards its click to onClick, which maps it to selectTab. The icons and texts
     * are kept for the colour updates.
     */
    public final void initBottomNav() {
        podcastTabLayout = findViewById(R.id.ll_bottom_podcast);
        podcastTabLayout.setOnClickListener(this);

        searchTabLayout = findViewById(R.id.ll_bottom_search);
        searchTabLayout.setOnClickListener(this);

        moreTabLayout = findViewById(R.id.ll_bottom_more);
        moreTabLayout.setOnClickListener(this);

        podcastIcon = findViewById(R.id.ic_bottom_podcast);
        searchIcon = findViewById(R.id.ic_bottom_search);
        moreIcon = findViewById(R.id.ic_bottom_more);

        podcastText = findViewById(R.id.txt_bottom_podcast);
        searchText = findViewById(R.id.txt_bottom_search);
        moreText = findViewById(R.id.txt_bottom_more);
    }

    /**
     * The dialog is non-cancelable and its window background transparent, so only the inflated
     * loading view shows, and only dismissLoadingDialog closes it.
     */
    public final void initLoadingDialog() {
        View loadingView =
                LayoutInflater.from(this).inflate(R.layout.view_dialog_loading, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setView(loadingView);

        loadingDialog = builder.create();
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public final void initSearchBar() {
        floatingSearchView = findViewById(R.id.floating_search_view);
        dimBackground = findViewById(R.id.dim_background);
        dimDrawable = new ColorDrawable(Color.BLACK);
        dimDrawable.setAlpha(0);
        dimBackground.setBackground(dimDrawable);

        searchBarText = findViewById(R.id.search_bar_text);
        // Focus opens the bar and re-enables suggestions. Losing focus collapses it only when
        // there is no keyword, so a finished search stays open with its text.
        searchBarText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    isSearchMode = false;
                    expandFloatingSearch();
                } else {
                    if (TextUtils.isEmpty(searchKeyword)) {
                        collapseFloatingSearch();
                    }
                }
            }
        });

        searchBarText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // searchKeyword is updated on every change. Suggestions load only while the bar is
                // focused and not in search mode, and the clear button shows only for non-empty
                // text.
                searchKeyword = charSequence.toString();
                if (searchBarText.hasFocus() && !isSearchMode) {
                    if (TextUtils.isEmpty(searchKeyword)) {
                        clearButton.setVisibility(View.GONE);
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                    loadSuggestions(searchKeyword);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        searchBarText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Any editor action, such as the keyboard's search key, runs a search for a
                // non-empty keyword and is consumed. An empty keyword only shows a toast.
                if (!TextUtils.isEmpty(searchKeyword)) {
                    runSearch(searchKeyword);
                } else {
                    Toast.makeText(activity2, "Please enter a keyword to search!", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        leftActionView = findViewById(R.id.left_action);
        clearButton = findViewById(R.id.clear_btn);
        clearButton.setVisibility(View.GONE);

        leftActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left action leaves search completely: it clears the text and results, drops
                // focus and collapses the bar.
                searchKeyword = "";
                searchBarText.setText("");
                searchBarText.clearFocus();
                searchFragment.clearResults();
                collapseFloatingSearch();
                clearButton.setVisibility(View.GONE);
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear button empties the query but keeps the bar open and focused for new
                // input.
                searchKeyword = "";
                searchFragment.clearResults();
                searchBarText.setText("");
                searchBarText.requestFocus();
                expandFloatingSearch();
            }
        });

        // Starts collapsed so the left margin begins at the action bar size.
        collapseFloatingSearch();
        suggestionAdapter = new SuggestionAdapter(this);
        suggestionsList = findViewById(R.id.suggestions_list);
        suggestionsList.setHasFixedSize(true);

        LinearLayoutManager suggestionsLayoutManager = new LinearLayoutManager(this);
        suggestionsList.setLayoutManager(suggestionsLayoutManager);

        suggestionsList.setAdapter(suggestionAdapter);
        suggestionAdapter.setClickListener(new SuggestionAdapter.OnSuggestionClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A suggestion's text becomes the keyword and is searched at once.
                searchKeyword = suggestionAdapter.getSuggestions().get(position).getText();
                runSearch(searchKeyword);
            }
        });
    }

    public final void initNavDrawer() {
        navHeaderView = findViewById(R.id.view_nav_header);
        // The header takes the primary colour now, and applyThemeColors repaints it after a theme
        // change.
        navHeaderView.setBackgroundColor(themeColor.getPrimaryColor());

        TextView versionText = navHeaderView.findViewById(R.id.txt_version_app);
        try {
            // If the package lookup fails the version text keeps its layout value.
            versionText.setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        RecyclerView themeList = findViewById(R.id.recycler_view_theme);
        themeList.setHasFixedSize(true);

        final LinearLayoutManager themeLayoutManager = new LinearLayoutManager(this);
        themeList.setLayoutManager(themeLayoutManager);

        final ThemeAdapter adapter = new ThemeAdapter(this, DimensionUtils.getThemes());
        adapter.setListener(new ThemeAdapter.OnThemeClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A theme pick is saved to settings and then broadcast. The receiver applies it
                // through applyThemeColors.
                adapter.setSelectedPosition(position);
                settings2.setTheme(adapter.getItem(position));
                sendBroadcast(new Intent("action.playmp3.tubefree.INTENT_CHANGE_COLOR_STYLE"));
            }
        });
        themeList.setAdapter(adapter);
        adapter.setSelectedPosition(themeColor.getPosition());

        RecyclerView settingList = findViewById(R.id.recycler_view_setting);
        settingList.setHasFixedSize(true);
        settingList.setNestedScrollingEnabled(false);
        LinearLayoutManager settingLayoutManager = new LinearLayoutManager(this);
        settingList.setLayoutManager(settingLayoutManager);
        SettingsAdapter settingAdapter = new SettingsAdapter(this);
        settingList.setAdapter(settingAdapter);
        settingAdapter.setListener(new SettingsAdapter.OnSettingClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Settings item 0 opens the preference screen and item 1 the settings dialog. The
                // drawer closes after any item, even one without a case.
                switch (position) {
                    case 0:
                        DimensionUtils.openPreferences(activity2);
                        break;
                    case 1:
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        new SettingsDialogFragment().show(ft, "dialog");
                        break;
                }
                MainActivity.this.drawerLayout.closeDrawer(GravityCompat.START);
            }
        });

        RecyclerView aboutList = findViewById(R.id.recycler_view_about);
        aboutList.setHasFixedSize(true);
        aboutList.setNestedScrollingEnabled(false);
        LinearLayoutManager aboutLayoutManager = new LinearLayoutManager(this);
        aboutList.setLayoutManager(aboutLayoutManager);
        AboutAdapter aboutAdapter = new AboutAdapter(this);
        aboutList.setAdapter(aboutAdapter);
        aboutAdapter.setListener(new AboutAdapter.OnAboutClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // About items 0 to 4 are rate, share, feedback, the developer's store page and the
                // about dialog.
                switch (position) {
                    case 0:
                        DimensionUtils.openUrl(activity2, "https://play.google.com/store/apps/details?id=" + activity2.getPackageName());
                        break;
                    case 1:
                        DimensionUtils.shareText(activity2, "https://play.google.com/store/apps/details?id=" + activity2.getPackageName());
                        break;
                    case 2:
                        DimensionUtils.sendFeedback(activity2);
                        break;
                    case 3:
                        DimensionUtils.openUrl(activity2, "https://play.google.com/store/apps/developer?id=" + settings2.getDeveloperId());
                        break;
                    case 4:
                        showAboutDialog();
                        break;
                }
                MainActivity.this.drawerLayout.closeDrawer(GravityCompat.START);
            }
        });
    }

    public final void initViewPager() {
        viewPager = findViewById(R.id.viewpager);
        final MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());

        List<Fragment> fragments = new ArrayList<>();

        trendingFragment = new TrendingFragment();
        searchFragment = new SearchFragment();
        moreFragment = new MoreFragment();

        fragments.add(trendingFragment);
        fragments.add(searchFragment);
        fragments.add(moreFragment);

        List<String> titles = new ArrayList<>();
        titles.add("Trending");
        titles.add("Search");
        titles.add("More");

        // The titles list must stay in the same order as the fragments list.
        adapter.setPages(fragments, titles);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // Keeping all pages off screen holds every page fragment alive, so the fields set here
        // stay attached while tabs change.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        // Sets the initial tab state directly, since no page-change event fires for the first
        // page.
        selectTab(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes go through selectTab, so swiping and tapping a tab leave the same state.
                selectTab(position);
                setTitle(adapter.getPageTitle(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The cover side comes from the smaller side of the measured root, scaled by 4.2/5 on phones
     * and 2.5/4 on tablets. For example a phone root of 1000 by 600 gives 504, and a tablet root
     * of 800 by 1200 gives 500. A square or unmeasured root keeps the fixed dimension.
     */
    public final void updateCoverSize() {
        int size = getResources().getDimensionPixelSize(R.dimen.image_cover_player);
        if (coverRootWidth > 0 && coverRootHeight > 0) {
            if (coverRootWidth > coverRootHeight) {
                if (!DimensionUtils.isTablet(activity2)) {
                    size = (int) (coverRootHeight * 4.2 / 5);
                } else {
                    size = (int) (coverRootHeight * 2.5 / 4);
                }
            } else if (coverRootWidth < coverRootHeight) {
                if (!DimensionUtils.isTablet(activity2)) {
                    size = (int) (coverRootWidth * 4.2 / 5);
                } else {
                    size = (int) (coverRootWidth * 2.5 / 4);
                }
            }
        }

        RelativeLayout.LayoutParams slp = new RelativeLayout.LayoutParams(
                size, size);
        slp.addRule(RelativeLayout.CENTER_IN_PARENT);
        coverFrame.setLayoutParams(slp);
        // Starts the endless rotation of the cover after resizing.
        rotateAnimation = AnimationUtils.loadAnimation(
                activity2, R.anim.rotate_infinte);
        coverImage.startAnimation(rotateAnimation);
    }

    /**
     * Makes a new AdMob interstitial, shows it as soon as it loads and closes the loading dialog
     * on load or failure.
     */
    public final void showAdmobInterstitial() {
        showLoadingDialog();
        MobileAds.initialize(activity2, getString(R.string.admob_app_id));
        admobInterstitial = new com.google.android.gms.ads.InterstitialAd(activity2);
        admobInterstitial.setAdUnitId(getString(R.string.admob_unitid_intertistial));
        admobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                dismissLoadingDialog();
                admobInterstitial.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                dismissLoadingDialog();
            }
        });
        loadAdmobInterstitial();
    }

    /**
     * Like showAdmobInterstitial, but it broadcasts hide-floating before showing the ad and
     * show-floating once the ad closes.
     */
    public final void showAdmobInterstitialHidingFloating() {
        showLoadingDialog();
        MobileAds.initialize(activity2, getString(R.string.admob_app_id));
        admobInterstitial = new com.google.android.gms.ads.InterstitialAd(activity2);
        admobInterstitial.setAdUnitId(getString(R.string.admob_unitid_intertistial));
        admobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                sendBroadcast(new Intent("action.playmp3.tubefree.INTENT_SHOW_FLOATING_AFTER_ADS_CLOSE"));
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                dismissLoadingDialog();
                sendBroadcast(new Intent("action.playmp3.tubefree.INTENT_HIDE_FLOATING_FOR_SHOW_ADS"));
                admobInterstitial.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                dismissLoadingDialog();
            }
        });
        loadAdmobInterstitial();
    }

    /**
     * Interstitial type 0 uses StartApp, 1 Facebook and 2 AdMob. Any other value shows nothing and
     * no loading dialog.
     */
    public final void showAdsByType() {
        if (settings2.getInterstitialAdType() == 0) {
            showLoadingDialog();
            showStartAppAd();
        } else if (settings2.getInterstitialAdType() == 1) {
            showLoadingDialog();
            showFacebookInterstitial();
        } else if (settings2.getInterstitialAdType() == 2) {
            showLoadingDialog();
            showAdmobInterstitial();
        }
    }

    /**
     * Same choice for the back-player ad. The Facebook and AdMob paths hide the floating player
     * around the ad, and the StartApp path does not.
     */
    public final void showBackPlayerAdsByType() {
        if (settings2.getBackPlayerAdType() == 0) {
            showLoadingDialog();
            showStartAppAd();
        } else if (settings2.getBackPlayerAdType() == 1) {
            showLoadingDialog();
            showFacebookInterstitialHidingFloating();
        } else if (settings2.getBackPlayerAdType() == 2) {
            showLoadingDialog();
            showAdmobInterstitialHidingFloating();
        }
    }

    public final void showFacebookInterstitial() {
        Log.e("MainActivity", "loadFacebookInterstitialAds()---> : ");
        // Destroys a previous interstitial before making a new one.
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
            facebookInterstitial = null;
        }

        facebookInterstitial = new InterstitialAd(this, settings2.getFacebookInterstitialId());
        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // On a load error it falls back to a StartApp ad. The loading dialog stays until
                // the StartApp callbacks close it.
                facebookInterstitial.destroy();
                showStartAppAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                dismissLoadingDialog();
                facebookInterstitial.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // Request an ad
        facebookInterstitial.loadAd();
    }

    public final void showFacebookInterstitialHidingFloating() {
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
            facebookInterstitial = null;
        }

        facebookInterstitial = new InterstitialAd(this, settings2.getFacebookInterstitialId());
        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // On a load error it only closes the loading dialog, with no fallback ad.
                facebookInterstitial.destroy();
                dismissLoadingDialog();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                dismissLoadingDialog();
                sendBroadcast(new Intent("action.playmp3.tubefree.INTENT_HIDE_FLOATING_FOR_SHOW_ADS"));
                facebookInterstitial.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // The floating player returns once the ad is dismissed.
                sendBroadcast(new Intent("action.playmp3.tubefree.INTENT_SHOW_FLOATING_AFTER_ADS_CLOSE"));
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // Request an ad
        facebookInterstitial.loadAd();
    }

    public final void showStartAppAd() {
        // Starts the SDK on every call, with its automatic interstitials and splash turned off, so
        // only this explicit load and show run.
        StartAppSDK.init(this, getString(R.string.startapp_app_id), false);
        StartAppAd.disableAutoInterstitial();
        StartAppAd.disableSplash();
        final StartAppAd startAppAd = new StartAppAd(this);
        startAppAd.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad loadedAd) {
                startAppAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                    }

                    @Override
                    public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                        // Each display or failure outcome closes the loading dialog.
                        dismissLoadingDialog();
                    }

                    @Override
                    public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {

                    }
                });
            }

            @Override
            public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * The service is paused only when active, but both buttons switch to the play icon either way.
     */
    public void pausePlayback() {
        if (musicService != null) {
            if (musicService.isActiveState()) {
                musicService.pause();
            }
        }
        playHeaderButton.setImageResource(R.drawable.ic_play);
        playPauseButton.setImageResource(R.drawable.ic_play);
    }

    public final void togglePlayPause() {
        // An active service switches on STARTED. An inactive one is retried at its current index
        // only when it is in ERROR and its current stream URL is longer than 10 characters, so
        // play after a failed stream starts that track again.
        if (musicService != null && musicService.isActiveState()) {
            if (musicService.getState() == MusicPlayerService.PlayerState.STARTED) {
                pausePlayback();
            } else {
                resumePlayback();
            }
        } else {
            if (musicService != null && musicService.getCurrentTrack().getStreamUrl().length() > 10) {
                if (musicService.getState() == MusicPlayerService.PlayerState.ERROR) {
                    musicService.playTrack(musicService.getCurrentIndex());
                }
            }
        }
    }

    /**
     * Video mode colours the button from the favourite-video store. Audio mode uses the
     * isFavorite lookup on the track manager.
     */
    public final void updateFavoriteColor() {
        ThemeColors themeColors = settings2.getThemeColors();
        if (settings2.isVideoMode()) {
            // The favourite check keys on the current video id here and on the current track key
            // in audio mode.
            if (historyDatabase.isVideoFavorite(currentVideo.getVideoId())) {
                favoriteButton.setColorFilter(themeColors.getPrimaryColor());
            } else {
                favoriteButton.setColorFilter(ColorResolver.getColor(activity2, R.color.player_icon_color));
            }
        } else {
            if (musicService != null && trackManager.isFavorite(musicService.getCurrentTrack().getKey())) {
                favoriteButton.setColorFilter(themeColors.getPrimaryColor());
            } else {
                favoriteButton.setColorFilter(ColorResolver.getColor(activity2, R.color.player_icon_color));
            }
        }
    }

    public final void updateDownloadAndFavoriteButtons() {
        // The download button appears only in audio mode for tracks of source type 0, the type
        // whose stream URL downloadTrackFile resolves.
        if (settings2.isVideoMode()) {
            downloadButton.setVisibility(View.GONE);
        } else {
            if (musicService != null && musicService.getCurrentTrack().getSourceType() == 0) {
                downloadButton.setVisibility(View.VISIBLE);
            } else {
                downloadButton.setVisibility(View.GONE);
            }
        }
        updateFavoriteColor();
    }

    /**
     * Callers must have a non-null musicService. The total text and seek bar maximum both come
     * from totalDuration.
     */
    public final void updateDurationUi() {
        totalTimeText.setText(TimeFormatter.formatTime(totalDuration));
        seekBar.setMax(totalDuration);
        if (musicService.getCurrentTrack() != null && musicService.getCurrentTrack().getFilePath() != null) {
            // A locally stored file is fully buffered.
            if (musicService.getCurrentTrack().getFilePath().contains("/MusicMp3/")) {
                seekBar.setSecondaryProgress(totalDuration);
            }
        }
    }

    public final void loadAdmobBanner() {
        // Uses the banner view from the layout and loads it. The container shows on load and hides
        // on failure.
        MobileAds.initialize(this, getStringRes(R.string.admob_app_id));
        admobBannerAd = (com.google.android.gms.ads.AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("559E856439EB16A3B2D4FC596EC4AF02")
                .addTestDevice("2F640093D0FA27EC0F8F0DA0BB0B79C5")
                .addTestDevice("ED04A59D2DCC4F87B71962CCB74F5A1E")
                .addTestDevice("5A160F5A1EFBB6C49BBB1944937E1563")
                .build();
        admobBannerAd.loadAd(adRequest);
        admobBannerAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                admobAdsLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                admobAdsLayout.setVisibility(View.GONE);
            }
        });
    }

    public final void loadBottomAdmobBanner() {
        MobileAds.initialize(this, getStringRes(R.string.admob_app_id));
        bottomAdmobBannerAd = (com.google.android.gms.ads.AdView) findViewById(R.id.ad_view2);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("559E856439EB16A3B2D4FC596EC4AF02")
                .addTestDevice("2F640093D0FA27EC0F8F0DA0BB0B79C5")
                .addTestDevice("ED04A59D2DCC4F87B71962CCB74F5A1E")
                .addTestDevice("5A160F5A1EFBB6C49BBB1944937E1563")
                .build();
        bottomAdmobBannerAd.loadAd(adRequest);
        bottomAdmobBannerAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bottomAdmobAdsLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                bottomAdmobAdsLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Locks the drawer closed and hides its toggle icon while a detail fragment covers the pager.
     * popFragment turns both back on.
     */
    public void setDrawerEnabled(boolean enabled) {
        drawerLayout.setDrawerLockMode(enabled ?
                DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerToggle.setDrawerIndicatorEnabled(enabled);
    }

    /**
     * Puts a query into the bar and shows the results page without starting a new search. It
     * cancels any pending suggestion fetch and clears the list.
     */
    public void exitSearchMode(String query) {
        if (suggestionTask != null) {
            suggestionTask.cancel();
            suggestionTask = null;
        }
        clearButton.setVisibility(View.VISIBLE);
        animateDimBackground(150, 0, null);
        searchBarText.setText(query);
        searchFragment.showResults();
        searchBarText.clearFocus();
        suggestionAdapter.setSuggestions(new ArrayList<SearchSuggestion>());
        inputMethodManager.hideSoftInputFromWindow(searchBarText.getWindowToken(), 0);
    }

    /**
     * isSearchMode is set before setText so the text watcher does not fetch suggestions for the
     * query. The pending suggestion fetch is cancelled first so it cannot refill the list after it
     * is cleared.
     */
    public void runSearch(String keyword) {
        isSearchMode = true;
        if (suggestionTask != null) {
            suggestionTask.cancel();
            suggestionTask = null;
        }
        animateDimBackground(150, 0, null);

        searchBarText.setText(keyword);
        searchFragment.showResults();
        searchFragment.search(keyword);
        searchBarText.clearFocus();
        suggestionAdapter.setSuggestions(new ArrayList<SearchSuggestion>());
        inputMethodManager.hideSoftInputFromWindow(searchBarText.getWindowToken(), 0);
    }

    /**
     * Detail pages are added over the pager in frameMain, not replacing it, and placed on the back
     * stack so popFragment removes them. commit is asynchronous, so setNavigator runs before the
     * fragment's lifecycle callbacks.
     */
    public final void showDownloadFragment() {
        setDrawerEnabled(false);
        downloadFragment = new DownloadFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.frameMain, downloadFragment);
        ft.addToBackStack(null);
        ft.commit();
        downloadFragment.setNavigator(this);
    }

    public final void showFavoriteFragment() {
        setDrawerEnabled(false);
        favoriteFragment = new FavoriteFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.frameMain, favoriteFragment);
        ft.addToBackStack(null);
        ft.commit();
        favoriteFragment.setNavigator(this);
    }

    public final void showHistoryFragment() {
        setDrawerEnabled(false);
        historyFragment = new HistoryFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.frameMain, historyFragment);
        ft.addToBackStack(null);
        ft.commit();
        historyFragment.setNavigator(this);
    }

    /**
     * Pops once, for the first visible detail fragment in this order, and does nothing if none is
     * visible. selectTab calls it so switching tabs leaves a pushed page.
     */
    public final void popFragmentIfVisible() {
        if (playlistFragment != null && playlistFragment.isVisible()) {
            popFragment();
        } else if (artistFragment != null && artistFragment.isVisible()) {
            popFragment();
        } else if (podcastFragment != null && podcastFragment.isVisible()) {
            popFragment();
        } else if (favoriteFragment != null && favoriteFragment.isVisible()) {
            popFragment();
        } else if (downloadFragment != null && downloadFragment.isVisible()) {
            popFragment();
        } else if (historyFragment != null && historyFragment.isVisible()) {
            popFragment();
        } else if (playlistTrackFragment != null && playlistTrackFragment.isVisible()) {
            popFragment();
        } else if (playlistVideoFragment != null && playlistVideoFragment.isVisible()) {
            popFragment();
        }
    }

    /**
     * Reads the theme from settings again and repaints the status bar, toolbar, bottom bar, drawer
     * header, seek bar thumb and favourite button.
     */
    public void applyThemeColors() {
        this.themeColor = settings2.getThemeColors();
        applyStatusBarColor(themeColor);

        toolbar.setBackgroundColor(themeColor.getPrimaryColor());

        applyBottomNavColors(themeColor);

        navHeaderView.setBackgroundColor(themeColor.getPrimaryColor());

        seekBar.getThumb().setColorFilter(
                themeColor.getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);

        updateFavoriteColor();
    }

    /**
     * Shuffle and repeat icons use the primary colour when on and gray when off. Repeat mode 2
     * shows the selected icon, 1 the single-repeat icon and any other value the off icon.
     */
    public final void updateShuffleRepeat() {
        ThemeColors themeColors = settings2.getThemeColors();
        if (settings2.isShuffle()) {
            shuffleButton.setImageResource(R.drawable.ic_shuffle_selected);
            shuffleButton.setColorFilter(themeColors.getPrimaryColor());
        } else {
            shuffleButton.setImageResource(R.drawable.ic_shuffle);
            shuffleButton.setColorFilter(0xFFA9A9A9);
        }

        if (settings2.getRepeatMode() == 2) {
            repeatButton.setImageResource(R.drawable.ic_repeat_selected);
            repeatButton.setColorFilter(themeColors.getPrimaryColor());
        } else if (settings2.getRepeatMode() == 1) {
            repeatButton.setImageResource(R.drawable.ic_repeat_selected_one);
            repeatButton.setColorFilter(themeColors.getPrimaryColor());
        } else {
            repeatButton.setImageResource(R.drawable.ic_repeat);
            repeatButton.setColorFilter(0xFFA9A9A9);
        }
    }

    public final void toggleShuffle() {
        if (settings2.isShuffle()) {
            settings2.setShuffle(false);
        } else {
            settings2.setShuffle(true);
        }

        updateShuffleRepeat();
    }

    public final void toggleRepeat() {
        // Repeat cycles 0 to 1 to 2 and back to 0. Any other stored value goes to 1.
        if (settings2.getRepeatMode() == 2) {
            settings2.setRepeatMode(0);
        } else if (settings2.getRepeatMode() == 1) {
            settings2.setRepeatMode(2);
        } else {
            settings2.setRepeatMode(1);
        }

        updateShuffleRepeat();
    }

    public final void updatePlayButtons() {
        if (musicService != null) {
            // A playing service also hides both loading spinners. A paused one only switches the
            // icons back to play.
            if (musicService.isPlaying()) {
                playHeaderButton.setImageResource(R.drawable.ic_pause);
                playPauseButton.setImageResource(R.drawable.ic_pause);
                playHeaderProgressBar.setVisibility(View.GONE);
                playProgressBar.setVisibility(View.GONE);
            } else {
                playHeaderButton.setImageResource(R.drawable.ic_play);
                playPauseButton.setImageResource(R.drawable.ic_play);
            }
        }
    }

    public final void collapseSlidingPanel() {
        // Collapses only an expanded or anchored panel, so a hidden player stays hidden.
        if (slidingLayout != null &&
                (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                        || slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    public final void startPlayerServiceDelayed() {
        // Waits 1.5 seconds in the background task and then starts PlayerService when the task
        // completes. An interrupt only cuts the wait short.
        new BackgroundLoadTask(this) {
            @Override
            public void doInBackground() {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
                startService(new Intent(activity2, PlayerService.class));
            }
        }.start();
    }

    /**
     * Used for the search tab: the toolbar stops scrolling away and the pager drops its scrolling
     * behaviour, so the floating search bar stays in place.
     */
    public final void configureAppBarScrollOff() {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        params.setScrollFlags(0);
        toolbar.setLayoutParams(params);

        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) viewPager.getLayoutParams();
        lp.setBehavior(null);
        viewPager.setLayoutParams(lp);
    }

    /**
     * Restores scroll and enter-always on the toolbar and new scroll behaviours on the app bar and
     * pager for the other tabs.
     */
    public final void configureAppBarScrollOn() {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        toolbar.setLayoutParams(params);

        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        lp.setBehavior(new AppBarLayout.Behavior());
        appBarLayout.setLayoutParams(lp);

        CoordinatorLayout.LayoutParams pagerParams = (CoordinatorLayout.LayoutParams) viewPager.getLayoutParams();
        pagerParams.setBehavior(new AppBarLayout.ScrollingViewBehavior(viewPager.getContext(), null));
        viewPager.setLayoutParams(pagerParams);
    }

    public final void initPlayerViews() {
        slidingCoverImage =
                findViewById(R.id.img_cover_sliding);

        repeatButton = findViewById(R.id.btn_repeat);
        repeatButton.setOnClickListener(this);

        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        playPauseButton = findViewById(R.id.btn_play_pause);
        playPauseButton.setOnClickListener(this);

        nextButton = findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        shuffleButton = findViewById(R.id.btn_shuffle);
        shuffleButton.setOnClickListener(this);

        playHeaderButton = findViewById(R.id.btn_play_header);
        playHeaderLayout = findViewById(R.id.layout_btn_play_header);
        playHeaderLayout.setOnClickListener(this);

        seekBar = findViewById(R.id.seekbar_player);
        seekBar.setOnSeekBarChangeListener(this);
        currentTimeText = findViewById(R.id.txt_current_time);
        currentTimeText.setText("00:00");
        totalTimeText = findViewById(R.id.txt_total_time);
        totalTimeText.setText("00:00");

        artistText = findViewById(R.id.txt_artist);
        trackNameText = findViewById(R.id.txt_name);

        playerTrackNameText =
                findViewById(R.id.txt_name_track_player);
        playerArtistText =
                findViewById(R.id.txt_artist_player);

        playProgressBar =
                findViewById(R.id.progressBar_play);
        playHeaderProgressBar =
                findViewById(R.id.progressBar_play_header);

        playHeaderProgressBar.setVisibility(View.GONE);
        playProgressBar.setVisibility(View.GONE);

        coverImage =
                findViewById(R.id.image_cover_player);
        backgroundImage =
                findViewById(R.id.image_background_player);
        favoriteButton = findViewById(R.id.btn_add_favorite_player);
        favoriteButton.setOnClickListener(this);

        findViewById(R.id.btn_back_down).setOnClickListener(this);
        findViewById(R.id.btn_playlist_player).setOnClickListener(this);
        findViewById(R.id.btn_add_playlist_players).setOnClickListener(this);
        findViewById(R.id.btn_share_player).setOnClickListener(this);
        downloadButton = findViewById(R.id.btn_download_player);
        downloadButton.setOnClickListener(this);
        coverFrame = findViewById(R.id.view_circle_image);
        final RelativeLayout root = findViewById(R.id.view_circle_root);
        // post runs after layout, when the root has real sizes. The handler message with code 1
        // then resizes the cover on the main thread.
        root.post(new Runnable() {
            @Override
            public void run() {
                coverRootHeight = root.getHeight();
                coverRootWidth = root.getWidth();
                sendHandlerMessage(1);
            }
        });
    }

    public final void initSlidingPanel() {
        slidingLayout = findViewById(R.id.sliding_layout);

        slidingHeaderLayout =
                findViewById(R.id.layout_sliding_heder);
        slidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            // The slide listener keeps isPanelExpanded current: true only when fully expanded,
            // false when collapsed or anchored.
            @Override
            public void onPanelCollapsed(View panel) {
                showSlidingHeader();
                isPanelExpanded = false;
            }

            @Override
            public void onPanelExpanded(View panel) {
                hideSlidingHeader();
                isPanelExpanded = true;
            }

            @Override
            public void onPanelAnchored(View panel) {
                isPanelExpanded = false;
            }

            @Override
            public void onPanelHidden(View panel) {
            }

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // The mini header shows below half the slide offset and hides above it, so the
                // header and the full player do not overlap.
                if (slideOffset < 0.5) {
                    showSlidingHeader();
                } else {
                    hideSlidingHeader();
                }
            }
        });
        // The player starts hidden until a track or video broadcast reveals it.
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        findViewById(R.id.btn_close_player).setOnClickListener(this);
    }

    /**
     * Works only while the stored download queue state is positive. An empty queue drops the
     * worker reference and ends it.
     */
    public final void processDownloadQueue() {
        if (settings2.getDownloadQueueState() > 0) {
            downloadTracks = trackManager.getQueuedTracks();
            if (downloadTracks.size() > 0) {
                TrackObject task = downloadTracks.get(0);
                // The head of the queue is marked 2 and saved, then the queue is read again, so
                // the file is fetched on the second pass. For example a track at status 1 becomes
                // 2, the recursive call re-reads it and downloadTrackFile runs. Without a network
                // the call just returns and the worker's run clears the reference.
                if (task.getDownloadStatus() != 2) {
                    task.setDownloadStatus(2);
                    trackManager.updateStatus(task);
                    processDownloadQueue();
                } else if (DimensionUtils.isNetworkAvailable(this)) {
                    downloadTrackFile(task);
                }
            } else {
                MainActivity.downloadThread = null;
            }
        }
    }

    /**
     * The top Facebook banner is destroyed, not just hidden. Showing it again needs
     * showTopFacebookBanner.
     */
    public final void hideTopAds() {
        if (facebookAdsLayout != null
                && facebookAdsLayout.getVisibility() == View.VISIBLE) {
            facebookAdsLayout.setVisibility(View.GONE);
        }
        if (admobAdsLayout != null
                && admobAdsLayout.getVisibility() == View.VISIBLE) {
            admobAdsLayout.setVisibility(View.GONE);
        }
        if (facebookBannerAd != null) {
            facebookBannerAd.destroy();
        }
    }

    /**
     * Only hides the bottom containers. The banners stay loaded, so showBottomAds can reveal them
     * again.
     */
    public final void hideBottomAds() {
        if (bottomFacebookAdsLayout != null
                && bottomFacebookAdsLayout.getVisibility() == View.VISIBLE) {
            bottomFacebookAdsLayout.setVisibility(View.GONE);
        }
        if (bottomAdmobAdsLayout != null
                && bottomAdmobAdsLayout.getVisibility() == View.VISIBLE) {
            bottomAdmobAdsLayout.setVisibility(View.GONE);
        }
    }

    public final void dismissLoadingDialog() {
        // Closes the dialog only while it is showing, so the several ad callbacks that call this
        // can each run safely in any order.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public final void selectTab(int position) {
        // currentTab is set before the tint step, because applyTabIconColors reads it. Any pushed
        // detail page is popped and the player collapsed before the tab's own setup.
        viewPager.setCurrentItem(position);
        currentTab = position;
        popFragmentIfVisible();
        collapseSlidingPanel();
        switch (position) {
            case 0:
                configureAppBarScrollOn();
                floatingSearchView.setVisibility(View.GONE);
                applyTabIconColors(themeColor);
                podcastText.setSelected(true);
                searchText.setSelected(false);
                moreText.setSelected(false);
                break;
            case 1:
                // Only the search tab shows the floating bar and fixes the toolbar in place.
                floatingSearchView.setVisibility(View.VISIBLE);
                configureAppBarScrollOff();
                applyTabIconColors(themeColor);
                podcastText.setSelected(false);
                searchText.setSelected(true);
                moreText.setSelected(false);
                break;
            case 2:
                configureAppBarScrollOn();
                applyTabIconColors(themeColor);
                floatingSearchView.setVisibility(View.GONE);
                podcastText.setSelected(false);
                searchText.setSelected(false);
                moreText.setSelected(true);
                break;
        }
    }

    public String getStringRes(int id) {
        return getResources().getString(id);
    }

    /**
     * A ColorStateList uses the first state set that matches, so the empty set, which matches
     * every state, must come after the selected set. Selected texts get the primary colour and the
     * rest the normal menu colour.
     */
    public final void applyBottomNavColors(ThemeColors themeColors) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{}
        };

        int[] colors = new int[]{
                themeColors.getPrimaryColor(),
                ColorResolver.getColor(this, R.color.menu_bottom_content_normal)
        };

        ColorStateList stateList = new ColorStateList(states, colors);
        podcastText.setTextColor(stateList);
        searchText.setTextColor(stateList);
        moreText.setTextColor(stateList);

        applyTabIconColors(themeColors);
    }

    public final void applyTabIconColors(ThemeColors themeColors) {
        // Icons are tinted by currentTab, not by a view state, so this must run after currentTab
        // changes.
        if (currentTab == tabPodcast) {
            podcastIcon.setColorFilter(themeColors.getPrimaryColor());
            searchIcon.setColorFilter(ColorResolver.getColor(
                    this, R.color.menu_bottom_content_normal));
            moreIcon.setColorFilter(ColorResolver.getColor(
                    this, R.color.menu_bottom_content_normal));

        } else if (currentTab == tabSearch) {
            podcastIcon.setColorFilter(ColorResolver.getColor(
                    this, R.color.menu_bottom_content_normal));
            searchIcon.setColorFilter(themeColors.getPrimaryColor());
            moreIcon.setColorFilter(ColorResolver.getColor(
                    this, R.color.menu_bottom_content_normal));

        } else if (currentTab == tabMore) {
            podcastIcon.setColorFilter(ColorResolver.getColor(
                    this, R.color.menu_bottom_content_normal));
            searchIcon.setColorFilter(ColorResolver.getColor(
                    this, R.color.menu_bottom_content_normal));
            moreIcon.setColorFilter(themeColors.getPrimaryColor());
        }
    }

    /**
     * Status 3 means done and 1 or 2 means queued or downloading, so those only show a toast. Any
     * other status, such as 0 after a cancel or 4 after a failure, is queued again as 1, by update
     * if the track is saved or by insert if not. The broadcasts then show the download ad and
     * start a worker if none runs.
     */
    public void downloadTrack(TrackObject track) {
        if (track.getDownloadStatus() == 3) {
            Toast.makeText(activity2, "Track downloaded", Toast.LENGTH_SHORT).show();
        } else if (track.getDownloadStatus() == 2 ||
                track.getDownloadStatus() == 1) {
            Toast.makeText(activity2, "Track is downloading", Toast.LENGTH_SHORT).show();
        } else {
            if (trackManager.isTrackSaved(track.getKey())) {
                track.setDownloadStatus(1);
                trackManager.updateStatus(track);
            } else {
                track.setDownloadStatus(1);
                trackManager.insertTrack(track);
            }
            Toast.makeText(activity2, "Added Track to download list", Toast.LENGTH_SHORT).show();
            activity2.sendBroadcast(new Intent("action.playmp3.tubefree.INTENT_SHOW_ADS_DOWNLOAD"));
            activity2.sendBroadcast(new Intent("action.playmp3.tubefree.INTENT_LOAD_STATUS_SAVE_FILE"));
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final void applyStatusBarColor(ThemeColors themeColors) {
        // Drawing the system bar background and clearing the translucent flag are both needed
        // before setStatusBarColor has any effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.setStatusBarColor(themeColors.getDarkColor());
        }
    }

    /**
     * The receiver calls this to stop the copy loop, which reads the same flag.
     */
    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }

    public final void updateCoverArt(TrackObject trackObject) {
        // Artwork is loaded when the resolved URL is not empty. With no artwork, a source type 1
        // track shows the launcher icon, and other types keep the images already shown.
        String coverUrl = DimensionUtils.resolveArtworkUrl(trackObject.getArtworkUrl());
        if (!TextUtils.isEmpty(coverUrl)) {
            loadCoverImages(coverUrl);
            loadBackgroundBlur(coverUrl);
        } else {
            if (trackObject.getSourceType() == 1) {
                coverImage.setImageResource(R.drawable.ic_launcher);
                slidingCoverImage.setImageResource(R.drawable.ic_launcher);
                Bitmap bitmap = BitmapFactory.decodeResource(activity2.getResources(), R.drawable.ic_launcher);
                backgroundImage.setImageBitmap(DimensionUtils.blurBitmap(activity2, bitmap, 1f, 8));
            }
        }
    }

    public final void downloadTrackFile(final TrackObject downloadTask) {
        String nameVideo = "";
        String fileUrl = downloadTask.getStreamUrl();
        // Source type 0 URLs are resolved with the stored stream key. Other types use the stream
        // URL as is, and a null URL makes this method do nothing.
        if (downloadTask.getSourceType() == 0) {
            fileUrl = DimensionUtils.resolveStreamUrl(
                    downloadTask.getStreamUrl(), settings2.getStreamKey());
        }
        if (fileUrl != null) {
            InputStream input = null;
            OutputStream output = null;
            try {
                Intent startMessage = new Intent("action.playmp3.tubefree.INTENT_SHOW_MESSAGE");
                startMessage.putExtra("show", "Start download");
                startMessage.putExtra("name", downloadTask.getTitle());
                sendBroadcast(startMessage);
                // The next ten-percent step that triggers a progress broadcast, starting at 10
                // percent.
                int percentCmp = 1;
                isDownloading = true;

                int count;
                URL url = new URL(fileUrl);

                URLConnection connection = url.openConnection();
                // Connect and read each time out after 5 seconds, and the timeout exception ends
                // in the failure handling below.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.connect();

                // If the server sends no length, this is -1, the percent stays negative and no
                // progress broadcast is sent.
                int lengthOfFile = connection.getContentLength();
                input = new BufferedInputStream(
                        connection.getInputStream(), 8192);

                String fileName = downloadTask.getId();
                // The file is named after the track id, in the MusicMp3 folder on external storage
                // that updateDurationUi treats as local. mkdirs creates that folder when it is
                // missing.
                File file = new File(Environment.getExternalStorageDirectory()
                        .getPath()
                        + "/MusicMp3/" + fileName + ".mp3");
                nameVideo = file.getAbsolutePath();
                file.getParentFile().mkdirs();
                output = new FileOutputStream(
                        file.getAbsolutePath());

                byte data[] = new byte[1024];

                long total = 0;

                // Copies in 1 KB chunks from an 8 KB buffered stream until end of stream or a
                // cancel.
                while ((count = input.read(data)) != -1) {
                    if (isDownloading) {
                        total += count;
                        // For a 1,000,000-byte file, about 100,000 bytes gives 10 percent, one
                        // broadcast goes out and the next step is 20. A chunk that crosses two
                        // steps still sends one broadcast, and the missed step follows on the next
                        // chunk.
                        int percent = (int) (total * 100 / lengthOfFile);
                        // Report progress in steps of ten percent.
                        if (percent >= percentCmp * 10) {
                            percentCmp += 1;
                            Intent progressIntent = new Intent(
                                    "action.playmp3.tubefree.INTENT_PERCENT_UPDATE");
                            progressIntent.putExtra("percent", percent);
                            sendBroadcast(progressIntent);
                        }
                        output.write(data, 0, count);
                    } else {
                        // A cancel stores the track as status 0 and stops copying. The streams are
                        // closed just after the loop.
                        downloadTask.setDownloadStatus(0);
                        trackManager.updateStatusAndPath(downloadTask);
                        break;
                    }
                }

                output.flush();
                output.close();
                input.close();

                // A finished file is stored as status 3 with its path and announced, then the next
                // queued track is fetched on this same thread before the flag is cleared.
                if (isDownloading) {
                    downloadTask.setDownloadStatus(3);
                    downloadTask.setFilePath(nameVideo);
                    trackManager.updateStatusAndPath(downloadTask);
                    Intent intent = new Intent("action.playmp3.tubefree.INTENT_SAVE_SUCCESSED");
                    intent.putExtra("KEY_TRACK_OBJECT", downloadTask);
                    sendBroadcast(intent);
                    Intent completeMessage = new Intent("action.playmp3.tubefree.INTENT_SHOW_MESSAGE");
                    completeMessage.putExtra("show", "Download complete");
                    completeMessage.putExtra("name", downloadTask.getTitle());
                    sendBroadcast(completeMessage);
                    processDownloadQueue();
                    isDownloading = false;
                } else if (downloadThread == Thread.currentThread()) {
                    processDownloadQueue();
                }
            } catch (Exception e) {
                // On any failure the streams are closed, the track is marked 4 and the partial
                // file deleted. The worker reference is dropped and the load broadcast lets the
                // receiver start a new worker for the rest of the queue.
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException ignored) {
                }
                downloadTask.setDownloadStatus(4);
                trackManager.updateStatus(downloadTask);
                DimensionUtils.deleteFile(nameVideo);
                MainActivity.downloadThread = null;
                sendBroadcast(new Intent("action.playmp3.tubefree.INTENT_LOAD_STATUS_SAVE_FILE"));
                e.printStackTrace();
            }
        }
    }

    /**
     * The code is sent under the key message1, which messageHandler reads.
     */
    public void sendHandlerMessage(int messageCode) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("message1", messageCode);
        msg.setData(bundle);
        messageHandler.sendMessage(msg);
    }

    public final void updateBufferProgress(int percent) {
        // Scales the buffered percentage to the seek bar range: for example 40 percent of a 200000
        // duration gives 80000.
        int secondaryProgress = percent * totalDuration / 100;
        seekBar.setSecondaryProgress(secondaryProgress);
    }

    /**
     * Video mode's play state sets both buttons. When playing it also hides the loading spinners,
     * as updatePlayButtons does for audio.
     */
    public final void setPlayingState(boolean isPlaying) {
        if (!isPlaying) {
            playPauseButton.setImageResource(R.drawable.ic_play);
            playHeaderButton.setImageResource(R.drawable.ic_play);
        } else {
            playPauseButton.setImageResource(R.drawable.ic_pause);
            playHeaderButton.setImageResource(R.drawable.ic_pause);
            playProgressBar.setVisibility(View.GONE);
            playHeaderProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Every action handled in mainActionReceiver must be listed here. From API 33 the receiver is
     * registered as not exported, so other apps cannot send it these actions.
     */
    private void registerMainActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.playmp3.tubefree.INTENT_CHANGE_COLOR_STYLE");
        filter.addAction("action.playmp3.tubefree.INTENT_SHOW_ADS_BACK_PLAYER");
        filter.addAction("action.playmp3.tubefree.INTENT_HIDDEN_ADS_WHEN_PLAYING");
        filter.addAction("action.playmp3.tubefree.INTENT_HIDDEN_ADS_HOME_WHEN_PLAYING_MP3");
        filter.addAction("action.playmp3.tubefree.INTENT_STOP_VIDEO_PLAYING_AND_HIDE_SLIDING");
        filter.addAction("action.playmp3.tubefree.item.INTENT_ITEM_VIDEO_CLICKED_PLAY");
        filter.addAction("action.playmp3.tubefree.INTENT_SHOW_DIALOG_ADD_PLAYLIST");
        filter.addAction("action.playmp3.tubefree.ACTION_FORCE");
        filter.addAction("INTENT_GET_DETAIL_FOR_PLAYLIST_BY_ID");
        filter.addAction("INTENT_GET_DETAIL_FOR_ARTIST_JAMENDO");
        filter.addAction("INTENT_GET_DETAIL_FOR_PODCAST");
        filter.addAction("INTENT_SHOW_HISTORY_FRAGMENT");
        filter.addAction("INTENT_SHOW_FAVORITE_FRAGMENT");
        filter.addAction("INTENT_SHOW_DOWNLOAD_FRAGMENT");
        filter.addAction("INTENT_GET_DETAIL_OF_PLAYLIST_VIDEO");
        filter.addAction("INTENT_GET_DETAIL_OF_PLAYLIST_TRACK");
        filter.addAction("action.playmp3.tubefree.INTENT_SAVE_SUCCESSED");
        filter.addAction("action.playmp3.tubefree.INTENT_LOAD_STATUS_SAVE_FILE");
        filter.addAction("action.playmp3.tubefree.INTENT_CANCEL_SAVE_FILE");
        filter.addAction("action.playmp3.tubefree.INTENT_DELETE_FILE_SS");
        filter.addAction("action.playmp3.tubefree.ACTION_REFRESH_FAVORITE");
        filter.addAction("action.playmp3.tubefree.item.INTENT_ITEM_TRACK_CLICKED_PLAY");
        filter.addAction("action.playmp3.tubefree.send.pause.close");
        filter.addAction("action.playmp3.tubefree.buffer.update");
        filter.addAction("action.playmp3.tubefree.update.seekbar");
        filter.addAction("action.playmp3.tubefree.ready.play");
        filter.addAction("action.playmp3.tubefree.reload.control");
        filter.addAction("action.playmp3.tubefree.update.content.view");
        filter.addAction("action.playmp3.tubefree.INTENT_SHOW_ADS_DOWNLOAD");
        filter.addAction("action.playmp3.tubefree.INTENT_SHOW_ADS_PLAYER");
        filter.addAction("action.playmp3.tubefree.INTENT_CURRENT_VIDEO_PLAYING");
        filter.addAction("action.playmp3.tubefree.INTENT_CHANGE_STATE_VIDEO_UPDATE_PLAY_BUTTON");
        filter.addAction("action.playmp3.tubefree.INTENT_VIDEO_PLAYER_TIMER_UPDATE");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        DimensionUtils.registerPrivateReceiver(this, mainActionReceiver, filter);
    }

    public final void loadSuggestions(final String query) {
        // Cancels and drops the previous fetch so only the newest query's task is kept.
        if (suggestionTask != null) {
            suggestionTask.cancel();
            suggestionTask = null;
        }
        suggestionTask = new BackgroundLoadTask(this) {
            public List<SearchSuggestion> suggestions = new ArrayList<>();

            @Override
            public void doInBackground() {
                // The query is fetched off the main thread, and the list is handed to the adapter
                // in onPostExecute.
                suggestions = SearchService.fetchSuggestions(query);
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
                suggestionAdapter.setSuggestions(suggestions);
            }
        };
        suggestionTask.start();
    }

    public void loadCoverImages(String url) {
        if (!TextUtils.isEmpty(url)) {
            // The large player cover loads the URL's large-image variant and the small sliding
            // cover loads the URL as given. Both use the same placeholder and error image.
            ImageRequest coverRequest = ImageLoader.with(this).load(DimensionUtils.toLargeImageUrl(url));
            coverRequest.placeholder(R.drawable.bg_custom);
            coverRequest.error(R.drawable.bg_custom);
            coverRequest.into(coverImage);

            ImageRequest slidingCoverRequest = ImageLoader.with(this).load(url);
            slidingCoverRequest.placeholder(R.drawable.bg_custom);
            slidingCoverRequest.error(R.drawable.bg_custom);
            slidingCoverRequest.into(slidingCoverImage);
        }
    }

    public void loadBackgroundBlur(final String imageUrl) {
        // Loads the bitmap in the background, then sets a blurred copy as the player backdrop with
        // the same blur parameters used for the launcher-icon fallback.
        new BackgroundLoadTask(this) {
            public Bitmap bitmap;

            @Override
            public void doInBackground() {
                bitmap = DimensionUtils.loadBitmap(activity2, imageUrl);
            }

            @Override
            public void onPostExecute() {
                super.onPostExecute();
                backgroundImage.setImageBitmap(DimensionUtils.blurBitmap(
                        activity2, bitmap, 1f, 8));
            }
        }.start();
    }

    /**
     * The playlist goes in as the playlistObject argument, the same key the receiver reads from
     * its broadcast.
     */
    public final void showPlaylistTrackFragment(MyPlayListObject playlistObject) {
        setDrawerEnabled(false);
        playlistTrackFragment = new PlaylistTrackFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("playlistObject", playlistObject);
        playlistTrackFragment.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.frameMain, playlistTrackFragment);
        ft.addToBackStack(null);
        ft.commit();
        playlistTrackFragment.setNavigator(this);
    }

    @Override
    public void popFragment() {
        getSupportFragmentManager().popBackStack();
        setDrawerEnabled(true);
    }

    /**
     * Leaving through recents or home marks the app inactive, like onPause.
     */
    @Override
    public void onRecentAppsPressed() {
        settings2.setActive(false);
    }

    /**
     * Writes the title and artist to both the mini header and the full player, and resets the
     * progress views for the new item.
     */
    public void setTrackInfo(String title, String artistName) {
        playerTrackNameText.setText(title);
        playerArtistText.setText(artistName);
        trackNameText.setText(title);
        artistText.setText(artistName);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        currentTimeText.setText("00:00");
    }

    /**
     * Replaces the service reference directly, without binding.
     */
    public void setMusicService(MusicPlayerService musicServiceRef) {
        this.musicService = musicServiceRef;
    }

    public final void showPlaylistFragment(PlaylistObject playlistObject) {
        setDrawerEnabled(false);
        playlistFragment = new PlaylistFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("playlistObject", playlistObject);
        playlistFragment.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.frameMain, playlistFragment);
        ft.addToBackStack(null);
        ft.commit();
        playlistFragment.setNavigator(this);
    }

    public final void showArtistFragment(ArtistObject artistObject) {
        setDrawerEnabled(false);
        artistFragment = new ArtistFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_ARTIST_OBJECT", artistObject);
        artistFragment.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.frameMain, artistFragment);
        ft.addToBackStack(null);
        ft.commit();
        artistFragment.setNavigator(this);
    }

    public final void showPodcastFragment(Podcast podcast) {
        setDrawerEnabled(false);
        podcastFragment = new PodcastEpisodesFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_PODCAST_OBJECT", podcast);
        podcastFragment.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.frameMain, podcastFragment);
        ft.addToBackStack(null);
        ft.commit();
        podcastFragment.setNavigator(this);
    }

    public final void showPlaylistVideoFragment(MyPlayListObject playlistObject) {
        setDrawerEnabled(false);
        playlistVideoFragment = new PlaylistVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("playlistObject", playlistObject);
        playlistVideoFragment.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.frameMain, playlistVideoFragment);
        ft.addToBackStack(null);
        ft.commit();
        playlistVideoFragment.setNavigator(this);
    }

    @Override
    public void onHomePressed() {
        settings2.setActive(false);
    }
}

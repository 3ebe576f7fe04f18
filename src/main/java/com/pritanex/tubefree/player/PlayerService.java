/*
 * Plays videos in a WebView inside a system overlay window, which switches between a small
 * draggable floating box and an expanded full-screen view. Commands go to the page as javascript:
 * URLs. The page answers through JsBridge, whose events are posted as Messages to messageHandler
 * (state and time) or mainHandler (ready and timed UI work). Those handlers update the controls
 * and rebroadcast the state to the rest of the app. Outside control arrives as broadcasts handled
 * by actionReceiver, and applyLayout rebuilds window and view sizes from the expanded flag, the
 * orientation and the saved floating size. initService must run before any view field is touched,
 * and nothing is loaded until the page reports ready.
 */
package com.pritanex.tubefree.player;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pritanex.tubefree.MainActivity;
import com.pritanex.tubefree.R;
import com.pritanex.tubefree.model.VideoObject;
import com.pritanex.tubefree.utils.HardwareReceiver;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import unnamed.AdsManager;
import unnamed.AppSettings;
import unnamed.DimensionUtils;
import unnamed.HistoryDatabase;
import unnamed.ThemeColors;
import unnamed.TimeFormatter;
import unnamed.WeakServiceHandler;

/**
 * The service is its own click, seek-bar, touch and hardware-key listener. The overlay's views and
 * the HardwareReceiver therefore all call back into this one instance, which holds every piece of
 * player state as plain fields.
 */
public class PlayerService extends Service implements View.OnClickListener,
                                                      SeekBar.OnSeekBarChangeListener,
                                                      View.OnTouchListener,
                                                      HardwareReceiver.HardwareListener {

    // ========================
    // Binder
    // ========================
    public PlayerBinder binder = new PlayerBinder();

    // ========================
    // Handler
    // ========================
    public final Handler mainHandler = new PlayerHandler(this);

    // ========================
    // WebView & UI
    // ========================
    public WebView webView;
    /**
     * setupWebView registers this service for this view's clicks and touches, so dragging and taps
     * reach onTouch here and not the page.
     */
    public View touchView;
    /**
     * applyLayout swaps its LayoutParams: MATCH_PARENT on both axes when expanded, or dragWidth by
     * dragHeight pixels when floating.
     */
    public LinearLayout rootLayout;

    /**
     * Holds the video area. In expanded portrait its height comes from
     * DimensionUtils.heightForWidth of the screen width; in every other layout it fills its
     * parent.
     */
    public RelativeLayout containerLayout;
    /**
     * The top, center and bottom control bars are made visible only by showControls in expanded
     * landscape. hideControls clears them, and mainHandler message 1 calls it after hideDelay.
     */
    public RelativeLayout topLayout;
    public RelativeLayout centerLayout;
    public RelativeLayout bottomLayout;

    public TextView titleText;

    public ImageView backButton;
    public ImageView playPauseButton;
    public ImageView nextButton;
    public ImageView prevButton;
    public ImageView shuffleButton;
    public ImageView repeatButton;
    public ImageView fullButton;
    public ImageView lockButton;

    /**
     * Its label always follows isHd: "HD" when true, "SD" when false.
     */
    public Button qualityButton;

    /**
     * Max and progress are both in milliseconds; messageHandler sets max to totalTime on every
     * time update.
     */
    public SeekBar seekBar;
    public TextView currentTimeText;
    public TextView totalTimeText;

    /**
     * Loading indicator. It is shown for the unstarted, paused and buffering states and after a
     * seek, and hidden once the page reports playing.
     */
    public ProgressBar progressBar;
    /**
     * Hidden when the page reports ready (mainHandler message 9) and shown again by nothing in
     * this file.
     */
    public View blackView;

    // ========================
    // Play State
    // ========================
    public boolean initialized = false;
    /**
     * Reflects the last state the page reported through setPlayingUi, not the last command sent,
     * so togglePlayPause picks its command from what the page last said.
     */
    public boolean isPlaying = false;
    /**
     * Written on the JavaScript bridge thread by onPlayerReady. While it is false,
     * stopAndLoadCurrentVideo does nothing, and an item click loads the player page first.
     */
    public boolean playerReady = false;
    /**
     * Stops a second screen-off dialog from being stacked; either dialog button clears it.
     */
    public boolean lockDialogShown = false;

    /**
     * Index into videoList of the video being played; prev and next step from it.
     */
    public int currentIndex = 0;
    /**
     * Duration in milliseconds from the latest time update. It is 1000 until the first update
     * arrives, and updateBufferUi scales the buffer percentage by it.
     */
    public int totalTime = 1000;

    /**
     * onTouch in expanded mode toggles between showControls and hideControls based on this flag.
     */
    public boolean controlsVisible = true;

    /**
     * Shuffle draws any index from 0 to size-1, so the same video can be picked again.
     */
    public Random random = new Random();

    // ========================
    // Floating Window
    // ========================
    public Context context;

    public WindowManager windowManager;
    public LayoutInflater inflater;
    /**
     * Overlay root, added to the window manager once in initFloatingView and removed in onDestroy;
     * in between only its visibility changes.
     */
    public LinearLayout floatingLayout;
    /**
     * The single window params object. updateWindowSize, stopAndHide and onTouch (through
     * dragParams) all change this same instance and then push it with updateViewLayout.
     */
    public WindowManager.LayoutParams layoutParams;

    /**
     * Assigned only in applyLayout, so onTouch depends on applyLayout having run once before the
     * first drag.
     */
    public DisplayMetrics displayMetrics;
    /**
     * Milliseconds the landscape controls stay up before mainHandler message 1 hides them.
     */
    public int hideDelay = 5000;

    // ========================
    // Main Data
    // ========================
    public VideoObject currentVideo = null;
    /**
     * The id last sent to the page; onCurrentTimeChanged drops time reports unless the current
     * video has this id.
     */
    public String loadedVideoId = null;

    /**
     * Replaced as a whole by the list carried in the item-click broadcast.
     */
    public ArrayList<VideoObject> videoList = new ArrayList<>();

    // ========================
    // Manager & Receiver
    // ========================
    public AppSettings settings;
    public HistoryDatabase history;
    public AdsManager adsManager;
    public HardwareReceiver hardwareReceiver;

    // ========================
    // Drag Window
    // ========================
    public static int tapThreshold = 200;
    /**
     * Window position and raw pointer position captured at ACTION_DOWN. Each move adds the
     * pointer's travel to these start values.
     */
    public int startX;
    public int startY;
    public float startRawX;
    public float startRawY;
    /**
     * Compared on ACTION_UP with tapThreshold (200 ms). A shorter press while floating counts as a
     * tap that expands the player.
     */
    public long touchDownTime;
    /**
     * Floating box size in pixels. bindViews sets it from the default dimension, and
     * updateDimensions sets it from the saved size choice; height follows from width.
     */
    public int dragWidth = 0;
    public int dragHeight = 0;

    /**
     * Points to the same object as layoutParams, because Java assigns the reference, so a drag
     * moves the real window params.
     */
    public WindowManager.LayoutParams dragParams;

    /**
     * True while the floating box has been dragged into the bottom drop zone; releasing there
     * closes the player.
     */
    public boolean atBottom = false;
    /**
     * True for the full-screen layout. It drives applyLayout, tap handling in onTouch, and whether
     * the delete target is shown during a drag.
     */
    public boolean expanded = false;

    // ========================
    // Video State
    // ========================
    public boolean videoActive = false;
    /**
     * Set by handleScreenOff. While it is true, showAdsIfNeeded chooses lock-screen ads over
     * floating ads.
     */
    public boolean pausedByScreenOff = false;

    /**
     * Values saved through settings.setPlayerMode. The float-show broadcast treats a saved mode
     * above floatingMode as full screen.
     */
    public int floatingMode = 0;
    public int fullscreenMode = 1;
    /**
     * Toggled by the quality button and passed to the page by setVideoQuality.
     */
    public boolean isHd = false;

    // ========================
    // Message & Broadcast
    // ========================
    public final Handler messageHandler = new Handler(new Handler.Callback() {
        // The field's Handler is built without a Looper argument, so it uses the looper of the
        // thread that creates the service. Messages posted from the bridge thread by
        // postPlayerMessage are therefore handled where the views can be changed.
        @Override
        public boolean handleMessage(Message message) {
            Bundle data = message.getData();
            // The "message1" key holds the event kind: 7 means a player state change and 8 means a
            // time update; anything else is ignored.
            switch (data.getInt("message1")) {

                case 7:
                    switch (data.getInt("state")) {
                        case -1:// unstarted
                            setPlayingUi(false);
                            PlayerService.this.progressBar.setVisibility(View.VISIBLE);
                            break;
                        case 0:// ended
                            setPlayingUi(false);
                            // playNext follows the repeat and shuffle settings, so an ended video
                            // can replay, jump at random, advance, wrap, or stop at the list end.
                            PlayerService.this.playNext();
                            break;
                        case 1:// playing
                            // A playing state is accepted only when settings allow playback;
                            // otherwise the page is told to stop at once and the UI is left as it
                            // was.
                            if (PlayerService.this.settings.isPlaybackAllowed()) {
                                setPlayingUi(true);
                                PlayerService.this.progressBar.setVisibility(View.GONE);
                                // Ads are refreshed on both play and pause; showAdsIfNeeded
                                // chooses the kind from isPlaying and pausedByScreenOff.
                                PlayerService.this.showAdsIfNeeded();
                                break;
                            } else {
                                PlayerService.this.stopVideo();
                                break;
                            }
                        case 2:// paused
                            setPlayingUi(false);
                            PlayerService.this.progressBar.setVisibility(View.VISIBLE);
                            PlayerService.this.showAdsIfNeeded();
                            break;
                        case 3:// buffering
                            PlayerService.this.progressBar.setVisibility(View.VISIBLE);
                            break;
                        case 5:// cued:
                            setPlayingUi(false);
                            break;
                    }
                    break;

                case 8:
                    // For kind 8, "state" carries the current time already in milliseconds. For
                    // example, the page reporting 65 s of 240 s arrives as 65000 and 240000, the
                    // seek bar max becomes 240000 and progress 65000.
                    int currentTime = data.getInt("state");
                    PlayerService.this.totalTime = data.getInt("totaltime");
                    PlayerService.this.seekBar.setMax(PlayerService.this.totalTime);
                    updateProgressUi(currentTime);
                    // Rebroadcasts the same two millisecond values so other screens can mirror the
                    // player's progress.
                    Intent intentBroadcast = new Intent("action.playmp3.tubefree.INTENT_VIDEO_PLAYER_TIMER_UPDATE");
                    intentBroadcast.putExtra("KEY_CURRENT_TIME", currentTime);
                    intentBroadcast.putExtra("KEY_TOTAL_TIME", PlayerService.this.totalTime);
                    PlayerService.this.sendBroadcast(intentBroadcast);
                    break;
                default:
                    return false;
            }
            return false;
        }
    });
    /**
     * Dispatches purely on the action string. Only actions added in registerActionReceiver can
     * reach it, so a new branch here also needs its action registered there.
     */
    public BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @SuppressLint("LongLogTag")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Marks the player active only when the app is in the foreground. The list and start
            // index come from the "videoLists" and "videoPosition" extras, and the index defaults
            // to 0.
            if ("action.playmp3.tubefree.item.INTENT_ITEM_VIDEO_CLICKED_PLAY".equals(action)) {
                if (settings.isAppForeground()) {
                    settings.setPlayerActive(true);
                }
                if (!playerReady) {
                    // The page load is asynchronous. playVideoAt below sets currentVideo, but its
                    // own load is skipped while playerReady is false; the later ready callback
                    // (message 9) calls loadCurrentVideo, which starts that video.
                    loadYoutubePage();
                }
                if (getAppContext() != null) {
                    floatingLayout.setVisibility(View.VISIBLE);

                    videoList = intent.getParcelableArrayListExtra("videoLists");
                    int position = intent.getIntExtra("videoPosition", 0);

                    playVideoAt(position);
                    applyLayout();
                }
            } else if ("action.playmp3.tubefree.ACTION_MEDIA_BUFFERING_UPDATED".equals(action)) {
                int buffPercent = intent.getIntExtra("percen", 0);
                updateBufferUi(buffPercent);
            } else if ("action.playmp3.tubefree.INTENT_FLOAT_SHOW".equals(action)) {
                // Acts only when the saved mode is above floating and the device is in landscape;
                // in portrait this broadcast changes nothing.
                if (settings.getPlayerMode() > floatingMode && getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (!screenLocked) {
                        sendFullScreenBroadcast(false);
                        settings.setPlayerMode(floatingMode);
                        expanded = false;
                        settings.setFullScreen(false);
                        PlayerService.this.sendBroadcast(new Intent("action.playmp3.tubefree.INTENT_CHANGE_STATUSBAR_COLOR"));
                        // The layout pass and the ads broadcast run 100 ms after the full-screen
                        // and status-bar broadcasts, on a Handler bound to the receiver's thread,
                        // so listeners see the mode change before the window resizes.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                applyLayout();
                                PlayerService.this.sendBroadcast(new Intent("action.playmp3.tubefree.INTENT_SHOW_ADS_BACK_PLAYER"));
                            }
                        }, 100);
                    } else {
                        Toast.makeText(context, "In lock screen mode", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if ("action.playmp3.tubefree.ACTION_PLAY_NEXT_VIDEO".equals(action)) {
                playNext();
            } else if ("action.playmp3.tubefree.ACTION_PLAY_BACK_VIDEO".equals(action)) {
                goToPrevious();
            } else if ("action.playmp3.tubefree.ACTION_PLAY_PAUSE_VIDEO".equals(action)) {
                togglePlayPause();
            } else if ("action.playmp3.tubefree.notification.play.pause".equals(action)) {
                togglePlayPause();
            } else if ("action.playmp3.tubefree.ACTION_NOTIFICATION_CLOSE".equals(action)) {
                // Keeps the service alive when the app is in the foreground and shuts it down
                // otherwise. It then clears the saved id and broadcasts an empty VideoObject so
                // listeners drop their current-video state.
                stopAndHide(settings.isAppForeground());

                settings.setPlayingVideoId("");
                Intent currentVideoIntent = new Intent("action.playmp3.tubefree.INTENT_CURRENT_VIDEO_PLAYING");
                currentVideoIntent.putExtra("videoObject", new VideoObject());
                PlayerService.this.sendBroadcast(currentVideoIntent);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                handleScreenOff();
            } else if ("action.playmp3.tubefree.ACTION_SHOW_MESSAGE".equals(action)) {
                String message = intent.getStringExtra("show");
                String from = intent.getStringExtra("name");
                // Shows the "show" and "name" extras joined by one space.
                showToast(message + " " + from);
            } else if ("action.playmp3.tubefree.ACTION_MEDIA_WAITING_FOR_LOADING".equals(action)) {
                PlayerService.this.progressBar.setVisibility(View.VISIBLE);
            } else if ("action.playmp3.tubefree.ACTION_PLAY_THIS_POSITION".equals(action)) {
                // The index is taken as given; playVideoAt treats -1 and the list size as wrap
                // points.
                PlayerService.this.currentIndex = intent.getIntExtra("videoPosition", 0);
                playVideoAt(PlayerService.this.currentIndex);
            } else if (action.equals("action.playmp3.tubefree.INTENT_SLEEP_TIMER_END")) {
                stopSleepTimer();
            } else if (action.equals("action.playmp3.tubefree.INTENT_SLEEP_TIMER_CLOSE_APP")) {
                stopAndHide(false);
            } else if (action.equals("action.playmp3.tubefree.INTENT_SLEEP_TIMER_START")) {
                startSleepCountdown();
            } else if (action.equals("action.playmp3.tubefree.INTENT_CHANGE_COLOR_STYLE")) {
                applyThemeColors();
            } else if ("action.playmp3.tubefree.INTENT_SHOW_FLOATING_AFTER_ADS_CLOSE".equals(action)) {
                // Resumes only if this service hid itself for ads and a video is loaded; the flag
                // is cleared in either case.
                if (hiddenForAds && PlayerService.this.currentVideo != null) {
                    PlayerService.this.resumeVideo();
                    PlayerService.this.floatingLayout.setVisibility(View.VISIBLE);
                }
                hiddenForAds = false;
            } else if ("action.playmp3.tubefree.INTENT_HIDE_FLOATING_FOR_SHOW_ADS".equals(action)) {
                if (PlayerService.this.currentVideo != null) {
                    // Pauses before hiding so nothing keeps playing behind the ad.
                    PlayerService.this.pauseVideo();
                }
                hiddenForAds = true;
                PlayerService.this.floatingLayout.setVisibility(View.GONE);
            } else if ("action.playmp3.tubefree.INTENT_PLAYER_SIZE_CHANGED".equals(action)) {
                applyLayout();
            } else if ("action.playmp3.tubefree.INTENT_SEEKBAR_TRACKING_UPDATE_TIME".equals(action)) {
                int time = intent.getIntExtra("cTime", 0);
                // "cTime" is in milliseconds; seekToMillis reduces it to whole seconds for the
                // page.
                PlayerService.this.seekToMillis(time);
            } else if ("action.playmp3.tubefree.INTENT_CLOSE_PLAYER_VIDEO".equals(action)) {
                stopAndHide(settings.isAppForeground());
            }
        }
    };
    /**
     * Set by the hide-for-ads broadcast and read and cleared by the show-after-ads broadcast.
     */
    public boolean hiddenForAds = false;

    /**
     * While true, the back or full button and the float-show broadcast refuse to leave full screen
     * and show a toast instead; stopAndHide resets it.
     */
    public boolean screenLocked = false;
    /**
     * One-shot flag set by the close button. applyLayout clears it and sends the stop broadcast
     * again 500 ms later.
     */
    public boolean closingPlayer = false;

    // ========================
    // Sleep Timer
    // ========================
    public final Handler timerHandler = new Handler();

    /**
     * Milliseconds left on the sleep timer, lowered by 1000 each second by the runnable in
     * startAutoCloseCountdown.
     */
    public int remainingTime = 0;
    /**
     * Keeps the per-second countdown rescheduling itself; stopSleepTimer clears it.
     */
    public boolean sleepTimerRunning = false;
    /**
     * The background task that closes the player when the delay runs out. Cancelling only sets its
     * flag, so its thread still sleeps out the full delay.
     */
    public SleepTimerTask sleepTimer;
    public Thread timerThread;

    /**
     * Registers at most once, because it is guarded by the null check; onDestroy unregisters it
     * and sets it back to null.
     */
    public final void initHardwareReceiver() {
        if (hardwareReceiver == null) {
            hardwareReceiver = new HardwareReceiver(this);
            hardwareReceiver.setListener(this);
            hardwareReceiver.register();
        }
    }

    /**
     * Sent at the start of every applyLayout pass with the expanded flag, so listeners learn the
     * layout before sizes change.
     */
    public final void broadcastScreenState(boolean screen) {
        Intent intent = new Intent("action.playmp3.tubefree.INTENT_IS_SCREEN");
        intent.putExtra("isScreen", screen);
        sendBroadcast(intent);
    }

    /**
     * Scales by the screen's horizontal dpi over the 160 dpi baseline, not by the density bucket.
     * For example, xdpi 320 turns 80 dp into round(80 × 2.0) = 160 px.
     */
    public int dpToPx(int dp) {
        return Math.round(dp * (getApplicationContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public final void playNext() {
        playNextVideo();
    }
    public final void goToPrevious() {
        playPreviousVideo();
    }
    /**
     * Chooses pause or play from isPlaying. Two quick presses before the page reports a new state
     * send the same command twice.
     */
    public void togglePlayPause() {
        if (isPlaying) {
            pauseVideo();
        } else {
            resumeVideo();
        }
    }

    /**
     * Any positive lock-screen playback setting leaves the video playing when the screen turns
     * off. Otherwise a playing video is paused, and pausedByScreenOff is set first so
     * showAdsIfNeeded picks lock-screen ads.
     */
    public final void handleScreenOff() {
        if (settings.getLockScreenPlayback() > 0) {
            return;
        }

        if (isPlaying) {
            pausedByScreenOff = true;
            showLockScreenDialog();
            pauseVideo();
            showAdsIfNeeded();
        }
    }

    /**
     * Clears the saved playing id at startup so no id from an earlier run is reported; settings
     * must exist before the hardware receiver can call back into onHomePressed.
     */
    public final void initManagers() {
        adsManager = new AdsManager(this);
        settings = new AppSettings(this);
        history = new HistoryDatabase(this);

        settings.setPlayingVideoId("");
        initHardwareReceiver();
    }

    /**
     * Before API 26 the overlay uses TYPE_PHONE; from API 26 on, apps can only use
     * TYPE_APPLICATION_OVERLAY. The flags keep key focus with the app underneath, let touches
     * outside the box pass through, and let the window show over the lock screen.
     */
    public final void initFloatingView() {
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int type;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                PixelFormat.TRANSLUCENT);

        // Inflated without a parent and started GONE, so nothing is on screen until an item click
        // makes it visible.
        floatingLayout = (LinearLayout) inflater.inflate(R.layout.player_layout, null);
        rootLayout = floatingLayout.findViewById(R.id.layout_root_player);
        rootLayout.setOnClickListener(this);
        floatingLayout.setVisibility(View.GONE);

        // The view is attached to the window before bindViews; bindViews only looks up and wires
        // children.
        windowManager.addView(floatingLayout, layoutParams);
        bindViews(floatingLayout);
    }

    /**
     * Every action that actionReceiver handles must be added here, or its branch never runs.
     */
    public void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.playmp3.tubefree.ACTION_MEDIA_READY_TO_PLAY");
        intentFilter.addAction("action.playmp3.tubefree.ACTION_MEDIA_WAITING_FOR_LOADING");
        intentFilter.addAction("action.playmp3.tubefree.ACTION_UPDATE_SEEKBAR");
        intentFilter.addAction("action.playmp3.tubefree.ACTION_MEDIA_BUFFERING_UPDATED");
        intentFilter.addAction("action.playmp3.tubefree.item.INTENT_ITEM_VIDEO_CLICKED_PLAY");
        intentFilter.addAction("action.playmp3.tubefree.INTENT_FLOAT_SHOW");
        intentFilter.addAction("action.playmp3.tubefree.ACTION_PLAY_NEXT_VIDEO");
        intentFilter.addAction("action.playmp3.tubefree.ACTION_PLAY_BACK_VIDEO");
        intentFilter.addAction("action.playmp3.tubefree.notification.play.pause");
        intentFilter.addAction("action.playmp3.tubefree.ACTION_NOTIFICATION_CLOSE");
        intentFilter.addAction("action.playmp3.tubefree.ACTION_SHOW_MESSAGE");
        intentFilter.addAction("action.playmp3.tubefree.INTENT_VOLUME_CHANGE");
        intentFilter.addAction("action.playmp3.tubefree.ACTION_PLAY_THIS_POSITION");
        intentFilter.addAction("action.playmp3.tubefree.INTENT_SLEEP_TIMER_END");
        intentFilter.addAction("action.playmp3.tubefree.INTENT_SLEEP_TIMER_START");
        intentFilter.addAction("action.playmp3.tubefree.INTENT_SLEEP_TIMER_CLOSE_APP");
        intentFilter.addAction("action.playmp3.tubefree.INTENT_PLAYER_SIZE_CHANGED");
        intentFilter.addAction("action.playmp3.tubefree.INTENT_CHANGE_COLOR_STYLE");
        intentFilter.addAction("action.playmp3.tubefree.ACTION_REFRESH_FAVORITE");
        intentFilter.addAction("action.playmp3.tubefree.INTENT_HIDE_FLOATING_FOR_SHOW_ADS");
        intentFilter.addAction("action.playmp3.tubefree.INTENT_SHOW_FLOATING_AFTER_ADS_CLOSE");
        intentFilter.addAction("action.playmp3.tubefree.ACTION_PLAY_PAUSE_VIDEO");
        intentFilter.addAction("action.playmp3.tubefree.INTENT_CLOSE_PLAYER_VIDEO");
        intentFilter.addAction("action.playmp3.tubefree.INTENT_SEEKBAR_TRACKING_UPDATE_TIME");
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

        DimensionUtils.registerPrivateReceiver(this, actionReceiver, intentFilter);
    }

    /**
     * context is set first because the toasts use it, and the managers are built before the views
     * because bindViews and the layout code read settings. initialized is set last, and onBind
     * checks it.
     */
    public final void initService() {
        context = getApplicationContext();

        initManagers();
        initFloatingView();
        registerActionReceiver();

        initialized = true;
    }

    /**
     * Returns false on every path, so the view's own click handling still receives the whole
     * gesture.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        dragParams = layoutParams;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                if (!expanded) {
                    // While floating, a press shows the delete target the box can be dragged onto.
                    sendBroadcast(new Intent("action.playmp3.tubefree.INTENT_SHOW_DELETE_FLOATING"));
                }
                this.startX = this.dragParams.x;
                this.startY = this.dragParams.y;
                this.startRawX = motionEvent.getRawX();
                this.startRawY = motionEvent.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The new position is the start position plus the pointer's travel. For example, a
                // window at x=100 with the pointer going from raw x 300 to 350 moves to x=150.
                dragParams.x = startX + (int) (motionEvent.getRawX() - startRawX);
                dragParams.y = startY + (int) (motionEvent.getRawY() - startRawY);
                windowManager.updateViewLayout(floatingLayout, dragParams);
                // centerY is half the screen height minus half the box height. For example, screen
                // 1920 and box 400 give 760. With 80 dp at 160 px, any y of 600 or more snaps to
                // 760 and counts as the drop zone.
                int centerY = (displayMetrics.heightPixels / 2) - (view.getHeight() / 2);
                if (dragParams.y > 0 && dragParams.y >= centerY - dpToPx(80)) {
                    dragParams.y = centerY;
                    if (!expanded) {
                        sendBroadcast(new Intent("action.playmp3.tubefree.INTENT_MOVE_TO_FLOATING_BOTTOM"));
                        atBottom = true;
                    }
                } else if (dragParams.y > 0 && dragParams.y < centerY - dpToPx(80) && !expanded) {
                    sendBroadcast(new Intent("action.playmp3.tubefree.INTENT_REMOVE_TO_FLOATING_BOTTOM"));
                    atBottom = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // On release while floating, the delete target is hidden. A release inside the
                // drop zone closes the player the same way the notification close does.
                if (!expanded) {
                    sendBroadcast(new Intent("action.playmp3.tubefree.INTENT_HIDDEN_DELETE_FLOATING"));
                    if (atBottom) {
                        stopAndHide(settings.isAppForeground());
                        settings.setPlayingVideoId("");
                        Intent intent = new Intent("action.playmp3.tubefree.INTENT_CURRENT_VIDEO_PLAYING");
                        intent.putExtra("videoObject", new VideoObject());
                        sendBroadcast(intent);
                        atBottom = false;
                    }
                }
                if (!expanded) {
                    // A tap while floating expands in place when the app is in the foreground. In
                    // the background it instead saves full-screen mode and brings MainActivity
                    // forward.
                    if (System.currentTimeMillis() - touchDownTime < tapThreshold) {
                        if (settings.isAppForeground()) {
                            expanded = true;
                            sendFullScreenBroadcast(true);
                        } else {
                            settings.setFullScreen(true);
                            sendBroadcast(new Intent("action.playmp3.tubefree.INTENT_CHANGE_STATUSBAR_COLOR"));
                            PlayerService.this.launchMainActivity();
                        }
                    } else {
                        return false;
                    }
                } else if (!controlsVisible) {
                    showControls();
                } else {
                    hideControls();
                }
                break;
        }
        return false;
    }

    /**
     * Does nothing while the app is in the foreground. Request code 100 with FLAG_UPDATE_CURRENT
     * reuses one PendingIntent slot on each call, and a cancelled intent is only logged.
     */
    public final void launchMainActivity() {
        if (!settings.isAppForeground()) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Flips the saved shuffle flag, then recolours the buttons so the icon matches.
     */
    public final void toggleShuffle() {
        if (settings.isShuffle()) {
            settings.setShuffle(false);
        } else {
            settings.setShuffle(true);
        }
        refreshControlColors();
    }

    /**
     * Cycles the saved repeat mode 0 → 1 → 2 → 0. The next and previous methods replay the same
     * index in mode 1, wrap around the list ends in mode 2, and stop at the ends in mode 0.
     */
    public final void toggleRepeat() {
        if (settings.getRepeatMode() == 2) {
            settings.setRepeatMode(0);
        } else if (settings.getRepeatMode() == 1) {
            settings.setRepeatMode(2);
        } else {
            settings.setRepeatMode(1);
        }

        refreshControlColors();
    }

    /**
     * Reads the raw player page line by line and adds back a newline after each line. On any
     * exception the trace is printed and the returned content stays empty.
     */
    public final String readPlayerHtml() {
        String content = "";
        try {
            InputStream inputStream = getResources().openRawResource(R.raw.player);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            StringBuilder builder = new StringBuilder();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                builder.append(line);
                builder.append("\n");
            }
            inputStream.close();
            content = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return content;
    }

    /**
     * JavaScript must be on because every command is a javascript: URL and the page reports back
     * through the bridge. From API 17 the page may start media without a user gesture, which
     * loadVideo relies on.
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public final void setupWebView(View view) {

        this.touchView = view.findViewById(R.id.viewTouch);
        this.webView = view.findViewById(R.id.webView);
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        this.webView.setWebViewClient(new PageClient());
        // The page reaches JsBridge under this exact name, so renaming it breaks every callback.
        this.webView.addJavascriptInterface(new JsBridge(), "PlayerJavaInterface");
        this.webView.setWebChromeClient(new VideoChromeClient());

        this.touchView.setOnClickListener(this);
        this.touchView.setOnTouchListener(this);
    }

    /**
     * Sets the starting look: loading indicator visible and all control bars gone. dragWidth gets
     * its default size here until updateDimensions replaces it.
     */
    public final void bindViews(View view) {

        blackView = view.findViewById(R.id.view_black);

        containerLayout = view.findViewById(R.id.containerPlayer);
        progressBar = view.findViewById(R.id.progressBarPlayer);
        progressBar.setVisibility(View.VISIBLE);

        centerLayout = view.findViewById(R.id.layout_center_player);
        centerLayout.setVisibility(View.GONE);

        topLayout = view.findViewById(R.id.layout_top_player);
        bottomLayout = view.findViewById(R.id.layout_bottom_player);
        topLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);

        backButton = view.findViewById(R.id.btn_back_player);
        backButton.setOnClickListener(this);
        shuffleButton = view.findViewById(R.id.btn_shuffle);
        shuffleButton.setOnClickListener(this);
        repeatButton = view.findViewById(R.id.btn_repeat);
        repeatButton.setOnClickListener(this);
        prevButton = view.findViewById(R.id.btn_prev_player);
        prevButton.setOnClickListener(this);
        nextButton = view.findViewById(R.id.btn_next_player);
        nextButton.setOnClickListener(this);
        playPauseButton = view.findViewById(R.id.btn_pause_play_player);
        playPauseButton.setOnClickListener(this);
        fullButton = view.findViewById(R.id.btn_full_player);
        fullButton.setOnClickListener(this);
        lockButton = view.findViewById(R.id.btn_lock_player);
        lockButton.setOnClickListener(this);
        qualityButton = view.findViewById(R.id.btn_quality);
        qualityButton.setOnClickListener(this);

        // Sự kiện đóng player từ UI
        view.findViewById(R.id.btn_close_player).setOnClickListener(this);

        // SeekBar
        seekBar = view.findViewById(R.id.seekbar_player);
        seekBar.setOnSeekBarChangeListener(this);
        currentTimeText = view.findViewById(R.id.txt_current_time);
        totalTimeText = view.findViewById(R.id.txt_total_time);
        titleText = view.findViewById(R.id.txt_title_landscape);

        dragWidth = getResources().getDimensionPixelSize(R.dimen.floating_drag_width);
        dragHeight = DimensionUtils.heightForWidth(dragWidth);

        setupWebView(view);
    }

    /**
     * Integer division drops the sub-second part; for example, 65999 ms seeks to 65 s.
     */
    public void seekToMillis(int millis) {
        seekVideoTo(millis / 1000);
    }

    public final void updateLockButton() {
        if (!screenLocked) {
            lockButton.setImageResource(R.drawable.ic_lock_off_normal);
        } else {
            lockButton.setImageResource(R.drawable.ic_lock_on_active);
        }
    }

    /**
     * Every navigation is loaded again into this same WebView and true is returned, so links never
     * open in another app.
     */
    public class PageClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    /**
     * Methods marked JavascriptInterface run on the WebView's own background thread. They
     * therefore only set fields or post messages and never touch views directly.
     */
    public class JsBridge {
        public JsBridge() {
        }

        /**
         * Lets the page check whether the device runs an API level below 19 (KitKat).
         */
        @JavascriptInterface
        public boolean isPreKitKat() {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
        }

        @JavascriptInterface
        public void onPlayerReady() {
            PlayerService.this.playerReady = true;
            PlayerService.this.mainHandler.sendEmptyMessage(9);
        }

        @JavascriptInterface
        public void onSizeScreen(int height, int width) {
        }

        /**
         * Forwards the raw page state as event kind 7; messageHandler maps the values.
         */
        @JavascriptInterface
        public void onPlayerStateChanged(int state) {
            PlayerService.this.postPlayerMessage(7, state, 0);
        }

        @JavascriptInterface
        public void onPlayerError(String errorCode) {
        }

        /**
         * Drops reports for anything but the last loaded video, and a time of 0. Seconds become
         * milliseconds after the int cast, so 65 and 240 become 65000 and 240000; the product fits
         * in an int for times up to 2,147,483 s.
         */
        @JavascriptInterface
        public void onCurrentTimeChanged(long currentTime, long totalTime) {
            if (PlayerService.this.currentVideo.getVideoId().equals(PlayerService.this.loadedVideoId) && currentTime > 0) {
                PlayerService.this.postPlayerMessage(8, ((int) currentTime) * 1000, ((int) totalTime) * 1000);
            }
        }
    }

    /**
     * Handles timed and cross-thread work by what code: 1 hides controls, 4 plays next, 6 shows an
     * error toast, 9 handles page-ready, 5 and others do nothing. A message is dropped whenever
     * getTarget returns null.
     */
    public static class PlayerHandler extends WeakServiceHandler<PlayerService> {
        public PlayerHandler(PlayerService service) {
            super(service);
        }

        @Override
        public void handleMessage(Message message) {
            PlayerService service = this.getTarget();
            if (service != null) {
                switch (message.what) {
                    case 1:
                        service.hideControls();
                        return;
                    case 6:
                        Toast.makeText(service.context, "Video error. Player will auto play next video!", Toast.LENGTH_SHORT).show();
                        return;
                    case 4:
                        service.playNext();
                        return;
                    case 5:
                        return;
                    case 9:
                        // Hides the cover, then loads whatever video was chosen while the page was
                        // loading.
                        service.blackView.setVisibility(View.GONE);
                        service.loadCurrentVideo();
                        return;
                    default:
                }
            }
        }
    }

    /**
     * Has no methods, so binding clients get only this object and drive the player through
     * broadcasts.
     */
    public class PlayerBinder extends Binder {
    }

    /**
     * Sleeps for the whole delay on its own thread and then, unless cancelled, clears the saved
     * sleep-timer flag and broadcasts close-app. actionReceiver turns that broadcast into
     * stopAndHide(false). An interrupt ends the sleep early but still reaches the check.
     */
    public class SleepTimerTask implements Runnable {
        public boolean cancelled = false;
        public long delayMs;

        public SleepTimerTask(long timeMillis) {
            delayMs = timeMillis;
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!cancelled) {
                if (settings.isSleepTimerEnabled()) {
                    settings.setSleepTimerEnabled(false);
                    PlayerService.this.sendBroadcast(new Intent("action.playmp3.tubefree.INTENT_SLEEP_TIMER_CLOSE_APP"));
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // onCreate has run initService already; a second run would add a second window and receiver.
        if (!initialized) {
            initService();
        }
        return binder;
    }

    /**
     * A rotation reruns the layout so window size, controls and title follow the new orientation,
     * but only after initService has created the views.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (initialized) {
            applyLayout();
        }
    }

    /**
     * Builds the window, managers and receiver as soon as the service is created; onBind then
     * finds initialized already true.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        initService();
    }

    /**
     * stopAndHide(false) runs first, stopping the video and releasing ads. Unregistering the
     * receiver is wrapped because it throws when the receiver is not registered. The overlay, the
     * second service, pending timer callbacks and the hardware receiver are then torn down.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        stopAndHide(false);
        try {
            if (actionReceiver != null) {
                unregisterReceiver(actionReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.floatingLayout != null) {
            this.windowManager.removeView(this.floatingLayout);
        }
        stopService(new Intent(this, ServiceFloating.class));
        timerHandler.removeCallbacksAndMessages(null);
        settings.setPlayerActive(false);
        releaseAdsHelper();
        this.hardwareReceiver.unregister();
        this.hardwareReceiver = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Back and full-screen share one path that only acts in landscape; in portrait both
            // buttons do nothing.
            case R.id.btn_back_player:
            case R.id.btn_full_player:
                if (getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (screenLocked) {
                        Toast.makeText(context, "In lock screen mode", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        sendFullScreenBroadcast(false);
                        settings.setPlayerMode(floatingMode);

                        expanded = false;

                        settings.setFullScreen(false);
                        PlayerService.this.sendBroadcast(new Intent("action.playmp3.tubefree.INTENT_CHANGE_STATUSBAR_COLOR"));
                        // Same 100 ms delay as the float-show broadcast, so the mode broadcasts go
                        // out before the window is resized.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                applyLayout();
                                PlayerService.this.sendBroadcast(new Intent("action.playmp3.tubefree.INTENT_SHOW_ADS_BACK_PLAYER"));
                            }
                        }, 100);

                        return;
                    }
                }
                return;
            case R.id.btn_close_player:
                Log.e("PlayerService", "onClick()---> : btn_close_player");

                // Setting closingPlayer here makes the delayed applyLayout send the stop broadcast
                // a second time 500 ms later.
                this.closingPlayer = true;
                sendBroadcast(new Intent("action.playmp3.tubefree.INTENT_STOP_VIDEO_PLAYING_AND_HIDE_SLIDING"));
                // true keeps the service running and only hides the overlay.
                stopAndHide(true);
                sendFullScreenBroadcast(false);
                settings.setPlayerMode(floatingMode);

                expanded = false;
                settings.setFullScreen(false);
                PlayerService.this.sendBroadcast(new Intent("action.playmp3.tubefree.INTENT_CHANGE_STATUSBAR_COLOR"));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applyLayout();
                    }
                }, 100);

                return;
            // Only flips the flag and icon. The flag takes effect where full screen is left, and
            // stopAndHide resets it.
            case R.id.btn_lock_player:
                if (!screenLocked) {
                    screenLocked = true;
                    lockButton.setImageResource(R.drawable.ic_lock_on_active);
                    return;
                } else {
                    screenLocked = false;
                    lockButton.setImageResource(R.drawable.ic_lock_off_normal);
                    return;
                }
            case R.id.btn_next_player:
                playNext();
                return;
            case R.id.btn_pause_play_player:
                togglePlayPause();
                return;
            case R.id.btn_prev_player:
                goToPrevious();
                return;
            case R.id.btn_quality:
                // Flips the label and flag first, then sends the new choice to the page.
                if (this.isHd) {
                    this.qualityButton.setText("SD");
                    this.isHd = false;
                } else {
                    this.qualityButton.setText("HD");
                    this.isHd = true;
                }
                setVideoQuality(this.isHd);
                return;
            case R.id.btn_repeat:
                // Restarts the 3 s auto-hide so the controls stay up while the user keeps tapping.
                mainHandler.removeMessages(1);
                mainHandler.sendEmptyMessageDelayed(1, 3000);
                toggleRepeat();
                return;
            case R.id.btn_shuffle:
                mainHandler.removeMessages(1);
                mainHandler.sendEmptyMessageDelayed(1, 3000);
                toggleShuffle();
                return;
            default:
                return;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Seeks only when the thumb is released, so dragging sends no commands. Progress is in
     * milliseconds, the same unit as the time updates.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.seekbar_player) {
            currentTimeText.setText(TimeFormatter.format(seekBar.getProgress()));
            seekToMillis(seekBar.getProgress());
            this.seekBar.setProgress(seekBar.getProgress());
            this.progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    public void seekVideoTo(int second) {
        // Locale.US keeps the number in ASCII digits whatever the device locale is.
        webView.loadUrl(String.format(Locale.US, "javascript:seekTo(%d)", second));

    }

    public void stopVideo() {
        webView.loadUrl("javascript:stopVideo();");
    }

    public void pauseVideo() {
        webView.loadUrl("javascript:pauseVideo();");
    }

    public void resumeVideo() {
        webView.loadUrl("javascript:playVideo();");
    }

    public void setVideoQuality(boolean hd) {
        int screenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        // Passes the screen width in pixels and the HD flag to the page's setQuality.
        webView.loadUrl(String.format(Locale.US, "javascript:setQuality(\"%s\", %b);", screenWidth, hd));
    }

    public final void sendFullScreenBroadcast(boolean full) {
        Intent intent = new Intent("action.playmp3.tubefree.INTENT_CHANGE_FULL_SCREEN");
        intent.putExtra("full", full);
        sendBroadcast(intent);
    }

    public void loadVideo(String videoId) {
        // The id is recorded before the load, so the first time reports for the new video already
        // match in onCurrentTimeChanged.
        loadedVideoId = videoId;
        webView.loadUrl(String.format(Locale.US, "javascript:loadVideo(\"%s\");", escapeJsString(videoId)));
    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_') {
                builder.append(c);
            } else {
                builder.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return builder.toString();
    }

    /**
     * Packs the event into a Bundle under "message1", "state" and "totaltime". Handler.sendMessage
     * may be called from any thread, which is how the bridge hands events to the main thread.
     */
    public void postPlayerMessage(int what, int state, int totalTime) {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("message1", what);
        bundle.putInt("state", state);
        bundle.putInt("totaltime", totalTime);
        message.setData(bundle);
        this.messageHandler.sendMessage(message);
    }

    /**
     * Skips loading when there is no current video or its id is empty; getCurrentVideoObject
     * returns an empty object when the list does not cover currentIndex.
     */
    public final void loadCurrentVideo() {
        if (getCurrentVideoObject() != null && !TextUtils.isEmpty(getCurrentVideoObject().getVideoId())) {
            loadVideo(getCurrentVideoObject().getVideoId());
        }
    }

    // Only once the player page is ready: stops the current video and loads the selected one.
    public final void stopAndLoadCurrentVideo() {
        if (!playerReady) {
            return;
        }
        // The current video is stopped before the new id is loaded, so two videos are never asked
        // to play at once.
        stopVideoPlayback();
        if (currentVideo != null) {
            loadVideo(currentVideo.getVideoId());
        }
    }

    public final void updateBufferUi(int percent) {
        // The product is taken in int before dividing. For example, 40 percent of 240000 ms puts
        // the buffer mark at 96000.
        int secondary = (percent * totalTime) / 100;
        seekBar.setSecondaryProgress(secondary);
    }

    @SuppressLint("SetTextI18n")
    public final void updateQualityLabel() {
        if (isHd) {
            qualityButton.setText("HD");
        } else {
            qualityButton.setText("SD");
        }
    }

    public final void updateProgressUi(int currentTime) {
        currentTimeText.setText(TimeFormatter.format(currentTime));
        totalTimeText.setText(TimeFormatter.format(totalTime));
        seekBar.setProgress(currentTime);
    }

    /**
     * Only positive remaining times are saved and broadcast, so the countdown's final step at zero
     * or below sends nothing.
     */
    public final void setSleepTimer(int remainingTime) {
        if (remainingTime > 0) {
            settings.setSleepTimerRemaining(remainingTime);
            Intent intent = new Intent("action.playmp3.tubefree.INTENT_TIMER_SENDER");
            intent.putExtra("timer", remainingTime);
            sendBroadcast(intent);
        }
    }

    /**
     * Updates the flag and icon, then broadcasts KEY_PLAYING so other screens' play buttons match.
     */
    public final void setPlayingUi(boolean playing) {
        if (!playing) {
            isPlaying = false;
            playPauseButton.setImageResource(R.drawable.ic_play);
        } else {
            isPlaying = true;
            playPauseButton.setImageResource(R.drawable.ic_pause);
        }

        updatePlayButton();
        Intent intent = new Intent("action.playmp3.tubefree.INTENT_CHANGE_STATE_VIDEO_UPDATE_PLAY_BUTTON");
        intent.putExtra("KEY_PLAYING", this.isPlaying);
        this.sendBroadcast(intent);
    }

    /**
     * Active shuffle and both repeat modes take the theme's primary colour; the off states use one
     * fixed colour filter.
     */
    public final void refreshControlColors() {
        ThemeColors colors = settings.getThemeColors();
        if (settings.isShuffle()) {
            shuffleButton.setImageResource(R.drawable.ic_shuffle_selected);
            shuffleButton.setColorFilter(colors.getPrimaryColor());
        } else {
            shuffleButton.setImageResource(R.drawable.ic_shuffle);
            shuffleButton.setColorFilter(0xFFA9A9A9);
        }
        if (settings.getRepeatMode() == 2) {
            repeatButton.setImageResource(R.drawable.ic_repeat_selected);
            repeatButton.setColorFilter(colors.getPrimaryColor());
        } else if (settings.getRepeatMode() == 1) {
            repeatButton.setImageResource(R.drawable.ic_repeat_selected_one);
            repeatButton.setColorFilter(colors.getPrimaryColor());
        } else {
            repeatButton.setImageResource(R.drawable.ic_repeat);
            repeatButton.setColorFilter(0xFFA9A9A9);
        }
    }

    /**
     * Cancels only the background task. The per-second countdown sees sleepTimerRunning false on
     * its next tick, stops, and sends one final setSleepTimer.
     */
    public void stopSleepTimer() {
        if (sleepTimer != null) {
            sleepTimer.setCancelled(true);
            this.sleepTimer = null;
            sleepTimerRunning = false;
        }
    }

    public final void loadYoutubePage() {
        // The page is loaded from the raw resource with a fixed base URL as its origin. Readiness
        // arrives later through JsBridge.onPlayerReady.
        webView.loadDataWithBaseURL("https://www.youtube.com", readPlayerHtml(), "text/html", "utf-8", null);
    }

    /**
     * Covers the UI, history and broadcast side of switching videos; stopAndLoadCurrentVideo does
     * the actual load. currentVideo must already be set, because every step reads it.
     */
    public final void startVideoPlayback() {
        applyThemeColors();
        recordPlayedVideo();
        updateQualityLabel();
        settings.setPlayingVideoId(currentVideo.getVideoId());

        Intent intent = new Intent("action.playmp3.tubefree.INTENT_CURRENT_VIDEO_PLAYING");
        intent.putExtra("videoObject", currentVideo);
        sendBroadcast(intent);

        resetPlayerUi();
        refreshControlColors();
        updateLockButton();
        // In landscape the controls hide after hideDelay; in portrait any pending hide is
        // cancelled.
        if (getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mainHandler.removeMessages(1);
            mainHandler.sendEmptyMessageDelayed(1, hideDelay);
        } else {
            mainHandler.removeMessages(1);
        }
    }

    /**
     * Tints the seek bar track and thumb with the theme's primary colour, then recolours the
     * shuffle and repeat buttons.
     */
    public final void applyThemeColors() {
        ThemeColors colors = settings.getThemeColors();
        seekBar.getProgressDrawable().setColorFilter(colors.getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        seekBar.getThumb().setColorFilter(colors.getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        refreshControlColors();
    }

    /**
     * Clears the title, times, progress and play icon so nothing from the previous video shows
     * while the new one loads.
     */
    public final void resetPlayerUi() {
        titleText.setText(currentVideo.getTitle());
        currentTimeText.setText("00:00");
        totalTimeText.setText("00:00");
        seekBar.setProgress(0);
        playPauseButton.setImageResource(R.drawable.ic_play);
    }

    /**
     * -1 and videoList.size() are the wrap points reached from prev and next. In repeat mode 2
     * they wrap, so with 5 items, 5 becomes 0 and -1 becomes 4; in other modes the call returns
     * without change.
     */
    public void playVideoAt(int position) {
        if (position < 0) {
            if (settings.getRepeatMode() == 2) {
                currentIndex = videoList.size() - 1;
                playVideoAt(currentIndex);
            }

            return;
        }

        if (position == videoList.size()) {
            if (settings.getRepeatMode() == 2) {
                currentIndex = 0;
                playVideoAt(currentIndex);
            }
            return;
        }

        currentVideo = videoList.get(position);
        currentIndex = position;

        startVideoPlayback();
        stopAndLoadCurrentVideo();
        videoActive = true;
        // videoActive is set before the ads check, because showAdsIfNeeded does nothing while it
        // is false.
        showAdsIfNeeded();
    }

    public final void applyLayout() {

        // Metrics are read again on every pass so orientation changes are picked up; onTouch
        // reuses this value.
        displayMetrics = getApplicationContext().getResources().getDisplayMetrics();

        LinearLayout.LayoutParams rootParams = (LinearLayout.LayoutParams) rootLayout.getLayoutParams();
        int screenHeight = this.displayMetrics.heightPixels;
        final int screenWidth = this.displayMetrics.widthPixels;

        broadcastScreenState(expanded);

        if (expanded) {
            try {
                rootParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                rootParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                rootParams.setMargins(0, 0, 0, 0);

                // Expanded landscape fills the screen and shows the controls with auto-hide.
                // Expanded portrait takes the screen height minus the status bar, and the video's
                // height is derived from the screen width.
                settings.setPlayerMode(fullscreenMode);

                if (getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    showControls();
                    updateWindowSize(screenWidth, screenHeight);

                    mainHandler.removeMessages(1);
                    mainHandler.sendEmptyMessageDelayed(1, hideDelay);
                    ViewGroup.LayoutParams playerLayoutParams = this.containerLayout.getLayoutParams();
                    playerLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    playerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    containerLayout.setLayoutParams(playerLayoutParams);
                    titleText.setVisibility(View.VISIBLE);
                } else {
                    hideControls();
                    updateWindowSize(screenWidth, screenHeight - DimensionUtils.getStatusBarHeight(getAppContext()));
                    ViewGroup.LayoutParams playerLayoutParams = this.containerLayout.getLayoutParams();
                    playerLayoutParams.height = DimensionUtils.heightForWidth(screenWidth);
                    playerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    containerLayout.setLayoutParams(playerLayoutParams);
                    titleText.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Floating mode wraps the window to its content, hides every bar and the title, and
            // sizes rootLayout from the saved floating size.
            hideControls();

            settings.setPlayerMode(floatingMode);
            updateWindowSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            controlsVisible = false;
            mainHandler.removeMessages(1);
            topLayout.setVisibility(View.GONE);
            centerLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);

            ViewGroup.LayoutParams playerLayoutParams = this.containerLayout.getLayoutParams();
            playerLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            playerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            containerLayout.setLayoutParams(playerLayoutParams);

            updateDimensions();
            rootLayout.setLayoutParams(new LinearLayout.LayoutParams(dragWidth, dragHeight));
        }
        // Consumes the one-shot close flag and repeats the stop broadcast after 500 ms.
        if (closingPlayer) {
            closingPlayer = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PlayerService.this.sendBroadcast(new Intent("action.playmp3.tubefree.INTENT_STOP_VIDEO_PLAYING_AND_HIDE_SLIDING"));
                }
            }, 500);
        }
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    /**
     * Changes the shared layoutParams and applies them, so a later drag keeps the new size.
     */
    public final void updateWindowSize(int width, int height) {
        layoutParams.width = width;
        layoutParams.height = height;
        windowManager.updateViewLayout(floatingLayout, layoutParams);
    }

    /**
     * Maps saved sizes 0 to 3 onto four dimension resources; any other value leaves the previous
     * width. The height is always recomputed from the width.
     */
    public final void updateDimensions() {
        if (settings.getFloatingSize() == 0) {
            dragWidth = getResources().getDimensionPixelSize(R.dimen.floating_drag_width_small);
        } else if (settings.getFloatingSize() == 1) {
            dragWidth = getResources().getDimensionPixelSize(R.dimen.floating_drag_width);
        } else if (settings.getFloatingSize() == 2) {
            dragWidth = getResources().getDimensionPixelSize(R.dimen.floating_drag_width_medium);
        } else if (settings.getFloatingSize() == 3) {
            dragWidth = getResources().getDimensionPixelSize(R.dimen.floating_drag_width_large);
        }
        dragHeight = DimensionUtils.heightForWidth(dragWidth);
    }

    /**
     * The center bar disappears at once. The top and bottom bars are hidden and given a 300 ms
     * slide-out animation, and only bars that were visible are touched.
     */
    public void hideControls() {
        controlsVisible = false;
        if (centerLayout.getVisibility() == View.VISIBLE) {
            centerLayout.setVisibility(View.GONE);
        }

        if (bottomLayout.getVisibility() == View.VISIBLE) {
            bottomLayout.setVisibility(View.GONE);
            Animation slide_top_to_bottom = AnimationUtils.loadAnimation(
                    this, R.anim.slide_out_top_to_bottom);
            slide_top_to_bottom.setDuration(300);
            bottomLayout.setAnimation(slide_top_to_bottom);
            bottomLayout.animate();
        }
        if (topLayout.getVisibility() == View.VISIBLE) {
            topLayout.setVisibility(View.GONE);

            Animation slide_bottom_to_top = AnimationUtils.loadAnimation(
                    this, R.anim.slide_out_bottom_to_top);
            slide_bottom_to_top.setDuration(300);
            topLayout.setAnimation(slide_bottom_to_top);
            topLayout.animate();
        }
    }

    /**
     * Does nothing outside landscape. After showing all three bars it restarts the auto-hide
     * timer, so each call keeps the controls up for another hideDelay.
     */
    public void showControls() {
        if (getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            controlsVisible = true;

            centerLayout.setVisibility(View.VISIBLE);

            bottomLayout.setVisibility(View.VISIBLE);

            Animation bottomAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom_to_top);

            bottomAnimation.setDuration(300);

            bottomLayout.setAnimation(bottomAnimation);

            bottomLayout.animate();

            bottomAnimation.start();

            topLayout.setVisibility(View.VISIBLE);
            Animation topAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_top_to_bottom);

            topAnimation.setDuration(300);
            topLayout.setAnimation(topAnimation);
            topLayout.animate();

            topAnimation.start();

            mainHandler.removeMessages(1);
            mainHandler.sendEmptyMessageDelayed(1, hideDelay);
        }
    }

    // Ads
    public void showLockScreenAds() {
        // The two true arguments mark this as the lock-screen request, unlike showFloatingAds,
        // which passes false last.
        adsManager.showAds(getCurrentVideoObject(), true, true);
    }

    /**
     * Does nothing unless a video is active. A screen-off pause wins; after that, playing and
     * paused states each get their own floating-ads request.
     */
    public void showAdsIfNeeded() {
        if (videoActive) {
            if (pausedByScreenOff) {
                showLockScreenAds();
            } else if (isPlaying) {
                showFloatingAds(true);
            } else {
                showFloatingAds(false);
            }
        }
    }

    /**
     * Stops the page first, then asks the system to stop the service, which leads to onDestroy.
     */
    public void shutdown() {
        stopVideoPlayback();
        stopSelf();
    }

    public void stopVideoPlayback() {
        stopVideo();
    }

    public void stopAndReset() {
        stopVideoPlayback();
    }

    /**
     * Stamps the video with the running play counter, updates or inserts its history row, and
     * advances the counter. For example, a count of 7 gives the video order 7 and leaves the count
     * at 8.
     */
    public void recordPlayedVideo() {
        getCurrentVideoObject().setPlayOrder(settings.getPlayCount());
        if (history.contains(getCurrentVideoObject().getVideoId())) {
            history.update(this.getCurrentVideoObject());
        } else {
            history.insert(this.getCurrentVideoObject());
        }
        settings.setPlayCount(settings.getPlayCount() + 1);
        this.sendBroadcast(new Intent("action.playmp3.tubefree.ACTION_REFRESH_HISTORY"));
    }

    /**
     * Returns currentVideo only when the list is non-empty and currentIndex is inside it;
     * otherwise it returns a new empty VideoObject, so callers always get an object.
     */
    public VideoObject getCurrentVideoObject() {
        if (this.videoList != null && this.videoList.size() > 0 && this.currentIndex < this.videoList.size()) {
            return this.currentVideo;
        }
        return new VideoObject();
    }

    /**
     * Repeat-one replays the same index before shuffle is considered; otherwise shuffle picks at
     * random, or the index steps back by one toward the wrap point at -1.
     */
    public void playPreviousVideo() {
        if (videoList != null && videoList.size() > 0) {
            if (settings.getRepeatMode() == 1) {
                playVideoAt(currentIndex);
            } else if (settings.isShuffle()) {
                currentIndex = random.nextInt(videoList.size());
                playVideoAt(currentIndex);
            } else {
                playVideoAt(currentIndex - 1);
            }
        }
    }

    /**
     * Same order as playPreviousVideo, but stepping forward toward the wrap point at the list
     * size.
     */
    public void playNextVideo() {
        if (videoList != null && videoList.size() > 0) {
            if (settings.getRepeatMode() == 1) {
                playVideoAt(currentIndex);
            } else if (settings.isShuffle()) {
                currentIndex = random.nextInt(videoList.size());
                playVideoAt(currentIndex);
            } else {
                playVideoAt(currentIndex + 1);
            }
        }
    }

    public class VideoChromeClient extends WebChromeClient {
        @Override
        public Bitmap getDefaultVideoPoster() {
            Bitmap poster = null;
            try {
                poster = super.getDefaultVideoPoster();
            } catch (Exception ignored) {
            }
            return poster == null ? Bitmap.createBitmap(2, 1, Bitmap.Config.RGB_565) : poster;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }
    }

    public final void updatePlayButton() {
        if (!isPlaying) {
            playPauseButton.setImageResource(R.drawable.ic_play);
        } else {
            playPauseButton.setImageResource(R.drawable.ic_pause);
        }
    }

    /**
     * The window is re-centred and the saved state cleared. keepService true hides the overlay and
     * broadcasts an empty current video; false stops the service. Ads are released on both paths.
     */
    public final void stopAndHide(boolean keepService) {
        sendBroadcast(new Intent("action.playmp3.tubefree.INTENT_STOP_VIDEO_PLAYING_AND_HIDE_SLIDING"));

        videoActive = false;
        currentVideo = null;
        screenLocked = false;

        layoutParams.gravity = Gravity.CENTER;
        layoutParams.x = 0;
        layoutParams.y = 0;
        windowManager.updateViewLayout(floatingLayout, layoutParams);

        settings.setFullScreen(false);
        settings.setPlayingVideoId("");

        if (keepService) {
            Intent intent = new Intent("action.playmp3.tubefree.INTENT_CURRENT_VIDEO_PLAYING");
            intent.putExtra("videoObject", new VideoObject());
            this.sendBroadcast(intent);
            this.floatingLayout.setVisibility(View.GONE);
        } else {
            shutdown();
        }

        settings.setPlayerActive(false);
        stopAndReset();
        releaseAdsHelper();
    }

    /**
     * Cancels any earlier task and countdown before starting new ones, so only one timer runs. The
     * background task starts only for durations over 1000 ms.
     */
    public final void startSleepCountdown() {
        if (sleepTimer != null) {
            sleepTimer.setCancelled(true);
            this.sleepTimer = null;
        }
        timerHandler.removeCallbacksAndMessages(null);
        sleepTimerRunning = true;
        startAutoCloseCountdown();
        int sleepTime = settings.getSleepTimerDuration();
        if (sleepTime > 1000) {
            sleepTimer = new SleepTimerTask(sleepTime);
            timerThread = new Thread(sleepTimer);
            timerThread.start();
        }
    }

    public final void startAutoCloseCountdown() {
        // Shows the whole minutes left, so 1,800,000 ms reads as 30. Each second the remaining
        // time drops by 1000 and is broadcast until sleepTimerRunning goes false.
        remainingTime = settings.getSleepTimerDuration();
        Toast.makeText(getApplicationContext(), "The app will auto close in about " + millisToMinutes(remainingTime) + " minutes from now!", Toast.LENGTH_SHORT).show();
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (sleepTimerRunning) {
                    remainingTime -= 1000;
                    setSleepTimer(remainingTime);
                    timerHandler.postDelayed(this, 1000);
                    return;
                }
                timerHandler.removeCallbacks(this);
                setSleepTimer(remainingTime);
            }
        }, 1000);
    }

    public int millisToMinutes(int millis) {
        // Integer division rounds down; for example, 119999 ms gives 1.
        return millis / 60000;
    }

    public void showToast(String message) {
        Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show();
    }

    public final void showFloatingAds(boolean isBack) {
        // The last argument false marks this as the floating request, unlike showLockScreenAds.
        adsManager.showAds(getCurrentVideoObject(), isBack, false);
    }

    public void releaseAdsHelper() {
        adsManager.release();
    }

    /**
     * Skipped when disabled in settings or already open. The dialog cannot be cancelled, so only
     * its buttons clear lockDialogShown, and its window gets an overlay type so a service can show
     * it.
     */
    public final void showLockScreenDialog() {
        if (settings.isLockDialogDisabled() || lockDialogShown) {
            return;
        }
        lockDialogShown = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppCompatAlertDialogTheme));
        builder.setTitle("Oops");
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.oops_lock_screen_message));
        builder.setNegativeButton("Don't show again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                settings.setLockDialogDisabled(true);
                lockDialogShown = false;
            }
        });
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                lockDialogShown = false;
            }
        });
        Dialog dialog = builder.create();
        int alertType;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            alertType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        } else {
            alertType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        dialog.getWindow().setType(alertType);
        dialog.show();
    }

    // Leaves full screen; when the setting is not positive the player is closed as well.
    @Override
    public void onHomePressed() {
        // Both branches leave full screen the same way. The foreground flag is forced true while
        // applyLayout and stopAndHide run, so stopAndHide keeps the service and only hides the
        // overlay; the flag is set back to false at the end.
        if (settings.getHomePressAction() <= 0) {
            this.settings.setAppForeground(true);
            this.settings.setPlayerMode(floatingMode);
            expanded = false;
            this.settings.setFullScreen(false);
            this.sendBroadcast(new Intent("action.playmp3.tubefree.INTENT_CHANGE_STATUSBAR_COLOR"));
            this.applyLayout();
            this.stopAndHide(settings.isAppForeground());
        } else {
            this.settings.setAppForeground(true);
            this.settings.setPlayerMode(floatingMode);
            expanded = false;
            this.settings.setFullScreen(false);
            this.sendBroadcast(new Intent("action.playmp3.tubefree.INTENT_CHANGE_STATUSBAR_COLOR"));
            this.applyLayout();
        }
        this.settings.setAppForeground(false);
    }

    /**
     * Pressing recent apps has no effect on the player.
     */
    @Override
    public void onRecentAppsPressed() {
    }
}

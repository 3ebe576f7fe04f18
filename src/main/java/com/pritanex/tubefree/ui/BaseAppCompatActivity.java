/*
 * Base activity that, on creation, loads AppSettings, colors the status bar from the theme, starts
 * listening for the home and recent-apps keys, and registers one receiver for the app's player
 * broadcasts. The broadcasts drive state on the instance. playerExpanded decides whether the
 * window goes fullscreen, and screenLocked, which this class only reads, blocks rotation. The
 * receiver is registered at the end of onCreate, after settings and activity are set, because its
 * handlers use both. Static wrappers forward to the instance methods so other code holding an
 * activity reference can call them.
 */
package com.pritanex.tubefree.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.pritanex.tubefree.player.PlayerService;
import com.pritanex.tubefree.utils.HardwareReceiver;

import unnamed.AppSettings;
import unnamed.BackgroundLoadTask;
import unnamed.DimensionUtils;

@SuppressLint("LongLogTag")
public abstract class BaseAppCompatActivity extends AppCompatActivity implements HardwareReceiver.HardwareListener {

    /**
     * Set to this in onCreate; toggleOrientation uses it as the Toast context.
     */
    public Activity activity;
    /**
     * True while the player is expanded, as reported by INTENT_IS_SCREEN. applyFullScreen goes
     * fullscreen only when this is true and the device is in landscape.
     */
    public boolean playerExpanded = false;
    /**
     * Only read in this class. When it is true, a rotation request shows a toast instead of
     * changing the orientation.
     */
    public boolean screenLocked = false;
    public AppSettings settings;
    public HardwareReceiver hardwareReceiver;
    /**
     * Guards registerActionReceiver so that onResume does not register the same receiver again.
     */
    public boolean actionReceiverRegistered = false;
    public BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action.playmp3.tubefree.INTENT_CHANGE_STATUSBAR_COLOR".equals(action)) {
                // Nothing to do for this action
            } else if ("action.playmp3.tubefree.INTENT_IS_SCREEN".equals(action)) {
                // Stores the expanded state before reapplying the window flags, because
                // applyFullScreen reads playerExpanded.
                BaseAppCompatActivity.setPlayerExpanded(BaseAppCompatActivity.this, intent.getBooleanExtra("isScreen", false));
                BaseAppCompatActivity.updateFullScreen(BaseAppCompatActivity.this);
            } else if ("action.playmp3.tubefree.INTENT_CHANGE_SCREEN".equals(action)) {
                boolean change = intent.getBooleanExtra("change", false);
                // Only a true change starts the 2000 ms timer. The timer then broadcasts
                // change=false, which arrives here and does nothing, so the timer does not repeat.
                if (change) {
                    BaseAppCompatActivity.this.scheduleScreenChange(2000);
                }
            } else if ("action.playmp3.tubefree.ACTION_NOTIFICATION_CLOSE".equals(action)
                    || "action.playmp3.tubefree.INTENT_SLEEP_TIMER_CLOSE_APP".equals(action)) {
                // Stopping the service may throw. The exception is only logged, so finish() below
                // still runs.
                try {
                    BaseAppCompatActivity.this
                            .stopService(new Intent(BaseAppCompatActivity.this.getApplicationContext(), PlayerService.class));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Make sure we call finish()
                BaseAppCompatActivity.this.finish();
            } else if ("action.playmp3.tubefree.INTENT_BACK_ROTATE_SCREEN".equals(action)) {
                // Nothing to do for this action
            } else if ("action.playmp3.tubefree.INTENT_CHANGE_COLOR_STYLE".equals(action)) {
                BaseAppCompatActivity.refreshStatusBarColor(BaseAppCompatActivity.this);
            } else if ("action.playmp3.tubefree.INTENT_CHANGE_FULL_SCREEN".equals(action)) {
                boolean isFull = intent.getBooleanExtra("full", false);
                // The flip is based on the current orientation: in portrait it requests landscape,
                // in landscape it requests portrait.
                BaseAppCompatActivity.toggleOrientation(BaseAppCompatActivity.this, isFull);
            } else if ("action.playmp3.tubefree.ACTION_FORCE".equals(action)) {
                // Finishes the activity and then ends the whole process outright.
                BaseAppCompatActivity.this.finish();
                System.exit(0);
            }
        }
    };

    /**
     * Static method to apply the screen state locally
     */
    public static boolean setPlayerExpanded(BaseAppCompatActivity activity, boolean expanded) {
        // Returns the value it stored, so a caller can use the result inline.
        activity.playerExpanded = expanded;
        return expanded;
    }

    /**
     * Static method to refresh the status bar color
     */
    public static void refreshStatusBarColor(BaseAppCompatActivity activity) {
        activity.applyStatusBarColor();
    }

    /**
     * Sets the fullscreen flag only while playerExpanded is set and in landscape, otherwise clears
     * it.
     */
    public final void applyFullScreen() {
        if (playerExpanded) {
            if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Creates and starts the key receiver once; the null check keeps a second call from making
     * another. onDestroy stops it and clears the field, so a later call builds a fresh one.
     */
    public final void initHardwareReceiver() {
        if (hardwareReceiver == null) {
            hardwareReceiver = new HardwareReceiver(this);
            hardwareReceiver.addListener(this);
            hardwareReceiver.start();
        }
    }

    /** Registers the receiver once: onCreate and every onResume call this. */
    public final void registerActionReceiver() {
        if (actionReceiverRegistered) {
            return;
        }
        actionReceiverRegistered = true;
        IntentFilter filter = new IntentFilter();

        filter.addAction("action.playmp3.tubefree.INTENT_CHANGE_STATUSBAR_COLOR");
        filter.addAction("action.playmp3.tubefree.INTENT_IS_SCREEN");
        filter.addAction("action.playmp3.tubefree.INTENT_CHANGE_SCREEN");
        filter.addAction("action.playmp3.tubefree.INTENT_BACK_ROTATE_SCREEN");
        filter.addAction("action.playmp3.tubefree.INTENT_CHANGE_FULL_SCREEN");
        filter.addAction("action.playmp3.tubefree.ACTION_FORCE");
        filter.addAction("action.playmp3.tubefree.INTENT_SLEEP_TIMER_CLOSE_APP");
        filter.addAction("action.playmp3.tubefree.ACTION_NOTIFICATION_CLOSE");
        filter.addAction("action.playmp3.tubefree.INTENT_CHANGE_COLOR_STYLE");

        // Registers the nine actions above. An action also needs a branch in onReceive to have any
        // effect.
        DimensionUtils.registerPrivateReceiver(this, actionReceiver, filter);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final void applyStatusBarColor() {
        // Color status bar
        Window window = getWindow();
        // The window must draw the system bar background, with translucent status cleared, for
        // setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Reads settings, so this must run only after onCreate has assigned it.
        window.setStatusBarColor(settings.getThemeColors().getStatusBarColor());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation changes the orientation without any INTENT_IS_SCREEN broadcast, so the
        // fullscreen flag is reapplied here to match the new orientation.
        applyFullScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        settings = new AppSettings(this);
        applyStatusBarColor();
        initHardwareReceiver();
        registerActionReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(actionReceiver);
        if (hardwareReceiver != null) {
            hardwareReceiver.stop();
            hardwareReceiver = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the first registration this returns at once, because the flag stays true.
        registerActionReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Static wrapper
     */
    public static void updateFullScreen(BaseAppCompatActivity activity) {
        activity.applyFullScreen();
    }

    /**
     * Static wrapper
     */
    public static void toggleOrientation(BaseAppCompatActivity activity, boolean full) {
        activity.toggleOrientation(full);
    }

    /**
     * Static wrapper
     */
    public static void scheduleScreenChange(BaseAppCompatActivity activity, int delay) {
        activity.scheduleScreenChange(delay);
    }

    /**
     * Toggles between portrait and landscape unless the screen is locked.
     */
    public final void toggleOrientation(boolean full) {
        if (!screenLocked) {
            // Reads the current orientation each time, so repeated calls alternate between
            // landscape and portrait.
            final int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // Portrait is requested and then immediately replaced by UNSPECIFIED, which is the
                // request left in place.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        } else {
            Toast.makeText(activity, "In lock screen mode", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Broadcasts a reset of the screen change flag after the given delay.
     */
    public final void scheduleScreenChange(final int delay) {
        // runInBackground waits delay ms, then onFinished broadcasts INTENT_CHANGE_SCREEN with
        // change=false. An interrupted sleep is only logged, so the broadcast still goes out, just
        // sooner. This class's own receiver gets that broadcast and, since change is false,
        // schedules nothing more.
        new BackgroundLoadTask(this) {
            @Override
            public void runInBackground() {
                try {
                    Thread.sleep(delay);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                Intent intent = new Intent("action.playmp3.tubefree.INTENT_CHANGE_SCREEN");
                intent.putExtra("change", false);
                BaseAppCompatActivity.this.sendBroadcast(intent);
            }
        }.start();
    }
}

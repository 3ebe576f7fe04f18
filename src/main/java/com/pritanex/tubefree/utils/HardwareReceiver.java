/*
 * Wraps one BroadcastReceiver for the system's ACTION_CLOSE_SYSTEM_DIALOGS and turns its reason
 * extra into calls on a single listener. start registers at most once, and stop unregisters only
 * when registered, so the registered flag mirrors the real registration. Setting a listener
 * replaces the previous one rather than adding to it.
 */
package com.pritanex.tubefree.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Hears the home and recent-apps keys through the reason the system gives with
 * ACTION_CLOSE_SYSTEM_DIALOGS, and tells the listener. start/stop and register/unregister are the
 * same calls under the names the activities and the player service use.
 */
public class HardwareReceiver {

    public static final String REASON_KEY = "reason";
    public static final String REASON_HOME_KEY = "homekey";
    public static final String REASON_RECENT_APPS = "recentapps";

    public interface HardwareListener {
        /**
         * The default empty bodies let a listener override only the key it cares about.
         */
        default void onHomePressed() {
        }

        default void onRecentAppsPressed() {
        }
    }

    public final Context context;
    public HardwareListener listener;
    public boolean registered = false;

    public final BroadcastReceiver keyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra(REASON_KEY);
            // Handling ends if the reason is missing or no listener is set. Any reason other than
            // the two checked below is ignored.
            if (reason == null || listener == null) {
                return;
            }
            if (REASON_HOME_KEY.equals(reason)) {
                listener.onHomePressed();
            } else if (REASON_RECENT_APPS.equals(reason)) {
                listener.onRecentAppsPressed();
            }
        }
    };

    public HardwareReceiver(Context context) {
        this.context = context;
    }

    public void addListener(HardwareListener listener) {
        this.listener = listener;
    }

    public void setListener(HardwareListener listener) {
        addListener(listener);
    }

    public void start() {
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // The system sends this broadcast, so the receiver is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the exported flag is passed explicitly; older versions use the
            // two-argument form.
            context.registerReceiver(keyReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(keyReceiver, filter);
        }
        registered = true;
    }

    public void register() {
        start();
    }

    public void stop() {
        // Without this check, unregisterReceiver would throw IllegalArgumentException for a
        // receiver that is not registered.
        if (registered) {
            context.unregisterReceiver(keyReceiver);
            registered = false;
        }
    }

    public void unregister() {
        stop();
    }
}

// Stand-in for the StartApp SDK (ad service): only the members this app calls.
// Never has an ad: loadAd() answers onFailedToReceiveAd and showAd() answers adNotDisplayed, each later
// on the main looper as the SDK delivers its callbacks.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd extends Ad {
    private static boolean autoInterstitialEnabled = true;
    private static boolean splashEnabled = true;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public StartAppAd(Context context) {
        this.context = context;
    }

    public static void disableAutoInterstitial() {
        autoInterstitialEnabled = false;
    }

    public static void disableSplash() {
        splashEnabled = false;
    }

    public void loadAd(final AdEventListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveAd(StartAppAd.this);
                }
            }
        });
    }

    public void showAd(final AdDisplayListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.adNotDisplayed(StartAppAd.this);
                }
            }
        });
    }
}

// Stand-in for the Facebook Audience Network SDK (ad service): the answer of a network with
// no ad to give, delivered later on the main looper as the SDK delivers its callbacks.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {
    static final int NO_FILL_ERROR_CODE = 1001;

    private NoFill() {
    }

    static void deliver(final Ad ad, final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(ad, new AdError(NO_FILL_ERROR_CODE, "No fill"));
                }
            }
        });
    }
}

// Stand-in for the Google Mobile Ads SDK (ad service): only the members this app calls.
// The answer of a network with no ad to give, delivered later on the main looper as the SDK does. The
// listener is read when the answer arrives, so one set just after loadAd() still hears it.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {
    interface Target {
        AdListener getAdListener();

        void onNoFill();
    }

    private NoFill() {
    }

    static void deliver(final Target target) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onNoFill();
                AdListener listener = target.getAdListener();
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}

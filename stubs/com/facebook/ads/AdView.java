// Stand-in for the Facebook Audience Network SDK (ad service): only the members this app calls.
// A banner view that never has an ad: loadAd() answers onError (no fill) on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        if (!destroyed) {
            NoFill.deliver(this, adListener);
        }
    }

    @Override
    public void destroy() {
        destroyed = true;
        adListener = null;
    }
}

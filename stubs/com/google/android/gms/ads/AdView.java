// Stand-in for the Google Mobile Ads SDK (ad service): only the members this app calls.
// A banner view (it can stand in a layout) that never has an ad: loadAd() answers onAdFailedToLoad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements NoFill.Target {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public AdListener getAdListener() {
        return adListener;
    }

    public void loadAd(AdRequest adRequest) {
        NoFill.deliver(this);
    }

    @Override
    public void onNoFill() {
    }
}

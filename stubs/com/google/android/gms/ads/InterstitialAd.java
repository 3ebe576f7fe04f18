// Stand-in for the Google Mobile Ads SDK (ad service): only the members this app calls.
// Never has an ad: loadAd() answers onAdFailedToLoad on the main looper, so show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd implements NoFill.Target {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loading;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public AdListener getAdListener() {
        return adListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return false;
    }

    public void loadAd(AdRequest adRequest) {
        loading = true;
        NoFill.deliver(this);
    }

    @Override
    public void onNoFill() {
        loading = false;
    }

    public void show() {
    }
}

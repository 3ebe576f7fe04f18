/*
 * showAds is the entry point. It either starts an interstitial or broadcasts a banner-hide
 * request. Each network path loads its ad, broadcasts a hide request for the floating player once
 * the ad is ready, shows it, and broadcasts a restore request when the ad closes. The Facebook and
 * AdMob ads are held in fields so their listeners can reach them, and release drops both.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.pritanex.tubefree.R;
import com.pritanex.tubefree.model.VideoObject;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

/**
 * Ads asked for by the video player service; premium users get none. While a video plays the
 * screen's banners are hidden. When the screen locks during playback an interstitial is requested
 * from the network the interstitial ad type names (0 StartApp, 1 Facebook, 2 AdMob), the same
 * mapping MainActivity uses. The floating player is hidden only while an ad shows and is restored
 * when it closes.
 */
public class AdsManager {
    public final Context context;
    public final AppSettings settings;
    public InterstitialAd facebookInterstitial;
    public com.google.android.gms.ads.InterstitialAd admobInterstitial;

    public AdsManager(Context context) {
        this.context = context;
        this.settings = new AppSettings(context);
    }

    public void showAds(VideoObject video, boolean isBack, boolean lock) {
        // Any of these ends the call with no ad and no broadcast: premium is set, there is no
        // video, or the video id is null or empty.
        if (settings.isPremium() || video == null || TextUtils.isEmpty(video.getVideoId())) {
            return;
        }
        // lock takes precedence. With both lock and isBack true, only the interstitial path runs
        // and no banner broadcast is sent.
        if (lock) {
            showInterstitial();
        } else if (isBack) {
            context.sendBroadcast(new Intent("action.playmp3.tubefree.INTENT_HIDDEN_ADS_WHEN_PLAYING"));
        }
    }

    public void release() {
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
            facebookInterstitial = null;
        }
        admobInterstitial = null;
    }

    public final void showInterstitial() {
        // A type other than 0, 1 or 2 shows nothing.
        int type = settings.getInterstitialAdType();
        if (type == 0) {
            showStartAppAd();
        } else if (type == 1) {
            showFacebookInterstitial();
        } else if (type == 2) {
            showAdmobInterstitial();
        }
    }

    public final void hideFloating() {
        context.sendBroadcast(new Intent("action.playmp3.tubefree.INTENT_HIDE_FLOATING_FOR_SHOW_ADS"));
    }

    public final void restoreFloating() {
        context.sendBroadcast(new Intent("action.playmp3.tubefree.INTENT_SHOW_FLOATING_AFTER_ADS_CLOSE"));
    }

    public final void showStartAppAd() {
        // The SDK is initialized on each call before a new StartAppAd is loaded. Nothing is kept
        // in a field, so release does not touch it.
        StartAppSDK.init(context, context.getString(R.string.startapp_app_id), false);
        final StartAppAd startAppAd = new StartAppAd(context);
        startAppAd.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                hideFloating();
                // The floating player is hidden before showAd. Both adHidden and adNotDisplayed
                // restore it, so a failed display does not leave it hidden.
                startAppAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                        restoreFloating();
                    }

                    @Override
                    public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                    }

                    @Override
                    public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {
                    }

                    @Override
                    public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                        restoreFloating();
                    }
                });
            }

            // A failed load does nothing. The floating player was never hidden, so there is
            // nothing to restore.
            @Override
            public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
            }
        });
    }

    public final void showFacebookInterstitial() {
        // Destroys any earlier Facebook interstitial first, so only one is held at a time.
        release();
        facebookInterstitial = new InterstitialAd(context, settings.getFacebookInterstitialId());
        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // On error the ad is destroyed and the field cleared; no restore broadcast is
                // sent.
                release();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                hideFloating();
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
                restoreFloating();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        // The listener is attached before loadAd, so onAdLoaded and onError are not missed.
        facebookInterstitial.loadAd();
    }

    public final void showAdmobInterstitial() {
        // Each call builds a new AdMob object that replaces any earlier one; release only clears
        // this field.
        admobInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
        admobInterstitial.setAdUnitId(context.getString(R.string.admob_unitid_intertistial));
        admobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                hideFloating();
                admobInterstitial.show();
            }

            // Only onAdClosed restores the player. A failed load never hid it, so there is nothing
            // to undo.
            @Override
            public void onAdClosed() {
                restoreFloating();
            }
        });
        admobInterstitial.loadAd(new AdRequest.Builder().build());
    }
}

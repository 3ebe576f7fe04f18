// Stand-in for the StartApp SDK (ad service): only the members this app calls.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
    private static String appId;
    private static boolean returnAdsEnabled;

    public static void init(Context context, String applicationId, boolean enableReturnAds) {
        appId = applicationId;
        returnAdsEnabled = enableReturnAds;
    }
}

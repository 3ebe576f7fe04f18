// Stand-in for the StartApp SDK (ad service, not rebuilt): only the members this app calls.
package com.startapp.android.publish.adsCommon;

public class Ad {
}

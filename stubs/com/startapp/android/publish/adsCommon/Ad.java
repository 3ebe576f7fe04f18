// Stand-in for the StartApp SDK (ad service): only the members this app calls.
package com.startapp.android.publish.adsCommon;

public class Ad {
}

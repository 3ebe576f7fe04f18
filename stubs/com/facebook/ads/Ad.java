// Stand-in for the Facebook Audience Network SDK (ad service): only the members this app calls.
package com.facebook.ads;

public interface Ad {
    void destroy();
}

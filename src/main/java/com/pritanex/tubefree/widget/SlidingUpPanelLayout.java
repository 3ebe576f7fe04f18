/*
 * Adds no behavior of its own. The three constructors forward unchanged to the library class,
 * which makes the layout usable from code, from XML layouts, and with a default style attribute.
 */
package com.pritanex.tubefree.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's sliding player sheet: the com.sothree.slidinguppanel library (3.0.0) under the
 * name the app uses. PanelState and PanelSlideListener are inherited from it.
 */
public class SlidingUpPanelLayout extends com.sothree.slidinguppanel.SlidingUpPanelLayout {

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

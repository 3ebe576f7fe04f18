/*
 * Adds no behavior. Each of the three standard view constructors passes its arguments straight to
 * the library class, so the view can be created in code or inflated from XML, with or without a
 * style.
 */
package com.pritanex.tubefree.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round cover image of the player: the de.hdodenhof circleimageview library under the
 * name the app uses.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

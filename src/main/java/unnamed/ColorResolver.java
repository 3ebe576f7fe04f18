/*
 * Reads colours through ContextCompat, so one call works on every supported platform version.
 */
package unnamed;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/**
 * Reads a colour resource as an ARGB int.
 */
public class ColorResolver {

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}

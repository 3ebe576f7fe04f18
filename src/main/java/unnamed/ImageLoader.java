/*
 * Thin entry point over Picasso: with() wraps the Picasso instance for a context, and load()
 * starts an ImageRequest for one URL. The caller configures that request and then sends it into a
 * view.
 */
package unnamed;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * Loads images into views; Picasso does the work. ImageLoader.with(context).load(url) gives an
 * ImageRequest.
 */
public final class ImageLoader {
    public final Picasso picasso;

    private ImageLoader(Picasso picasso) {
        this.picasso = picasso;
    }

    public static ImageLoader with(Context context) {
        // Picasso.with returns one shared instance for the process, so calling with() for each
        // image creates no new Picasso.
        return new ImageLoader(Picasso.with(context));
    }

    public ImageRequest load(String url) {
        return new ImageRequest(picasso.load(url));
    }
}

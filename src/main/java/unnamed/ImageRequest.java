/*
 * Wraps a Picasso RequestCreator so callers can set placeholder and error drawables and then call
 * into(view); nothing loads until into runs.
 */
package unnamed;

import android.widget.ImageView;

import com.squareup.picasso.RequestCreator;

/**
 * One image load: placeholder and error drawables, then into(view) starts it.
 */
public final class ImageRequest {
    public final RequestCreator creator;

    ImageRequest(RequestCreator creator) {
        this.creator = creator;
    }

    public ImageRequest placeholder(int drawableId) {
        creator.placeholder(drawableId);
        // Returns this, so the calls can be chained or made one after another, as ItemListAdapter
        // does.
        return this;
    }

    public ImageRequest error(int drawableId) {
        creator.error(drawableId);
        return this;
    }

    public void into(ImageView view) {
        creator.into(view);
    }
}

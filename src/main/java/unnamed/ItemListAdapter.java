/*
 * Base class for the list adapters. Subclasses create and bind the holders, while this class holds
 * the items, counts them, inflates rows and loads thumbnails. Holders that extend
 * ClickableViewHolder report taps to the listener, which the screen sets through
 * setOnItemClickListener and which is read at tap time. Until setItems is called the list is null
 * and the count is 0.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pritanex.tubefree.R;

import java.util.ArrayList;

/**
 * Adapter over a list of items (none until set). A row click is forwarded to the listener with
 * its adapter position; the caller reads the list at click time.
 */
public abstract class ItemListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Activity activity;
    public ArrayList<T> items;
    public OnItemClickListener listener;

    public ItemListAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the caller's list, not a copy, and rebinds every row.
     */
    public void setItems(ArrayList<T> items) {
        this.items = items;
        // Because the adapter holds the caller's list itself, any later change to that list needs
        // another notify call from its owner.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The list is null before setItems, so the recycler can be shown before any load finishes.
        return items == null ? 0 : items.size();
    }

    public View inflate(int layoutId, ViewGroup parent) {
        // attachToRoot is false so the RecyclerView adds the row, while parent still supplies the
        // layout params.
        return LayoutInflater.from(activity).inflate(layoutId, parent, false);
    }

    /**
     * Loads url into view; the placeholder shows while it loads, on error and when there is no url.
     */
    public void showImage(String url, ImageView view) {
        // A null or zero-length url goes to the else branch.
        if (!TextUtils.isEmpty(url)) {
            ImageRequest imageRequest = ImageLoader.with(activity).load(url);
            imageRequest.placeholder(R.drawable.thumb_no_fill_image);
            imageRequest.error(R.drawable.thumb_no_fill_image);
            imageRequest.into(view);
        } else {
            // Without this a recycled row would keep the image of the item it showed before.
            view.setImageResource(R.drawable.thumb_no_fill_image);
        }
    }

    public class ClickableViewHolder extends RecyclerView.ViewHolder {

        public ClickableViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read when the row is tapped, not when it is bound, so the listener gets the
                    // holder's current position.
                    int position = getAdapterPosition();
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        // Can be set before or after rows are created, since holders read the field on every tap.
        this.listener = listener;
    }
}

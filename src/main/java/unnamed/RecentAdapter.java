/*
 * Binds items of any type to small cards that share one layout. Subclasses only say how to get a
 * name and an image address from an item. The item list comes from the base adapter.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritanex.tubefree.R;

/**
 * Horizontal list of recently played items: a card with the item's image and name.
 */
public abstract class RecentAdapter<T> extends ItemListAdapter<T> {

    public RecentAdapter(Activity activity) {
        super(activity);
    }

    /**
     * Text shown under the card's image.
     */
    public abstract String nameOf(T item);

    public abstract String imageOf(T item);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecentViewHolder(inflate(R.layout.item_screens_recent, parent));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecentViewHolder recentHolder = (RecentViewHolder) holder;
        T item = items.get(position);
        recentHolder.name.setText(nameOf(item));
        // The image is loaded through the base adapter's showImage, from the address that imageOf
        // gives.
        showImage(imageOf(item), recentHolder.thumbnail);
    }

    /**
     * Holds the card's views, found once when the layout is inflated.
     */
    public class RecentViewHolder extends ClickableViewHolder {
        public ImageView thumbnail;
        public TextView name;

        public RecentViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.img_thumb);
            name = itemView.findViewById(R.id.txt_name);
        }
    }
}

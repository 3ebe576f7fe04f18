/*
 * Menu adapter for the More tab. It reuses ItemListAdapter's item list and click forwarding, and
 * only creates holders from item_screens_menu and binds each item's name. The rows come from
 * setItems, and a tap reaches the listener set on the base class.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritanex.tubefree.R;
import com.pritanex.tubefree.model.MyPlayListObject;

/**
 * The fixed History / Favorite / Download rows of the More tab. A row click is forwarded to the
 * listener with its adapter position.
 */
public class MoreMenuAdapter extends ItemListAdapter<MyPlayListObject> {

    public MoreMenuAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored.
        return new MenuViewHolder(inflate(R.layout.item_screens_menu, parent));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MenuViewHolder) holder).name.setText(items.get(position).getName());
    }

    public class MenuViewHolder extends ClickableViewHolder {
        public TextView name;

        public MenuViewHolder(View itemView) {
            super(itemView);
            // super(itemView) has already installed the click handler, so this holder only adds
            // the text view.
            name = itemView.findViewById(R.id.txt_name);
        }
    }
}

/*
 * Binds each stored playlist to a row showing its name, its count followed by a unit the subclass
 * chooses, and its image. The popup actions are abstract, so each subclass decides how a rename or
 * delete is carried out. The list itself lives in the base adapter, and getPlaylists hands out
 * that same list object.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pritanex.tubefree.R;
import com.pritanex.tubefree.model.MyPlayListObject;

import java.util.ArrayList;

/**
 * Lists stored playlists with their counts. A row click is forwarded to the listener; the option
 * button renames or deletes the playlist through rename and delete.
 */
public abstract class PlaylistRowsAdapter extends ItemListAdapter<MyPlayListObject> {

    public PlaylistRowsAdapter(Activity activity) {
        super(activity);
    }

    /** What the playlist counts, after the number: " tracks" or " videos". */
    protected abstract String countUnit();

    /**
     * Called from the popup menu with the playlist that was bound to the row when the menu opened.
     */
    protected abstract void rename(MyPlayListObject playlist);

    protected abstract void delete(MyPlayListObject playlist);

    /**
     * Returns the adapter's own list object, not a copy.
     */
    public ArrayList<MyPlayListObject> getPlaylists() {
        return items;
    }

    public void setPlaylists(ArrayList<MyPlayListObject> playlists) {
        setItems(playlists);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaylistViewHolder(inflate(R.layout.item_screens_playlist, parent));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PlaylistViewHolder playlistHolder = (PlaylistViewHolder) holder;
        final MyPlayListObject playlist = items.get(position);
        playlistHolder.name.setText(playlist.getName());
        // The count is joined directly to the unit text; e.g. count 5 and unit " tracks" show "5
        // tracks".
        playlistHolder.count.setText(playlist.getCount() + countUnit());
        showImage(playlist.getImage(), playlistHolder.thumbnail);
        // A new listener is set on each bind, so the captured playlist always matches the row's
        // current item after recycling.
        playlistHolder.optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(activity, v);
                popup.getMenuInflater().inflate(R.menu.menu_screens_playlist, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.menu_rename_playlist) {
                            rename(playlist);
                            return true;
                        } else if (item.getItemId() == R.id.menu_delete_playlist) {
                            delete(playlist);
                            return true;
                        }
                        // Any other menu id is reported as not handled.
                        return false;
                    }
                });
                popup.show();
            }
        });
    }

    /**
     * Looks up the row views once per inflated layout, so binding only sets their contents.
     */
    public class PlaylistViewHolder extends ClickableViewHolder {
        public ImageView thumbnail;
        public TextView name;
        public TextView count;
        public View optionButton;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.img_thumb);
            name = itemView.findViewById(R.id.txt_name);
            count = itemView.findViewById(R.id.txt_count);
            optionButton = itemView.findViewById(R.id.btn_option);
        }
    }
}

package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
 * Lists the stored video playlists with their counts. A row click is forwarded to the listener; the
 * option button renames or deletes the playlist through PlaylistDialogs.
 */
public class VideoPlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Activity activity;
    public ArrayList<MyPlayListObject> playlists;
    public OnItemClickListener listener;

    public VideoPlaylistAdapter(Activity activity) {
        this.activity = activity;
    }

    public ArrayList<MyPlayListObject> getPlaylists() {
        return playlists;
    }

    public void setPlaylists(ArrayList<MyPlayListObject> playlists) {
        this.playlists = playlists;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return playlists == null ? 0 : playlists.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_screens_playlist, parent, false);
        return new PlaylistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PlaylistViewHolder playlistHolder = (PlaylistViewHolder) holder;
        final MyPlayListObject playlist = playlists.get(position);
        playlistHolder.name.setText(playlist.getName());
        playlistHolder.count.setText(playlist.getCount() + " videos");
        if (!TextUtils.isEmpty(playlist.getImage())) {
            ImageRequest imageRequest = ImageLoader.with(activity).load(playlist.getImage());
            imageRequest.placeholder(R.drawable.thumb_no_fill_image);
            imageRequest.error(R.drawable.thumb_no_fill_image);
            imageRequest.into(playlistHolder.thumbnail);
        } else {
            playlistHolder.thumbnail.setImageResource(R.drawable.thumb_no_fill_image);
        }
        playlistHolder.optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(activity, v);
                popup.getMenuInflater().inflate(R.menu.menu_screens_playlist, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.menu_rename_playlist) {
                            PlaylistDialogs.renameVideoPlaylistDialog(activity, playlist);
                            return true;
                        } else if (item.getItemId() == R.id.menu_delete_playlist) {
                            PlaylistDialogs.confirmDeleteVideoPlaylist(activity, playlist);
                            return true;
                        }
                        return false;
                    }
                });
                popup.show();
            }
        });
    }

    public class PlaylistViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView name;
        public TextView count;
        public View optionButton;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.img_thumb);
            name = (TextView) itemView.findViewById(R.id.txt_name);
            count = (TextView) itemView.findViewById(R.id.txt_count);
            optionButton = itemView.findViewById(R.id.btn_option);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
        this.listener = listener;
    }
}

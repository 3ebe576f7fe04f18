package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritanex.tubefree.R;
import com.pritanex.tubefree.model.VideoObject;

import java.util.ArrayList;

/**
 * Horizontal list of recently played videos. A card click is forwarded to the listener with its
 * adapter position; the caller reads the list at click time.
 */
public class RecentVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Activity activity;
    public ArrayList<VideoObject> videos;
    public OnItemClickListener listener;

    public RecentVideoAdapter(Activity activity) {
        this.activity = activity;
    }

    public ArrayList<VideoObject> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<VideoObject> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return videos == null ? 0 : videos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_screens_recent, parent, false);
        return new RecentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecentViewHolder recentHolder = (RecentViewHolder) holder;
        VideoObject item = videos.get(position);
        recentHolder.name.setText(item.getTitle());
        if (!TextUtils.isEmpty(item.getThumbnailUrl())) {
            ImageRequest imageRequest = ImageLoader.with(activity).load(item.getThumbnailUrl());
            imageRequest.placeholder(R.drawable.thumb_no_fill_image);
            imageRequest.error(R.drawable.thumb_no_fill_image);
            imageRequest.into(recentHolder.thumbnail);
        } else {
            recentHolder.thumbnail.setImageResource(R.drawable.thumb_no_fill_image);
        }
    }

    public class RecentViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView name;

        public RecentViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.img_thumb);
            name = (TextView) itemView.findViewById(R.id.txt_name);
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

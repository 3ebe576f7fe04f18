/*
 * Binds history videos into rows, each with a popup menu, and keeps each video's history index in
 * the database in step with swipes and drags. setVideos supplies the list, which getItemViewType,
 * getItemCount and onBindViewHolder read through getVideos; onCreateViewHolder inflates the layout
 * that matches the type. Row clicks go to the registered OnItemClickListener, and each row's
 * option button opens showPopupMenu for that row's video. Deleting or dismissing a row writes
 * index 0 to the database, and a drag swaps indices through reindexVideos.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritanex.tubefree.R;
import com.pritanex.tubefree.model.VideoObject;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists history videos. A null entry in the list shows as a loading row. The
 * ItemTouchHelperAdapter methods remove a row (onItemDismiss) or move one (onItemMove) and write
 * the new history index to the database.
 */
public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter  {

    public Activity activity;
    public ArrayList<VideoObject> videos;
    public AppSettings settings;

    /**
     * Set through setOnItemClickListener; row clicks are dropped while it is null.
     */
    public OnItemClickListener listener;
    public HistoryDatabase historyDatabase;


    /**
     * Each adapter creates its own HistoryDatabase and AppSettings from the given activity.
     */
    public VideoAdapter(Activity activity) {
        this.activity = activity;
        this.historyDatabase = new HistoryDatabase(this.activity);
        this.settings = new AppSettings(this.activity);
    }

    @Override
    public int getItemViewType(int position) {

        // A null entry means a loading row (type 1), for which onCreateViewHolder inflates
        // item_loading_adapter.
        if (getVideos().get(position) == null){
            return 1;
        }else {
            return 0;
        }

    }

    @Override
    public int getItemCount() {
        // A list that was never set gives zero rows, so RecyclerView asks for no view types or
        // bindings.
        return getVideos() == null ? 0 : getVideos().size();
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public TextView  name;
        public TextView  duration;
        public View optionButton;
        public TextView  author;
        public TextView  views;
        public TextView  date;
        public ImageView dot;

        public VideoViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.img_thumb);
            name      = itemView.findViewById(R.id.txt_name);
            author    = itemView.findViewById(R.id.txt_author);
            views     = itemView.findViewById(R.id.txt_view);
            duration  = itemView.findViewById(R.id.txt_duration);
            date      = itemView.findViewById(R.id.txt_date);
            optionButton = itemView.findViewById(R.id.btn_option);
            dot = itemView.findViewById(R.id.img_dot);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than bind time, so it reflects
                    // moves made by onItemMove; it can be RecyclerView.NO_POSITION while the
                    // adapter has pending changes.
                    int position = VideoViewHolder.this.getAdapterPosition();
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
        }
    }


    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);

            progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof  VideoViewHolder){

            final VideoViewHolder videoViewHolder = (VideoViewHolder) holder;

            final VideoObject video = getVideos().get(position);

            videoViewHolder.name.setText(video.getTitle());
            videoViewHolder.author.setText(video.getAuthor());

            String date = video.getPublishedDate();

            // A date display mode above zero shows the stored date text unchanged and hides the
            // field when that text is empty; zero or below shows DimensionUtils.formatDate of the
            // same string.
            if (settings.getDateDisplayMode() > 0){
                if (!TextUtils.isEmpty(date)){
                    videoViewHolder.date.setVisibility(View.VISIBLE);
                    videoViewHolder.date.setText(date);
                }else {
                    videoViewHolder.date.setVisibility(View.GONE);
                }
            }else {
                videoViewHolder.date.setText(DimensionUtils.formatDate(date));
            }

            // The plural suffix is used only above one: a count of 2 gets " views", while 1 or 0
            // gets " view".
            String viewCountText = video.getViewCount() > 1 ? DimensionUtils.formatCount(video.getViewCount()) + " views" : DimensionUtils.formatCount(video.getViewCount()) + " view";
            videoViewHolder.views.setText(viewCountText);

            // Zero or negative counts hide the views text entirely.
            if (video.getViewCount() > 0){
                videoViewHolder.views.setVisibility(View.VISIBLE);
            }else {
                videoViewHolder.views.setVisibility(View.GONE);
            }

            // Any live status that contains "live" replaces the duration with LIVE and shows the
            // dot.
            if (video.getLiveStatus().contains("live")){
                videoViewHolder.dot.setVisibility(View.VISIBLE);
                videoViewHolder.duration.setText("LIVE");
            }else {
                videoViewHolder.dot.setVisibility(View.GONE);
                videoViewHolder.duration.setText(TimeFormatter.formatDuration(video.getDuration()));
            }

            // With no URL, the placeholder drawable is set as the background instead of loading an
            // image; a reused row drops its pending load and the image it showed.
            if (!TextUtils.isEmpty(video.getThumbnailUrl())) {

                ImageRequest imageRequest = ImageLoader.with(this.activity).load(video.getThumbnailUrl());

                imageRequest.placeholder(R.drawable.thumb_no_fill_image);

                imageRequest.error(R.drawable.thumb_no_fill_image);

                imageRequest.into(videoViewHolder.thumbnail);

            }else {
                ImageLoader.with(this.activity).picasso.cancelRequest(videoViewHolder.thumbnail);
                videoViewHolder.thumbnail.setImageDrawable(null);
                videoViewHolder.thumbnail.setBackgroundResource(R.drawable.thumb_no_fill_image);
            }


            // The listener is replaced on every bind, so the menu acts on the video now in this
            // row and not on one from an earlier bind of a recycled row.
            videoViewHolder.optionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(v, video);
                }
            });


        }else if (holder instanceof LoadingViewHolder){

            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;

            // A loading row shows a bar that spins without a progress value.
            loadingViewHolder.progressBar.setIndeterminate(true);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // View types follow getItemViewType: 0 for a video row, 1 for a loading row.
        if (viewType == 0){

            View view = LayoutInflater.from(this.activity)
                    .inflate(R.layout.item_video_adapter_drag, parent, false);

            return new VideoViewHolder(view);

        }else if (viewType == 1){

            View view = LayoutInflater.from(this.activity)
                    .inflate(R.layout.item_loading_adapter, parent, false);

            return new LoadingViewHolder(view);

        }else {
            return null;
        }

    }

    public ArrayList<VideoObject> getVideos() {
        return videos;
    }

    // Moves the history index of the item at start through to end and stores every changed item.
    public void reindexVideos(int start, int end){

        // An empty or unset list changes nothing.
        if (getVideos() != null && getVideos().size() > 0){

            VideoObject startVideo = getVideos().get(start);

            // When called from onItemMove, the list is already swapped, so get(start) is the item
            // that moved away from end.
            if (start > end){

                // Example with adjacent positions: A has index 30 at position 0 and B has 20 at
                // position 1; onItemMove(1, 0) swaps them to B, A, so startVideo is A. The loop
                // runs once with i = 0: A takes 20, B takes 30 and B is stored, then A is stored
                // after the loop, leaving B = 30 and A = 20 in the new order.
                for (int i = start - 1; i >= end; i--){

                    // startIndex is read again on every pass because startVideo's index changes in
                    // each iteration; each passed item takes startVideo's current index.
                    int startIndex = startVideo.getHistoryIndex();

                    VideoObject passedVideo = getVideos().get(i);

                    startVideo.setHistoryIndex(passedVideo.getHistoryIndex());

                    passedVideo.setHistoryIndex(startIndex);

                    historyDatabase.updateVideo(passedVideo);

                }

            }else {

                // Mirrors the branch above for a downward move, walking from start + 1 up to end
                // and swapping startVideo's index with each item it passes.
                for (int i = start + 1; i <= end; i++){

                    int startIndex = startVideo.getHistoryIndex();

                    VideoObject passedVideo = getVideos().get(i);

                    startVideo.setHistoryIndex(passedVideo.getHistoryIndex());

                    passedVideo.setHistoryIndex(startIndex);

                    historyDatabase.updateVideo(passedVideo);

                }
            }

            // startVideo is written once, after it has taken the index of the last item passed.
            historyDatabase.updateVideo(startVideo);
        }

    }

    /**
     * Stores the given list reference itself and redraws every row.
     */
    public void setVideos(ArrayList<VideoObject> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    public void showPopupMenu(View view, final VideoObject video){

        // The themed context wrapper makes the menu use the popup overlay style.
        final PopupMenu popup = new PopupMenu(new ContextThemeWrapper(activity, R.style.AppTheme_PopupOverlay), view);

        MenuInflater inflater = popup.getMenuInflater();

        inflater.inflate(R.menu.menu_item_video_local, popup.getMenu());


        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId() ){

                    case R.id.menu_share:

                        // Before sharing, a float-show broadcast carries the current showFloat
                        // setting, but only when that setting is above zero.
                        if (settings.getShowFloat() > 0){
                            Intent intent = new Intent("action.playmp3.tubefree.INTENT_FLOAT_SHOW");
                            intent.putExtra("showFloat", settings.getShowFloat());
                            activity.sendBroadcast(intent);
                        }

                        DimensionUtils.shareVideo(activity, video);

                        return true;

                    case R.id.menu_delete_video:

                        // Delete writes history index 0, the same value onItemDismiss writes, then
                        // broadcasts a history refresh so listeners reload; this adapter's own
                        // list is not edited here.
                        video.setHistoryIndex(0);

                        historyDatabase.updateVideo(video);

                        activity.sendBroadcast(new Intent("action.playmp3.tubefree.ACTION_REFRESH_HISTORY"));

                        return true;

                    case R.id.menu_add_favorite:

                        PlaylistDialogs.addVideoToFavorites(activity, video);

                        return true;

                    case R.id.menu_add_playlist:

                        PlaylistDialogs.showAddVideoToPlaylistDialog(activity, video);

                        return true;

                    default:
                        // Returning false leaves any other menu item unhandled.
                        return false;
                }

            }
        });

        popup.show();
    }

    @Override
    public void onItemDismiss(int position) {

        // The item is read before removal so it can still be updated; the row leaves the list
        // first, and index 0 is stored afterward.
        VideoObject videoObject = getVideos().get(position);

        getVideos().remove(position);

        notifyItemRemoved(position);

        videoObject.setHistoryIndex(0);

        historyDatabase.updateVideo(videoObject);
    }

    @Override
    public boolean onItemMove(int oldPosition, int newPosition) {

        // Order matters: the swap and the move notification come before reindexVideos, whose index
        // swaps assume the list already has the new order.
        Collections.swap(getVideos(), oldPosition, newPosition);

        notifyItemMoved(oldPosition, newPosition);

        reindexVideos(oldPosition, newPosition);

        // The move is always reported as accepted.
        return true;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }
}

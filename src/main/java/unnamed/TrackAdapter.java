/*
 * Binds TrackObject rows from the inherited items list into TrackViewHolder views, each showing
 * name, author and thumbnail. updateProgress stores one track id and one percent in shared fields
 * and rebinds every row. onBindViewHolder then shows the bar and the percent text only on the row
 * whose id, compared as text, matches. getTracks and setTracks pass straight through to the base
 * list.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritanex.tubefree.R;
import com.pritanex.tubefree.model.TrackObject;

import java.util.ArrayList;

/**
 * Lists tracks. A row click is forwarded to the listener with its adapter position. The row of
 * the track being downloaded shows the percent passed to updateProgress.
 */
public class TrackAdapter extends ItemListAdapter<TrackObject> {

    /**
     * The id of the row that shows progress, held as text; the empty default means no row shows it
     * until updateProgress is called.
     */
    public String progressTrackId = "";
    public int progressPercent;

    public TrackAdapter(Activity activity) {
        super(activity);
    }

    public ArrayList<TrackObject> getTracks() {
        return items;
    }

    public void setTracks(ArrayList<TrackObject> tracks) {
        setItems(tracks);
    }

    /**
     * Shows percent on the row whose track id is trackId; an empty id clears every row.
     */
    public void updateProgress(int percent, Object trackId) {
        progressPercent = percent;
        // String.valueOf makes the stored id comparable with String.valueOf(track.getTrackId()),
        // which onBindViewHolder uses, whatever type the id has.
        progressTrackId = String.valueOf(trackId);
        // Every row is rebound, since the previous progress row may need hiding as well as the new
        // one showing.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TrackViewHolder(inflate(R.layout.item_screens_track, parent));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TrackViewHolder trackHolder = (TrackViewHolder) holder;
        TrackObject track = items.get(position);
        trackHolder.name.setText(track.getName());
        trackHolder.author.setText(track.getAuthor());
        showImage(track.getImage(), trackHolder.thumbnail);

        // Recycled rows keep their last visibility, so both branches set it.
        if (!TextUtils.isEmpty(progressTrackId) && progressTrackId.equals(String.valueOf(track.getTrackId()))) {
            // Example: after updateProgress(40, 12), the row whose track id is 12 gets bar
            // progress 40 and the text 40%.
            trackHolder.progress.setVisibility(View.VISIBLE);
            trackHolder.progress.setProgress(progressPercent);
            trackHolder.percent.setVisibility(View.VISIBLE);
            trackHolder.percent.setText(progressPercent + "%");
        } else {
            trackHolder.progress.setVisibility(View.GONE);
            trackHolder.percent.setVisibility(View.GONE);
        }
    }

    public class TrackViewHolder extends ClickableViewHolder {
        public ImageView thumbnail;
        public TextView name;
        public TextView author;
        public ProgressBar progress;
        public TextView percent;

        public TrackViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.img_thumb);
            name = itemView.findViewById(R.id.txt_name);
            author = itemView.findViewById(R.id.txt_author);
            progress = itemView.findViewById(R.id.progress_download);
            percent = itemView.findViewById(R.id.txt_percent);
        }
    }
}

/*
 * Lists theme colours as rows painted with each theme's colour and marks the row at
 * selectedPosition with a check image. Row taps go to the listener with the adapter position; the
 * adapter does not move the check on its own, so the caller must call setSelectedPosition to
 * change it.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pritanex.tubefree.R;

import java.util.ArrayList;

public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Activity activity;
    /**
     * Starts at 0, so the first theme is checked; a value outside the list range checks no row.
     */
    public int selectedPosition = 0;
    public ArrayList<ThemeColors> themes;

    public void setListener(OnThemeClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Full refresh, since both the old and the new checked row must rebind.
        notifyDataSetChanged();
    }

    public ThemeColors getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list, including NO_POSITION
        // from a tap.
        return themes.get(position);
    }

    public ThemeAdapter(Activity activity, ArrayList<ThemeColors> themes) {
        this.activity = activity;
        this.themes = themes;
    }

    @Override
    public int getItemCount() {
        return themes != null ? themes.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ThemeViewHolder themeViewHolder = (ThemeViewHolder) holder;
        ThemeColors theme = themes.get(position);

        // Only one row can match, so exactly one check shows while selectedPosition is in range.
        if (position == selectedPosition) {
            themeViewHolder.checkedImage.setVisibility(View.VISIBLE);
        } else {
            themeViewHolder.checkedImage.setVisibility(View.GONE);
        }

        themeViewHolder.root.setBackgroundColor(theme.getColor());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.row_choose_theme, parent, false);
        return new ThemeViewHolder(v);
    }

    public class ThemeViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public ImageView checkedImage;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            checkedImage = itemView.findViewById(R.id.image_checked);
            root = itemView.findViewById(R.id.root);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Can be RecyclerView.NO_POSITION (-1) when the row left the adapter before
                    // the tap.
                    int position = getAdapterPosition();
                    if (listener != null) {
                        listener.onItemClick(view, position);
                    }
                }
            });
        }
    }

    /**
     * Null until setListener is called; taps are ignored while it is null.
     */
    public OnThemeClickListener listener;

    public interface OnThemeClickListener {
        void onItemClick(View view, int position);
    }
}

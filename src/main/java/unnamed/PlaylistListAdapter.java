/*
 * Backs a single-choice list of names. Each row is a checked text view, and only the row whose
 * index equals selectedPosition is drawn checked.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

/**
 * The playlist names of the add-to-playlist dialogs; one row can be selected, none at first.
 */
public class PlaylistListAdapter extends BaseAdapter {

    public Context context;
    public String[] items;
    /**
     * -1 matches no index, so no row is checked until setSelectedPosition is called.
     */
    public int selectedPosition = -1;

    public PlaylistListAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Redraws all rows so the old selection unchecks and the new one checks.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public String getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView : LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        row.setText(items[position]);
        // Set on every bind because a recycled row keeps the checked state of the row it showed
        // before; e.g. with selectedPosition 2, only row 2 is checked.
        row.setChecked(position == selectedPosition);
        return row;
    }
}

/*
 * Shows each string of a string-array resource as one drawer row and reports taps by position. The
 * constructor reads the array once, so getItemCount and onBindViewHolder index the same fixed
 * rows. Each RowViewHolder installs its own click handler when it is created. That handler reads
 * the listener field at tap time, so a listener assigned after the rows exist still receives taps.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritanex.tubefree.R;

/**
 * A drawer section: one row a string of a string array. A tap hands the row's position to the
 * listener.
 */
public abstract class DrawerRowsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Activity activity;
    public String[] rows;
    public OnRowClickListener listener;

    public DrawerRowsAdapter(Activity activity, int rowsArrayId) {
        this.activity = activity;
        // Read once here, so a later change to the resource is not seen, and position n always
        // binds rows[n].
        this.rows = activity.getResources().getStringArray(rowsArrayId);
    }

    @Override
    public int getItemCount() {
        return rows.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent still supplies
        // the layout params.
        View v = LayoutInflater.from(activity).inflate(R.layout.row_drawer_item, parent, false);
        return new RowViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((RowViewHolder) holder).title.setText(rows[position]);
    }

    public class RowViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public RowViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txt_drawer_row);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Asked at tap time rather than captured at bind time, so a recycled holder
                    // reports its current row; NO_POSITION, for a row being removed or not yet
                    // laid out, is dropped below.
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(view, position);
                    }
                }
            });
        }
    }

    public interface OnRowClickListener {
        void onItemClick(View view, int position);
    }
}

package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritanex.tubefree.R;

/**
 * The drawer's settings rows: 0 app settings screen, 1 player settings dialog.
 * A tap hands the row's position to the listener.
 */
public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Activity activity;
    public String[] rows;
    public OnSettingClickListener listener;

    public SettingsAdapter(Activity activity) {
        this.activity = activity;
        this.rows = activity.getResources().getStringArray(R.array.drawer_setting_rows);
    }

    public void setListener(OnSettingClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return rows.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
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
            title = (TextView) itemView.findViewById(R.id.txt_drawer_row);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(view, position);
                    }
                }
            });
        }
    }

    public interface OnSettingClickListener {
        void onItemClick(View view, int position);
    }
}

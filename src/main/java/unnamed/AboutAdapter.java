/*
 * Fills DrawerRowsAdapter from the R.array.drawer_about_rows entries. It accepts a listener typed
 * for this adapter and stores it in the inherited listener field.
 */
package unnamed;

import android.app.Activity;

import com.pritanex.tubefree.R;

/**
 * The drawer's about rows: rate, share, feedback, developer page, about dialog.
 * A tap hands the row's position to the listener.
 */
public class AboutAdapter extends DrawerRowsAdapter {

    public AboutAdapter(Activity activity) {
        super(activity, R.array.drawer_about_rows);
    }

    public void setListener(OnAboutClickListener listener) {
        this.listener = listener;
    }

    public interface OnAboutClickListener extends OnRowClickListener {
    }
}

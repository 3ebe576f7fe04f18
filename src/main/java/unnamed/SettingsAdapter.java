/*
 * Gets its rows from the drawer_setting_rows array through DrawerRowsAdapter, which owns the
 * listener field that setListener fills. The listener interface only narrows the base one.
 */
package unnamed;

import android.app.Activity;

import com.pritanex.tubefree.R;

/**
 * The drawer's settings rows: 0 app settings screen, 1 player settings dialog.
 * A tap hands the row's position to the listener.
 */
public class SettingsAdapter extends DrawerRowsAdapter {

    public SettingsAdapter(Activity activity) {
        super(activity, R.array.drawer_setting_rows);
    }

    public void setListener(OnSettingClickListener listener) {
        this.listener = listener;
    }

    public interface OnSettingClickListener extends OnRowClickListener {
    }
}

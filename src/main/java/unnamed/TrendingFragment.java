/*
 * Supplies the hooks TrackListFragment leaves open; load hands back trackManager.getHistory()
 * unchanged.
 */
package unnamed;

import com.pritanex.tubefree.R;
import com.pritanex.tubefree.model.TrackObject;

import java.util.ArrayList;

/**
 * First page of the main screen, without a toolbar: the played tracks the store holds
 * (TrackManager.getHistory, most recently played first). A history change reloads it, and so
 * does refresh.
 */
public class TrendingFragment extends TrackListFragment {

    @Override
    protected int layoutId() {
        return R.layout.fragment_screens_list;
    }

    @Override
    protected String title() {
        // Returns null rather than a title text.
        return null;
    }

    @Override
    protected String refreshAction() {
        // The broadcast action on which the base screen reloads through load().
        return "action.playmp3.tubefree.ACTION_REFRESH_HISTORY";
    }

    @Override
    protected ArrayList<TrackObject> load() {
        return trackManager.getHistory();
    }
}

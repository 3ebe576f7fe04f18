/*
 * History screen built on VideoListFragment. load() reads the history list, and onCreateView adds
 * swipe and drag gestures to the recycler created by the superclass. The gestures call the adapter
 * through ItemTouchHelperAdapter, so the adapter both changes the rows and writes the change.
 */
package unnamed;

import android.os.Bundle;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritanex.tubefree.model.VideoObject;

import java.util.ArrayList;

/**
 * Lists the history videos (HistoryDatabase.getHistoryVideos). A swipe removes a row from the
 * history and a drag moves it; both go through the adapter's ItemTouchHelperAdapter, which stores
 * the change. A history change (ACTION_REFRESH_HISTORY) reloads the list.
 */
public class HistoryFragment extends VideoListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come first, because recyclerView and adapter are used right after this call and
        // have to be set by it.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Swiping left or right removes the row; dragging up or down reorders it.
        final ItemTouchHelperAdapter callback = adapter;
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                // The boolean goes back to ItemTouchHelper, where false means the move did not
                // happen.
                return callback.onItemMove(from.getAdapterPosition(), to.getAdapterPosition());
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
                // The swipe direction is ignored, so left and right both dismiss the row.
                callback.onItemDismiss(holder.getAdapterPosition());
            }
        }).attachToRecyclerView(recyclerView);
        return view;
    }

    @Override
    protected String title() {
        return "History";
    }

    @Override
    protected String refreshAction() {
        return "action.playmp3.tubefree.ACTION_REFRESH_HISTORY";
    }

    @Override
    protected ArrayList<VideoObject> load() {
        // A fresh copy, so the list handed on is a different object from the one the database
        // returned.
        return new ArrayList<>(historyDatabase.getHistoryVideos());
    }
}

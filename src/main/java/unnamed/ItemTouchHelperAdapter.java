/*
 * Implemented by a list adapter to apply the swipe removals and drag moves that an ItemTouchHelper
 * callback reports by adapter position.
 */
package unnamed;

public interface ItemTouchHelperAdapter {
    void onItemDismiss(int position);

    /**
     * Moves the item at fromPosition to toPosition; returns whether it moved.
     */
    boolean onItemMove(int fromPosition, int toPosition);
}

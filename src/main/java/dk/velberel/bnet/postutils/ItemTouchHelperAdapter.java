package dk.velberel.bnet.postutils;

/**
 * An adapter whose rows PostItemTouchHelperCallback lets the user swipe away.
 */
public interface ItemTouchHelperAdapter {

    /**
     * The row at position was swiped out of view in direction (ItemTouchHelper.LEFT or RIGHT).
     */
    void onItemDismiss(int position, int direction);
}

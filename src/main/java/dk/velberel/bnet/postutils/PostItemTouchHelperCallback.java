/*
 * Android's ItemTouchHelper calls these methods during a gesture. getMovementFlags decides the
 * allowed swipe directions, onSelectedChanged and clearView tell a HistoryItemView when a gesture
 * starts and ends, and onChildDraw translates the row. onSwiped passes the finished swipe to the
 * adapter, which removes or restores the row. Dragging to reorder is never allowed.
 */
package dk.velberel.bnet.postutils;

import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.sharedmenu.HistoryItemView;
import dk.velberel.bnet.utils.SlideType;
import dk.velberel.bnet.views.IDualTouch;

/**
 * Lets the user swipe list rows aside and hands each completed swipe to the adapter. A row that
 * is an IDualTouch moves only its main container, uncovering its negative background (swipe left)
 * or its positive one (swipe right); it can be swiped only towards a background it has. A
 * HistoryItemView that is not swipeable cannot be swiped.
 */
public class PostItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter adapter;
    private final SlideType slideType;

    public PostItemTouchHelperCallback(@Nullable ItemTouchHelperAdapter adapter, SlideType slideType) {
        this.adapter = adapter;
        this.slideType = slideType;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // A null adapter turns off swiping for every row, since onSwiped would have nowhere to
        // report.
        if (adapter == null || (viewHolder instanceof HistoryItemView && !((HistoryItemView) viewHolder).isSwipeable())) {
            return 0;
        }
        // A plain row that is not an IDualTouch may go either way and is moved whole by the
        // default drawing.
        int swipe = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        if (viewHolder instanceof IDualTouch) {
            IDualTouch row = (IDualTouch) viewHolder;
            // Each direction requires its background. VacationPeriodView has only a negative one,
            // so it gets LEFT only.
            swipe = (row.getNegativeBackground() != null ? ItemTouchHelper.LEFT : 0)
                    | (row.getPositiveBackground() != null ? ItemTouchHelper.RIGHT : 0);
        }
        // Drag flags are 0, so onMove is never used for a reorder.
        return makeMovementFlags(0, swipe);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // The row may already have been removed or rebound, giving NO_POSITION; that swipe is
        // dropped.
        int position = viewHolder.getBindingAdapterPosition();
        if (adapter != null && position != RecyclerView.NO_POSITION) {
            adapter.onItemDismiss(position, direction);
        }
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // ACTION_STATE_IDLE means the gesture ended; clearView reports that instead.
        if (viewHolder instanceof HistoryItemView && actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            ((HistoryItemView) viewHolder).onItemSelected();
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        View main = mainContainer(viewHolder);
        // Clears the translation from the same view that onChildDraw moved. Otherwise a reused row
        // could stay shifted.
        getDefaultUIUtil().clearView(main != null ? main : viewHolder.itemView);
        if (viewHolder instanceof HistoryItemView) {
            ((HistoryItemView) viewHolder).onItemClear();
        }
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View main = mainContainer(viewHolder);
        if (main == null) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            return;
        }
        IDualTouch row = (IDualTouch) viewHolder;
        // Only the background on the side being uncovered is shown. At dX 0 both are hidden.
        setVisible(row.getNegativeBackground(), dX < 0);
        setVisible(row.getPositiveBackground(), dX > 0);
        // Only the main container moves; the backgrounds stay in place beneath it.
        getDefaultUIUtil().onDraw(c, recyclerView, main, dX, dY, actionState, isCurrentlyActive);
    }

    private static View mainContainer(RecyclerView.ViewHolder viewHolder) {
        return viewHolder instanceof IDualTouch ? ((IDualTouch) viewHolder).getMainContainer() : null;
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            // INVISIBLE rather than GONE keeps the background's layout space.
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}

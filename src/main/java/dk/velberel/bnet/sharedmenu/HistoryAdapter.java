/*
 * Shows ListItem rows, choosing a holder class by the item's class, and keeps a local delete queue
 * shared by the swipe handler, the undo action and uploadAndEmptyDeleteQueue. A left swipe changes
 * only the in-memory list, and nothing reaches the server until the upload method runs, so an undo
 * before then restores the row with no request sent. The items list passed to the constructor is
 * kept and edited in place, not copied.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.holidayperiods.holidayperiods.HolidayPeriod;
import dk.velberel.bnet.holidayperiods.holidayperiods.HolidayPeriodView;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriod;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriodView;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.postutils.ItemTouchHelperAdapter;

/**
 * A list of history items (vacation periods, holiday periods). A tap on a row is reported to the
 * OnItemClick listener. A row swiped to the left is removed and its item queued for deletion
 * (undo is offered on the screen's root); uploadAndEmptyDeleteQueue sends the queued deletions. A
 * row swiped to the right is reported as archived and slides back.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryItemView> implements ItemTouchHelperAdapter {

    public interface OnItemClick {
        void itemClicked(HistoryItemView v, int position);
    }

    public interface SwipeListener {
        void onItemArchive(ListItem li, int position);

        void onItemDelete(ListItem li, int position);
    }

    private static final String TAG = "HistoryAdapter";
    private static final int TYPE_VACATION_PERIOD = 0;
    private static final int TYPE_HOLIDAY_PERIOD = 1;

    private final List<ListItem> items;
    private final Context context;
    private final RelativeLayout root;
    private final List<Child> children;
    private final List<ListItem> deleteQueue = new ArrayList<>();
    private OnItemClick onItemClick;
    private SwipeListener swipeListener;

    public HistoryAdapter(List<ListItem> items, Context context, RelativeLayout root, List<Child> children) {
        this.items = items;
        this.context = context;
        this.root = root;
        this.children = children;
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not a HolidayPeriod, including other ListItem kinds, gets the vacation
        // view type.
        return items.get(position) instanceof HolidayPeriod ? TYPE_HOLIDAY_PERIOD : TYPE_VACATION_PERIOD;
    }

    @NonNull
    @Override
    public HistoryItemView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HOLIDAY_PERIOD) {
            return new HolidayPeriodView(inflater.inflate(R.layout.history_holiday_period_item, parent, false), context);
        }
        // Only the vacation row receives the children list.
        return new VacationPeriodView(inflater.inflate(R.layout.history_vacation_period_item, parent, false),
                context, children);
    }

    @Override
    public void onBindViewHolder(@NonNull final HistoryItemView holder, int position) {
        holder.init(items.get(position));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time rather than captured at bind, because rows shift
            // after a removal or an undo; NO_POSITION means the row is being removed, so the tap
            // is dropped.
            int at = holder.getBindingAdapterPosition();
            if (onItemClick != null && at != RecyclerView.NO_POSITION) {
                onItemClick.itemClicked(holder, at);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /** Adds item at the end; the caller notifies. */
    public void addItem(ListItem item) {
        items.add(item);
    }

    public ListItem getItem(int position) {
        return items.get(position);
    }

    public void setOnItemClickedListener(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void setSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    @Override
    public void onItemDismiss(int position, int direction) {
        final ListItem item = items.get(position);
        // Any direction other than left or start counts as archive: notifyItemChanged redraws the
        // row in place so it slides back, and the item stays in the list.
        if (direction != ItemTouchHelper.LEFT && direction != ItemTouchHelper.START) {
            notifyItemChanged(position);
            if (swipeListener != null) {
                swipeListener.onItemArchive(item, position);
            }
            return;
        }
        // The row leaves the list at once but the item is only queued, so it can still be restored
        // until the queue is uploaded.
        items.remove(position);
        notifyItemRemoved(position);
        deleteQueue.add(item);
        if (swipeListener != null) {
            swipeListener.onItemDelete(item, position);
        }
        Snackbar.make(root, R.string.history_item_deleted, Snackbar.LENGTH_LONG)
                .setAction(R.string.history_item_undo, v -> {
                    // remove returns false once the queue has been uploaded and cleared, so a late
                    // undo does nothing. The index is clamped because the list may have shrunk
                    // meanwhile: deleting at 4 from 5 items leaves 4, another delete leaves 3, and
                    // undoing the first inserts at min(4, 3) = 3.
                    if (deleteQueue.remove(item)) {
                        int at = Math.min(position, items.size());
                        items.add(at, item);
                        notifyItemInserted(at);
                    }
                })
                .show();
    }

    /** Sends a delete request for each queued item and empties the queue. */
    public void uploadAndEmptyDeleteQueue() {
        VolleyFeedHandles handles = new VolleyFeedHandles(context);
        for (ListItem item : deleteQueue) {
            // Only VacationPeriod items get a delete request; other queued items leave the queue
            // without one.
            if (item instanceof VacationPeriod) {
                final int id = ((VacationPeriod) item).Id;
                handles.deleteVacationPeriod(id, new NetworkListener<String>() {
                    @Override
                    public void acceptResponse(String data) {
                    }

                    @Override
                    public void onError(String error, int statusCode) {
                        // A failure is only logged; the item is already gone from both the list
                        // and the queue, so it is neither retried nor shown again.
                        Log.w(TAG, "Deleting vacation period " + id + " failed (" + statusCode + "): " + error);
                    }
                });
            }
        }
        // The queue is emptied once the loop has issued its requests, without waiting for replies,
        // so a later undo tap finds nothing to restore.
        deleteQueue.clear();
    }
}

package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.models.ListItem;

/**
 * A row of a HistoryAdapter list. The adapter binds an item with init; a swipe helper asks
 * isSwipeable and tells the row when a drag starts (onItemSelected) and ends (onItemClear).
 */
public abstract class HistoryItemView extends RecyclerView.ViewHolder {

    protected final Context context;

    public HistoryItemView(View itemView, Context context) {
        super(itemView);
        this.context = context;
    }

    public abstract void init(ListItem item);

    public abstract void onItemSelected();

    public abstract void onItemClear();

    public abstract boolean isSwipeable();
}

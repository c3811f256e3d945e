package dk.velberel.bnet.calendar.itemviews.base;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;

/**
 * A row of the calendar list. The adapter binds an item with init; a swipe helper asks
 * isSwipeable and tells the row when a drag starts (onItemSelected) and ends (onItemClear).
 */
public abstract class BaseItemView extends RecyclerView.ViewHolder {

    protected final Context context;

    public BaseItemView(View itemView, Context ctx) {
        super(itemView);
        this.context = ctx;
    }

    public abstract void init(BaseCalendarItem item);

    public abstract boolean isSwipeable();

    public abstract void onItemSelected();

    public abstract void onItemClear();
}

/*
 * Renders one calendar day row. The constructor finds the row's single text view and styles it.
 * init writes the item's date into that view as abbreviated weekday, two-digit day of month and
 * abbreviated month, in the device's default locale. The row cannot be swiped, and selection and
 * clear events do nothing.
 */
package dk.velberel.bnet.calendar.itemviews;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.itemviews.base.BaseItemView;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.CalendarDayItem;
import dk.velberel.bnet.utils.style.NBStyle;

import java.text.SimpleDateFormat;

public class CalendarDayItemView extends BaseItemView {

    private TextView text;
    private final Context mContext;

    public CalendarDayItemView(View itemView, Context ctx) {
        super(itemView, ctx);
        mContext = ctx;
        initFields(itemView);
    }

    private void initFields(View itemView) {

        text = itemView.findViewById(R.id.calendar_day_item_text);
        NBStyle.textView(text, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
    }

    @Override
    public boolean isSwipeable() {
        return false;
    }

    @Override
    public void onItemSelected() {

    }

    @Override
    public void onItemClear() {

    }

    @Override
    public void init(final BaseCalendarItem item) {

        // The cast throws ClassCastException for any item that is not a CalendarDayItem, so only
        // CalendarDayItem may be passed here.
        CalendarDayItem typedItem = (CalendarDayItem) item;
        SimpleDateFormat format = new SimpleDateFormat("E dd MMM");
        text.setText( format.format( typedItem.getDate() ) );

    }
}

/*
 * Renders a section header row by showing the section's header date in a single text view. The
 * date uses the same form as the day row: abbreviated weekday, two-digit day and abbreviated month
 * in the default locale. Headers cannot be swiped, and selection and clear events do nothing.
 */
package dk.velberel.bnet.calendar.itemviews;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.itemviews.base.BaseItemView;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.SectionCalendarItem;
import dk.velberel.bnet.utils.style.NBStyle;

import java.text.SimpleDateFormat;

public class SectionHeaderItemView extends BaseItemView {

    private TextView text;
    private final Context mContext;

    public SectionHeaderItemView(View itemView, Context ctx) {
        super(itemView, ctx);
        mContext = ctx;
        initFields(itemView);
    }

    private void initFields(View itemView) {

        // This looks up the same view id as the day row. If the header layout lacks
        // calendar_day_item_text, text stays null and the setText call in init throws
        // NullPointerException.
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

        // The cast throws ClassCastException for anything other than a SectionCalendarItem.
        SectionCalendarItem typedItem = (SectionCalendarItem) item;
        SimpleDateFormat format = new SimpleDateFormat("E dd MMM");
        text.setText( format.format( typedItem.dateForHeader ) );

    }
}

/*
 * Combines the date-title and icon-title rows. The constructor finds the start and end time views,
 * title, icon, divider and picture holder, and styles the three text views. setupView then fills
 * all of them for one entry. The picture strip is cleared and rebuilt on every setupView call, so
 * the same row can be rebound to another entry. init is abstract, leaving each concrete row to
 * read its own item type.
 */
package dk.velberel.bnet.calendar.itemviews.base;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.calendar.models.CalendarRecipient;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.utils.style.NBStyle;

import java.util.Date;
import java.util.List;

/**
 * Base view for items that have a start and end time, an icon and a title
 */

public abstract class ItemViewwithDateIconTitle extends BaseItemView {

    public LinearLayout pictureHolder;
    public LinearLayout divider;
    public TextView txtTitle;
    public TextView startTime;
    public TextView endTime;
    public ImageView imgIcon;
    public final Context mContext;

    public ItemViewwithDateIconTitle(View itemView, Context ctx) {
        super(itemView, ctx);
        mContext = ctx;
        initFields(itemView);
    }

    private void initFields(View itemView) {

        startTime = itemView.findViewById(R.id.calendar_item_start);
        endTime = itemView.findViewById(R.id.calendar_item_end);
        txtTitle = itemView.findViewById(R.id.calendar_item_text);
        divider = itemView.findViewById(R.id.calendar_item_divider);
        pictureHolder = itemView.findViewById(R.id.calendar_item_pictureholder);
        imgIcon = itemView.findViewById(R.id.calendar_item_row_icon);

        // Times use the small text size and the title the normal size, so the title stands out.
        NBStyle.textView(startTime, NBStyle.Weight.light, NBStyle.Size.text_small, NBStyle.Color.text_on_light_background);
        NBStyle.textView(endTime, NBStyle.Weight.light, NBStyle.Size.text_small, NBStyle.Color.text_on_light_background);
        NBStyle.textView(txtTitle, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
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

    public abstract void init(BaseCalendarItem item);

    /**
     * Adds one 25 dp rounded picture per visible recipient, loaded by URL through the shared
     * Volley image loader. A null list throws from the for-each loop.
     */
    private void addPictures(List<CalendarRecipient> people) {

        int size = ViewUtils.dpToPx(25, mContext);

        // Removing old children first stops pictures from an earlier binding from staying on the
        // row.
        pictureHolder.removeAllViews();

        for (CalendarRecipient person : people)
        {
            // HideFromOverview is a Boolean, so the null check comes first; null means the
            // recipient is shown.
            if (person.HideFromOverview != null && person.HideFromOverview) {
                continue;
            }
            RoundedNetworkImageView pictureView = new RoundedNetworkImageView(mContext);

            pictureView.setImageUrl(person.ProfileImageUrl, VolleySingleton.getInstance().getImageLoader());

            // Each picture gets weight 1.0, so spare space in the holder is split equally between
            // them.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size, 1.0f);

            pictureView.setLayoutParams(layoutParams);

            pictureHolder.addView(pictureView);
        }

    }

    public void setupView( int iconID, Date startdate, Date enddate, String title, List<CalendarRecipient> recipients ) {

        imgIcon.setImageResource( iconID );
        String startTimeStr = DateUtil.datePickerDateString( startdate, "HH:mm" );
        String endTimeStr = DateUtil.datePickerDateString( enddate, "HH:mm" );

        // Times are formatted as 24-hour HH:mm, so a quarter past nine in the evening reads 21:15.
        // A null or empty result from the helper shows the placeholder, so neither time view is
        // left without text.
        if (endTimeStr != null && !endTimeStr.isEmpty()) {
            endTime.setText( endTimeStr );
        } else {
            endTime.setText("- -:- -");
        }

        if (startTimeStr != null && !startTimeStr.isEmpty()) {
            startTime.setText( startTimeStr );
        } else {
            startTime.setText("- -:- -");
        }

        txtTitle.setText( title );
        addPictures( recipients );
    }

}

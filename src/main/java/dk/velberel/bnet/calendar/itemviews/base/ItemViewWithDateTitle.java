/*
 * Base row for calendar entries that show a start time, an end time, a title and a strip of
 * recipient profile pictures. The constructor finds and styles the views once. setupView then
 * fills them for one entry, and it can be called again on the same row because the picture strip
 * is rebuilt each time. init is abstract, so each concrete row decides how to read its own item.
 */
package dk.velberel.bnet.calendar.itemviews.base;

import android.content.Context;
import android.view.View;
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

public abstract class ItemViewWithDateTitle extends BaseItemView {

    public LinearLayout pictureHolder;
    public LinearLayout divider;
    public TextView txtTitle;
    public TextView startTime;
    public TextView endTime;
    public final Context mContext;

    public ItemViewWithDateTitle(View itemView, Context ctx) {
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
     * Rebuilds the picture strip with one 25 dp square rounded image per recipient, loaded from
     * ProfileImageUrl through the shared Volley image loader. people must not be null, since the
     * for-each loop would throw.
     */
    private void addPictures(List<CalendarRecipient> people) {

        int size = ViewUtils.dpToPx(25, mContext);

        // Clearing first keeps pictures from an earlier setupView call from piling up on this row.
        pictureHolder.removeAllViews();

        for (CalendarRecipient person : people)
        {
            // A null HideFromOverview counts as visible; only an explicit true skips the
            // recipient.
            if (person.HideFromOverview != null && person.HideFromOverview) {
                continue;
            }
            RoundedNetworkImageView pictureView = new RoundedNetworkImageView(mContext);

            pictureView.setImageUrl(person.ProfileImageUrl, VolleySingleton.getInstance().getImageLoader());

            // Weight 1.0 makes every picture share the holder's spare space equally along its
            // orientation.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size, 1.0f);

            pictureView.setLayoutParams(layoutParams);

            pictureHolder.addView(pictureView);
        }

    }

    public void setupView( Date startdate, Date enddate, String title, List<CalendarRecipient> recipients ) {

        String startTimeStr = DateUtil.datePickerDateString( startdate, "HH:mm" );
        String endTimeStr = DateUtil.datePickerDateString( enddate, "HH:mm" );

        // Times use the 24-hour HH:mm pattern, so half past two in the afternoon reads 14:30. If
        // the helper returns null or an empty string, the placeholder is shown instead.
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

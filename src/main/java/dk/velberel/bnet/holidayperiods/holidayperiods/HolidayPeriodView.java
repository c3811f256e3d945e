/*
 * Binds a holiday period in the history list: its name, its start-to-end range, its deadline, the
 * picture or initials of the child it applies to, and a status icon showing whether it is
 * complete. The constructor styles the labels; init fills them for each item. The IDualTouch
 * members return no containers, do nothing on select or clear, and report the row as not
 * swipeable.
 */
package dk.velberel.bnet.holidayperiods.holidayperiods;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.HistoryItemView;
import dk.velberel.bnet.utils.style.NBStyle;
import dk.velberel.bnet.views.IDualTouch;

import java.text.SimpleDateFormat;

public class HolidayPeriodView extends HistoryItemView implements IDualTouch {

    private final TextView nameTV, timeTV, deadlineTV;
    private final RoundedNetworkImageView picture;
    private final ImageView statusIcon;
    private final Context mContext;




    public HolidayPeriodView(View itemView, Context context) {
        super(itemView, context);

        mContext = context;

        nameTV = itemView.findViewById(R.id.history_holiday_period_item_name);
        timeTV = itemView.findViewById(R.id.history_holiday_period_item_time);
        deadlineTV = itemView.findViewById(R.id.history_holiday_period_item_deadline);
        picture = itemView.findViewById(R.id.history_holiday_period_item_picture);
        statusIcon = itemView.findViewById(R.id.history_holiday_period_item_status);

        TextView ferie = itemView.findViewById(R.id.textView23);

        NBStyle.textView(ferie, NBStyle.Weight.light, NBStyle.Size.text_medium, NBStyle.Color.text_less_important);
        NBStyle.textView(nameTV, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
        NBStyle.textView(timeTV, NBStyle.Weight.light, NBStyle.Size.text_medium, NBStyle.Color.text_less_important);
        NBStyle.textView(deadlineTV, NBStyle.Weight.light, NBStyle.Size.text_medium, NBStyle.Color.text_less_important);
    }

    @Override
    public void init(ListItem listItem) {
        HolidayPeriod holidayPeriod = (HolidayPeriod) listItem;

        nameTV.setText(holidayPeriod.Name);

        // The start is printed as day and full month name, while the end and the deadline also
        // carry the year; both patterns use the default locale.
        SimpleDateFormat short_date = new SimpleDateFormat("d.MMMM");
        SimpleDateFormat long_date = new SimpleDateFormat("d.MMMM yyyy");

        timeTV.setText(short_date.format(holidayPeriod.HolidayStart) + " - " + long_date.format(holidayPeriod.HolidayEnd));

        deadlineTV.setText(long_date.format(holidayPeriod.Deadline));

        //Picture
        Child child = Profile.getInstance().getChildById(holidayPeriod.relavantFor);

        picture.setInitials(child.getInitials());

        picture.loadImage(child.profileImageUrl);

        // Complete periods show the checked-in icon; all others show the checked-out icon.
        if(holidayPeriod.IsComplete) {
            statusIcon.setImageResource(R.drawable.status_checkedin);
        } else {
            statusIcon.setImageResource(R.drawable.status_checkedout);
        }

    }

    /**
     * This row provides no swipe containers, and all three background getters return null.
     */
    @Override
    public RelativeLayout getMainContainer() {
        return null;
    }

    @Override
    public RelativeLayout getPositiveBackground() {
        return null;
    }

    @Override
    public RelativeLayout getNegativeBackground() {
        return null;
    }

    @Override
    public void onItemSelected() {

    }

    @Override
    public void onItemClear() {

    }

    /**
     * The row reports itself as not swipeable, and onItemSelected/onItemClear do nothing.
     */
    @Override
    public boolean isSwipeable() {
        return false;
    }
}

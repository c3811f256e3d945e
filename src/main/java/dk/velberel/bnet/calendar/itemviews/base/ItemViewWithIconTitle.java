/*
 * Base row for calendar entries shown with an icon, a title and a strip of recipient profile
 * pictures. The constructor finds the views and styles the title. setupView sets the icon from a
 * drawable resource id, sets the title and rebuilds the pictures, and it may be called repeatedly
 * on one row. init is abstract and left to concrete rows.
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
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.utils.style.NBStyle;

import java.util.List;

public abstract class ItemViewWithIconTitle extends BaseItemView {

    public LinearLayout pictureHolder;
    public LinearLayout divider;
    public TextView txtTitle;
    public final Context ctx;
    public ImageView imgIcon;

    public ItemViewWithIconTitle(View itemView, Context context) {
        super(itemView, context);
        ctx = context;
        initFields(itemView);
    }

    private void initFields(View itemView) {

        imgIcon = itemView.findViewById(R.id.calendar_item_row_icon);
        txtTitle = itemView.findViewById(R.id.calendar_item_text);
        divider = itemView.findViewById(R.id.calendar_item_divider);
        pictureHolder = itemView.findViewById(R.id.calendar_item_pictureholder);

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
     * Builds one 25 dp rounded picture per recipient through the shared Volley image loader.
     * people must not be null.
     */
    private void addPictures(List<CalendarRecipient> people) {

        int size = ViewUtils.dpToPx(25, ctx);

        // Cleared first so that repeated setupView calls replace the pictures rather than append
        // to them.
        pictureHolder.removeAllViews();

        for (CalendarRecipient person : people)
        {
            // Only an explicit true hides a recipient; null counts as shown.
            if (person.HideFromOverview != null && person.HideFromOverview) {
                continue;
            }
            RoundedNetworkImageView pictureView = new RoundedNetworkImageView(ctx);

            pictureView.setImageUrl(person.ProfileImageUrl, VolleySingleton.getInstance().getImageLoader());

            // Equal weight of 1.0 spreads the pictures evenly over the holder's spare space.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size, 1.0f);

            pictureView.setLayoutParams(layoutParams);

            pictureHolder.addView(pictureView);
        }

    }

    public void setupView( int iconID, String title, List<CalendarRecipient> recipients ) {

        // iconID must be a drawable resource id, since setImageResource resolves it as one.
        imgIcon.setImageResource( iconID );
        txtTitle.setText( title );
        addPictures( recipients );
    }

}

/*
 * Draws one VacationPeriod in a swipeable history row: init finds the period's child by id in the
 * list given at construction and fills in the name, picture and dates. The IDualTouch methods give
 * PostItemTouchHelperCallback what it moves (the main container) and what it uncovers: only a
 * negative background. That callback therefore allows this row to be swiped left only.
 */
package dk.velberel.bnet.holidayperiods.vacationperiods;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.sharedmenu.HistoryItemView;
import dk.velberel.bnet.views.IDualTouch;

/**
 * History list row for one vacation period: the child's picture and name and the period's dates.
 * It can be swiped aside to delete the period.
 */
public class VacationPeriodView extends HistoryItemView implements IDualTouch {

    /**
     * The children to look up by period.ChildId; the list is used as given, not copied.
     */
    private final List<Child> children;
    private final RelativeLayout main;
    private final RelativeLayout negative;
    private final RoundedNetworkImageView picture;
    private final TextView name;
    private final TextView time;

    public VacationPeriodView(View itemView, Context context, List<Child> children) {
        super(itemView, context);
        this.children = children;
        main = itemView.findViewById(R.id.history_vacation_period_item_main);
        negative = itemView.findViewById(R.id.history_vacation_period_item_delete);
        picture = itemView.findViewById(R.id.history_vacation_period_item_picture);
        name = itemView.findViewById(R.id.history_vacation_period_item_name);
        time = itemView.findViewById(R.id.history_vacation_period_item_time);
    }

    @Override
    public void init(ListItem item) {
        // The adapter must only bind VacationPeriod items here, or the cast throws
        // ClassCastException.
        VacationPeriod period = (VacationPeriod) item;
        Child child = null;
        // The loop does not stop at a match, so if two children share the id, the later one is
        // used.
        for (Child c : children) {
            if (c.id == period.ChildId) {
                child = c;
            }
        }
        // With no matching child the name and initials are empty and the image is loaded with a
        // null URL.
        name.setText(child != null ? child.displayName : "");
        picture.setInitials(child != null ? child.getInitials() : "");
        picture.loadImage(child != null ? child.profileImageUrl : null);
        // The start omits the year and the end shows it, e.g. "3.juli - 17.juli 2024". Month names
        // follow the device's default locale.
        time.setText(new SimpleDateFormat("d.MMMM").format(period.StartDate) + " - "
                + new SimpleDateFormat("d.MMMM yyyy").format(period.EndDate));
    }

    @Override
    public RelativeLayout getMainContainer() {
        return main;
    }

    @Override
    public RelativeLayout getPositiveBackground() {
        // No positive background, so the callback never allows a right swipe.
        return null;
    }

    @Override
    public RelativeLayout getNegativeBackground() {
        return negative;
    }

    @Override
    public void onItemSelected() {
    }

    @Override
    public void onItemClear() {
    }

    @Override
    public boolean isSwipeable() {
        // Always swipeable, so the callback does not refuse this row.
        return true;
    }
}

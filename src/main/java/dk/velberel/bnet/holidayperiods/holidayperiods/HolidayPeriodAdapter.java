package dk.velberel.bnet.holidayperiods.holidayperiods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import dk.velberel.bnet.R;

/**
 * The care requirements of one child for a holiday period: a header row per week followed by a
 * row per day. The rows write the parent's choices back through updateDaysTo and update.
 */
public class HolidayPeriodAdapter extends RecyclerView.Adapter<CareRequirementsAbstract> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_DAY = 1;

    private final Context context;
    private final List<ICareRequirementsItem> items;
    private final int childId;
    private final boolean isEditable;

    public HolidayPeriodAdapter(Context context, List<ICareRequirementsItem> items, int childId, boolean isEditable) {
        this.context = context;
        this.items = items;
        this.childId = childId;
        this.isEditable = isEditable;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof CareRequirementsHeader ? TYPE_HEADER : TYPE_DAY;
    }

    @NonNull
    @Override
    public CareRequirementsAbstract onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEADER) {
            return new CareRequirementsHeaderView(inflater.inflate(R.layout.care_requirements_header_item, parent, false),
                    context, this, isEditable);
        }
        return new CareRequirementsView(inflater.inflate(R.layout.care_requirement_item, parent, false),
                context, this, childId, isEditable);
    }

    @Override
    public void onBindViewHolder(@NonNull CareRequirementsAbstract holder, int position) {
        holder.init(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Gives every day of week's week (except Closed days) the type, and remembers the choice on
     * the week's header (index into holiday_period_type: 0 = Vacation, 1 = the other).
     */
    public void updateDaysTo(CareRequirements.PeriodType type, Calendar week) {
        for (int i = 0; i < items.size(); i++) {
            ICareRequirementsItem item = items.get(i);
            if (item instanceof CareRequirementsHeader) {
                CareRequirementsHeader header = (CareRequirementsHeader) item;
                if (sameWeek(week, header.getCalendar().getTime())) {
                    header.setSelectedIndex(type == CareRequirements.PeriodType.Vacation ? 0 : 1);
                }
            } else {
                CareRequirements day = (CareRequirements) item;
                if (day.holidayType != CareRequirements.PeriodType.Closed && sameWeek(week, day.date)) {
                    day.holidayType = type;
                    notifyItemChanged(i);
                }
            }
        }
    }

    /** The position of the day in the list, for update. */
    public int getItem(CareRequirements care) {
        return items.indexOf(care);
    }

    /** Sets the type of the day at position. */
    public void update(int position, CareRequirements.PeriodType type) {
        ((CareRequirements) items.get(position)).holidayType = type;
        notifyItemChanged(position);
    }

    /** Sets the times of the day at position; its row already shows them. */
    public void update(int position, Date from, Date to) {
        CareRequirements day = (CareRequirements) items.get(position);
        day.From = from;
        day.To = to;
    }

    /** Whether date falls in the same week as week, counted with week's own week rules. */
    private static boolean sameWeek(Calendar week, Date date) {
        Calendar other = (Calendar) week.clone();
        other.setTime(date);
        return other.get(Calendar.WEEK_OF_YEAR) == week.get(Calendar.WEEK_OF_YEAR)
                && other.getWeekYear() == week.getWeekYear();
    }
}

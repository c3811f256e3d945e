/*
 * Binds one day of a holiday period's care requirements: a date circle, the weekday name, a
 * two-entry type spinner, and from/to time pickers bounded by the business hours of the child's
 * institution for that weekday. init clears old listeners, lays the row out by holidayType, clamps
 * the times through InstitutionOpeningHours and writes them back into the CareRequirements object,
 * then selects the spinner entry. Handlers are attached only in editable mode, and they push every
 * picker or spinner change back to the shared HolidayPeriodAdapter through update.
 */
package dk.velberel.bnet.holidayperiods.holidayperiods;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.area.attendance.old.models.BusinessHours;
import dk.velberel.bnet.area.attendance.old.models.TimeStamp;
import dk.velberel.bnet.models.InstitutionOpeningHours;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.style.NBStyle;
import dk.velberel.bnet.views.CustomTimePickerButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CareRequirementsView extends CareRequirementsAbstract{



    private final HolidayPeriodAdapter adapter;
    private Spinner careRequirememntSpinner;
    private CustomTimePickerButton from;
    private CustomTimePickerButton to;
    private TextView date;
    private TextView weekDay;
    private LinearLayout timeContainer;
    private View separatorView;
    private Context mContext;

    /**
     * Child whose institution's opening hours bound the pickers; getOpeningHours looks it up in
     * the Profile singleton.
     */
    private final int mChildId;
    private ArrayAdapter<String> typeAdapter;
    private boolean mIsEditable;

    public CareRequirementsView(View itemView, Context context, HolidayPeriodAdapter adapter, int childId, boolean mIsEditable) {
        super(itemView, context);
        mContext = context;
        this.adapter = adapter;
        mChildId = childId;
        this.mIsEditable = mIsEditable;

        initViews();
    }

    /**
     * Keeps the hour and minute of time but moves it onto the calendar day of date and zeroes the
     * seconds; e.g. a picker value of 07:30:45 with date on day 200 of year Y becomes 07:30:00 on
     * day 200 of year Y.
     */
    private Date correctDate(Date time, Date date) {
        Calendar cal = Calendar.getInstance(Config.locale);
        Calendar newCal = Calendar.getInstance(Config.locale);
        cal.setTime(time);
        newCal.setTime(date);

        cal.set(Calendar.YEAR, newCal.get(Calendar.YEAR));
        cal.set(Calendar.DAY_OF_YEAR, newCal.get(Calendar.DAY_OF_YEAR));

        cal.set(Calendar.SECOND, 0);
        return cal.getTime();
    }

    //View logic


    private String getDateViewValue(CareRequirements care){
        //Date value
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM");
        String dateViewValue = dateFormat.format(care.date);
        // Each space becomes a line break, so the day number and the month abbreviation stack
        // inside the date circle.
        dateViewValue = dateViewValue.replaceAll(" ","\n");
        return dateViewValue;
    }
    private String getDayOfTheWeekViewValue(CareRequirements care){
        //Date of week value
        SimpleDateFormat dateOfWeekFormat = new SimpleDateFormat("EEEE");
        // Uppercases only the first character of the weekday name, which SimpleDateFormat gives in
        // the default locale's casing.
        String dayOfTheWeek = dateOfWeekFormat.format(care.date).substring(0,1).toUpperCase();
        dayOfTheWeek += dateOfWeekFormat.format(care.date).substring(1);
        return dayOfTheWeek;
    }
    /**
     * A missing time counts as 0, so an absent open or close bound becomes midnight.
     */
    private int getHour(TimeStamp time){
        if (time!=null)
            return time.getHour();
        return 0;
    }
    private int getMinute(TimeStamp time){
        if (time!=null)
            return time.getMinute();
        return 0;
    }
    /**
     * The result depends only on mChildId, not on care: the child's InstitutionId keys the cached
     * opening hours, and initToFromTimeState skips all time setup when this returns null.
     */
    private InstitutionOpeningHours getOpeningHours(CareRequirements care){
        //get child based on id
        Child child = Profile.getInstance().getChildById(mChildId);
        AppCacheUtils appCach = AppCacheUtils.getInstance(mContext);
        int institutionId = child.InstitutionId;
        return appCach.getOpeningHours(institutionId);
    }
    private void initSpinnerListener(final CareRequirements care){
        // A one-element array lets the anonymous listener flip the flag. The first callback after
        // attaching is swallowed, so the selection made in init is not sent back as a user change.
        final boolean firstTrigger[] = {true};

        careRequirememntSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(!firstTrigger[0]) {
                    // Any non-zero position shows the times, pushes the current from/to via
                    // updateCareDates and marks the day Require; position 0 hides the times and
                    // marks the day Vacation.
                    if(i != 0) {
                        timeContainer.setVisibility(View.VISIBLE);
                        updateCareDates(care);
                        adapter.update(adapter.getItem(care), CareRequirements.PeriodType.Require);
                    } else {
                        timeContainer.setVisibility(View.GONE);
                        adapter.update(adapter.getItem(care), CareRequirements.PeriodType.Vacation);
                    }

                } else {
                    firstTrigger[0] = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }
    private void initToFromTimeState(CareRequirements care){

        date.setText(getDateViewValue(care));

        weekDay.setText(getDayOfTheWeekViewValue(care));


        String toString = mContext.getString(R.string.Til);
        String fromString = mContext.getString(R.string.Fra);

        //Opening hours
        InstitutionOpeningHours openingHours = getOpeningHours(care);

        // The open-circle background and the separator are reset on every bind because setupClosed
        // changes them on these same views.
        date.setBackground(mContext.getResources().getDrawable(R.drawable.circle_date_open));
        separatorView.setVisibility(View.VISIBLE);

        // Without opening hours, the pickers are neither bounded nor initialised, and the
        // spinner's visibility is left as it was.
        if(openingHours != null){

            // Closed days skip the bounds, since setupClosed hides the time pickers anyway.
            if(care.holidayType != CareRequirements.PeriodType.Closed){
                setupMaxMinTimes(care,openingHours);
            }

            if(care.holidayType == CareRequirements.PeriodType.NoReply){

                setupNoReply(care,openingHours,toString,fromString);

            } else if(care.holidayType == CareRequirements.PeriodType.Require) {

                setupRequire(care,openingHours,toString,fromString);

            } else if(care.holidayType == CareRequirements.PeriodType.Closed) {

                setupClosed();

            } else {
                setupOther(care,openingHours,toString,fromString);
            }
        }
    }

    private void setupClosed(){
        careRequirememntSpinner.setVisibility(View.GONE);
        timeContainer.setVisibility(View.GONE);
        date.setBackground(mContext.getResources().getDrawable(R.drawable.circle_date_closed));
        separatorView.setVisibility(View.GONE);
    }
    /**
     * Stored times win over the defaults here. Each time is clamped by
     * getLegalHoursWithinBusinessHours to the day's business hours and written back into care.
     */
    private void setupNoReply(CareRequirements care, InstitutionOpeningHours openingHours,String toString,String fromString){
        careRequirememntSpinner.setVisibility(View.VISIBLE);

        //setup times either from cache or default if null
        Date to = care.To == null ? care.DefaultTo : care.To;
        care.To = openingHours.getLegalHoursWithinBusinessHours(to,care.date);

        Date from = care.From == null ? care.DefaultFrom : care.From;
        care.From = openingHours.getLegalHoursWithinBusinessHours(from,care.date);
        this.to.init(toString,care.To, false);
        this.from.init(fromString,care.From,false);
    }
    /**
     * Reached for Vacation and for any type not handled above. It always restarts from
     * DefaultFrom/DefaultTo and discards stored times.
     */
    private void setupOther(CareRequirements care, InstitutionOpeningHours openingHours,String toString,String fromString){
        //Vacation
        careRequirememntSpinner.setVisibility(View.VISIBLE);

        care.To = openingHours.getLegalHoursWithinBusinessHours(care.DefaultTo,care.date);
        care.From = openingHours.getLegalHoursWithinBusinessHours(care.DefaultFrom,care.date);
        this.to.init(toString,care.To, false);
        this.from.init(fromString,care.From,false);
    }
    /**
     * Clamps the stored times without falling back to the defaults.
     */
    private void setupRequire(CareRequirements care, InstitutionOpeningHours openingHours,String toString,String fromString){
        careRequirememntSpinner.setVisibility(View.VISIBLE);

        care.To = openingHours.getLegalHoursWithinBusinessHours(care.To,care.date);
        care.From = openingHours.getLegalHoursWithinBusinessHours(care.From, care.date);
        this.to.init(toString,care.To, false);
        this.from.init(fromString,care.From,false);
    }
    /**
     * Both pickers get the same range: the open and close times of the business hours for the
     * weekday of care's calendar.
     */
    private void setupMaxMinTimes(CareRequirements care,InstitutionOpeningHours openingHours){

        BusinessHours careHours = openingHours.getBusinessHours(care.getCalendar().get(Calendar.DAY_OF_WEEK));
        this.to.setMinimumTime(getHour(careHours.getOpen()),getMinute(careHours.getOpen()));
        this.from.setMinimumTime(getHour(careHours.getOpen()),getMinute(careHours.getOpen()));

        this.to.setMaximumTime(getHour(careHours.getClose()),getMinute(careHours.getClose()));
        this.from.setMaximumTime(getHour(careHours.getClose()),getMinute(careHours.getClose()));
    }

    private void initTypeSpinner(final CareRequirements care) {
        String[] types = mContext.getResources().getStringArray(R.array.holiday_period_type);

        // The closed spinner and its dropdown rows are both built from getView's layout and
        // restyled, so the two look alike.
        typeAdapter = new ArrayAdapter<String>(mContext, R.layout.single_line_spinner_item, types) {
            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

                View v = super.getView(position, convertView, parent);
                TextView viewLabel = (TextView)v;

                NBStyle.textView(viewLabel, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);

                return v;
            }

            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView viewLabel = (TextView)v;

                NBStyle.textView(viewLabel, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
                return v;
            }
        };

        careRequirememntSpinner.setAdapter(typeAdapter);


    }

    private void initViews() {

        date = itemView.findViewById(R.id.care_requirement_item_header);
        weekDay = itemView.findViewById(R.id.care_requirement_item_week_day);
        timeContainer = itemView.findViewById(R.id.care_requirement_item_time_container);
        from = itemView.findViewById(R.id.care_requirement_item_from);
        to = itemView.findViewById(R.id.care_requirement_item_to);
        separatorView = itemView.findViewById(R.id.care_requirement_item_header_content_separator);

        careRequirememntSpinner = itemView.findViewById(R.id.care_requirement_item_type);

        // Styling happens once per holder here, not on each bind.
        NBStyle.textView(date, NBStyle.Weight.light, NBStyle.Size.text_block, NBStyle.Color.text_on_colored_backgroound);
        NBStyle.textView(weekDay, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_on_light_background);

    }

    private void setupEventChangeHanlders(CareRequirements care){
        // Picker values are moved onto the row's day before the adapter sees them, then both
        // current times are pushed together.
        to.setOnDateChangeListener((dateTime, what) -> {
            care.To = correctDate(dateTime,care.date);
            updateCareDates(care);
        });

        from.setOnDateChangeListener((dateTime, what) -> {
            care.From = correctDate(dateTime, care.date);
            updateCareDates(care);
        });
        initSpinnerListener(care);
    }

    /**
     * Sends the effective pair to the adapter: each of From and To falls back to its default when
     * null. For example, From null, DefaultFrom 07:00 and To 16:00 sends 07:00 and 16:00.
     */
    private void updateCareDates(CareRequirements care){
        Date dateFrom = care.DefaultFrom == null ? care.From : care.From;
        Date dateTo = care.To == null ? care.DefaultTo : care.To;
        dateFrom = care.From == null ? care.DefaultFrom : care.From;
        adapter.update(adapter.getItem(care), dateFrom, dateTo);
    }

    private void setViewsIsEditableStatus(boolean isEditable){
        to.setPickerSelectable(isEditable);

        from.setPickerSelectable(isEditable);

        careRequirememntSpinner.setEnabled(isEditable);


    }
    @Override
    public void init(ICareRequirementsItem careRequirementsItem) {

        // Listeners are removed first, so the selection and time setup below cannot fire handlers
        // attached for an earlier item.
        careRequirememntSpinner.setOnItemSelectedListener(null);
        to.setOnDateChangeListener(null);
        from.setOnDateChangeListener(null);

        // A null item leaves the row's views as they were, with no listeners.
        if(careRequirementsItem == null)
            return;

        CareRequirements care = (CareRequirements)careRequirementsItem;
        timeContainer.setVisibility(care.holidayType == CareRequirements.PeriodType.Vacation ? View.GONE : View.VISIBLE);

        // Runs after the container visibility is set, so setupClosed can hide the container again
        // for closed days.
        initToFromTimeState(care);

        initTypeSpinner(care);

        // Maps the type onto the spinner: NoReply and Require select position 1, and every other
        // type selects position 0. This matches the listener, where 0 means Vacation and non-zero
        // means Require.
        careRequirememntSpinner.setSelection((care.holidayType == CareRequirements.PeriodType.NoReply || care.holidayType == CareRequirements.PeriodType.Require) ? 1 : 0);

        //Event handlers
        if(mIsEditable){
            setupEventChangeHanlders(care);
        }
        // Applied in both modes, so a read-only row still shows its values but cannot be changed.
        setViewsIsEditableStatus(mIsEditable);

    }
}

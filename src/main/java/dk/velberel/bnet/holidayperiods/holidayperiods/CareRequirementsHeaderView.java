/*
 * Binds a week header row of the care-requirements list. It shows the header's week number and,
 * when the list is editable, offers a type spinner whose choice goes to the shared
 * HolidayPeriodAdapter through updateDaysTo for the header's calendar. The constructor only looks
 * up and styles views. init stores the CareRequirementsHeader that initTypeSpinner later reads, so
 * the spinner is set up only from init.
 */
package dk.velberel.bnet.holidayperiods.holidayperiods;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.utils.SpinnerWithDefaultText;
import dk.velberel.bnet.utils.style.NBStyle;

public class CareRequirementsHeaderView extends CareRequirementsAbstract {


    private final SpinnerWithDefaultText spinner;
    private final TextView week;
    /**
     * Fixed per holder; it decides both whether the spinner is enabled and whether the spinner
     * gets an adapter and listener at all.
     */
    private boolean mIsEditable;
    private ArrayAdapter<String> typeAdapter;
    /**
     * Set by init on every bind; initTypeSpinner and its listener read it, so they act on the
     * header most recently bound to this holder.
     */
    private CareRequirementsHeader crh;
    private final Context mContext;
    private final HolidayPeriodAdapter adapter;

    public CareRequirementsHeaderView(View itemView, Context context, HolidayPeriodAdapter holidayPeriodAdapter,boolean mIsEditable) {
        super(itemView, context);
        mContext = context;
        adapter = holidayPeriodAdapter;
        week = itemView.findViewById(R.id.care_requirements_header_header_number);
        TextView textView = itemView.findViewById(R.id.textView19);
        this.mIsEditable = mIsEditable;
        spinner = itemView.findViewById(R.id.care_requirements_header_spinner);

        NBStyle.textView(week, NBStyle.Weight.light, NBStyle.Size.text_title_medium, NBStyle.Color.text_on_light_background);
        NBStyle.textView(textView, NBStyle.Weight.light, NBStyle.Size.text_title_medium, NBStyle.Color.text_on_light_background);

    }

    private void initTypeSpinner() {
        String[] types = mContext.getResources().getStringArray(R.array.holiday_period_type);

        typeAdapter = new ArrayAdapter<String>(mContext, R.layout.single_line_spinner_item, types);

        spinner.setLayout(R.layout.single_line_spinner_item);
        spinner.setAdapter(typeAdapter);



        // -1 means the header holds no stored choice, and then the spinner keeps the adapter's
        // default position.
        if(crh.getSelectedIndex() != -1) {
            spinner.setSelection(crh.getSelectedIndex());
        }

        spinner.setPrompt(mContext.getString(R.string.Vælg));

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 applies Vacation to the header's calendar; any other position applies
                // NoReply.
                if(i == 0) {
                    adapter.updateDaysTo(CareRequirements.PeriodType.Vacation, crh.getCalendar());
                } else {
                    adapter.updateDaysTo(CareRequirements.PeriodType.NoReply, crh.getCalendar());
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void init(ICareRequirementsItem careRequirementsItem) {
        crh = (CareRequirementsHeader)careRequirementsItem;
        week.setText(crh.getWeekNumber());
        // When not editable, the spinner is only disabled and gets no adapter or listener from
        // this class.
        spinner.setEnabled(mIsEditable);
        if(mIsEditable){
            initTypeSpinner();
        }

    }
}

/*
 * Shows a dialog for picking a date, a time or both, kept within optional bounds, and reports the
 * result through a listener. onCreateView inflates the layout and finds the pickers; onStart sizes
 * the window and calls setupView, which wires the buttons, seeds the pickers once and calls
 * handlePickers to show the right pickers and apply the date bounds. Every time change passes
 * through handleTimeChanged, which clamps it and stores it in timePickedHour and timePickerMinuts.
 * doneClicked joins the date picker's day with that stored time into model.selectedDate and calls
 * OnDone.
 */
package dk.velberel.bnet.area.genericform.dialogs.datepicker

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.DatePicker
import android.widget.TextView
import android.widget.TimePicker
import androidx.fragment.app.DialogFragment
import dk.velberel.bnet.R
import dk.velberel.bnet.area.genericform.models.metadata.FormFieldInputDateMeta
import dk.velberel.bnet.utils.style.NBStyle
import java.util.Calendar
import java.util.Date

class FormPickerDateDialog() : DialogFragment() {

    // The system recreates the dialog through the no-argument constructor, without these.
    constructor(ctx: Context, model: Model, listener: OnPickerDateEvent) : this() { this.ctx = ctx; this.model = model; this.listener = listener }

    // region properties
    lateinit var ctx: Context
    lateinit var model: Model
    lateinit var listener: OnPickerDateEvent
    /**
     * Null until seeding or a time change sets it. In Date mode neither happens, so the returned
     * time falls back to 00:00.
     */
    private  var timePickedHour:Int? =null
    private var timePickerMinuts:Int? =null
    /**
     * Instance fields outlive a stop and restart of the fragment, so this flag keeps a later
     * onStart from overwriting the user's choice with the seed.
     */
    private var isSeeded = false

    private  lateinit var btnDone: TextView
    private lateinit var btnCancel: TextView
    private lateinit var timePicker: TimePicker
    private lateinit var datePicker: DatePicker
    // endregion

    // region model
    class Model(var type: FormFieldInputDateMeta.FormFieldInputDateType, var selectedDate : Date?, var dateMax : Date?, var dateMin : Date?, var additionalObject:Any) {

    }

    /**
     * Done and Cancel never dismiss the dialog themselves. Each callback receives the same model
     * instance and the dialog, so closing it is left to the listener.
     */
    interface OnPickerDateEvent {
        fun onChange(model: Model, dialog: DialogFragment)
        fun OnDone(model: Model, dialog: DialogFragment)
        fun OnCancel(model: Model, dialog: DialogFragment)
    }
    // endregion

    // region events handleres
    private fun cancelClicked() {
        this.listener.OnCancel(this.model, this);
    }

    private fun doneClicked() {
        var calendarReturn = Calendar.getInstance();

        var dayInMonth = this.datePicker.dayOfMonth
        // DatePicker months are zero-based, like Calendar.MONTH, so the value is passed on
        // unchanged.
        var month = this.datePicker.month
        var year = this.datePicker.year

        // Example: in Date mode, picking 3 May returns 3 May at 00:00:00, because no time was ever
        // stored.
        var hour = this.timePickedHour ?: 0
        var minutes = this.timePickerMinuts ?: 0

        calendarReturn.set(Calendar.MINUTE, minutes)
        calendarReturn.set(Calendar.HOUR_OF_DAY, hour)
        calendarReturn.set(Calendar.DAY_OF_MONTH, dayInMonth)
        calendarReturn.set(Calendar.MONTH, month)
        calendarReturn.set(Calendar.YEAR, year)
        calendarReturn.set(Calendar.SECOND,0)

        var returnDate = calendarReturn.time;
        // The shared model is updated before the listener runs, so OnDone reads the new date from
        // the model it is given.
        this.model.selectedDate = returnDate;
        this.listener.OnDone(this.model, this);
    }

    // endregion

    // region pickers
    private fun handlePickers()
    {
        // In Time mode the hidden date picker still holds the seeded day, which is used both for
        // the bound checks and for the date that Done returns.
        when (this.model.type) {
            FormFieldInputDateMeta.FormFieldInputDateType.DateTime ->
            {
                timePicker.setOnTimeChangedListener{ _, hourOfDay, minute ->
                    handleTimeChanged(hourOfDay,minute)
                }
                // The time bounds depend on the day, so a new day checks the stored time again.
                datePicker.init(datePicker.year, datePicker.month, datePicker.dayOfMonth) { _, _, _, _ ->
                    handleTimeChanged(timePickedHour ?: 0, timePickerMinuts ?: 0)
                }
            }
            FormFieldInputDateMeta.FormFieldInputDateType.Date ->
            {
                timePicker.visibility = View.GONE
            }
            FormFieldInputDateMeta.FormFieldInputDateType.Time ->
            {
                datePicker.visibility = View.GONE
                timePicker.setOnTimeChangedListener{ _, hourOfDay, minute ->
                    handleTimeChanged(hourOfDay,minute)
                }
            }
        }

        // The bounds are set in every mode, after the type handling. Date.time gives the
        // milliseconds that DatePicker expects.
        model.dateMax?.let {
            datePicker.maxDate = it.time
        }

        model.dateMin?.let {
            datePicker.minDate = it.time
        }
       // Follows the device's 12- or 24-hour setting.
       timePicker.setIs24HourView(DateFormat.is24HourFormat(context))
    }

    private fun handleTimeChanged(hourOfDay: Int, minutes: Int)
    {
        // 25 and -1 lie outside 0–23, so when a bound is not on the picked day every time passes.
        // Example: maxHour 25 makes any hour count as within max.
        var maxMinut = 25; var maxHour = 25;
        model.dateMax?.let {
            var calendarMax = Calendar.getInstance()
            calendarMax.time = model.dateMax;
            if (isPickedDay(calendarMax)) {
                maxHour = calendarMax[Calendar.HOUR_OF_DAY]
                maxMinut = calendarMax[Calendar.MINUTE]
            }
        }
        var minMinuts = -1; var minHours = -1;
        model.dateMin?.let {
          var calendarMin = Calendar.getInstance()
          calendarMin.time = model.dateMin;
            if (isPickedDay(calendarMin)) {
                minHours = calendarMin[Calendar.HOUR_OF_DAY]
                minMinuts = calendarMin[Calendar.MINUTE]
            }
        }

        // The hour and minute of dateMax and dateMin bound the time only on their own day; the
        // date picker keeps the day within the bounds. Example: with a max of 14:30 on 20 May,
        // picking 15:10 on 20 May snaps the picker back to 14:30, while 15:10 on 19 May is kept.
        var withinMax = (hourOfDay < maxHour || (hourOfDay == maxHour && minutes <= maxMinut))
        // Example: with a min of 08:15 on the picked day, 08:10 fails because 10 < 15 and snaps to
        // 08:15, while 09:00 passes on the hour alone.
        var withinMin =  (hourOfDay > minHours || (hourOfDay == minHours && minutes >= minMinuts))
        if (withinMax && withinMin) {
            this.timePickedHour = hourOfDay;
            this.timePickerMinuts = minutes;
        }
        else if (!withinMax) {
            setSpecificTimeOnTimePicker(maxHour, maxMinut);
            this.timePickedHour = maxHour;
            this.timePickerMinuts = maxMinut
        }
        else if (!withinMin) {
            setSpecificTimeOnTimePicker(minHours, minMinuts);
            this.timePickedHour = minHours;
            this.timePickerMinuts = minMinuts;
        }
    }

    /**
     * Compares the bound's year, month and day with the picker's current day. Both months are
     * zero-based.
     */
    private fun isPickedDay(bound: Calendar): Boolean {
        return bound[Calendar.YEAR] == datePicker.year && bound[Calendar.MONTH] == datePicker.month && bound[Calendar.DAY_OF_MONTH] == datePicker.dayOfMonth
    }

    /**
     * The hour and minute properties exist from API 23, so older devices use currentHour and
     * currentMinute instead.
     */
    @SuppressLint("NewApi")
    private fun setSpecificTimeOnTimePicker(hourOfDay:Int,minutes:Int)
    {
        // Change the timepicker
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            this.timePicker.hour = hourOfDay;
            this.timePicker.minute = minutes;
        } else {
            this.timePicker.currentHour = hourOfDay;
            this.timePicker.currentMinute = minutes;
        }
    }

    // endregion

    // region start
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is not attached here; the DialogFragment adds it to its own window.
        val view = inflater.inflate(R.layout.form_picker_datetime_dialog, container, false)
        // A transparent window background lets the layout's own shape and background show.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // These lateinit fields are first read in setupView, which depends on onCreateView having
        // run before onStart.
        btnCancel = view.findViewById(R.id.form_picker_datetime_button_cancel)
        btnDone = view.findViewById(R.id.form_picker_datetime_button_done)
        timePicker = view.findViewById(R.id.form_picker_datetime_time)
        datePicker = view.findViewById(R.id.form_picker_datetime_date)

        NBStyle.textView(btnCancel, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.navigationbar_buttons)
        NBStyle.textView(btnDone, NBStyle.Weight.regular, NBStyle.Size.button_text_normal, NBStyle.Color.navigationbar_buttons)

        return view
    }

    override fun onStart() {
        super.onStart()
        // Recreated by the system (rotation, restored app) without its model and listener, so
        // there is nothing to pick for.
        if (!this::model.isInitialized) {
            dismiss()
            return
        }
        // Example: on a screen 1080 px wide the dialog becomes 918 px wide, with a height that
        // wraps its content.
        val displayWidth = resources.displayMetrics.widthPixels
        val width: Int = (displayWidth * 0.85).toInt()
        dialog!!.window?.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
        setupView()
    }

    fun setupView() {
        // Runs on every onStart. Setting a listener again replaces the old one.
        this.btnDone.setOnClickListener( {doneClicked() } )
        this.btnCancel.setOnClickListener({ cancelClicked() })

        // Seeds the pickers and the stored time once with the selected date, or else now, so
        // pressing Done without touching the pickers still returns a time. A later onStart keeps
        // what the user picked.
        if (!isSeeded) {
            isSeeded = true
            // Calendar.getInstance uses the default time zone, so the seeded day and time are
            // local.
            var calendarCurrent = Calendar.getInstance();
            calendarCurrent.time = model.selectedDate ?: Date();
            datePicker.updateDate(calendarCurrent[Calendar.YEAR], calendarCurrent[Calendar.MONTH], calendarCurrent[Calendar.DAY_OF_MONTH])
            if (model.type == FormFieldInputDateMeta.FormFieldInputDateType.DateTime || model.type == FormFieldInputDateMeta.FormFieldInputDateType.Time) {
                timePickerMinuts = calendarCurrent[Calendar.MINUTE];
                this.timePickedHour = calendarCurrent[Calendar.HOUR_OF_DAY];
                setSpecificTimeOnTimePicker(calendarCurrent[Calendar.HOUR_OF_DAY], calendarCurrent[Calendar.MINUTE])
            }
        }

        // Runs after seeding, so datePicker.init reads the seeded day. Any date clamping from min
        // or max happens before the time check below.
        this.handlePickers();
        // The seeded time is kept within the bounds too.
        timePickedHour?.let { handleTimeChanged(it, timePickerMinuts ?: 0) }

    }
//endregion
}

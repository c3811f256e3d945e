package dk.velberel.bnet.views;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A button that shows a label and a time ("Fra 07:30") and, when tapped, lets the user pick a
 * new time between its minimum and maximum; the picked time is reported to the listener.
 */
public class CustomTimePickerButton extends AppCompatButton implements View.OnClickListener {

    /** Told the new time (on the day of the time shown before, seconds 0) and the button. */
    public interface OnDateChangeListener {
        void onDateChange(Date dateTime, CustomTimePickerButton what);
    }

    private String label = "";
    private Date time;
    private int minMinutes = 0;
    private int maxMinutes = 23 * 60 + 59;
    private boolean selectable = true;
    private OnDateChangeListener listener;

    public CustomTimePickerButton(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public CustomTimePickerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /** Shows label and time (null: no time). The third argument is not used. */
    public void init(String label, Date time, boolean flag) {
        this.label = label;
        this.time = time;
        showTime();
    }

    public void setMinimumTime(int hour, int minute) {
        minMinutes = hour * 60 + minute;
    }

    public void setMaximumTime(int hour, int minute) {
        maxMinutes = hour * 60 + minute;
    }

    /** Whether a tap opens the picker. */
    public void setPickerSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setOnDateChangeListener(OnDateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (!selectable) {
            return;
        }
        int start = time != null ? minutesOf(time) : minMinutes;
        new TimePickerDialog(getContext(), (picker, hour, minute) -> timePicked(hour, minute),
                start / 60, start % 60, true).show();
    }

    private void timePicked(int hour, int minute) {
        int minutes = Math.max(minMinutes, Math.min(maxMinutes, hour * 60 + minute));
        Calendar calendar = Calendar.getInstance();
        if (time != null) {
            calendar.setTime(time);
        }
        calendar.set(Calendar.HOUR_OF_DAY, minutes / 60);
        calendar.set(Calendar.MINUTE, minutes % 60);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        time = calendar.getTime();
        showTime();
        if (listener != null) {
            listener.onDateChange(time, this);
        }
    }

    private void showTime() {
        setText(label + " " + (time != null ? new SimpleDateFormat("HH:mm", Locale.getDefault()).format(time) : "--:--"));
    }

    private static int minutesOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }
}

package dk.velberel.bnet.utils;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import dk.velberel.bnet.area.genericform.models.metadata.FormFieldInputDateMeta;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;

/**
 * Small builders for platform dialogs.
 */
public class SimpleDialogBuildUtils {

    /**
     * Builds and shows a date picker on today. The metadata (may be null) limits the pickable
     * dates with its JSON dates dateMin/dateMax.
     */
    public static void buildDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener listener, FormFieldInputDateMeta meta) {
        Calendar today = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(context, listener,
                today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));

        if (meta != null) {
            Date max = DateUtil.ParseJSONDate(meta.getDateMax());
            Date min = DateUtil.ParseJSONDate(meta.getDateMin());
            if (max != null) {
                dialog.getDatePicker().setMaxDate(max.getTime());
            }
            if (min != null) {
                dialog.getDatePicker().setMinDate(min.getTime());
            }
        }
        dialog.show();
    }
}

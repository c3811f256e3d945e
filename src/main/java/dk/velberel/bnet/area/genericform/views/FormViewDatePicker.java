/*
 * Shows a title and a formatted date, time or date-time value, and for editable models opens a
 * picker dialog whose result is written back into the model. The constructor inflates nothing:
 * setupView must run first, since it stores the model, inflates the layout chosen by the model's
 * presentation style and fills in the title and the displayed value. Click and touch handling both
 * read the model, so they need it set. When the dialog finishes, the chosen date goes into the
 * model and the displayed text is rebuilt from the model.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.dialogs.datepicker.FormPickerDateDialog;
import dk.velberel.bnet.area.genericform.models.metadata.FormFieldInputDateMeta;
import dk.velberel.bnet.area.genericform.models.metadata.FormViewPresentationStyle;
import dk.velberel.bnet.area.genericform.views.base.FormElementView;
import dk.velberel.bnet.area.genericform.views.models.FormViewDatePickerModel;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;
import dk.velberel.bnet.utils.style.NBStyle;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FormViewDatePicker extends FormElementView {

    private FormViewDatePickerModel containerModel;

    private TextView mTvPlaceholder;
    private TextView txtTitle;

    private Calendar date;

    /* INIT */

    public FormViewDatePicker(@NonNull Context context) {
        super(context);
    }

    private void initViews() {

        // The single-line style uses the compact layout, the multiple-lines style the full layout
        FormViewPresentationStyle style = containerModel.getStyle();
        if (style == FormViewPresentationStyle.singleLine) {
            inflate(getContext(), R.layout.form_spinner_view_compact, this);
        } else if (style == FormViewPresentationStyle.multipleLines) {
            inflate(getContext(), R.layout.form_spinner_view, this);
        }

        mTvPlaceholder = findViewById(R.id.textview_picker_placeholder);
        txtTitle = findViewById(R.id.textview_header_form_spinner_view);

        NBStyle.textView(mTvPlaceholder, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_less_important);
        NBStyle.textView(txtTitle, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);

        // The read-only flag is checked at click time, so a model that becomes read-only stops
        // opening the picker without the listener being replaced.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!containerModel.isReadOnly()) {
                    setupPicker();
                }
            }
        });
    }

    private void saveInitStateOfChoices() {
    }

    private void setPlaceholder(Date date) {
        if (date != null) {
            String pattern;
            // The pattern follows the picker type: Date uses the device's localized date pattern,
            // Time its localized time pattern, and DateTime joins both with a space, so a date
            // pattern "dd/MM/yyyy" and time pattern "HH:mm" give "dd/MM/yyyy HH:mm". Any other
            // type uses the fixed pattern below.
            if (this.containerModel.getPickerType() == FormFieldInputDateMeta.FormFieldInputDateType.Date) {
                SimpleDateFormat formatter = (SimpleDateFormat) android.text.format.DateFormat.getDateFormat(containerModel.getContext());
                pattern = formatter.toLocalizedPattern();
            } else if (this.containerModel.getPickerType() == FormFieldInputDateMeta.FormFieldInputDateType.DateTime) {
                SimpleDateFormat formatterTime = (SimpleDateFormat) android.text.format.DateFormat.getTimeFormat(containerModel.getContext());
                String time = formatterTime.toLocalizedPattern();

                SimpleDateFormat formatterDate = (SimpleDateFormat) android.text.format.DateFormat.getDateFormat(containerModel.getContext());
                String dato = formatterDate.toLocalizedPattern();

                pattern = dato + " " + time;
            } else if (this.containerModel.getPickerType() == FormFieldInputDateMeta.FormFieldInputDateType.Time) {
                SimpleDateFormat formatter = (SimpleDateFormat) android.text.format.DateFormat.getTimeFormat(containerModel.getContext());
                pattern = formatter.toLocalizedPattern();
            } else {
                pattern = "yyyy-MM-dd HH:mm";
            }

            String StringDate = DateUtil.datePickerDateString(date, pattern);

            // The view is made visible in both branches; a chosen date is drawn in the
            // selected-text color, while no date shows the model's placeholder text in the
            // placeholder color.
            mTvPlaceholder.setVisibility(VISIBLE);
            mTvPlaceholder.setTextColor(getResources().getColor(R.color.generic_form_selected_text));
            mTvPlaceholder.setText(StringDate);
        } else {
            mTvPlaceholder.setVisibility(VISIBLE);
            mTvPlaceholder.setTextColor(getResources().getColor(R.color.generic_form_placeholder_text));
            mTvPlaceholder.setText(containerModel.getPlaceholderText());
        }
    }

    private void setTitle(String text) {
        txtTitle.setText(text);
    }

    private void setupPicker() {
        // The dialog receives the picker type, the current selection, the maximum and then the
        // minimum date, and the model itself, all read from the model when the picker opens.
        FormPickerDateDialog.Model pickerDateModel = new FormPickerDateDialog.Model(this.containerModel.getPickerType(),
                this.containerModel.getDateSelected(),
                this.containerModel.getDateMax(),
                this.containerModel.getDateMin(),
                this.containerModel);
        FormPickerDateDialog formPickerDateDialog = new FormPickerDateDialog(getContext(), pickerDateModel, new FormPickerDateDialog.OnPickerDateEvent() {
            @Override
            public void OnCancel(@NonNull FormPickerDateDialog.Model model, @NonNull DialogFragment dialog) {
                dialog.dismiss();
            }

            @Override
            public void OnDone(@NonNull FormPickerDateDialog.Model model, @NonNull DialogFragment dialog) {
                // The selection is stored in the model before the display is refreshed, and the
                // display reads it back from the model, so the shown text always matches the model
                // after Done.
                containerModel.setDateSelected(model.getSelectedDate());
                dialog.dismiss();
                setPlaceholder(containerModel.getDateSelected());
            }

            // Changes made while the dialog is open touch neither the model nor the display; only
            // Done applies them.
            @Override
            public void onChange(@NonNull FormPickerDateDialog.Model model, @NonNull DialogFragment dialog) {

            }
        });
        // The dialog is shown through the fragment manager held by the model, under a fixed tag.
        formPickerDateDialog.show(containerModel.getFragmentManager(), "FormViewDatePicker");
    }

    @NonNull
    @Override
    public BaseViewContainerModel<?> getModel() {
        return containerModel;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the model is read-only every touch is intercepted, so child views never receive
        // it; when editable, touches pass to the children as usual.
        return containerModel.isReadOnly();
    }

    @Override
    public void setupView(@NonNull BaseViewContainerModel<?> model) {
        // Other model types are ignored, leaving the view unchanged.
        if (model instanceof FormViewDatePickerModel) {
            containerModel = (FormViewDatePickerModel) model;
            saveInitStateOfChoices();
            initViews();
            setTitle(containerModel.getTitle());
            setPlaceholder(containerModel.getDateSelected());
        }
    }
}

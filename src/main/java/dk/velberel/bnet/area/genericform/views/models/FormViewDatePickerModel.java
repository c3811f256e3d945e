/*
 * State for a date, time or date-time field: title, bounds, picker type, layout style, and the
 * fragment manager and context that its view uses. Apart from the associated data model, the
 * selected date is the only value that can change after construction. getInputValue formats that
 * date for submission, and isRequiredfulfilled checks whether it is set. getAssociatedView builds
 * one FormViewDatePicker bound to this model and returns that same instance on every later call,
 * first detaching it from any previous parent.
 */
package dk.velberel.bnet.area.genericform.views.models;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.area.genericform.models.metadata.FormFieldInputDateMeta;
import dk.velberel.bnet.area.genericform.models.metadata.FormViewPresentationStyle;
import dk.velberel.bnet.area.genericform.views.FormViewDatePicker;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A date, time or date-time field. Its view opens the picker dialog itself.
 */
public class FormViewDatePickerModel<T> extends BaseViewContainerModel<T> {
    private final String title;
    /**
     * Null means nothing is chosen yet. The constructor may pass an initial date.
     */
    private Date dateSelected;
    /**
     * The bounds are fixed after construction and exposed for the view through getDateMax and
     * getDateMin.
     */
    private final Date dateMax;
    private final Date dateMin;
    private final FormFieldInputDateMeta.FormFieldInputDateType pickerType;
    private final String placeholderText;
    private final FormViewPresentationStyle style;
    /**
     * Kept only for the view, which reads it through getFragmentManager.
     */
    private final FragmentManager fragmentManager;
    private T associatedDataModel;
    /**
     * Needed to create the view lazily in getAssociatedView.
     */
    private final Context context;
    /**
     * Cached view; null until getAssociatedView is first called.
     */
    private FormViewDatePicker view;

    public FormViewDatePickerModel(String title, Date dateSelected, Date dateMax, Date dateMin,
                                   FormFieldInputDateMeta.FormFieldInputDateType pickerType, String placeholderText,
                                   FormViewPresentationStyle style, FragmentManager fragmentManager,
                                   T associatedDataModel, Context context) {
        this.title = title;
        this.dateSelected = dateSelected;
        this.dateMax = dateMax;
        this.dateMin = dateMin;
        this.pickerType = pickerType;
        this.placeholderText = placeholderText;
        this.style = style;
        this.fragmentManager = fragmentManager;
        this.associatedDataModel = associatedDataModel;
        this.context = context;
    }

    public String getTitle() {
        return title;
    }

    public Date getDateSelected() {
        return dateSelected;
    }

    public void setDateSelected(Date dateSelected) {
        this.dateSelected = dateSelected;
    }

    public Date getDateMax() {
        return dateMax;
    }

    public Date getDateMin() {
        return dateMin;
    }

    public FormFieldInputDateMeta.FormFieldInputDateType getPickerType() {
        return pickerType;
    }

    public String getPlaceholderText() {
        return placeholderText;
    }

    public FormViewPresentationStyle getStyle() {
        return style;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public boolean isRequiredfulfilled() {
        // Only a chosen date fulfils the field; the bounds are not checked here.
        return dateSelected != null;
    }

    /** The selected date in the server's JSON date format, or "" when none is chosen. */
    @Override
    public String getInputValue() {
        if (dateSelected == null) {
            return "";
        }
        // The pattern gives year-month-day, a literal T, then 24-hour time to the second, with no
        // zone and no milliseconds. A fresh SimpleDateFormat is made on each call because that
        // class is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Config.locale).format(dateSelected);
    }

    /** Built once and kept, so the builder reuses the same view. */
    @Override
    public View getAssociatedView() {
        // The first call builds the view and binds it to this model. Later calls skip this step.
        if (view == null) {
            view = new FormViewDatePicker(context);
            view.setupView(this);
        }
        // A form whose screen is rebuilt (back from another screen) adds the kept view again.
        if (view.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
        // Always the same instance, so its state survives rebuilds of the screen.
        return view;
    }

    @Override
    public T getAssociatedDataModel() {
        return associatedDataModel;
    }

    public void setAssociatedDataModel(T associatedDataModel) {
        this.associatedDataModel = associatedDataModel;
    }
}

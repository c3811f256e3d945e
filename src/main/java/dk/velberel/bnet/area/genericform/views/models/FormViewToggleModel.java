package dk.velberel.bnet.area.genericform.views.models;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.area.genericform.views.FormViewToggle;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

/**
 * A yes/no field shown as a switch.
 */
public class FormViewToggleModel<T> extends BaseViewContainerModel<T> {
    private final String title;
    private boolean checked;
    private T associatedDataModel;
    private final Context context;
    private FormViewToggle view;

    public FormViewToggleModel(String title, Boolean isChecked, T associatedDataModel, Context context) {
        this.title = title;
        this.checked = Boolean.TRUE.equals(isChecked);
        this.associatedDataModel = associatedDataModel;
        this.context = context;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** A required toggle (e.g. an acceptance) must be switched on. */
    @Override
    public boolean isRequiredfulfilled() {
        return checked;
    }

    @Override
    public String getInputValue() {
        return String.valueOf(checked);
    }

    /** Built once and kept, so the builder reuses the same view. */
    @Override
    public View getAssociatedView() {
        if (view == null) {
            view = new FormViewToggle(context, this);
        }
        // A form whose screen is rebuilt (back from another screen) adds the kept view again.
        if (view.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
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

/*
 * Describes a read-only row that shows a title with its value, and builds the row's view the first
 * time it is asked for, passing this model to FormViewTitleValue. It always counts as fulfilled,
 * and the value it sends is the shown value, with null turned into an empty string.
 */
package dk.velberel.bnet.area.genericform.views.models;

import android.content.Context;
import android.view.View;

import dk.velberel.bnet.area.genericform.views.FormViewTitleValue;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

/**
 * A read-only row with a title and its value on one line.
 */
public class FormViewModelTitleValue<T> extends BaseViewContainerModel<T> {
    private final Context context;
    private final String title;
    private final String value;
    private T associatedDataModel;
    /**
     * Null until the first getAssociatedView call; later calls return the same view.
     */
    private FormViewTitleValue view;

    public FormViewModelTitleValue(Context context, String title, String value, T associatedDataModel) {
        this.context = context;
        this.title = title;
        this.value = value;
        this.associatedDataModel = associatedDataModel;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean isRequiredfulfilled() {
        return true;
    }

    @Override
    public String getInputValue() {
        // Maps null to an empty string so the base class never-null rule holds: a null value sends
        // "", and "12" sends "12". getValue still returns the raw null.
        return value == null ? "" : value;
    }

    /** Built once and kept, so the builder reuses the same view. */
    @Override
    public View getAssociatedView() {
        if (view == null) {
            view = new FormViewTitleValue(context, this);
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

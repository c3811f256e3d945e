/*
 * Holds only a visibility flag and an optional data object of type T for a custom-built empty-list
 * row. It always counts as fulfilled, reports an empty input value and has no associated view, so
 * it never blocks or adds to form input.
 */
package dk.velberel.bnet.area.genericform.views.models;

import android.view.View;

import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

/**
 * Use this model class in conjuction with a custom FormViewBuilder
 */
public class CustomEmptyListModel<T> extends BaseViewContainerModel<T> {
    private boolean isVisible;
    /**
     * Opaque payload that callers attach and read back. This class never inspects it.
     */
    private T associatedDataModel;

    public CustomEmptyListModel(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    @Override
    public boolean isRequiredfulfilled() {
        // Nothing can be entered here, so the form's required check always passes.
        return true;
    }

    @Override
    public String getInputValue() {
        return "";
    }

    @Override
    public View getAssociatedView() {
        return null;
    }

    @Override
    public T getAssociatedDataModel() {
        return associatedDataModel;
    }

    public void setAssociatedDataModel(T associatedDataModel) {
        this.associatedDataModel = associatedDataModel;
    }

}

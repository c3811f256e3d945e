/*
 * Holds a button's title and an optional listener of type OnGetContainerModelListener for a custom
 * form builder, plus an optional data object of type T. It always reports fulfilled, an empty
 * input value and no associated view, so the button adds nothing to form input.
 */
package dk.velberel.bnet.area.genericform.views.models;

import android.view.View;

import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

/**
 * Use this model class in conjuction with a custom FormViewBuilder
 * A button with a title
 */
public class CustomSimpleTextButtonModel<T> extends BaseViewContainerModel<T> {
    private T associatedDataModel;
    /**
     * The "" default is always replaced by the constructor argument, so a null title passed there
     * stays null.
     */
    private String title = "";
    private OnGetContainerModelListener listener;

    public CustomSimpleTextButtonModel(String title) {
        this.title = title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setListener(OnGetContainerModelListener listener) {
        this.listener = listener;
    }

    /**
     * May return null when no listener was set, so callers have to check before calling it.
     */
    public OnGetContainerModelListener getListener() {
        return listener;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean isRequiredfulfilled() {
        // A button collects no input, so the required check always passes.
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

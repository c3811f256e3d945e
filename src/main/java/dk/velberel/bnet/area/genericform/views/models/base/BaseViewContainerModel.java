package dk.velberel.bnet.area.genericform.views.models.base;

import android.view.View;

import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnFormViewInputChanged;

/**
 * The model behind one form view: its value, whether a required value is given, and the data
 * (usually the server field) it stands for.
 */
public abstract class BaseViewContainerModel<T> {

    /**
     * Whether the builder puts a divider below the view. Public because Kotlin callers assign it
     * directly.
     */
    public boolean showDivider = true;

    private boolean readOnly;

    private OnFormViewInputChanged onInputChanged;

    public abstract boolean isRequiredfulfilled();

    /** The value sent for this view; never null. */
    public abstract String getInputValue();

    /** The view the model builds itself, or null when the builder makes it. */
    public abstract View getAssociatedView();

    public abstract T getAssociatedDataModel();

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean showDivider() {
        return showDivider;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public OnFormViewInputChanged getOnInputChanged() {
        return onInputChanged;
    }

    public void setOnInputChanged(OnFormViewInputChanged onInputChanged) {
        this.onInputChanged = onInputChanged;
    }
}

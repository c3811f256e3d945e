/*
 * Holds a spinner field's header, its choices and the selected key. CustomGenericFormSpinnerView
 * reads the values and the selected key to preselect an entry, and writes the key back when the
 * user chooses one. A null key means nothing is chosen.
 */
package dk.velberel.bnet.area.genericform.views.models;

import android.text.TextUtils;
import android.view.View;

import dk.velberel.bnet.area.genericform.models.GenericFormPickerValue;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

import java.util.List;

/**
 * A dropdown shown as a spinner; the value sent is the key of the chosen entry.
 */
public class CustomGenericFormSpinnerModel<T> extends BaseViewContainerModel<T> {
    private final String headerText;
    private final List<GenericFormPickerValue> values;
    /**
     * Null until something is chosen. The spinner view sets it back to null when the placeholder
     * entry is picked.
     */
    private String selectedKey;
    private T associatedDataModel;

    public CustomGenericFormSpinnerModel(String headerText, List<GenericFormPickerValue> values) {
        this.headerText = headerText;
        this.values = values;
    }

    public String getHeaderText() {
        return headerText;
    }

    public List<GenericFormPickerValue> getValues() {
        return values;
    }

    public String getSelectedKey() {
        return selectedKey;
    }

    public void setSelectedKey(String selectedKey) {
        this.selectedKey = selectedKey;
    }

    @Override
    public boolean isRequiredfulfilled() {
        // An empty key counts as unchosen, just like null.
        return !TextUtils.isEmpty(selectedKey);
    }

    @Override
    public String getInputValue() {
        // Null becomes "", so the submitted value is always a string.
        return selectedKey == null ? "" : selectedKey;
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

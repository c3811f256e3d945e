/*
 * State for a selectable text row. buttonHint is what the row shows, and valueData is what
 * getInputValue returns and isRequiredfulfilled checks. The two are set separately: setting only
 * the hint shows a choice while the field still counts as unfilled. The listener receives this
 * model when the row is tapped and the row is not read-only.
 */
package dk.velberel.bnet.area.genericform.views.models;

import android.text.TextUtils;
import android.view.View;

import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener;
import dk.velberel.bnet.area.genericform.models.metadata.FormViewPresentationStyle;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

/**
 * A row showing a title and a chosen value (or a placeholder); a tap asks the listener to let the
 * user choose. The shown hint and the value sent are kept apart.
 */
public class CustomFormSelectableTextHintModel<T> extends BaseViewContainerModel<T> {
    private final String title;
    private final FormViewPresentationStyle style;
    /**
     * The text the row shows. A non-empty hint switches the row from placeholder styling to
     * selected styling.
     */
    private String buttonHint;
    /**
     * The value submitted for this field, independent of the hint.
     */
    private String valueData;
    private String placeholderText;
    private OnGetContainerModelListener listener;
    private T associatedDataModel;

    public CustomFormSelectableTextHintModel(String title, FormViewPresentationStyle style) {
        this.title = title;
        this.style = style;
    }

    public String getTitle() {
        return title;
    }

    public FormViewPresentationStyle getStyle() {
        return style;
    }

    public String getButtonHint() {
        return buttonHint;
    }

    public void setButtonHint(String buttonHint) {
        this.buttonHint = buttonHint;
    }

    public String getValueData() {
        return valueData;
    }

    public void setValueData(String valueData) {
        this.valueData = valueData;
    }

    public String getPlaceholderText() {
        return placeholderText;
    }

    public void setPlaceholderText(String placeholderText) {
        this.placeholderText = placeholderText;
    }

    public OnGetContainerModelListener getListener() {
        return listener;
    }

    public void setListener(OnGetContainerModelListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isRequiredfulfilled() {
        // Null or "" means the field is not filled, whatever the hint shows.
        return !TextUtils.isEmpty(valueData);
    }

    @Override
    public String getInputValue() {
        // Null becomes "", so callers always get a string.
        return valueData == null ? "" : valueData;
    }

    @Override
    public View getAssociatedView() {
        // No prebuilt view is kept by this model.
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

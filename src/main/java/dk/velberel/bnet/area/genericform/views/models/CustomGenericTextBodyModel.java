/*
 * Holds the text for a read-only body row, along with its text color and gravity, for a custom
 * form builder and an optional data object of type T. It always reports fulfilled, an empty input
 * value and no associated view.
 */
package dk.velberel.bnet.area.genericform.views.models;

import android.view.Gravity;
import android.view.View;

import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.utils.style.NBStyle;

/**
 * Use this model class in conjuction with a custom FormViewBuilder
 */
public class CustomGenericTextBodyModel<T> extends BaseViewContainerModel<T> {
    private String bodyText;
    private T associatedDataModel;
    /**
     * Public fields that the builder reads directly. By default the text is left-aligned in the
     * standard color for light backgrounds.
     */
    public NBStyle.Color color = NBStyle.Color.text_on_light_background;
    public int gravity = Gravity.LEFT;

    public CustomGenericTextBodyModel(String bodyText) {
        this.bodyText = bodyText;
    }

    public String getBodyText() {
        return bodyText;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    @Override
    public boolean isRequiredfulfilled() {
        // Body text is only displayed, so it never blocks the required check.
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

/*
 * Holds the text and the fixed style of a header or subheader row for a custom form builder, plus
 * an optional data object of type T. It always reports fulfilled, an empty input value and no
 * associated view, so it takes no part in input.
 */
package dk.velberel.bnet.area.genericform.views.models;

import android.view.View;

import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

/**
 * Use this model class in conjuction with a custom FormViewBuilder
 */
public class CustomGenericHeaderModel<T> extends BaseViewContainerModel<T> {
    /**
     * Picks between the two header looks. The style has no setter, so only the constructor can
     * choose it.
     */
    public enum HeaderStyle {Header, Subheader};
    private String headerText;
    private HeaderStyle style;
    private T associatedDataModel;

    public CustomGenericHeaderModel(String headerText, HeaderStyle style) {
        this.headerText = headerText;
        this.style = style;
    }

    public String getHeaderText() {
        return headerText;
    }

    public HeaderStyle getStyle() {
        return style;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    @Override
    public boolean isRequiredfulfilled() {
        // Headers carry no input, so they can never fail the required check.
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

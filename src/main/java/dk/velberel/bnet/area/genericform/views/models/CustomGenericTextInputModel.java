/*
 * Holds a text field's header, its current text, its Android InputType and an optional validation
 * format for a custom form builder, plus an optional data object of type T. The required check and
 * getInputValue both read inputText, and the view that edits the field is expected to store its
 * text here through setInputText.
 */
package dk.velberel.bnet.area.genericform.views.models;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import dk.velberel.bnet.area.genericform.models.inputvalidation.InputFieldValidationFormat;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

/**
 * Use this model class in conjuction with a custom FormViewBuilder
 */
public class CustomGenericTextInputModel<T> extends BaseViewContainerModel<T> {
    private String headerText;
    private String inputText;
    private T associatedDataModel;
    private int inputType;     // type of input, same as InputType.XXX
    /**
     * Null unless the three-argument constructor or the setter supplies a format.
     */
    private InputFieldValidationFormat validationFormat;

    /**
     * Defaults to plain text input, with no validation format and no entered text.
     */
    public CustomGenericTextInputModel(String headerText) {
        this.headerText = headerText;
        this.inputType = InputType.TYPE_CLASS_TEXT;
    }

    public CustomGenericTextInputModel(String headerText, int inputType) {
        this.headerText = headerText;
        this.inputType = inputType;
    }

    public CustomGenericTextInputModel(String headerText, int inputType, InputFieldValidationFormat validationFormat) {
        this.headerText = headerText;
        this.inputType = inputType;
        this.validationFormat = validationFormat;
    }

    public String getHeaderText() {
        return headerText;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }

    public String getInputText() {
        return inputText;
    }

    public int getInputType() {
        return inputType;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public InputFieldValidationFormat getValidationFormat() {
        return validationFormat;
    }

    public void setValidationFormat(InputFieldValidationFormat validationFormat) {
        this.validationFormat = validationFormat;
    }

    @Override
    public boolean isRequiredfulfilled() {
        // TextUtils.isEmpty treats both null and "" as empty, so the check fails until some text
        // is set. Text that is only whitespace, such as " ", still passes.
        return !TextUtils.isEmpty(inputText);
    }

    @Override
    public String getInputValue() {
        // A field that was never filled reports "" instead of null, so callers always get a
        // string.
        return getInputText() == null ? "" : getInputText();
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

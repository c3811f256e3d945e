/*
 * A form text field that inflates a layout holding a header label and an EditText, styles both,
 * and exposes the field's text, input type and change watchers. Each constructor runs initViews
 * first, because the setters it calls afterwards write to the views that initViews looks up.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.utils.style.NBStyle;

public class CustomFormTextInputView extends RelativeLayout {

    private EditText mEtFormInput;
    private TextView mTvFormItemHeader;

    public CustomFormTextInputView(Context context, String headerText) {
        super(context);
        initViews();
        setHeaderText(headerText);
    }

    public CustomFormTextInputView(Context context, String headerText, TextWatcher textWatcher) {
        super(context);
        initViews();
        setHeaderText(headerText);
        addEditTextListener(textWatcher);
    }

    public CustomFormTextInputView(Context context, String headerText, int type) {
        super(context);
        initViews();
        setHeaderText(headerText);
        setInputType(type);
    }

    public CustomFormTextInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CustomFormTextInputView(Context context) {
        super(context);
        initViews();
    }

    /**
     * addTextChangedListener keeps earlier watchers, so each call to setInputWatcher adds one more
     * watcher rather than replacing the last.
     */
    private void addEditTextListener(TextWatcher textWatcher) {
        mEtFormInput.addTextChangedListener(textWatcher);
    }

    private void initViews(){
        inflate(getContext(), R.layout.form_input_view, this);
        mEtFormInput = findViewById(R.id.edittext_form_input);
        mTvFormItemHeader = findViewById(R.id.textview_header_form_input_view);
        // The mask clears only the underline bit of the paint flags and leaves every other flag as
        // it was.
        mEtFormInput.setPaintFlags(mEtFormInput.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        NBStyle.textView(mEtFormInput, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
        NBStyle.textView(mTvFormItemHeader, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
    }

    public EditText getFormInputView() {
        return mEtFormInput;
    }

    /**
     * Returns the current text, which is an empty string when nothing has been typed.
     */
    public String getInputText() {
        return mEtFormInput.getText().toString();
    }

    public void setHeaderText(String headerText) {
        mTvFormItemHeader.setText(headerText);
    }

    /**
     * type takes android.text.InputType flags, which the EditText uses to choose its keyboard and
     * text handling.
     */
    public void setInputType(int type) {
        mEtFormInput.setInputType(type);
    }

    public void setInputWatcher(TextWatcher textWatcher) {
        addEditTextListener(textWatcher);
    }

    public void setText(String text) {
        mEtFormInput.setText(text);
    }
}

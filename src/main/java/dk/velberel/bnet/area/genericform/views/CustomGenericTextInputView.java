package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tobiasschuerg.prefixsuffix.PrefixSuffixEditText;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener;
import dk.velberel.bnet.area.genericform.models.inputvalidation.CharActionType;
import dk.velberel.bnet.area.genericform.models.inputvalidation.CharInputType;
import dk.velberel.bnet.area.genericform.models.inputvalidation.InputCharValidationFormat;
import dk.velberel.bnet.area.genericform.models.inputvalidation.InputFieldValidationFormat;
import dk.velberel.bnet.area.genericform.views.base.FormElementView;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericTextInputModel;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.utils.style.NBStyle;

import java.util.HashSet;
import java.util.List;

/**
 * Form field with a header and a prefix/suffix edit text, configured from a
 * CustomGenericTextInputModel. Its validation format can add a hint, a length limit, a prefix,
 * allowed characters, min-length coloring and auto-inserted characters.
 */
public class CustomGenericTextInputView extends FormElementView {

    private static final String TAG = "TextInputView";
    private TextView mTvFormItemHeader;
    private PrefixSuffixEditText mEtFormInput;
    private int editTextSize;
    private CustomGenericTextInputModel containerModel;
    private OnGetContainerModelListener listener;

    public CustomGenericTextInputView(Context context) {
        super(context);
        initViews();
    }

    public CustomGenericTextInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        addEditTextListener(new CustomGenericTextInputView.CustomTextWatcher());
    }

    public CustomGenericTextInputView(Context context, CustomGenericTextInputModel containerModel, OnGetContainerModelListener listener) {
        super(context);
        this.containerModel = containerModel;
        this.listener = listener;
        // initViews must run before the setters below, because they all use the inflated header
        // and edit text.
        initViews();
        // Setup the input view according to the model
        setHeaderText(containerModel.getHeaderText());
        // The text is set before any watcher is attached, so the initial value does not reach the
        // listener. The watcher's constructor then takes this text as its previous text.
        setInputText(containerModel.getInputText());
        // The argument is the model's read-only flag. A true value disables the field, and only an
        // editable field gets the CustomTextWatcher.
        setInputReadOnly(containerModel.isReadOnly());
        // The input type is applied before the validation format, because setupAllowedCharacters
        // checks the field's type and setInputType would replace its key listener.
        setInputType(containerModel.getInputType());
        setInputValidationFormat(containerModel.getValidationFormat());
    }

    public CustomGenericTextInputView(Context context, String headerText) {
        super(context);
        initViews();
        addEditTextListener(new CustomGenericTextInputView.CustomTextWatcher());
        setHeaderText(headerText);
    }

    public CustomGenericTextInputView(Context context, String headerText, TextWatcher eTListener) {
        super(context);
        initViews();
        setHeaderText(headerText);
        addEditTextListener(eTListener);
    }

    @NonNull
    @Override
    public BaseViewContainerModel<?> getModel() {
        return this.containerModel;
    }

    private void disableActionMode() {
        mEtFormInput.setLongClickable(false);
    }

    /**
     * Colors the text only when max length, min length and both colors are all set. Colors are hex
     * without '#', which is added here, and Color.parseColor throws on a malformed value. Example:
     * with a min length of 4, three characters get the failed color and four get the successful
     * one.
     */
    private void handleSetTextColor() {
        if (this.containerModel.getValidationFormat() != null &&
                (this.containerModel.getValidationFormat().getMaxLength() != null &&
                        this.containerModel.getValidationFormat().getFailedValidationColor() != null) &&
                (this.containerModel.getValidationFormat().getSuccessfulValidationColor() != null &&
                        this.containerModel.getValidationFormat().getMinLength() != null)) {
            int minLength = this.containerModel.getValidationFormat().getMinLength();
            String failedValidationColorStr = this.containerModel.getValidationFormat().getFailedValidationColor();
            String successfulValidationColorStr = this.containerModel.getValidationFormat().getSuccessfulValidationColor();

            if (mEtFormInput.length() < minLength) {
                mEtFormInput.setTextColor(Color.parseColor("#" + failedValidationColorStr));
            } else {
                mEtFormInput.setTextColor(Color.parseColor("#" + successfulValidationColorStr));
            }
        }
    }

    /**
     * The header is also stored in the model when one is set.
     */
    public void setHeaderText(String headerText) {
        if (this.containerModel != null) {
            this.containerModel.setHeaderText(headerText);
        }
        this.mTvFormItemHeader.setText(headerText);
    }

    public void setText(String formText) {
        this.mEtFormInput.setText(formText);
    }

    private void initViews() {
        inflate(getContext(), R.layout.form_input_view, this);
        mEtFormInput = findViewById(R.id.edittext_form_input);
        mTvFormItemHeader = findViewById(R.id.textview_header_form_input_view);
        this.mEtFormInput.setHintTextColor(this.getResources().getColor(R.color.generic_form_placeholder_text));
        this.mEtFormInput.setBackground(null);
        mEtFormInput.setTextColor(this.getResources().getColor(R.color.generic_form_selected_text));

        NBStyle.textView(mEtFormInput, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
        NBStyle.textView(mTvFormItemHeader, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
    }

    public void setInputType(int inputType) {
        this.mEtFormInput.setInputType(inputType);
        // The field is multi-line whenever the type has the TYPE_TEXT_FLAG_MULTI_LINE bit, also
        // when combined with a class such as TYPE_CLASS_TEXT.
        Boolean isSingleLine = (inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0;
        this.mEtFormInput.setSingleLine(isSingleLine);
    }

    private void setInputText(String inputText) {
        this.mEtFormInput.setText(inputText);
    }

    private void setInputReadOnly(boolean readOnly) {
        this.mEtFormInput.setEnabled(!readOnly);

        if (!readOnly) {
            this.addEditTextListener(new CustomGenericTextInputView.CustomTextWatcher());
        }
    }

    private void setInputValidationFormat(InputFieldValidationFormat inputFieldValidationFormat) {
        if (inputFieldValidationFormat != null) {
            // A tap moves the caret to the end. Auto-inserted and auto-deleted characters always
            // act on the end of the text, not at the caret.
            this.mEtFormInput.setOnClickListener(view -> mEtFormInput.setSelection(mEtFormInput.getText().length()));
            // With long-press off, no cut/paste menu can place text mid-string, away from the
            // end-based insert logic.
            disableActionMode();
            handleSetTextColor();
            setupEditTextHint(inputFieldValidationFormat.getInputCharValidationFormats());
            setupEditTextLength(inputFieldValidationFormat.getMaxLength());
            applyPrefix(inputFieldValidationFormat.getInsertPrefix());
            setupAllowedCharacters(inputFieldValidationFormat.getInputCharValidationFormats());
        }
    }

    private void applyPrefix(String insertPrefix) {
        if (insertPrefix != null) {
            this.mEtFormInput.setPrefix(insertPrefix);
        }
    }

    /**
     * The hint follows list order, not charIndex. Example: Validate, Validate, Insert '-',
     * Validate gives "xx-x". An Insert entry with no character adds nothing.
     */
    private void setupEditTextHint(List<InputCharValidationFormat> inputCharValidationFormatList) {
        //Builds a hint showing the inserted characters and an "x" for each validated character
        if (inputCharValidationFormatList != null) {
            StringBuilder stringBuilder = new StringBuilder();
            for (InputCharValidationFormat inputCharValidationFormat : inputCharValidationFormatList) {
                if (inputCharValidationFormat.getCharActionType().equals(CharActionType.Insert)) {
                    if (inputCharValidationFormat.getInsertChar() != null) {
                        stringBuilder.append(inputCharValidationFormat.getInsertChar());
                    }
                } else if (inputCharValidationFormat.getCharActionType().equals(CharActionType.Validate)) {
                    stringBuilder.append("x");
                }
            }

            this.mEtFormInput.setHint(stringBuilder.toString());
        }
    }

    private void setupEditTextLength(Integer maxLength) {
        if (maxLength != null) {
            // setFilters replaces every existing filter with this single length filter.
            InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(maxLength);
            InputFilter[] filters = {lengthFilter};
            mEtFormInput.setFilters(filters);
        }
    }

    @Override
    public void setupView(@NonNull BaseViewContainerModel<?> containerModel) {
        if (containerModel instanceof CustomGenericTextInputModel) {
            this.containerModel = (CustomGenericTextInputModel) containerModel;
            // The views inflated before, with their watchers, are replaced by a fresh layout.
            removeAllViews();
            initViews();
            setHeaderText(this.containerModel.getHeaderText());
            setInputText(this.containerModel.getInputText());
            setInputReadOnly(this.containerModel.isReadOnly());
            setInputType(this.containerModel.getInputType());
            setInputValidationFormat(this.containerModel.getValidationFormat());
        }
    }

    //Preset TextWatcher - updates text in containerModel using listener
    public class CustomTextWatcher implements TextWatcher {

        /**
         * Snapshots of the full text taken at each callback.
         */
        public String afterTextChanged = "";
        public String beforeTextChanged = "";
        public String onTextChanged = "";
        public String previousText;

        /**
         * Takes the current text as the starting previous text, so the edit text must already be
         * inflated.
         */
        private CustomTextWatcher() {
            this.previousText = mEtFormInput.getText().toString();
        }

        public void afterTextChanged(Editable editable) {
            // Order matters. Auto inputs may append or delete, which fires this watcher again
            // before it returns. The model and listener then get the text after those changes.
            // A view built without a model (or without a listener) has nothing to update or tell.
            if (containerModel != null) {
                handleSetTextColor();
                handleAutoInputs(editable, this.previousText);
                containerModel.setInputText(editable.toString());
                if (listener != null) {
                    listener.onContainerModelGet(containerModel);
                }
            }
            this.afterTextChanged = mEtFormInput.getText().toString();
        }

        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            this.beforeTextChanged = mEtFormInput.getText().toString();
            // The text before the edit. handleAutoInputs compares lengths with it to tell an
            // addition from a removal.
            this.previousText = charSequence.toString();
        }

        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            this.onTextChanged = mEtFormInput.getText().toString();
        }

    }

    private void handleAutoInputs(Editable editable, String previousText) {
        // An edit that keeps the same length, such as a replacement, is treated as a removal.
        boolean characterAdded = editable.toString().length() > previousText.length();
        // Index of the character just before the caret, which is the one just typed when typing at
        // the end.
        int editTextCaretIndex = this.mEtFormInput.getSelectionStart() - 1;

        if (this.containerModel.getValidationFormat() != null) {
            List<InputCharValidationFormat> inputCharValidationFormats = this.containerModel.getValidationFormat().getInputCharValidationFormats();

            if (inputCharValidationFormats != null) {
                // The lookup is by charIndex, one past the caret index, not by list position.
                // Example: typing the 2nd character gives caret index 1. If charIndex 2 is an
                // Insert '-', "12" becomes "12-".
                if (editTextCaretIndex >= 0 && editTextCaretIndex < inputCharValidationFormats.size() - 1) {
                    InputCharValidationFormat inputCharValidationFormat;

                    //If character was added
                    if (characterAdded) {
                        //Get the next character
                        inputCharValidationFormat = this.getValidationCharByIndexAttribute(editTextCaretIndex + 1, inputCharValidationFormats);

                        if (inputCharValidationFormat != null) {
                            //If character is an "insert" character
                            if (inputCharValidationFormat.getCharActionType().equals(CharActionType.Insert)) {
                                //If character is set
                                if (inputCharValidationFormat.getInsertChar() != null) {
                                    //Insert the character
                                    editable.append(inputCharValidationFormat.getInsertChar());
                                }
                            }
                        }
                    }
                    //If character was removed
                    else {
                        //Get the next character
                        inputCharValidationFormat = this.getValidationCharByIndexAttribute(editTextCaretIndex + 1, inputCharValidationFormats);

                        if (inputCharValidationFormat != null) {
                            //If character is an "insert char"
                            if (inputCharValidationFormat.getCharActionType().equals(CharActionType.Insert)) {
                                // Example: with '-' inserted at charIndex 2, backspace on "12-"
                                // leaves "12" with caret index 1. Entry 2 is an Insert, so the
                                // last character is also removed, leaving "1".
                                int editTextLength = this.mEtFormInput.getText().length();

                                //Delete the character
                                if (editTextLength > 0) {
                                    this.mEtFormInput.getText().delete(editTextLength - 1, editTextLength);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void addEditTextListener(TextWatcher textWatcher) {
        mEtFormInput.addTextChangedListener(textWatcher);
    }


    /**
     * Applies only when the input type is exactly TYPE_CLASS_NUMBER. Digits plus the character of
     * every Insert entry that has one become the only keys accepted.
     */
    private void setupAllowedCharacters(List<InputCharValidationFormat> inputCharValidationFormatList) {
        //Checks if the input type is a number input type
        if (mEtFormInput.getInputType() == InputType.TYPE_CLASS_NUMBER) {
            //Creates a hashset to only save the unique values of what characters that should be insered into the EditText
            HashSet<String> allowedCharacterSet = new HashSet<>();
            //Ensures that the inputCharValidationFormatList is not null
            if (inputCharValidationFormatList != null) {
                //Foreach loop through the inputCharValidationFormatList
                for (InputCharValidationFormat inputCharValidationFormat : inputCharValidationFormatList) {
                    //Check if the CharActionType is insert and has a character to insert
                    if (inputCharValidationFormat.getCharActionType().equals(CharActionType.Insert) && inputCharValidationFormat.getInsertChar() != null) {
                        //The character that should be automatically inserted is added to the hashset
                        allowedCharacterSet.add(inputCharValidationFormat.getInsertChar());
                    }
                }
            }

            //Creates an string builder with every character that the user should be allowed give as input
            StringBuilder stringBuilder = new StringBuilder("0123456789");

            //Foreach loop that iterates trough allowedCharacterSet and appends every element to the stringbuilder object
            for (String allowedCharacter : allowedCharacterSet) {
                // The set drops duplicate insert characters. Their order does not affect which
                // keys are accepted.
                stringBuilder.append(allowedCharacter);
            }

            //Uses the getInstance method in DigitsKeyListener to set what characters the user should be able to insert in the EditText
            mEtFormInput.setKeyListener(DigitsKeyListener.getInstance(stringBuilder.toString()));
        }
    }

    /**
     * Removes the last character when the entry at the caret index has an insert character, is
     * Numeric, and the given character is not a digit. The bound here is the full list size,
     * because the lookup uses the caret index itself.
     */
    private void handleAllowCharacterInput(Character allowedCharacter) {
        //Finds the index of the character that was changed in the editText
        int editTextCaretIndex = this.mEtFormInput.getSelectionStart() - 1;

        //Ensures that model containerViewValidationFormat is not null
        if (this.containerModel.getValidationFormat() != null) {
            //Gets the list of validationFormatList
            List<InputCharValidationFormat> inputCharValidationFormatList = this.containerModel.getValidationFormat().getInputCharValidationFormats();

            //Ensures that the index of the caret lies within the validationFormatList
            if (inputCharValidationFormatList != null) {
                if (editTextCaretIndex >= 0 && editTextCaretIndex < inputCharValidationFormatList.size()) {
                    //Gets the inputCharValidationFormat object based on the editTextCaretIndex
                    InputCharValidationFormat inputCharValidationFormat = this.getValidationCharByIndexAttribute(editTextCaretIndex, inputCharValidationFormatList);
                    //Only validate when the character has an insert character set
                    if (inputCharValidationFormat != null) {
                        if (inputCharValidationFormat.getInsertChar() != null) {
                            //Check if the CharInputIndex object is numeric
                            if (inputCharValidationFormat.getCharInputIndex() == CharInputType.Numeric) {
                                //Check if the allowedCharacter is a digit
                                if (Character.isDigit(allowedCharacter) == false) {
                                    //Gets the length of the word in editText
                                    int editTextLength = this.mEtFormInput.getText().length();
                                    //Deletes the last character in the editText
                                    mEtFormInput.getText().delete(editTextLength - 1, editTextLength);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear scan returning the first entry whose charIndex matches, or null when none does. List
     * order need not follow charIndex.
     */
    private InputCharValidationFormat getValidationCharByIndexAttribute(int index, List<InputCharValidationFormat> inputCharValidationFormatList) {
        InputCharValidationFormat validationFormat = null;

        for (InputCharValidationFormat inputCharValidationFormat : inputCharValidationFormatList) {
            if (inputCharValidationFormat.getCharIndex() == index) {
                validationFormat = inputCharValidationFormat;
                break;
            }
        }
        return validationFormat;
    }

}

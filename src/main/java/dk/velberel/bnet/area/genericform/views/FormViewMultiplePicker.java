/*
 * Shows a tappable form row whose header is a title and whose right-hand text lists the titles of
 * the chosen entries, or a placeholder string when none are chosen. A tap opens a
 * FormPickerStringDialog built on the model's live choice list. Before each edit the choices are
 * deep-copied into a snapshot: cancel restores that snapshot into the model, and done keeps the
 * edits, takes a fresh snapshot and notifies the model's input-changed listener. A read-only model
 * blocks the dialog both in the click handler and by intercepting touches.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.dialogs.stringpicker.FormPickerStringDialog;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.FormViewInputChangeType;
import dk.velberel.bnet.area.genericform.views.base.FormElementView;
import dk.velberel.bnet.area.genericform.views.models.FormViewMultiplePickerModel;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.utils.style.NBStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * FormViewMultiplePicker is a picker for multiple choices.
 * It works similar to spinner, the data model is FormViewMultiplePickerModel
 */
public class FormViewMultiplePicker extends FormElementView {
    private TextView mTvHeader;       // header (title) of the picker. E.g. "Clothes"
    private TextView mTvPlaceholder;  // placeholder text on the right side of the header title, e.g. "Red, White, Blue"
    private FormViewMultiplePickerModel containerModel;              // Model for this view
    private FormViewInputChangeType inputType = FormViewInputChangeType.AUTO;    // If input was using the view or via coded logic
    private List<FormPickerStringDialog.Choice> choicesInitState;                // model for saved statue of the array, in case of a cancel operation of editing

    /**
     * The snapshot is taken before any edit can happen, and initViews must run before the two
     * setters because they write into the TextViews it looks up.
     */
    public FormViewMultiplePicker(Context context, FormViewMultiplePickerModel model) {
        super(context);
        this.containerModel = model;
        saveInitStateOfChoices();
        initViews();
        setHeaderText(model.getHeaderTitle());
        setPlaceholder(model.getSelectedChoices());
    }

    private void initViews() {
        // Picks the layout by the model's style: singleLine gets the compact layout and
        // multipleLines the full one; each is inflated into this view as its parent.
        switch (containerModel.getStyle()) {
            case singleLine:
                inflate(getContext(), R.layout.form_spinner_view_compact, this);
                break;
            case multipleLines:
                inflate(getContext(), R.layout.form_spinner_view, this);
                break;
        }

        // Both layouts must contain these two ids, because every later text update goes through
        // these fields.
        mTvHeader = findViewById(R.id.textview_header_form_spinner_view);
        mTvPlaceholder = findViewById(R.id.textview_picker_placeholder);

        NBStyle.textView(mTvHeader, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
        NBStyle.textView(mTvPlaceholder, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_less_important);

        // Span the whole view area to capture press event
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read-only models ignore the tap, so the dialog never opens and the choices stay
                // unchanged.
                if(!containerModel.isReadOnly()) {
                    setupPicker();
                }
            }
        });
    }

    /**
     * Builds a new list of Choice objects field by field, so later changes to the live choices'
     * selected flags do not reach the snapshot that cancel restores.
     */
    private void saveInitStateOfChoices(){
        List<FormPickerStringDialog.Choice> choices = containerModel.getChoices();
        // When the model has no choice list, the earlier snapshot stays as it was.
        if(choices != null) {
            choicesInitState = new ArrayList<FormPickerStringDialog.Choice>();
            for(FormPickerStringDialog.Choice currentChoice : choices){
                FormPickerStringDialog.Choice copy = new FormPickerStringDialog.Choice(currentChoice.getTitle(), currentChoice.getSelected(), currentChoice.getMediaId(), currentChoice.getMediaSource(), currentChoice.getAdditionalObject());
                choicesInitState.add(copy);
            }
        }
    }

    private void setHeaderText(String headerText) {
        mTvHeader.setText(headerText);
    }

    /**
     * Expects a non-null list of the selected choices, which is usually the result of the model's
     * getSelectedChoices.
     */
    private void setPlaceholder(List<FormPickerStringDialog.Choice> choices) {
        if(choices.size() > 0) {
            mTvPlaceholder.setTextColor(getResources().getColor(R.color.generic_form_selected_text));

            ArrayList<String> selectedStrings = new ArrayList<String>();
            for(FormPickerStringDialog.Choice currentChoice : choices) {
                selectedStrings.add(currentChoice.getTitle());
            }

            // Joins the titles with ", " and puts no separator before the first one, so Red, White
            // and Blue give "Red, White, Blue", and a single Red gives "Red".
            String resultString = "";
            for(String item : selectedStrings){
                if (resultString.length() > 0) {
                    resultString = resultString + ", " + item;
                }
                else {
                    resultString = resultString + item;
                }
            }

            mTvPlaceholder.setVisibility(View.VISIBLE);
            mTvPlaceholder.setText(resultString);
        } else {
            // With nothing selected, the row shows the placeholder string resource in the
            // placeholder color in place of a list.
            mTvPlaceholder.setTextColor(getResources().getColor(R.color.generic_form_placeholder_text));
            mTvPlaceholder.setVisibility(View.VISIBLE);
            mTvPlaceholder.setText(R.string.generic_form_string_picker_selcted_value_placeholder_text);
        }
    }

    /**
     * Launch the picker dialog
     */
    private void setupPicker() {
        // Records that the next change comes from the user, not from code.
        inputType = FormViewInputChangeType.USER;

        // The dialog model gets the model's own choice list, not a copy. OnDone reads the result
        // back from containerModel, so the dialog's edits have to land in that shared list.
        FormPickerStringDialog.Model pickerDialogModel = new FormPickerStringDialog.Model(containerModel.getSingleSelection(), containerModel.getChoices(), containerModel);

        FormPickerStringDialog dialogFragment = new FormPickerStringDialog(
                this.getContext(),
                pickerDialogModel,
                new FormPickerStringDialog.OnStringPickerEvent() {

                    @Override
                    public void OnCancel(@NonNull FormPickerStringDialog.Model model, @NonNull DialogFragment dialog) {
                        // Restore the saved choices, and snapshot them again so the saved copy
                        // stays apart from the live list the next dialog edits.
                        containerModel.setChoices(choicesInitState);
                        saveInitStateOfChoices();
                        setPlaceholder(containerModel.getSelectedChoices());
                        dialog.dismiss();
                    }

                    @Override
                    public void onChange(@NonNull FormPickerStringDialog.Model model, @NonNull DialogFragment dialog) {
                    }

                    @Override
                    public void OnDone(@NonNull FormPickerStringDialog.Model model, @NonNull DialogFragment dialog) {
                        // The confirmed selection is what a later cancel restores.
                        saveInitStateOfChoices();
                        setPlaceholder(containerModel.getSelectedChoices());
                        dialog.dismiss();

                        // The listener is optional. When one is set, it gets the container model,
                        // an empty string value and the USER change type.
                        if (containerModel.getOnInputChanged() != null) {
                            containerModel.getOnInputChanged().onUserInputChanged(containerModel, "", FormViewInputChangeType.USER);
                        }
                    }
                });

        // The dialog is shown through the fragment manager the model holds, so that manager has to
        // be set before the row is tapped.
        dialogFragment.show(containerModel.getFragmentManager(), "form_view_multiple_picker");
    }

    @Override
    @NonNull
    public BaseViewContainerModel<?> getModel() {
        return containerModel;
    }

    @Override
    public void setupView(@NonNull BaseViewContainerModel<?> containerModel) {
        // Any other model type is ignored, and the view keeps its current model and layout.
        if(containerModel instanceof FormViewMultiplePickerModel) {
            this.containerModel = (FormViewMultiplePickerModel)containerModel;
            saveInitStateOfChoices();
            // The views inflated before are replaced by the layout of this model's style.
            removeAllViews();
            initViews();
            setHeaderText(this.containerModel.getHeaderTitle());
            setPlaceholder(this.containerModel.getSelectedChoices());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true while read-only keeps touch events from reaching the child views.
        // Returning false lets them pass through normally.
        return containerModel.isReadOnly() ? true : false;
    }
}

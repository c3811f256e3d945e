package dk.velberel.bnet.area.genericform.views.models;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import dk.velberel.bnet.area.genericform.dialogs.stringpicker.FormPickerStringDialog;
import dk.velberel.bnet.area.genericform.models.GenericFormPickerValue;
import dk.velberel.bnet.area.genericform.models.metadata.FormViewPresentationStyle;
import dk.velberel.bnet.area.genericform.views.FormViewMultiplePicker;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A single or multiple choice field. Its view opens the string picker dialog itself.
 */
public class FormViewMultiplePickerModel<T> extends BaseViewContainerModel<T> {
    private T associatedDataModel;
    private final Context context;
    private List<FormPickerStringDialog.Choice> choices;
    private final Boolean isMultipleChoice;
    private final FragmentManager fragmentManager;
    private final String headerTitle;
    private final FormViewPresentationStyle style;
    private FormViewMultiplePicker view;

    public FormViewMultiplePickerModel(T associatedDataModel, Context context, List<FormPickerStringDialog.Choice> choices,
                                       Boolean isMultipleChoice, FragmentManager fragmentManager, String headerTitle,
                                       FormViewPresentationStyle style) {
        this.associatedDataModel = associatedDataModel;
        this.context = context;
        this.choices = choices;
        this.isMultipleChoice = isMultipleChoice;
        this.fragmentManager = fragmentManager;
        this.headerTitle = headerTitle;
        this.style = style;
    }

    public List<FormPickerStringDialog.Choice> getChoices() {
        return choices;
    }

    public void setChoices(List<FormPickerStringDialog.Choice> choices) {
        this.choices = choices;
    }

    /** The chosen choices, in list order; empty when none is chosen. */
    public List<FormPickerStringDialog.Choice> getSelectedChoices() {
        List<FormPickerStringDialog.Choice> selected = new ArrayList<>();
        if (choices != null) {
            for (FormPickerStringDialog.Choice choice : choices) {
                if (choice.getSelected()) {
                    selected.add(choice);
                }
            }
        }
        return selected;
    }

    /** A dropdown lets the user pick one choice; a multiple-choice field any number. */
    public Boolean getSingleSelection() {
        return !Boolean.TRUE.equals(isMultipleChoice);
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public FormViewPresentationStyle getStyle() {
        return style;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    @Override
    public boolean isRequiredfulfilled() {
        return !getSelectedChoices().isEmpty();
    }

    /** The keys of the chosen values, comma separated, as the field's default value holds them. */
    @Override
    public String getInputValue() {
        StringBuilder value = new StringBuilder();
        for (FormPickerStringDialog.Choice choice : getSelectedChoices()) {
            if (choice.getAdditionalObject() instanceof GenericFormPickerValue) {
                if (value.length() > 0) {
                    value.append(",");
                }
                value.append(((GenericFormPickerValue) choice.getAdditionalObject()).getKey());
            }
        }
        return value.toString();
    }

    /** Built once and kept, so the builder reuses the same view. */
    @Override
    public View getAssociatedView() {
        if (view == null) {
            view = new FormViewMultiplePicker(context, this);
        }
        // A form whose screen is rebuilt (back from another screen) adds the kept view again.
        if (view.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public T getAssociatedDataModel() {
        return associatedDataModel;
    }

    public void setAssociatedDataModel(T associatedDataModel) {
        this.associatedDataModel = associatedDataModel;
    }
}

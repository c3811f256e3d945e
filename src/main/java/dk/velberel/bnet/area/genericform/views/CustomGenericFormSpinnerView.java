/*
 * Binds a CustomGenericFormSpinnerModel to a header and an Android Spinner. setupView builds the
 * title list with a placeholder entry at index 0 followed by one title per value, so spinner
 * position p maps to values[p - 1]. It preselects the entry whose key matches the model's selected
 * key and disables the spinner when the model is read-only. The selection listener writes the
 * chosen key back into the model, then notifies the input-changed listener, and does both only
 * when the key actually changed.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.models.GenericFormPickerValue;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.FormViewInputChangeType;
import dk.velberel.bnet.area.genericform.views.base.FormElementView;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericFormSpinnerModel;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.utils.style.NBStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * A header with a spinner of the model's values. The first entry is "nothing chosen". A choice
 * is stored in the model and reported to its input-changed listener as a USER change.
 */
public class CustomGenericFormSpinnerView extends FormElementView {

    private CustomGenericFormSpinnerModel containerModel;

    public CustomGenericFormSpinnerView(Context context, CustomGenericFormSpinnerModel containerModel) {
        super(context);
        setupView(containerModel);
    }

    @NonNull
    @Override
    public BaseViewContainerModel<?> getModel() {
        return containerModel;
    }

    @Override
    public void setupView(@NonNull BaseViewContainerModel<?> model) {
        if (!(model instanceof CustomGenericFormSpinnerModel)) {
            return;
        }
        containerModel = (CustomGenericFormSpinnerModel) model;
        removeAllViews();
        inflate(getContext(), R.layout.form_generic_spinner_view, this);
        TextView header = findViewById(R.id.textview_header_form_generic_spinner);
        Spinner spinner = findViewById(R.id.spinner_form_generic_spinner);
        NBStyle.textView(header, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
        header.setText(containerModel.getHeaderText());

        // A null list of values is treated as empty, which leaves only the placeholder entry.
        final List<GenericFormPickerValue> values = containerModel.getValues() == null
                ? new ArrayList<>() : containerModel.getValues();
        List<String> titles = new ArrayList<>();
        titles.add(getContext().getString(R.string.generic_form_string_picker_selcted_value_placeholder_text));
        // Stays 0, the placeholder, when no key matches. If several keys match, the last one wins.
        // Example: values with keys "a" and "b" and selected key "b" give titles [placeholder, A,
        // B] and selected = 2.
        int selected = 0;
        for (int i = 0; i < values.size(); i++) {
            titles.add(values.get(i).getTitle(getContext()));
            if (values.get(i).getKey().equals(containerModel.getSelectedKey())) {
                selected = i + 1;
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, titles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // The listener is attached only after this call. If the spinner still reports this initial
        // position, the same-key check below swallows it.
        spinner.setSelection(selected, false);
        spinner.setEnabled(!containerModel.isReadOnly());
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, so choosing it yields a null key, which clears
                // the choice.
                String key = position == 0 ? null : values.get(position - 1).getKey();
                // Null-safe comparison with the stored key. Re-selecting the current entry stores
                // nothing and notifies nobody. Example: selected key "b" and position 2 give key
                // "b", so the method returns here.
                if (key == null ? containerModel.getSelectedKey() == null : key.equals(containerModel.getSelectedKey())) {
                    return;
                }
                containerModel.setSelectedKey(key);
                if (containerModel.getOnInputChanged() != null) {
                    // The reported value is the new key, which is null when the choice was
                    // cleared.
                    containerModel.getOnInputChanged().onUserInputChanged(containerModel, key, FormViewInputChangeType.USER);
                }
            }

            // The interface requires this method. Losing the selection changes neither the model
            // nor the listener.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}

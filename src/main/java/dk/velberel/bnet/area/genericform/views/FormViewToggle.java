/*
 * Binds a FormViewToggleModel to a title and an Android Switch. setupView copies the model's state
 * into the switch before attaching the listener, so restoring that state is not reported as a user
 * change. Each later flip is written to the model, then reported with change type USER and the new
 * boolean.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.FormViewInputChangeType;
import dk.velberel.bnet.area.genericform.views.base.FormElementView;
import dk.velberel.bnet.area.genericform.views.models.FormViewToggleModel;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.utils.style.NBStyle;

/**
 * A title with a switch. Switching stores the state in the model and reports it to the model's
 * input-changed listener as a USER change.
 */
public class FormViewToggle extends FormElementView {

    private FormViewToggleModel containerModel;

    public FormViewToggle(Context context, FormViewToggleModel containerModel) {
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
        if (!(model instanceof FormViewToggleModel)) {
            return;
        }
        containerModel = (FormViewToggleModel) model;
        removeAllViews();
        inflate(getContext(), R.layout.form_toggle_view, this);
        TextView title = findViewById(R.id.textview_form_toggle_title);
        Switch toggle = findViewById(R.id.switch_form_toggle);
        NBStyle.textView(title, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
        title.setText(containerModel.getTitle());
        // Runs before the listener is attached. Otherwise this call would fire the listener and
        // report a user change on every setup.
        toggle.setChecked(containerModel.isChecked());
        // A read-only model disables the switch, so the user cannot flip it.
        toggle.setEnabled(!containerModel.isReadOnly());
        toggle.setOnCheckedChangeListener((button, isChecked) -> {
            // The model is updated before the listener is told, so a listener that reads the model
            // sees the new state.
            containerModel.setChecked(isChecked);
            if (containerModel.getOnInputChanged() != null) {
                containerModel.getOnInputChanged().onUserInputChanged(containerModel, isChecked, FormViewInputChangeType.USER);
            }
        });
    }
}

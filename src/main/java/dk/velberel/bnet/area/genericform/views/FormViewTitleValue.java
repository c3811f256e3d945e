/*
 * Shows a FormViewModelTitleValue as a read-only row. It reuses the compact picker layout, with
 * the picker's header view holding the title and its placeholder view holding the value. No click
 * listener is set, so the row never reports input. Each setupView call rebuilds the row from
 * nothing.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.views.base.FormElementView;
import dk.velberel.bnet.area.genericform.views.models.FormViewModelTitleValue;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.utils.style.NBStyle;

/**
 * A read-only row: title on the left, value on the right.
 */
public class FormViewTitleValue extends FormElementView {

    private FormViewModelTitleValue containerModel;

    public FormViewTitleValue(Context context, FormViewModelTitleValue containerModel) {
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
        if (!(model instanceof FormViewModelTitleValue)) {
            return;
        }
        containerModel = (FormViewModelTitleValue) model;
        removeAllViews();
        // Uses the same compact layout as a single-line picker, so title-value rows and picker
        // rows share one look.
        inflate(getContext(), R.layout.form_spinner_view_compact, this);
        TextView title = findViewById(R.id.textview_header_form_spinner_view);
        TextView value = findViewById(R.id.textview_picker_placeholder);
        NBStyle.textView(title, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
        NBStyle.textView(value, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_less_important);
        title.setText(containerModel.getTitle());
        // Made visible explicitly, as the picker view does, whatever the layout sets.
        value.setVisibility(VISIBLE);
        value.setText(containerModel.getValue());
    }
}

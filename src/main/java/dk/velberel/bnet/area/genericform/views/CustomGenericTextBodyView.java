/*
 * A form element that shows a block of body text from a text-body model, using the model's gravity
 * and text color. The model has to be stored before initViews, which reads its color. The model
 * constructor and setupView both store it first, and setupView also clears the previous children,
 * so rebinding shows only the new text.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.views.base.FormElementView;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericTextBodyModel;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.utils.style.NBStyle;
import dk.velberel.bnet.utils.style.NBStyle.Size;
import dk.velberel.bnet.utils.style.NBStyle.Weight;

public class CustomGenericTextBodyView extends FormElementView {

    /**
     * Both fields are public, so other code can read or change them directly; containerModel is
     * null after the context-only constructor.
     */
    public TextView mTvTextBody;
    public CustomGenericTextBodyModel containerModel;

    public CustomGenericTextBodyView(Context context) {
        super(context);
        initViews();
    }

    public CustomGenericTextBodyView(Context context, CustomGenericTextBodyModel model) {
        super(context);
        containerModel = model;
        initViews();
        setBodyText(containerModel.getBodyText());
        // gravity is read from the model field and passed to TextView.setGravity, so it holds
        // android.view.Gravity flags.
        mTvTextBody.setGravity(containerModel.gravity);
    }

    private void initViews() {
        inflate(getContext(), R.layout.custom_text_body_layout, this);
        mTvTextBody = findViewById(R.id.textview_custom_text_body_text);
        // The color comes from the model when one is set before this runs; without a model the
        // model's default color is used.
        NBStyle.textView(mTvTextBody, Weight.light, Size.text_block,
                containerModel != null ? containerModel.color : NBStyle.Color.text_on_light_background);
    }

    private void setBodyText(String bodyText) {
        mTvTextBody.setText(bodyText);
    }

    @NonNull
    @Override
    public BaseViewContainerModel<?> getModel() {
        return containerModel;
    }

    @Override
    public void setupView(@NonNull BaseViewContainerModel<?> containerModel) {
        // A model of another type is ignored, and the view is left unchanged.
        if ((containerModel instanceof CustomGenericTextBodyModel) == false) {
            return;
        }

        this.containerModel = (CustomGenericTextBodyModel) containerModel;
        // The views inflated before are replaced, so only the new text is shown.
        removeAllViews();
        initViews();
        setBodyText(this.containerModel.getBodyText());
        // Gravity has to be set again after inflating, because the new TextView starts with the
        // gravity from the layout.
        mTvTextBody.setGravity(this.containerModel.gravity);
    }
}

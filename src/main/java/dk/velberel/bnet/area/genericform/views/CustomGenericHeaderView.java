/*
 * A form header label that inflates a layout holding one TextView and styles it in one of two
 * ways, depending on the model's header style. The model must be stored before initViews runs,
 * because initViews reads it to pick the style. The model constructor and setupView both assign it
 * first, while the other constructors leave it null and get the default header look. setupView
 * clears the old children and inflates again, so a change of style takes effect.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.views.base.FormElementView;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericHeaderModel;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.utils.style.NBStyle;
import dk.velberel.bnet.utils.style.NBStyle.Color;
import dk.velberel.bnet.utils.style.NBStyle.Size;
import dk.velberel.bnet.utils.style.NBStyle.Weight;

public class CustomGenericHeaderView extends FormElementView {

    private TextView tvHeaderText;
    /**
     * Null after the string, attribute and context-only constructors, and getModel returns it as
     * it is.
     */
    private CustomGenericHeaderModel containerModel;

    public CustomGenericHeaderView(Context context, String headerText) {
        super(context);
        initViews();
        setHeaderText(headerText);
    }

    public CustomGenericHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Assigning the model before initViews lets a Subheader model get the subheader styling from
     * the start.
     */
    public CustomGenericHeaderView(Context context, CustomGenericHeaderModel containerModel) {
        super(context);
        this.containerModel = containerModel;
        initViews();
        setHeaderText(containerModel.getHeaderText());
    }

    public CustomGenericHeaderView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Reads the style from containerModel when one is assigned; without a model the header style
     * is used.
     */
    private void initViews() {
        inflate(getContext(), R.layout.form_header_view, this);
        tvHeaderText = findViewById(R.id.textview_generic_form_show_header);

        // Only HeaderStyle.Subheader switches to regular weight, medium title size and the
        // fragment background. Every other style, and a missing model, falls through to light,
        // normal-size text on the form-header background.
        if (containerModel != null && containerModel.getStyle() == CustomGenericHeaderModel.HeaderStyle.Subheader) {
            NBStyle.textView(tvHeaderText, Weight.regular, Size.text_title_medium, Color.text_on_light_background);
            NBStyle.backgroundColor(tvHeaderText, Color.fragment_background);
        } else {
            NBStyle.textView(tvHeaderText, Weight.light, Size.text_normal, Color.text_on_colored_backgroound);
            NBStyle.backgroundColor(tvHeaderText, Color.old_form_headers);
        }
    }

    private void setHeaderText(String headerText) {
        tvHeaderText.setText(headerText);
    }

    @NonNull
    @Override
    public BaseViewContainerModel<?> getModel() {
        return containerModel;
    }

    @Override
    public void setupView(@NonNull BaseViewContainerModel<?> containerModel) {
        // A model of another type is ignored, and the header keeps its text, style and model.
        if ((containerModel instanceof CustomGenericHeaderModel) == false) {
            return;
        }

        this.containerModel = (CustomGenericHeaderModel) containerModel;
        // The views inflated before are replaced, so only the new header is shown.
        removeAllViews();
        // Inflating again is what applies the new model's style, since styling happens only inside
        // initViews.
        initViews();
        setHeaderText(this.containerModel.getHeaderText());
    }
}

/*
 * Shows a CustomFormSelectableTextHintModel as a tappable row. setupView picks the compact or the
 * full layout from the model's style, styles the title and value text views, and fills the value
 * line with the button hint, or with the placeholder when there is no hint. It then sends each tap
 * to the model's listener. The constructor runs setupView once. A later call with another model of
 * the same type rebuilds the row from nothing, because removeAllViews runs before the layout is
 * inflated.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.models.metadata.FormViewPresentationStyle;
import dk.velberel.bnet.area.genericform.views.base.FormElementView;
import dk.velberel.bnet.area.genericform.views.models.CustomFormSelectableTextHintModel;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.utils.style.NBStyle;

/**
 * A title with the chosen value (or placeholder). A tap, when not read-only, hands the model to
 * its listener, which lets the user choose.
 */
public class CustomFormSelectableTextHintView extends FormElementView {

    private CustomFormSelectableTextHintModel containerModel;
    private TextView mTvTitle;
    private TextView mTvValue;

    public CustomFormSelectableTextHintView(Context context, CustomFormSelectableTextHintModel containerModel) {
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
        // A model of any other type leaves the view and its stored model unchanged.
        if (!(model instanceof CustomFormSelectableTextHintModel)) {
            return;
        }
        containerModel = (CustomFormSelectableTextHintModel) model;
        // Clears the previous layout so that a repeated setup does not stack a second copy of the
        // row.
        removeAllViews();
        // Any style other than singleLine, including null, gets the full layout.
        if (containerModel.getStyle() == FormViewPresentationStyle.singleLine) {
            inflate(getContext(), R.layout.form_spinner_view_compact, this);
        } else {
            inflate(getContext(), R.layout.form_spinner_view, this);
        }
        mTvTitle = findViewById(R.id.textview_header_form_spinner_view);
        mTvValue = findViewById(R.id.textview_picker_placeholder);
        NBStyle.textView(mTvTitle, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
        NBStyle.textView(mTvValue, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_less_important);

        mTvTitle.setText(containerModel.getTitle());
        mTvValue.setVisibility(VISIBLE);
        // A non-empty hint counts as a chosen value and is shown in the selected colour. A null or
        // "" hint falls back to the placeholder text in the placeholder colour.
        if (!TextUtils.isEmpty(containerModel.getButtonHint())) {
            mTvValue.setTextColor(getResources().getColor(R.color.generic_form_selected_text));
            mTvValue.setText(containerModel.getButtonHint());
        } else {
            mTvValue.setTextColor(getResources().getColor(R.color.generic_form_placeholder_text));
            mTvValue.setText(containerModel.getPlaceholderText());
        }

        // Read-only and the listener are checked on each tap, so changes made to the model after
        // setup still take effect.
        setOnClickListener(v -> {
            if (!containerModel.isReadOnly() && containerModel.getListener() != null) {
                containerModel.getListener().onContainerModelGet(containerModel);
            }
        });
    }
}

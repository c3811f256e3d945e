/*
 * Shows a single styled title and, when its model is editable, reports each click by handing the
 * current model to the listener the model supplies. The model constructor inflates the layout,
 * wires click handling from the model's read-only flag and listener, then sets the title;
 * setupView repeats those steps for a later model. The constructor without a model only inflates
 * and styles the title, so no model is held until setupView receives one.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener;
import dk.velberel.bnet.area.genericform.views.base.FormElementView;
import dk.velberel.bnet.area.genericform.views.models.CustomSimpleTextButtonModel;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.utils.style.NBStyle;

public class CustomSimpleTextButtonView extends FormElementView {

    private TextView mTvTitle;
    private CustomSimpleTextButtonModel containerModel;

    public CustomSimpleTextButtonView(Context context, CustomSimpleTextButtonModel containerModel) {
        super(context);
        this.containerModel = containerModel;
        initViews();
        this.setupOnClickListener(containerModel.isReadOnly(), containerModel.getListener());
        setTitle(containerModel.getTitle());
    }

    public CustomSimpleTextButtonView(Context context) {
        super(context);
        initViews();
    }

    @NonNull
    @Override
    public BaseViewContainerModel<?> getModel() {
        return containerModel;
    }

    private void initViews() {
        // inflate attaches the layout to this view itself, so setupView calls removeAllViews first
        // to keep a second call from stacking another copy of the layout.
        inflate(getContext(), R.layout.custom_simple_text_button_layout, this);

        mTvTitle = findViewById(R.id.textview_custom_simple_text_button_text);

        NBStyle.textView(mTvTitle, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_link);
    }

    private void setTitle(String title) {
        mTvTitle.setText(title);
    }

    private void setupOnClickListener(boolean isReadOnly, OnGetContainerModelListener onGetContainerModelListener) {
        if (!isReadOnly) {
            this.setOnClickListener(view -> {
                // The model is read from the field when the click happens, while the listener is
                // the one captured when the click handler was set, so setupView sets a new handler
                // to pick up a new model's listener.
                onGetContainerModelListener.onContainerModelGet(this.containerModel);
            });
        } else {
            // Drops a listener set for an earlier, editable model.
            this.setOnClickListener(null);
            this.setClickable(false);
        }
    }

    @Override
    public void setupView(@NonNull BaseViewContainerModel<?> containerModel) {
        // Other model types are ignored. A matching model replaces the inflated layout with a
        // fresh one and reapplies click handling and title.
        if (containerModel instanceof CustomSimpleTextButtonModel) {
            this.containerModel = (CustomSimpleTextButtonModel) containerModel;
            removeAllViews();
            initViews();
            setupOnClickListener(this.containerModel.isReadOnly(), this.containerModel.getListener());
            setTitle(this.containerModel.getTitle());
        }
    }
}

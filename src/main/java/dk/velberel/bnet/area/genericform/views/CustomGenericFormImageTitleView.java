/*
 * A form element that shows a title and a locally held bitmap, built from an icon-value model;
 * tapping it passes the model to the listener stored on that model. initViews inflates the layout,
 * and the title, image and click handler are then filled in. setupView repeats those steps for a
 * new model after clearing the old children, so one view can be rebound to another model.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener;
import dk.velberel.bnet.area.genericform.views.base.FormElementView;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericIconValueModel;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.utils.style.NBStyle;

public class CustomGenericFormImageTitleView extends FormElementView {

    public static final int DEFAULT = 0;
    private ImageView mIvImage;
    private TextView mTvTitle;
    /**
     * Stays null when the context-only constructor is used, and getModel then returns null.
     */
    private CustomGenericIconValueModel containerModel;

    public CustomGenericFormImageTitleView(Context context) {
        super(context);
        initViews();
    }

    /**
     * The model must already carry its container-model listener, because the click lambda looks
     * the listener up on each tap, not at construction.
     */
    public CustomGenericFormImageTitleView(Context context, CustomGenericIconValueModel model) {
        super(context);
        containerModel = model;
        initViews();
        setTitle(containerModel.getTitle());
        setImageSrc(containerModel);
        setOnClickListener(v -> model.getOnGetContainerModelListener().onContainerModelGet(model));
    }

    private void initViews() {
        inflate(getContext(), R.layout.custom_image_title_layout, this);
        mIvImage = findViewById(R.id.imageview_custom_image_title_image);
        mTvTitle = findViewById(R.id.textview_custom_image_title_title);
        NBStyle.textView(mTvTitle, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_on_light_background);
    }

    /**
     * Attaches a click handler only when readOnly is false; a true value leaves any earlier
     * handler in place.
     */
    private void setEnabledStatus(boolean readOnly, OnGetContainerModelListener containerModelListener) {

        if (!readOnly) {
            setOnClickListener((view) -> containerModelListener.onContainerModelGet(containerModel));
        }
    }

    /**
     * With no bitmap, the image view keeps whatever the layout gave it.
     */
    private void setImageSrc(CustomGenericIconValueModel containerModel) {
        if (containerModel.getBitmap() != null) {
            mIvImage.setImageBitmap(containerModel.getBitmap());
        }
    }

    private void setTitle(String title) {
        mTvTitle.setText(title);
    }

    @NonNull
    @Override
    public BaseViewContainerModel<?> getModel() {
        return containerModel;
    }

    @Override
    public void setupView(@NonNull BaseViewContainerModel<?> containerModel) {
        // A model of another type is ignored, and the view keeps its current content and model.
        if ((containerModel instanceof CustomGenericIconValueModel) == false) {
            return;
        }

        this.containerModel = (CustomGenericIconValueModel) containerModel;
        // Replaces the views inflated before (by the constructor or an earlier call) with a fresh
        // layout and rebinds the fields.
        removeAllViews();
        initViews();
        setTitle(this.containerModel.getTitle());
        setImageSrc(this.containerModel);
        // The lambda reads this.containerModel when tapped, so a later setupView call redirects
        // taps to the newest model.
        setOnClickListener(v -> this.containerModel.getOnGetContainerModelListener().onContainerModelGet(this.containerModel));
    }
}

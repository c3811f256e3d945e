/*
 * A form element that shows a title and an image fetched from the model's thumbnail URI, using
 * Volley's NetworkImageView and the app-wide image loader. Tapping it passes the model to the
 * listener stored on that model. The constructor and setupView follow the same order: store the
 * model, inflate and look up the views, set the title and image, then attach the click handler.
 * setupView clears the previous children first, so rebinding to another model starts from a fresh
 * layout.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.volley.toolbox.NetworkImageView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener;
import dk.velberel.bnet.area.genericform.views.base.FormElementView;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericIconValueModel;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.utils.style.NBStyle;

public class CustomGenericFormNetworkImageTitleView extends FormElementView {

    public static final int DEFAULT = 0;
    private NetworkImageView mIvImage;
    private TextView mTvTitle;
    /**
     * Stays null when the context-only constructor is used, so getModel returns null in that case.
     */
    private CustomGenericIconValueModel containerModel;

    public CustomGenericFormNetworkImageTitleView(Context context) {
        super(context);
        initViews();
    }

    /**
     * The model's thumbnail URI must be set, because setImageSrc calls toString on it during
     * construction.
     */
    public CustomGenericFormNetworkImageTitleView(Context context, CustomGenericIconValueModel model) {
        super(context);
        containerModel = model;
        initViews();
        setTitle(containerModel.getTitle());
        setImageSrc(containerModel);
        setOnClickListener(v -> model.getOnGetContainerModelListener().onContainerModelGet(model));
    }

    private void initViews() {
        inflate(getContext(), R.layout.custom_network_image_title_layout, this);
        mTvTitle = findViewById(R.id.textview_custom_image_title_title);
        mIvImage = findViewById(R.id.imageview_custom_image_title_image);
        NBStyle.textView(mTvTitle, NBStyle.Weight.light, NBStyle.Size.button_text_normal, NBStyle.Color.text_on_light_background);
    }

    /**
     * Only a false readOnly attaches the handler, which forwards containerModel as it is held at
     * tap time.
     */
    private void setEnabledStatus(boolean readOnly, OnGetContainerModelListener containerModelListener) {
        if (!readOnly) {
            setOnClickListener((view) -> containerModelListener.onContainerModelGet(containerModel));
        }
    }

    /**
     * NetworkImageView requests the URL through the shared ImageLoader and shows the image when
     * the response arrives, so the image can appear after this method returns.
     */
    private void setImageSrc(CustomGenericIconValueModel containerModel) {
        mIvImage.setImageUrl(containerModel.getThumbnailUri().toString(), VolleySingleton.getInstance().getImageLoader());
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
        // Other model types leave the view and its stored model unchanged.
        if ((containerModel instanceof CustomGenericIconValueModel) == false) {
            return;
        }

        this.containerModel = (CustomGenericIconValueModel) containerModel;
        // Replaces the views inflated before (by the constructor or an earlier call) with a fresh
        // layout, then reloads the title and image from the new model.
        removeAllViews();
        initViews();
        setTitle(this.containerModel.getTitle());
        setImageSrc(this.containerModel);
        // The lambda reads the field when tapped, so taps follow the model from the latest
        // setupView call.
        setOnClickListener(v -> this.containerModel.getOnGetContainerModelListener().onContainerModelGet(this.containerModel));
    }
}

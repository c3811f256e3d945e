/*
 * Inflates a row of an icon and a title once; setModel then fills it from a model and keeps that
 * model, so getContainerModel can return it later.
 */
package dk.velberel.bnet.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericIconValueModel;

/** A list row showing a model's title, after its bitmap when it has one; it keeps the model. */
public class CustomIconValueView extends LinearLayout {

    private final ImageView icon;
    private final TextView title;
    /**
     * Null until setModel is first called.
     */
    private CustomGenericIconValueModel<?> containerModel;

    public CustomIconValueView(Context context) {
        super(context);
        inflate(context, R.layout.custom_image_title_layout, this);
        icon = findViewById(R.id.imageview_custom_image_title_image);
        title = findViewById(R.id.textview_custom_image_title_title);
    }

    /**
     * Each call replaces the title, the bitmap and the icon's visibility, so the same row can show
     * another model.
     */
    public void setModel(CustomGenericIconValueModel<?> model) {
        containerModel = model;
        title.setText(model.getTitle());
        icon.setImageBitmap(model.getBitmap());
        // A null bitmap hides the icon with GONE, so the title takes its space and no blank gap is
        // left.
        icon.setVisibility(model.getBitmap() == null ? View.GONE : View.VISIBLE);
    }

    public CustomGenericIconValueModel<?> getContainerModel() {
        return containerModel;
    }
}

/*
 * Builds a fixed layout that shows the model's title and, when the model has a URL, a picture
 * loaded through the shared Volley image loader.
 */
package dk.velberel.bnet.views;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.area.genericform.views.models.CustomAvatarModel;
import dk.velberel.bnet.utils.style.NBStyle;

/**
 * A server picture with its title, e.g. a child's avatar on a form.
 */
public class CustomAvatarView extends RelativeLayout {

    public CustomAvatarView(Context context, CustomAvatarModel model) {
        super(context);
        // Inflating into this view attaches the layout, so the findViewById lookups below search
        // it.
        inflate(context, R.layout.custom_avatar_view, this);
        NetworkImageView image = findViewById(R.id.imageview_custom_avatar_image);
        TextView title = findViewById(R.id.textview_custom_avatar_title);
        // The style is read once, from the NBStyle branding current at construction, so a later
        // brand reload does not restyle this view.
        NBStyle.textView(title, NBStyle.Weight.regular, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
        title.setText(model.getTitle());
        if (model.getAvatarUrl() != null) {
            image.setImageUrl(model.getAvatarUrl(), VolleySingleton.getInstance().getImageLoader());
        }
    }
}

/*
 * Shows a FormViewIconTitleSubtitleModel as a list row. setupView inflates the layout, sets the
 * title in regular weight and the subtitle in light weight, then sets the icon from the model's
 * IconDefinition. A local icon is a drawable resource; a server icon is fetched by URL through
 * Volley's shared image loader. A tap passes the model's associated data model, not a typed value,
 * to the input-changed listener with change type USER, so the listener can tell which row's data
 * was picked.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.volley.toolbox.NetworkImageView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.UrlHandler;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.area.genericform.models.IconDefinition;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.FormViewInputChangeType;
import dk.velberel.bnet.area.genericform.views.base.FormElementView;
import dk.velberel.bnet.area.genericform.views.models.FormViewIconTitleSubtitleModel;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;
import dk.velberel.bnet.utils.style.NBStyle;

import java.util.HashMap;

/**
 * A list row: icon, title and subtitle. A server icon is loaded by media id and source; a local
 * one is a drawable. A tap is reported to the model's input-changed listener as a USER change.
 */
public class FormViewIconTitleSubtitle extends FormElementView {

    private FormViewIconTitleSubtitleModel containerModel;

    public FormViewIconTitleSubtitle(Context context, FormViewIconTitleSubtitleModel containerModel) {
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
        if (!(model instanceof FormViewIconTitleSubtitleModel)) {
            return;
        }
        containerModel = (FormViewIconTitleSubtitleModel) model;
        removeAllViews();
        inflate(getContext(), R.layout.form_icon_title_subtitle_view, this);
        NetworkImageView icon = findViewById(R.id.imageview_form_icon_title_subtitle_icon);
        TextView title = findViewById(R.id.textview_form_icon_title_subtitle_title);
        TextView subtitle = findViewById(R.id.textview_form_icon_title_subtitle_subtitle);
        NBStyle.textView(title, NBStyle.Weight.regular, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
        NBStyle.textView(subtitle, NBStyle.Weight.light, NBStyle.Size.text_normal, NBStyle.Color.text_less_important);
        title.setText(containerModel.getTitle());
        subtitle.setText(containerModel.getSubtitle());

        IconDefinition definition = containerModel.getIcon();
        // With no icon definition, the icon view keeps whatever its layout sets.
        if (definition != null) {
            // Visibility comes from the definition whatever its type. An image is set only when
            // that type's data is complete.
            icon.setVisibility(definition.getIconVisibility());
            // A local icon needs a drawable id. A server icon needs a non-empty media id and a
            // media source. Any other combination sets no image.
            if (definition.getType() == IconDefinition.Type.LOCAL && definition.getDrawableId() != null) {
                icon.setImageResource(definition.getDrawableId());
            } else if (definition.getType() == IconDefinition.Type.SERVER && definition.getMediaId() != null
                    && !definition.getMediaId().isEmpty() && definition.getMediaSource() != null) {
                // Fills the media URL's two placeholders: the object id, and the media source as
                // its enum constant name.
                HashMap<UrlHandler.FormatTypes, String> formatMap = new HashMap<>();
                formatMap.put(UrlHandler.FormatTypes.ObjectId, definition.getMediaId());
                formatMap.put(UrlHandler.FormatTypes.NemBornMediaType, definition.getMediaSource().name());
                // NetworkImageView fetches the picture from the formatted URL through the app-wide
                // Volley image loader.
                icon.setImageUrl(UrlHandler.RequestPath.MEDIA_IMAGE_URL.getFormattedUrl(formatMap),
                        VolleySingleton.getInstance().getImageLoader());
            }
        }

        // There is no read-only check here, so every tap notifies the listener when one is set.
        setOnClickListener(v -> {
            if (containerModel.getOnInputChanged() != null) {
                containerModel.getOnInputChanged().onUserInputChanged(containerModel, containerModel.getAssociatedDataModel(), FormViewInputChangeType.USER);
            }
        });
    }
}

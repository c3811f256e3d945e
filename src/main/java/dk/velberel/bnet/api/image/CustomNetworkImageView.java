package dk.velberel.bnet.api.image;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import dk.velberel.bnet.api.VolleySingleton;

/**
 * A Volley NetworkImageView that remembers its URL and loads through the app's image loader.
 */
public class CustomNetworkImageView extends NetworkImageView {

    private String imageUrl;

    public CustomNetworkImageView(Context context) {
        super(context);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        imageUrl = url;
        super.setImageUrl(url, imageLoader);
    }

    /** The URL last set on this view. */
    public String getImageURL() {
        return imageUrl;
    }

    /** Loads url with the app's image loader. */
    public void loadUrl(String url) {
        setImageUrl(url, VolleySingleton.getInstance().getImageLoader());
    }

    /** Loads url with the app's image loader. */
    public void loadImage(String url) {
        loadUrl(url);
    }
}

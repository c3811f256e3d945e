package c.a.a.a;

import dk.velberel.bnet.api.image.CustomNetworkImageView;

/**
 * Loads a URL into a network image view with the app's image loader.
 */
public class a {

    public static void F(CustomNetworkImageView view, String url) {
        view.loadImage(url);
    }
}

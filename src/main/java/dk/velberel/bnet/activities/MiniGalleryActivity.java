package dk.velberel.bnet.activities;

import android.app.Activity;
import android.os.Bundle;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.utils.PrefUtils;

/**
 * Shows one picture full screen. The pictures are handed over as a List of MediaItem saved in
 * PrefUtils under "miniGalleryWrite"; the extra "index" picks the one to show. Every url (also a
 * path, file or content uri) is loaded through the app's image loader.
 * A tap closes the screen.
 */
public class MiniGalleryActivity extends Activity {

    public static final String PREF_KEY = "miniGalleryWrite";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mini_gallery);
        NetworkImageView imageView = findViewById(R.id.mini_gallery_image);
        imageView.setOnClickListener(v -> finish());

        Object stored = PrefUtils.getSerializeable(this, PREF_KEY);
        int index = getIntent().getIntExtra("index", 0);
        if (!(stored instanceof List) || index < 0 || index >= ((List<?>) stored).size()) {
            return;
        }
        MediaItem item = (MediaItem) ((List<?>) stored).get(index);
        imageView.setImageUrl(item.getImageUrl(), VolleySingleton.getInstance().getImageLoader());
    }
}

/*
 * Builds a horizontally scrolling strip of square thumbnails, each loaded through Volley's image
 * loader. Every addMediaItems call appends to both the strip and the items list, so a thumbnail's
 * index matches its item's position in the list. openGallery is static so other views can call it
 * too: it hands a copy of the list to PrefUtils.saveSerializeable under
 * MiniGalleryActivity.PREF_KEY, then starts that activity with the tapped index.
 */
package dk.velberel.bnet.feed.dialoggallery;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import dk.velberel.bnet.activities.MiniGalleryActivity;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.utils.Converter;
import dk.velberel.bnet.utils.PrefUtils;

/**
 * A row of thumbnails of an item's picture and video attachments; a tap shows the picture in full.
 */
public class DialogGalleryView extends HorizontalScrollView {

    private final LinearLayout row;
    private final ArrayList<MediaItem> items = new ArrayList<>();

    public DialogGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // A HorizontalScrollView may host only one direct child, so the thumbnails go into row
        // instead of into the scroll view itself.
        addView(row);
    }

    /** Adds thumbnails for the items; null adds none. */
    public void addMediaItems(MediaItem[] mediaItems) {
        if (mediaItems == null) {
            return;
        }
        int size = Converter.dpToPx(getContext(), 96);
        int gap = Converter.dpToPx(getContext(), 4);
        for (MediaItem item : mediaItems) {
            // Read before the add, so it equals the item's position in items: with 3 items already
            // shown, the next thumbnail gets index 3.
            final int index = items.size();
            items.add(item);
            NetworkImageView thumb = new NetworkImageView(getContext());
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // No left margin; the right gap separates neighbouring thumbnails and the top and
            // bottom gaps pad the strip.
            params.setMargins(0, gap, gap, gap);
            thumb.setLayoutParams(params);
            thumb.setImageUrl(item.getImageUrl(), VolleySingleton.getInstance().getImageLoader());
            thumb.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the whole accumulated list, so the full-screen view also holds items
                    // added by later addMediaItems calls.
                    openGallery(getContext(), items, index);
                }
            });
            row.addView(thumb);
        }
    }

    /** Shows items[index] full screen in MiniGalleryActivity, which reads the list from PrefUtils. */
    public static void openGallery(Context context, ArrayList<MediaItem> items, int index) {
        // Saves a fresh ArrayList copy, so the stored value is a snapshot of items at the time of
        // the tap.
        PrefUtils.saveSerializeable(context, MiniGalleryActivity.PREF_KEY, new ArrayList<>(items));
        Intent intent = new Intent(context, MiniGalleryActivity.class);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }
}

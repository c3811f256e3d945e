/*
 * Rebuilds its children on each initCollage call. The first picture fills the width at 200dp high,
 * and each following pair shares a 120dp row with equal weights. A tap calls
 * DialogGalleryView.openGallery with the full list and the tapped index, so the full-screen view
 * can show every picture.
 */
package dk.velberel.bnet.feed.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.Arrays;

import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.feed.dialoggallery.DialogGalleryView;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.utils.Converter;

/**
 * An item's pictures: the first across the full width, the rest two to a row below it. A tap shows
 * the picture in full. Hidden when there are none.
 */
public class CollageView extends LinearLayout {

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void initCollage(MediaItem[] mediaItems) {
        // Clears the pictures of an earlier call, so a reused view does not stack one collage on
        // another.
        removeAllViews();
        if (mediaItems == null || mediaItems.length == 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        final ArrayList<MediaItem> items = new ArrayList<>(Arrays.asList(mediaItems));
        int gap = Converter.dpToPx(getContext(), 4);
        // Row of the current pair: it is created at an odd index and reused for the even index
        // that follows.
        LinearLayout row = null;
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            NetworkImageView image = new NetworkImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageUrl(items.get(i).getImageUrl(), VolleySingleton.getInstance().getImageLoader());
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogGalleryView.openGallery(getContext(), items, index);
                }
            });
            if (i == 0) {
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, Converter.dpToPx(getContext(), 200));
                params.setMargins(0, gap, 0, gap);
                addView(image, params);
                continue;
            }
            // Odd indexes start a new row: pictures 1 and 2 share one row, 3 and 4 the next. With
            // 4 pictures, the last row holds only picture 3, which then takes the whole width.
            if (i % 2 == 1) {
                row = new LinearLayout(getContext());
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, Converter.dpToPx(getContext(), 120)));
            }
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            // Only the second picture of a pair gets a left gap, which sits between the two. The
            // bottom gap separates the rows.
            params.setMargins(i % 2 == 0 ? gap : 0, 0, 0, gap);
            row.addView(image, params);
        }
    }
}

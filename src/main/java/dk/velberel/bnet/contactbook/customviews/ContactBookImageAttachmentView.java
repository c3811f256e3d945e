package dk.velberel.bnet.contactbook.customviews;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import dk.velberel.bnet.R;

/**
 * The preview of an image waiting to be sent with a contact book message, with a button that
 * removes it.
 */
public class ContactBookImageAttachmentView extends FrameLayout {

    private final ImageView thumbnail;
    private final View removeButton;

    public ContactBookImageAttachmentView(Context context) {
        super(context);
        inflate(context, R.layout.view_contact_book_image_attachment, this);
        thumbnail = findViewById(R.id.contact_book_attachment_thumbnail);
        removeButton = findViewById(R.id.contact_book_attachment_remove);
    }

    /** Shows the image at path, scaled down to the thumbnail's size. */
    public void init(String path) {
        int size = getResources().getDimensionPixelSize(R.dimen.contact_book_attachment_size);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, Math.min(bounds.outWidth, bounds.outHeight) / size);
        thumbnail.setImageBitmap(BitmapFactory.decodeFile(path, options));
    }

    /** listener runs when the remove button is tapped. */
    public void removeImageAttachmentView(View.OnClickListener listener) {
        removeButton.setOnClickListener(listener);
    }
}

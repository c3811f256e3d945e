package dk.velberel.bnet.area.genericform.views.models;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

/**
 * Use this model class in conjuction with a custom FormViewBuilder
 */
public class CustomGenericIconValueModel<T> extends BaseViewContainerModel<T> {
    private boolean isLocal; // each image has a uri, if it's locally reference, use: "content://media/..." and while remote "https://..."
    // imageUri and thumbnailUri: each image has a uri, if it's locally reference, use: "content://media/..." and while remote "https://..."
    // Set imageUri, if thumbnailUri is not given, set thumbnailUri to imageUri
    private Uri imageUri;
    private Uri thumbnailUri;
    private Bitmap bitmap;      // used for cases where the image is stored in memory
    private String title;
    private T associatedDataModel;
    private OnGetContainerModelListener containerModelListener;

    public CustomGenericIconValueModel(String title) {
        this.title = title;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public Uri getThumbnailUri() {
        return thumbnailUri;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getTitle() {
        return title;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public OnGetContainerModelListener getOnGetContainerModelListener() {
        return containerModelListener;
    }

    /**
     * The thumbnail follows the image URI only while no thumbnail is set. To keep a distinct
     * thumbnail, set it before the image. Once a thumbnail exists, later image URIs no longer
     * update it. For example, setImageUri(a) then setImageUri(b) leaves the thumbnail at a.
     */
    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
        if(thumbnailUri == null) {
            setThumbnailUri(imageUri);
        }
    }

    /**
     * Replaces the thumbnail unconditionally, including with null. After null, the next
     * setImageUri copies its URI in again.
     */
    public void setThumbnailUri(Uri thumbnailUri) {
        this.thumbnailUri = thumbnailUri;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIsLocal(boolean local) {
        isLocal = local;
    }

    public void setContainerModelListener(OnGetContainerModelListener containerModelListener) {
        this.containerModelListener = containerModelListener;
    }

    /**
     * Display-only model: always fulfilled, with an empty input value, whatever the URIs, bitmap
     * or title hold.
     */
    @Override
    public boolean isRequiredfulfilled() {
        return true;
    }

    @Override
    public String getInputValue() {
        return "";
    }

    @Override
    public View getAssociatedView() {
        return null;
    }

    @Override
    public T getAssociatedDataModel() {
        return associatedDataModel;
    }

    public void setAssociatedDataModel(T associatedDataModel) {
        this.associatedDataModel = associatedDataModel;
    }

}

package dk.velberel.bnet.utils;

import java.io.File;

/**
 * Keeps the file a camera photo was written to, so it can be removed once it is no longer needed.
 */
public class ImageIntentHandler {

    private File photoImageFile;

    public ImageIntentHandler(File photoImageFile) {
        this.photoImageFile = photoImageFile;
    }

    /**
     * Deletes the photo file, if there is one.
     */
    public void cleanPhotoImageFile() {
        if (photoImageFile != null && photoImageFile.exists()) {
            photoImageFile.delete();
        }
        photoImageFile = null;
    }
}

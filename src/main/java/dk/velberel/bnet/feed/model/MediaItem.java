/*
 * Serializable holder for one gallery entry, so lists of it can be stored and passed between
 * screens. Only imageUrl has a getter here; views read it to load thumbnails, and the other fields
 * are only set.
 */
package dk.velberel.bnet.feed.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One picture or video shown in a gallery. A local item's imageUrl may be a file:// uri.
 */
public class MediaItem implements Serializable {

    /**
     * Whether the entry is a still picture or a video.
     */
    public enum MediaType {
        Image,
        Video
    }

    private String description;
    private String fileName;
    private long fileSize;
    private boolean local;
    private String imageUrl;
    private Date uploadDate;
    private MediaType type;
    private String title;

    /**
     * No-argument constructor; fields are filled afterwards through the setters.
     */
    public MediaItem() {
    }

    public void setDescription(String description) { this.description = description; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }
    public void setLocal(boolean local) { this.local = local; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public void setUploadDate(Date uploadDate) { this.uploadDate = uploadDate; }
    public void setType(MediaType type) { this.type = type; }
    public void setTitle(String title) { this.title = title; }
}

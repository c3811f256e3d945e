package dk.velberel.bnet.contactbook.models;

/**
 * A file waiting to be uploaded: its name, its extension (with the dot) and its content.
 */
public class FileUploadAttachment {

    private final String fileName;
    private final String extension;
    private final byte[] data;

    public FileUploadAttachment(String fileName, String extension, byte[] data) {
        this.fileName = fileName;
        this.extension = extension;
        this.data = data;
    }

    public String getFileName() {
        return fileName;
    }

    public String getExtension() {
        return extension;
    }

    public byte[] getData() {
        return data;
    }
}

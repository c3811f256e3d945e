package dk.velberel.bnet.area.genericform.models;

/**
 * One file part of a multipart form body: name = key, the bytes sent with the mime type.
 */
public class MultiPartFile extends MultipartSection {
    private final byte[] fileData;

    public MultiPartFile(String key, byte[] fileData, String mimeType) {
        super(key, null, mimeType);
        this.fileData = fileData;
    }

    public byte[] getFileData() {
        return fileData;
    }
}

/*
 * Holds one key, value and mime type, filled either by Gson from the server's form JSON or by the
 * constructor, and exposed only through getters.
 */
package dk.velberel.bnet.area.genericform.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One text part of a multipart form body: name = key, content = value.
 */
public class MultipartSection implements Serializable {
    @SerializedName("Key")
    private String key;
    @SerializedName("Value")
    private String value;
    @SerializedName("MimeType")
    private String mimeType;

    /**
     * MultiPartFile passes a null value here and keeps its bytes separately.
     */
    public MultipartSection(String key, String value, String mimeType) {
        this.key = key;
        this.value = value;
        this.mimeType = mimeType;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getMimeType() {
        return mimeType;
    }
}

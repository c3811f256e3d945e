package dk.velberel.bnet.utils;

/**
 * A file download failed: no reply, an error status, or the file could not be saved.
 */
public class DownloadTaskException extends Exception {

    private final int statusCode;

    public DownloadTaskException(String message, int statusCode, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }

    /** The HTTP status, 0 when no reply arrived. */
    public int getStatusCode() {
        return statusCode;
    }
}

package dk.velberel.bnet.api;

/**
 * Receives the outcome of one backend request, on the main thread.
 */
public abstract class NetworkListener<T> {

    /** The parsed reply (may be null for an empty body). */
    public abstract void acceptResponse(T data);

    /** The request failed: a message and the HTTP status (0 when no reply arrived). */
    public abstract void onError(String error, int statusCode);
}

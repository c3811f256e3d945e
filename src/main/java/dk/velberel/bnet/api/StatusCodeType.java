package dk.velberel.bnet.api;

/**
 * HTTP statuses with a meaning of their own for the app.
 */
public enum StatusCodeType {
    /** The profile reply when the logged-in user's type may not use this app. */
    UserTypeNotValidForApp(403);

    public final int statusCode;

    StatusCodeType(int statusCode) {
        this.statusCode = statusCode;
    }
}

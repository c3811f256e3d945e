package stubserver;

import java.nio.charset.StandardCharsets;

/** Part of the stand-in for the app's backend server, which cannot be had: one reply. */
public final class Response {
    public final int status;
    public final String contentType;
    public final byte[] body;

    public Response(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** A JSON reply; value is a JsonElement or any object Gson can write. */
    public static Response json(int status, Object value) {
        return text(status, "application/json; charset=utf-8", StubServer.GSON.toJson(value));
    }

    public static Response text(int status, String text) {
        return text(status, "text/plain; charset=utf-8", text);
    }

    public static Response bytes(int status, String contentType, byte[] body) {
        return new Response(status, contentType, body);
    }

    /** A reply without content (an error code as its text). */
    public static Response status(int status) {
        // an error carries its code as body: the JVM's HttpURLConnection gives Volley no stream for an empty one
        return new Response(status, "text/plain", status >= 400 ? String.valueOf(status).getBytes() : new byte[0]);
    }

    private static Response text(int status, String contentType, String text) {
        return new Response(status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }
}

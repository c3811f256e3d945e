package stubserver;

/**
 * Part of the stand-in for the app's backend server, which cannot be had: one area's routes.
 * Each area writes one class and adds it to StubServer.AREAS.
 */
public interface Routes {
    void register(StubServer server);
}

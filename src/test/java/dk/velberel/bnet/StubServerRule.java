package dk.velberel.bnet;

import com.google.gson.JsonElement;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.models.profile.Profile;
import org.junit.rules.ExternalResource;
import stubserver.StubServer;

/** Starts the stand-in backend server on a free port for one test and points the app at it. */
public class StubServerRule extends ExternalResource {
    private StubServer server;

    @Override
    protected void before() throws Throwable {
        // FileProvider keeps its roots for the whole run, but each test has its own data folder.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        server = StubServer.start(0);
        Config.serverUrl = server.url();
    }

    @Override
    protected void after() {
        server.stop();
        Config.serverUrl = null;
        Profile.setSelf(null);
        // A fresh queue and image loader per test: the loader's batch of replies posted on the main
        // looper is dropped when the test ends, and would keep it from delivering ever after.
        try {
            java.lang.reflect.Field instance = VolleySingleton.class.getDeclaredField("instance");
            instance.setAccessible(true);
            VolleySingleton.getInstance().getRequestQueue().stop();
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs the seed user in without the login screen: a server token and the profile from users.json. */
    public Profile login(String username) {
        for (JsonElement user : server.data("users").getAsJsonObject().getAsJsonArray("users")) {
            if (username.equals(user.getAsJsonObject().get("username").getAsString())) {
                VolleySingleton.getInstance().setToken(server.issueToken(username));
                Profile.setSelf(StubServer.GSON.fromJson(user.getAsJsonObject().get("profile"), Profile.class));
                return Profile.getInstance();
            }
        }
        throw new IllegalArgumentException("no seed user " + username);
    }

    public StubServer server() {
        return server;
    }
}

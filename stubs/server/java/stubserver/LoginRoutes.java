package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * Part of the stand-in for the app's backend server, which cannot be had: logging in against the
 * users of stubdata/users.json, the second factor, the profile ("me"), the device's instance guid,
 * password reset, credentials for a NemID user and the stand-in NemID sign-in.
 *
 * User fields read here besides username/password/profile: "closedAccess" (true: login 403),
 * "twoFactor" ("sms": a login from a device not in "verifiedInstances" gets 409 until the code is
 * answered), "phone" (needed for the SMS code), "nemId" (NemID sign-in). The server writes
 * "challenge" {code, expires, instanceGuid}, "verifiedInstances", "instances" and
 * "passwordResetRequested" into the user.
 */
public final class LoginRoutes implements Routes {

    /** How long a second-factor code stays valid. */
    static final long CODE_LIFETIME_MS = 5 * 60 * 1000;

    private final SecureRandom random = new SecureRandom();

    @Override
    public void register(StubServer s) {
        s.route("POST", "/login", r -> {
            JsonObject body = r.json().getAsJsonObject();
            JsonObject user = checkPassword(s, body);
            if (user == null) return error(401);
            if (flag(user, "closedAccess")) return error(403);
            if (user.has("twoFactor") && !contains(user.getAsJsonArray("verifiedInstances"), str(body, "instanceGuid"))) {
                return error(409);
            }
            return Response.text(200, s.issueToken(key(user)));
        });
        s.route("POST", "/login/challenge", r -> {
            JsonObject body = r.json().getAsJsonObject();
            JsonObject user = checkPassword(s, body);
            if (user == null) return error(401);
            boolean email = body.has("email") && body.get("email").getAsBoolean();
            if (!email && str(user, "phone").isEmpty()) return error(406);
            JsonObject challenge = new JsonObject();
            challenge.addProperty("code", String.format("%06d", random.nextInt(1_000_000)));
            challenge.addProperty("expires", System.currentTimeMillis() + CODE_LIFETIME_MS);
            challenge.addProperty("instanceGuid", str(body, "instanceGuid"));
            user.add("challenge", challenge);
            JsonObject data = new JsonObject();
            data.addProperty("twoFactorType", email ? "email" : "sms");
            JsonObject reply = new JsonObject();
            reply.add("data", data);
            return Response.json(200, reply);
        });
        s.route("POST", "/login/challenge/answer", r -> {
            JsonObject body = r.json().getAsJsonObject();
            JsonObject user = checkPassword(s, body);
            if (user == null) return error(401);
            JsonObject challenge = user.getAsJsonObject("challenge");
            if (challenge == null || !challenge.get("code").getAsString().equals(str(body, "code"))) {
                return error(403);
            }
            user.remove("challenge");
            if (challenge.get("expires").getAsLong() < System.currentTimeMillis()) return error(410);
            String guid = challenge.get("instanceGuid").getAsString();
            if (!guid.isEmpty()) array(user, "verifiedInstances").add(guid);
            return Response.text(200, s.issueToken(key(user)));
        });
        s.route("GET", "/me", r -> {
            JsonObject user = tokenUser(s, r);
            return user == null ? error(401) : Response.json(200, user.get("profile"));
        });
        s.route("GET", "/instance/guid", r ->
                tokenUser(s, r) == null ? error(401) : Response.text(200, UUID.randomUUID().toString()));
        s.route("POST", "/instance/guid", r -> {
            JsonObject user = tokenUser(s, r);
            String guid = str(r.json().getAsJsonObject(), "instanceGuid");
            if (user == null) return error(401);
            if (guid.isEmpty()) return error(400);
            JsonArray instances = array(user, "instances");
            if (!contains(instances, guid)) instances.add(guid);
            return Response.status(200);
        });
        s.route("POST", "/login/passwordreset", r -> {
            JsonObject user = find(s, str(r.json().getAsJsonObject(), "username"));
            if (user == null) return error(404);
            user.addProperty("passwordResetRequested", true);
            return Response.status(200);
        });
        s.route("POST", "/login/credentials", r -> {
            JsonObject user = tokenUser(s, r);
            if (user == null) return error(401);
            JsonObject body = r.json().getAsJsonObject();
            String username = str(body, "username");
            String password = str(body, "password");
            if (username.isEmpty() || password.length() < 6) return error(400);
            JsonObject other = find(s, username);
            if (other != null && other != user) return error(409);
            user.addProperty("username", username);
            user.addProperty("password", password);
            user.getAsJsonObject("profile").addProperty("Username", username);
            return Response.status(200);
        });
        s.route("POST", "/nemid/token", r -> {
            String nemId = str(r.json().getAsJsonObject(), "nemId");
            for (JsonElement e : users(s)) {
                JsonObject user = e.getAsJsonObject();
                if (!nemId.isEmpty() && nemId.equals(str(user, "nemId"))) {
                    return Response.text(200, s.issueToken(key(user)));
                }
            }
            return error(401);
        });
    }

    /** An error reply; it has a body, as Volley (on the JVM's HttpURLConnection) fails on an empty error reply. */
    private static Response error(int status) {
        return Response.text(status, "Error " + status);
    }

    private static JsonArray users(StubServer s) {
        return s.data("users").getAsJsonObject().getAsJsonArray("users");
    }

    /** The user with this non-empty username, or null. */
    private static JsonObject find(StubServer s, String username) {
        if (username == null || username.isEmpty()) return null;
        for (JsonElement e : users(s)) {
            if (username.equals(str(e.getAsJsonObject(), "username"))) return e.getAsJsonObject();
        }
        return null;
    }

    /** The user whose username and password the body names, or null. */
    private static JsonObject checkPassword(StubServer s, JsonObject body) {
        JsonObject user = find(s, str(body, "username"));
        return user != null && str(user, "password").equals(str(body, "password")) ? user : null;
    }

    /** A token stands for the username, or the NemID of a user who has none. */
    private static String key(JsonObject user) {
        String username = str(user, "username");
        return username.isEmpty() ? "nemid:" + str(user, "nemId") : username;
    }

    private static JsonObject tokenUser(StubServer s, Request r) {
        String key = s.user(r);
        if (key == null) return null;
        for (JsonElement e : users(s)) {
            if (key.equals(key(e.getAsJsonObject()))) return e.getAsJsonObject();
        }
        // A NemID user who has since made credentials keeps the token issued for the NemID.
        for (JsonElement e : users(s)) {
            if (key.equals("nemid:" + str(e.getAsJsonObject(), "nemId"))) return e.getAsJsonObject();
        }
        return null;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean flag(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static JsonArray array(JsonObject o, String name) {
        if (!o.has(name)) o.add(name, new JsonArray());
        return o.getAsJsonArray(name);
    }

    private static boolean contains(JsonArray array, String value) {
        if (array == null || value.isEmpty()) return false;
        for (JsonElement e : array) {
            if (value.equals(e.getAsString())) return true;
        }
        return false;
    }
}

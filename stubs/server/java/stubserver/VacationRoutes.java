package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Part of the stand-in for the app's backend server, which cannot be had: vacation periods and
 * institution opening hours (stubdata/vacation.json: "vacationPeriods" with Id and ChildId,
 * "openingHours" by InstitutionId). A user sees and deletes only the periods of the children of
 * their own profile (users.json), and gets the opening hours of those children's institutions.
 */
public final class VacationRoutes implements Routes {

    @Override
    public void register(StubServer s) {
        s.route("GET", "/users/{UserId}/vacationperiods", r -> {
            JsonObject profile = profile(s, r);
            if (profile == null) return Response.status(403);
            JsonArray reply = new JsonArray();
            for (JsonElement child : profile.getAsJsonArray("childList")) {
                int childId = child.getAsJsonObject().get("id").getAsInt();
                JsonArray periods = new JsonArray();
                for (JsonElement period : periods(s)) {
                    if (period.getAsJsonObject().get("ChildId").getAsInt() == childId) periods.add(period);
                }
                JsonObject wrapper = new JsonObject();
                wrapper.addProperty("ChildId", childId);
                wrapper.add("VacationPeriods", periods);
                reply.add(wrapper);
            }
            return Response.json(200, reply);
        });
        s.route("DELETE", "/vacationperiods/{ObjectId}", r -> {
            JsonObject profile = s.profile(r);
            if (profile == null) return Response.status(401);
            Set<Integer> children = childIds(profile);
            JsonArray periods = periods(s);
            for (int i = 0; i < periods.size(); i++) {
                JsonObject period = periods.get(i).getAsJsonObject();
                if (period.get("Id").getAsString().equals(r.param("ObjectId"))
                        && children.contains(period.get("ChildId").getAsInt())) {
                    periods.remove(i);
                    return Response.status(200);
                }
            }
            return Response.status(404);
        });
        s.route("GET", "/users/{UserId}/openinghours", r -> {
            JsonObject profile = profile(s, r);
            if (profile == null) return Response.status(403);
            Set<Integer> institutions = new LinkedHashSet<>();
            for (JsonElement child : profile.getAsJsonArray("childList")) {
                institutions.add(child.getAsJsonObject().get("InstitutionId").getAsInt());
            }
            JsonArray reply = new JsonArray();
            for (JsonElement hours : data(s).getAsJsonArray("openingHours")) {
                if (institutions.contains(hours.getAsJsonObject().get("InstitutionId").getAsInt())) reply.add(hours);
            }
            return Response.json(200, reply);
        });
    }

    private static JsonObject data(StubServer s) {
        return s.data("vacation").getAsJsonObject();
    }

    private static JsonArray periods(StubServer s) {
        return data(s).getAsJsonArray("vacationPeriods");
    }

    /** The token user's profile when it is the one the {UserId} path names, else null. */
    private static JsonObject profile(StubServer s, Request r) {
        JsonObject profile = s.profile(r);
        return profile != null && profile.get("id").getAsString().equals(r.param("UserId")) ? profile : null;
    }

    private static Set<Integer> childIds(JsonObject profile) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (JsonElement child : profile.getAsJsonArray("childList")) ids.add(child.getAsJsonObject().get("id").getAsInt());
        return ids;
    }
}

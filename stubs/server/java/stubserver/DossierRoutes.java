package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Part of the stand-in for the app's backend server, which cannot be had: the children's dossiers,
 * the data protection notice and the pickup persons (stubdata/dossier.json, keyed by child / user id).
 * A dossier PDF item's Id is a media file (media.json, served by CoreRoutes); a form item names a
 * form served by FormRoutes, and its subtitle tells whether that form has been submitted for the child
 * (forms.json). An item without a Type gets no metadata.
 */
public final class DossierRoutes implements Routes {

    private static final String BASE = "https://api.backend.example";

    @Override
    public void register(StubServer s) {
        s.route("GET", "/users/{ChildObjectId}/dossiers", r -> {
            JsonObject profile = s.profile(r);
            if (profile == null) return Response.status(401);
            String childId = r.param("ChildObjectId");
            if (!isChild(profile, childId)) return Response.status(403);
            synchronized (s) {
                JsonElement groups = data(s).getAsJsonObject("dossiers").get(childId);
                JsonArray out = new JsonArray();
                if (groups != null) {
                    for (JsonElement g : groups.getAsJsonArray()) out.add(header(s, g.getAsJsonObject(), childId));
                }
                return Response.json(200, out);
            }
        });
        s.route("GET", "/users/{UserId}/dataprotectionnotice", r -> {
            String id = ownId(s, r);
            if (id == null) return Response.status(401);
            if (!id.equals(r.param("UserId"))) return Response.status(403);
            JsonObject reply = new JsonObject();
            reply.add("html", data(s).getAsJsonObject("notices").has(id)
                    ? data(s).getAsJsonObject("notices").get(id) : JsonNull.INSTANCE);
            return Response.json(200, reply);
        });
        s.route("GET", "/users/{ObjectId}/GetPickupPersons", r -> {
            String id = ownId(s, r);
            if (id == null) return Response.status(401);
            if (!id.equals(r.param("ObjectId"))) return Response.status(403);
            JsonElement persons = data(s).getAsJsonObject("pickupPersons").get(id);
            return Response.json(200, persons == null ? new JsonArray() : persons);
        });
    }

    private static JsonObject data(StubServer s) {
        return s.data("dossier").getAsJsonObject();
    }

    private static JsonObject text(String plain) {
        JsonObject t = new JsonObject();
        t.addProperty("PlainText", plain);
        return t;
    }

    private static JsonObject header(StubServer s, JsonObject group, String childId) {
        JsonObject h = new JsonObject();
        h.add("Id", group.get("Id"));
        h.add("Title", text(group.get("Title").getAsString()));
        h.add("NoDataText", text(group.get("NoDataText").getAsString()));
        JsonArray items = new JsonArray();
        for (JsonElement e : group.getAsJsonArray("Items")) items.add(item(s, e.getAsJsonObject(), childId));
        h.add("ItemList", items);
        return h;
    }

    private static JsonObject item(StubServer s, JsonObject seed, String childId) {
        JsonObject meta = new JsonObject();
        String type = seed.has("Type") ? seed.get("Type").getAsString() : null;
        meta.addProperty("Type", type);
        String subtitle;
        if ("Form".equals(type)) {
            meta.addProperty("Form", url(seed.get("Form").getAsString().replace("{ChildId}", childId)));
            meta.addProperty("FormSubmit", url(seed.get("FormSubmit").getAsString()));
            if (seed.has("FormRefresh")) meta.addProperty("FormRefresh", url(seed.get("FormRefresh").getAsString()));
            meta.addProperty("MediaSource", "GenericForm");
            JsonObject submissions = s.data("forms").getAsJsonObject().getAsJsonObject("Submissions");
            JsonElement byChild = submissions.get(seed.get("FormId").getAsString());
            subtitle = byChild != null && byChild.getAsJsonObject().has(childId) ? "Udfyldt" : "Ikke udfyldt";
        } else {
            meta.addProperty("MediaSource", "Dossier");
            subtitle = seed.get("Subtitle").getAsString();
        }
        JsonObject i = new JsonObject();
        i.add("Id", seed.get("Id"));
        i.add("Title", text(seed.get("Title").getAsString()));
        i.add("Subtitle", text(subtitle));
        if (seed.has("Icon")) i.add("Icon", seed.get("Icon"));
        if (type != null) i.addProperty("Metadata", meta.toString());
        return i;
    }

    private static String url(String path) {
        return URLEncoder.encode(BASE + path, StandardCharsets.UTF_8);
    }

    private static String ownId(StubServer s, Request r) {
        JsonObject profile = s.profile(r);
        return profile == null ? null : profile.get("id").getAsString();
    }

    private static boolean isChild(JsonObject profile, String childId) {
        for (JsonElement c : profile.getAsJsonArray("childList")) {
            if (c.getAsJsonObject().get("id").getAsString().equals(childId)) return true;
        }
        return false;
    }
}

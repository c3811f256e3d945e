package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

/**
 * Part of the stand-in for the app's backend server, which cannot be had: the contact book
 * (stubdata/contactbook.json). "threads" holds each child's thread by child id; "attachments" the
 * uploaded images by id. Only the parents of a child (users.json) reach its thread.
 */
public final class ContactBookRoutes implements Routes {

    private static final String BASE = "https://api.backend.example";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    @Override
    public void register(StubServer s) {
        s.route("GET", "/contactbook/{InstitutionObjectId}/{ChildObjectId}/messages", r -> {
            synchronized (s) {
                JsonObject profile = s.profile(r);
                if (profile == null) return Response.status(401);
                if (!isParent(profile, r.param("ChildObjectId"), r.param("InstitutionObjectId"))) return Response.status(403);
                return Response.json(200, thread(s, r.param("ChildObjectId")));
            }
        });
        s.route("POST", "/contactbook/messages", r -> {
            synchronized (s) {
                JsonObject profile = s.profile(r);
                if (profile == null) return Response.status(401);
                JsonObject body = r.json().getAsJsonObject();
                String childId = body.get("ChildObjectId").getAsString();
                if (!isParent(profile, childId, body.get("InstitutionObjectId").getAsString())) return Response.status(403);
                JsonObject data = s.data("contactbook").getAsJsonObject();
                int id = data.get("nextId").getAsInt();
                data.addProperty("nextId", id + 1);
                JsonObject message = new JsonObject();
                message.addProperty("ThreadCommentId", id);
                message.addProperty("AuthorName", profile.get("displayName").getAsString());
                message.addProperty("PublishDateTime", LocalDateTime.now().format(TIME));
                JsonElement text = body.get("Message");
                message.addProperty("Message", text == null || text.isJsonNull() ? "" : text.getAsString());
                message.add("Images", new JsonArray());
                JsonObject thread = thread(s, childId);
                thread.getAsJsonArray("Messages").add(message);
                // Nobody has seen the new latest message yet.
                thread.add("ViewsOfLatestComment", new JsonArray());
                JsonObject reply = new JsonObject();
                reply.addProperty("ThreadCommentId", id);
                return Response.json(200, reply);
            }
        });
        s.route("PUT", "/contactbook/messages/{ThreadCommentId}/attachment", r -> {
            synchronized (s) {
                JsonObject profile = s.profile(r);
                if (profile == null) return Response.status(401);
                var parts = r.multipart();
                Request.Part file = parts.get("file");
                Request.Part child = parts.get("ChildObjectId");
                Request.Part institution = parts.get("InstitutionObjectId");
                if (file == null || file.bytes.length == 0 || child == null || institution == null) return Response.status(400);
                if (!isParent(profile, child.text(), institution.text())) return Response.status(403);
                JsonObject message = null;
                for (JsonElement m : thread(s, child.text()).getAsJsonArray("Messages")) {
                    if (m.getAsJsonObject().get("ThreadCommentId").getAsString().equals(r.param("ThreadCommentId"))) {
                        message = m.getAsJsonObject();
                    }
                }
                if (message == null) return Response.status(404);
                JsonObject data = s.data("contactbook").getAsJsonObject();
                int id = data.get("nextId").getAsInt();
                data.addProperty("nextId", id + 1);
                JsonObject stored = new JsonObject();
                stored.addProperty("fileName", file.filename);
                stored.addProperty("contentType", file.contentType == null ? "application/octet-stream" : file.contentType);
                stored.addProperty("base64", Base64.getEncoder().encodeToString(file.bytes));
                data.getAsJsonObject("attachments").add(String.valueOf(id), stored);
                String url = BASE + "/contactbook/attachments/" + id;
                message.getAsJsonArray("Images").add(url);
                JsonObject reply = new JsonObject();
                reply.addProperty("Url", url);
                return Response.json(200, reply);
            }
        });
        s.route("GET", "/contactbook/attachments/{Id}", r -> {
            synchronized (s) {
                JsonElement entry = s.data("contactbook").getAsJsonObject().getAsJsonObject("attachments").get(r.param("Id"));
                if (entry == null) return Response.status(404);
                JsonObject stored = entry.getAsJsonObject();
                return Response.bytes(200, stored.get("contentType").getAsString(),
                        Base64.getDecoder().decode(stored.get("base64").getAsString()));
            }
        });
    }

    /** Whether the child with that id, at that institution, is one of the profile's children. */
    private static boolean isParent(JsonObject profile, String childId, String institutionId) {
        JsonArray children = profile.getAsJsonArray("childList");
        if (children == null) return false;
        for (JsonElement c : children) {
            JsonObject child = c.getAsJsonObject();
            if (child.get("id").getAsString().equals(childId)
                    && child.get("InstitutionId").getAsString().equals(institutionId)) {
                return true;
            }
        }
        return false;
    }

    /** The child's thread, made empty when it has none yet. */
    private static JsonObject thread(StubServer s, String childId) {
        JsonObject threads = s.data("contactbook").getAsJsonObject().getAsJsonObject("threads");
        if (!threads.has(childId)) {
            JsonObject thread = new JsonObject();
            thread.add("Messages", new JsonArray());
            thread.add("ViewsOfLatestComment", new JsonArray());
            threads.add(childId, thread);
        }
        return threads.getAsJsonObject(childId);
    }
}

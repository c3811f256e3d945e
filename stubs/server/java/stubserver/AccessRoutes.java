package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the stand-in for the app's backend server, which cannot be had: user invitations (stubdata/access.json,
 * keyed by the profile id of users.json) and the role users made for children (keyed by the child's id).
 * "Types" are the kinds of user a profile may invite; the invitation form is "Form" (fields in the
 * shape of forms.json) under a header naming the type; its submit creates a Pending invitation.
 * GET /user/createUserForm//{id} opens an own invitation read-only when id is one, else the new
 * form of type id. A profile sees and saves the role users of its own children only.
 */
public final class AccessRoutes implements Routes {

    @Override
    public void register(StubServer s) {
        s.route("GET", "/user/createUserList", r -> {
            JsonObject profile = s.profile(r);
            if (profile == null) return Response.status(401);
            JsonArray reply = new JsonArray();
            for (JsonElement e : invitations(s, profile)) {
                JsonObject invitation = e.getAsJsonObject();
                JsonObject metadata = new JsonObject();
                metadata.add("State", invitation.get("state"));
                metadata.add("UserId", invitation.get("userId"));
                reply.add(item(invitation.get("id").getAsString(), name(invitation), metadata.toString()));
            }
            return Response.json(200, reply);
        });
        s.route("GET", "/user/createUserTypes", r -> {
            JsonObject profile = s.profile(r);
            return profile == null ? Response.status(401) : Response.json(200, types(s, profile));
        });
        s.route("GET", "/user/createUserForm//{Type}", r -> {
            JsonObject profile = s.profile(r);
            if (profile == null) return Response.status(401);
            for (JsonElement e : invitations(s, profile)) {
                JsonObject invitation = e.getAsJsonObject();
                if (invitation.get("id").getAsString().equals(r.param("Type"))) {
                    return Response.json(200, form(s, profile, invitation.get("type").getAsString(), invitation.getAsJsonObject("values")));
                }
            }
            JsonObject form = form(s, profile, r.param("Type"), null);
            return form == null ? Response.status(404) : Response.json(200, form);
        });
        s.route("POST", "/user/createUser", r -> create(s, r));
        s.route("DELETE", "/user/createUser/{UserId}", r -> {
            JsonObject profile = s.profile(r);
            if (profile == null) return Response.status(401);
            JsonArray invitations = invitations(s, profile);
            for (int i = 0; i < invitations.size(); i++) {
                if (invitations.get(i).getAsJsonObject().get("userId").getAsString().equals(r.param("UserId"))) {
                    invitations.remove(i);
                    return Response.text(200, "true");
                }
            }
            return Response.text(404, "false");
        });
        s.route("GET", "/users/{UserId}/roleUsers", r -> {
            JsonObject profile = s.profile(r);
            if (profile == null) return Response.status(401);
            if (!profile.get("id").getAsString().equals(r.param("UserId"))) return Response.status(403);
            JsonArray reply = new JsonArray();
            for (JsonElement child : profile.getAsJsonArray("childList")) {
                reply.addAll(roleUsers(s, child.getAsJsonObject().get("id").getAsString()));
            }
            return Response.json(200, reply);
        });
        s.route("GET", "/children/{ChildObjectId}/roleUsers", r -> {
            JsonObject profile = s.profile(r);
            if (profile == null) return Response.status(401);
            if (!parentOf(profile, r.param("ChildObjectId"))) return Response.status(403);
            return Response.json(200, roleUsers(s, r.param("ChildObjectId")));
        });
        s.route("POST", "/children/{ChildObjectId}/roleUsers", r -> saveRoleUser(s, r));
    }

    private static JsonObject data(StubServer s) {
        return s.data("access").getAsJsonObject();
    }

    /** The list of the profile (or child) id in the keyed section, made when missing. */
    private static JsonArray own(StubServer s, String section, String id) {
        JsonObject byProfile = data(s).getAsJsonObject(section);
        if (!byProfile.has(id)) byProfile.add(id, new JsonArray());
        return byProfile.getAsJsonArray(id);
    }

    private static JsonArray invitations(StubServer s, JsonObject profile) {
        return own(s, "Invitations", profile.get("id").getAsString());
    }

    private static JsonArray types(StubServer s, JsonObject profile) {
        return own(s, "Types", profile.get("id").getAsString());
    }

    private static JsonArray roleUsers(StubServer s, String childId) {
        return own(s, "RoleUsers", childId);
    }

    /** Whether the child is one of the profile's children. */
    private static boolean parentOf(JsonObject profile, String childId) {
        for (JsonElement child : profile.getAsJsonArray("childList")) {
            if (child.getAsJsonObject().get("id").getAsString().equals(childId)) return true;
        }
        return false;
    }

    /**
     * A parent's save of a child's role user: the sent login credentials replace those of the child's
     * role user of the sent role type; without one, the sent role user becomes the child's.
     */
    private static synchronized Response saveRoleUser(StubServer s, Request r) {
        JsonObject profile = s.profile(r);
        if (profile == null) return Response.status(401);
        String childId = r.param("ChildObjectId");
        if (!parentOf(profile, childId)) return Response.status(403);
        JsonObject sent = r.json().getAsJsonObject();
        for (JsonElement e : roleUsers(s, childId)) {
            JsonObject role = e.getAsJsonObject();
            if (role.get("roleType").equals(sent.get("roleType"))) {
                role.add("loginCredentials", sent.get("loginCredentials"));
                return Response.json(200, role);
            }
        }
        sent.remove("hasAccess");
        sent.addProperty("objectId", Integer.parseInt(childId));
        roleUsers(s, childId).add(sent);
        return Response.json(200, sent);
    }

    private static String name(JsonObject invitation) {
        return invitation.getAsJsonObject("values").get("name").getAsString();
    }

    private static JsonObject item(String id, String displayName, String metadata) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("displayName", displayName);
        item.addProperty("metadata", metadata);
        return item;
    }

    /**
     * The invitation form of a type the profile may invite (else null): a header with the type's
     * name, then the fields; with values it shows them read-only, else its submit sends the type.
     */
    private static JsonObject form(StubServer s, JsonObject profile, String type, JsonObject values) {
        String typeName = null;
        for (JsonElement t : types(s, profile)) {
            if (t.getAsJsonObject().get("id").getAsString().equals(type)) typeName = t.getAsJsonObject().get("displayName").getAsString();
        }
        if (typeName == null) return null;
        JsonArray fields = new JsonArray();
        JsonObject header = new JsonObject();
        header.addProperty("FieldType", 12);
        JsonObject title = new JsonObject();
        title.addProperty("PlainText", typeName);
        header.add("Title", title);
        fields.add(header);
        for (JsonElement e : data(s).getAsJsonObject("Form").getAsJsonArray("Fields")) {
            JsonObject field = e.getAsJsonObject().deepCopy();
            if (values != null) field.add("DefaultValue", values.get(field.get("MultiPartKey").getAsString()));
            fields.add(field);
        }
        JsonObject form = new JsonObject();
        form.add("Fields", fields);
        JsonArray additional = new JsonArray();
        if (values == null) {
            JsonObject section = new JsonObject();
            section.addProperty("Key", "Type");
            section.addProperty("Value", type);
            section.addProperty("MimeType", "text/plain");
            additional.add(section);
        }
        form.add("AdditionalMultiPartSectionValues", additional);
        form.addProperty("IsSubmittable", values == null);
        return form;
    }

    /** A submitted invitation form: a new Pending invitation with the sent values. */
    private static synchronized Response create(StubServer s, Request r) {
        JsonObject profile = s.profile(r);
        if (profile == null) return Response.status(401);
        JsonObject values = new JsonObject();
        for (Request.Part part : r.multipart().values()) {
            if (part.filename == null) values.addProperty(part.name, part.text());
        }
        String type = values.has("Type") ? values.remove("Type").getAsString() : null;
        if (form(s, profile, type, null) == null || !values.has("name") || values.get("name").getAsString().isBlank()) {
            return Response.text(400, "Unknown type or missing name");
        }
        int next = 1;
        for (JsonElement list : data(s).getAsJsonObject("Invitations").asMap().values()) {
            for (JsonElement e : list.getAsJsonArray()) next = Math.max(next, e.getAsJsonObject().get("id").getAsInt() + 1);
        }
        JsonObject invitation = new JsonObject();
        invitation.addProperty("id", String.valueOf(next));
        invitation.addProperty("type", type);
        invitation.addProperty("state", "Pending");
        invitation.addProperty("userId", String.valueOf(8500 + next));
        invitation.add("values", values);
        invitations(s, profile).add(invitation);
        return Response.status(200);
    }
}

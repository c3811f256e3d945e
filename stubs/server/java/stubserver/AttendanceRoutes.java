package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Part of the stand-in for the app's backend server, which cannot be had: children's attendance
 * (stubdata/attendance.json). "Children" holds each child's weeks; a day lists the action types
 * "Offered" for it and the registrations made ("Registered": Type and form Values). A day's create
 * actions are the offered types not yet registered, its cancel actions the registered ones
 * ("Actions" describes each type: texts, colour, form fields). The attendance form of a day and
 * type is built from those fields; submitting it registers the type on the day, and a cancel
 * removes the registration. A user reaches only the children of their own profile (users.json).
 */
public final class AttendanceRoutes implements Routes {

    private static final String[] ACTION_FIELDS = {"MediaId", "MediaSource", "Color"};

    @Override
    public void register(StubServer s) {
        s.route("GET", "/users/{ChildObjectId}/schedule/attendanceWeeks/{InstitutionObjectId}", r -> {
            JsonObject child = child(s, r, r.param("ChildObjectId"), r.param("InstitutionObjectId"));
            if (child == null) return Response.status(403);
            JsonArray weeks = child.getAsJsonArray("Weeks");
            int skip = r.query("skip") == null ? 0 : Integer.parseInt(r.query("skip"));
            int limit = r.query("limit") == null ? weeks.size() : Integer.parseInt(r.query("limit"));
            JsonArray reply = new JsonArray();
            for (int i = skip; i < weeks.size() && i < skip + limit; i++) {
                JsonObject week = weeks.get(i).getAsJsonObject();
                JsonObject out = new JsonObject();
                out.add("Number", week.get("Number"));
                out.add("Title", week.get("Title"));
                JsonArray dates = new JsonArray();
                for (JsonElement day : week.getAsJsonArray("Days")) dates.add(dayReply(s, day.getAsJsonObject()));
                out.add("Dates", dates);
                reply.add(out);
            }
            return Response.json(200, reply);
        });
        s.route("GET", "/users/{ChildObjectId}/schedule/attendanceForm", r -> {
            JsonObject child = child(s, r, r.param("ChildObjectId"), r.query("institutionId"));
            if (child == null) return Response.status(403);
            JsonObject values = new JsonObject();
            values.addProperty("ChildId", r.param("ChildObjectId"));
            values.addProperty("InstitutionId", r.query("institutionId"));
            values.addProperty("Date", r.query("date"));
            values.addProperty("ActionType", r.query("actionType"));
            return form(s, child, values);
        });
        s.route("POST", "/users/schedule/updateAttendanceForm", r -> {
            JsonObject values = sentValues(r);
            JsonObject child = child(s, r, text(values, "ChildId"), text(values, "InstitutionId"));
            if (child == null) return Response.status(403);
            return form(s, child, values);
        });
        s.route("POST", "/users/schedule/saveAttendanceForm", r -> {
            JsonObject values = sentValues(r);
            JsonObject child = child(s, r, text(values, "ChildId"), text(values, "InstitutionId"));
            if (child == null) return Response.status(403);
            JsonObject day = day(child, text(values, "Date"));
            String type = text(values, "ActionType");
            if (day == null || !creatable(day, type)) return Response.text(409, "Not offered: " + type);
            for (String key : new String[]{"ChildId", "InstitutionId", "Date", "ActionType"}) values.remove(key);
            JsonObject registration = new JsonObject();
            registration.addProperty("Type", type);
            registration.add("Values", values);
            day.getAsJsonArray("Registered").add(registration);
            return Response.status(200);
        });
        s.route("POST", "/users/schedule/cancelAttendance", r -> {
            JsonObject body = r.json().getAsJsonObject();
            JsonObject child = child(s, r, text(body, "ChildId"), text(body, "InstitutionId"));
            if (child == null) return Response.status(403);
            JsonObject day = day(child, text(body, "Date"));
            JsonArray registered = day == null ? new JsonArray() : day.getAsJsonArray("Registered");
            for (int i = 0; i < registered.size(); i++) {
                if (text(registered.get(i).getAsJsonObject(), "Type").equals(text(body, "ActionType"))) {
                    registered.remove(i);
                    return Response.json(200, dayReply(s, day));
                }
            }
            return Response.text(404, "No such registration");
        });
    }

    private static JsonObject data(StubServer s) {
        return s.data("attendance").getAsJsonObject();
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /**
     * The attendance data of the child, when it is a child of the token user's profile at that
     * institution; otherwise null.
     */
    private static JsonObject child(StubServer s, Request r, String childId, String institutionId) {
        JsonObject profile = s.profile(r);
        if (profile == null || childId == null) return null;
        for (JsonElement c : profile.getAsJsonArray("childList")) {
            JsonObject profileChild = c.getAsJsonObject();
            if (childId.equals(text(profileChild, "id"))
                    && (institutionId == null || institutionId.equals(text(profileChild, "InstitutionId")))) {
                return data(s).getAsJsonObject("Children").getAsJsonObject(childId);
            }
        }
        return null;
    }

    /** The child's day on the date (yyyy-MM-dd, anything after it ignored), or null. */
    private static JsonObject day(JsonObject child, String date) {
        if (date == null || date.length() < 10) return null;
        for (JsonElement week : child.getAsJsonArray("Weeks")) {
            for (JsonElement day : week.getAsJsonObject().getAsJsonArray("Days")) {
                if (text(day.getAsJsonObject(), "Date").equals(date.substring(0, 10))) return day.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean registered(JsonObject day, String type) {
        for (JsonElement registration : day.getAsJsonArray("Registered")) {
            if (text(registration.getAsJsonObject(), "Type").equals(type)) return true;
        }
        return false;
    }

    private static boolean creatable(JsonObject day, String type) {
        for (JsonElement offered : day.getAsJsonArray("Offered")) {
            if (offered.getAsString().equals(type)) return !registered(day, type);
        }
        return false;
    }

    /** An action of the type as the app reads it; cancel picks the cancel text. */
    private static JsonObject action(StubServer s, String type, boolean cancel) {
        JsonObject definition = data(s).getAsJsonObject("Actions").getAsJsonObject(type);
        JsonObject action = new JsonObject();
        action.addProperty("Type", type);
        action.add("LokaliseKey", definition.get(cancel ? "CancelLokaliseKey" : "LokaliseKey"));
        for (String key : ACTION_FIELDS) action.add(key, definition.has(key) ? definition.get(key) : JsonNull.INSTANCE);
        return action;
    }

    private static JsonObject dayReply(StubServer s, JsonObject day) {
        JsonObject out = new JsonObject();
        out.add("Date", day.get("Date"));
        out.add("NameKey", day.has("NameKey") ? day.get("NameKey") : JsonNull.INSTANCE);
        JsonArray create = new JsonArray();
        for (JsonElement type : day.getAsJsonArray("Offered")) {
            if (!registered(day, type.getAsString())) create.add(action(s, type.getAsString(), false));
        }
        JsonArray cancel = new JsonArray();
        for (JsonElement registration : day.getAsJsonArray("Registered")) {
            cancel.add(action(s, text(registration.getAsJsonObject(), "Type"), true));
        }
        out.add("CreateActions", create);
        out.add("CancelActions", cancel);
        return out;
    }

    /**
     * The form to register values' ActionType on values' Date: a header naming the action and the
     * day, then the action's fields filled with the values sent; the child, institution, date and
     * type go back with every submit and update.
     */
    private static Response form(StubServer s, JsonObject child, JsonObject values) {
        String type = text(values, "ActionType");
        JsonObject day = day(child, text(values, "Date"));
        if (day == null || !creatable(day, type)) return Response.text(409, "Not offered: " + type);
        JsonObject definition = data(s).getAsJsonObject("Actions").getAsJsonObject(type);
        JsonArray fields = new JsonArray();
        JsonObject header = new JsonObject();
        header.addProperty("FieldType", 12);
        JsonObject title = new JsonObject();
        title.addProperty("PlainText", text(definition, "Title") + " " + text(day, "Date"));
        header.add("Title", title);
        header.addProperty("MimeType", "text/plain");
        fields.add(header);
        for (JsonElement element : definition.getAsJsonArray("Fields")) {
            JsonObject field = element.getAsJsonObject().deepCopy();
            String key = text(field, "MultiPartKey");
            if (key != null && values.has(key)) field.add("DefaultValue", values.get(key));
            fields.add(field);
        }
        JsonArray sections = new JsonArray();
        for (String key : new String[]{"ChildId", "InstitutionId", "Date", "ActionType"}) {
            JsonObject section = new JsonObject();
            section.addProperty("Key", key);
            section.add("Value", values.get(key));
            section.addProperty("MimeType", "text/plain");
            sections.add(section);
        }
        JsonObject form = new JsonObject();
        form.add("Fields", fields);
        form.add("AdditionalMultiPartSectionValues", sections);
        form.addProperty("IsSubmittable", true);
        return Response.json(200, form);
    }

    /** The text parts of a multipart body, by part name. */
    private static JsonObject sentValues(Request r) {
        JsonObject values = new JsonObject();
        for (Map.Entry<String, Request.Part> part : r.multipart().entrySet()) {
            if (part.getValue().filename == null) values.addProperty(part.getValue().name, part.getValue().text());
        }
        return values;
    }
}

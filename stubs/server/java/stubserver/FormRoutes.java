package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.Map;

/**
 * Part of the stand-in for the app's backend server, which cannot be had: the server-driven forms
 * (stubdata/forms.json). "Forms" holds each form's definition; a field's DefaultValue is replaced by
 * the value last submitted under its MultiPartKey ("Values"), and a field with "VisibleWhen"
 * {"Key","Values"} is only sent while that key's value is one of those values. A submit stores the
 * text parts, stores file parts as media (stubdata/media.json; a key not sent keeps its stored
 * value) and records the whole submit under "Submissions"; an update answers the form
 * recomputed with the sent values, storing nothing. A form with a "Modal" answers its submits with
 * HTTP 251 and that modal, keeping the submit in "Pending" until POST/GET /forms/{FormId}/confirm.
 * "Values" and "Submissions" are kept by form id and object: the child or user whose form it is, named
 * by the GET url ({ChildObjectId} / {ProxyObjectId}); the reply hands it to the submit and update in
 * its AdditionalMultiPartSectionValues, in the section whose Value is "{Object}" in the definition.
 */
public final class FormRoutes implements Routes {

    /** The Value of the additional section that carries the form's object. */
    private static final String OBJECT = "{Object}";

    @Override
    public void register(StubServer s) {
        form(s, "contactInfo", "/users/{ProxyObjectId}/UserInfo", "/users/SubmitUserInfoMultiPart", null);
        form(s, "feedback", "/generalfeedback/generalfeedbackpool/{ChildObjectId}/{InstitutionObjectId}",
                "/generalfeedback/savegeneralfeedbackpool", "/generalfeedback/updategeneralfeedbackpool");
        get(s, "feedback", "/generalfeedback/generalfeedbackpool/{ChildObjectId}/{InstitutionObjectId}/{FormId}");
        form(s, "termination", "/termination/terminationPoll/{ChildObjectId}/{InstitutionObjectId}",
                "/termination/saveterminationpoll", "/termination/updateterminationpoll");
        get(s, "termination", "/termination/terminationPoll/{ChildObjectId}/{InstitutionObjectId}/{FormId}");
        form(s, "indexcard", "/users/{ChildObjectId}/genericindexcard", "/users/genericindexcard", null);
        for (String method : new String[]{"GET", "POST"}) {
            s.route(method, "/forms/{FormId}/confirm", r -> confirm(s, r.param("FormId")));
        }
    }

    private static void form(StubServer s, String id, String getPath, String submitPath, String updatePath) {
        get(s, id, getPath);
        s.route("POST", submitPath, r -> submit(s, id, r));
        if (updatePath != null) {
            s.route("POST", updatePath, r -> Response.json(200, compute(s, id, object(s, id, r), sentValues(r))));
        }
    }

    private static void get(StubServer s, String id, String path) {
        s.route("GET", path, r -> Response.json(200, compute(s, id, object(s, id, r), new JsonObject())));
    }

    /** The form's object: the id in the url, else the part of the "{Object}" section, else the token's user. */
    private static String object(StubServer s, String id, Request r) {
        String inUrl = r.param("ChildObjectId") != null ? r.param("ChildObjectId") : r.param("ProxyObjectId");
        if (inUrl != null) return inUrl;
        JsonObject definition = root(s).getAsJsonObject("Forms").getAsJsonObject(id);
        for (JsonElement section : definition.getAsJsonArray("AdditionalMultiPartSectionValues")) {
            Request.Part part = r.multipart().get(section.getAsJsonObject().get("Key").getAsString());
            if (OBJECT.equals(section.getAsJsonObject().get("Value").getAsString()) && part != null) return part.text();
        }
        JsonObject profile = s.profile(r);
        return profile == null ? "" : profile.get("id").getAsString();
    }

    private static JsonObject root(StubServer s) {
        return s.data("forms").getAsJsonObject();
    }

    private static JsonObject child(JsonObject parent, String name) {
        if (!parent.has(name)) parent.add(name, new JsonObject());
        return parent.getAsJsonObject(name);
    }

    /** The form as the app gets it: the object's stored values, then the given values, fill the fields. */
    private static synchronized JsonObject compute(StubServer s, String id, String object, JsonObject overrides) {
        JsonObject definition = root(s).getAsJsonObject("Forms").getAsJsonObject(id);
        JsonObject values = child(child(root(s).getAsJsonObject("Values"), id), object).deepCopy();
        for (Map.Entry<String, JsonElement> e : overrides.entrySet()) values.add(e.getKey(), e.getValue());
        JsonArray fields = new JsonArray();
        for (JsonElement element : definition.getAsJsonArray("Fields")) {
            JsonObject field = element.getAsJsonObject().deepCopy();
            JsonElement when = field.remove("VisibleWhen");
            if (when != null && !visible(when.getAsJsonObject(), definition, values)) continue;
            JsonElement key = field.get("MultiPartKey");
            if (key != null && !key.isJsonNull() && values.has(key.getAsString())) {
                field.add("DefaultValue", values.get(key.getAsString()));
            }
            fields.add(field);
        }
        JsonObject form = new JsonObject();
        form.add("Fields", fields);
        JsonArray sections = definition.getAsJsonArray("AdditionalMultiPartSectionValues").deepCopy();
        for (JsonElement section : sections) {
            if (OBJECT.equals(section.getAsJsonObject().get("Value").getAsString())) {
                section.getAsJsonObject().addProperty("Value", object);
            }
        }
        form.add("AdditionalMultiPartSectionValues", sections);
        form.add("IsSubmittable", definition.get("IsSubmittable"));
        return form;
    }

    /** Whether the value of the condition's key (sent, stored or the field default) is one it names. */
    private static boolean visible(JsonObject when, JsonObject definition, JsonObject values) {
        String key = when.get("Key").getAsString();
        String value = values.has(key) ? values.get(key).getAsString() : null;
        if (value == null) {
            for (JsonElement f : definition.getAsJsonArray("Fields")) {
                JsonObject field = f.getAsJsonObject();
                if (field.has("MultiPartKey") && key.equals(field.get("MultiPartKey").getAsString())
                        && field.has("DefaultValue")) {
                    value = field.get("DefaultValue").getAsString();
                }
            }
        }
        for (JsonElement allowed : when.getAsJsonArray("Values")) {
            if (allowed.getAsString().equals(value)) return true;
        }
        return false;
    }

    /** The text parts of a multipart body, by part name. */
    private static JsonObject sentValues(Request r) {
        JsonObject values = new JsonObject();
        for (Request.Part part : r.multipart().values()) {
            if (part.filename == null) values.addProperty(part.name, part.text());
        }
        return values;
    }

    private static synchronized Response submit(StubServer s, String id, Request r) {
        JsonObject definition = root(s).getAsJsonObject("Forms").getAsJsonObject(id);
        JsonObject values = new JsonObject();
        JsonObject files = new JsonObject();
        for (Request.Part part : r.multipart().values()) {
            if (part.filename == null) {
                values.addProperty(part.name, part.text());
            } else {
                String mediaId = storeMedia(s, part);
                values.addProperty(part.name, mediaId);
                JsonObject file = new JsonObject();
                file.addProperty("Id", mediaId);
                file.addProperty("ContentType", part.contentType);
                file.addProperty("Size", part.bytes.length);
                files.add(part.name, file);
            }
        }
        JsonObject submission = new JsonObject();
        submission.addProperty("Object", object(s, id, r));
        submission.add("Values", values);
        submission.add("Files", files);
        if (definition.has("Modal")) {
            root(s).getAsJsonObject("Pending").add(id, submission);
            return Response.json(251, definition.get("Modal"));
        }
        accept(s, id, submission);
        return Response.status(200);
    }

    private static synchronized Response confirm(StubServer s, String id) {
        JsonElement pending = root(s).getAsJsonObject("Pending").remove(id);
        if (pending == null) return Response.text(409, "Nothing to confirm");
        accept(s, id, pending.getAsJsonObject());
        return Response.status(200);
    }

    private static void accept(StubServer s, String id, JsonObject submission) {
        String object = submission.get("Object").getAsString();
        JsonObject stored = child(child(root(s).getAsJsonObject("Values"), id), object);
        for (Map.Entry<String, JsonElement> e : submission.getAsJsonObject("Values").entrySet()) {
            stored.add(e.getKey(), e.getValue());
        }
        JsonObject submissions = child(root(s).getAsJsonObject("Submissions"), id);
        if (!submissions.has(object)) submissions.add(object, new JsonArray());
        submissions.getAsJsonArray(object).add(submission);
    }

    /**
     * Keeps an uploaded file as media: always as a file, and also as an image (its size and the
     * colour of its centre, which is what the media routes draw) when it is a readable picture.
     */
    private static String storeMedia(StubServer s, Request.Part part) {
        JsonObject media = s.data("media").getAsJsonObject();
        JsonObject files = child(media, "files");
        String mediaId = "upload-" + (files.size() + 1);
        JsonObject file = new JsonObject();
        file.addProperty("contentType", part.contentType == null ? "application/octet-stream" : part.contentType);
        file.addProperty("base64", Base64.getEncoder().encodeToString(part.bytes));
        files.add(mediaId, file);
        try {
            BufferedImage picture = ImageIO.read(new ByteArrayInputStream(part.bytes));
            if (picture != null) {
                JsonObject image = new JsonObject();
                image.addProperty("width", picture.getWidth());
                image.addProperty("height", picture.getHeight());
                image.addProperty("color", String.format("%08X",
                        picture.getRGB(picture.getWidth() / 2, picture.getHeight() / 2)));
                child(media, "images").add(mediaId, image);
            }
        } catch (Exception e) {
            // Not a picture: kept as a file only.
        }
        return mediaId;
    }
}

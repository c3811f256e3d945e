package dk.velberel.bnet.api;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import dk.velberel.bnet.contactbook.models.ContactBookMessagePostDtm;
import dk.velberel.bnet.contactbook.models.ContactBookModel;
import dk.velberel.bnet.contactbook.models.FileUploadAttachment;
import dk.velberel.bnet.utils.style.Branding;

/**
 * The backend requests. Each sends through VolleySingleton and answers its NetworkListener on the
 * main thread, after the call has returned.
 */
public class VolleyFeedHandles {

    private static final Gson GSON = new Gson();

    private final Context context;

    public VolleyFeedHandles() {
        this(null);
    }

    public VolleyFeedHandles(Context context) {
        this.context = context;
    }

    /** GET the style configuration: the branding the app draws with. */
    public void styleGuide(NetworkListener<Branding> listener) {
        String url = UrlHandler.getStringPath(UrlHandler.RequestPath.STYLE_CONFIG, UrlHandler.getPlaceholderMap());
        jsonRequest(Request.Method.GET, url, null, Branding.class, listener);
    }

    /** Sends a modal answer's request: the method by name (null = GET) to the absolute url; the reply is the body text. */
    public void genericModalRequest(String url, String method, NetworkListener<String> listener) {
        String name = method == null ? "GET" : method.toUpperCase(java.util.Locale.ROOT);
        int volleyMethod = name.equals("POST") ? Request.Method.POST : name.equals("PUT") ? Request.Method.PUT
                : name.equals("DELETE") ? Request.Method.DELETE : name.equals("PATCH") ? Request.Method.PATCH : Request.Method.GET;
        jsonRequest(volleyMethod, url, null, String.class, listener);
    }

    /** POST a login with username and password from this device (instanceGuid, may be empty); the reply is the token. */
    public void login(String username, String password, String instanceGuid, NetworkListener<String> listener) {
        Map<String, Object> body = new HashMap<>();
        body.put("username", username);
        body.put("password", password);
        body.put("instanceGuid", instanceGuid);
        jsonRequest(Request.Method.POST, UrlHandler.getStringPath(UrlHandler.RequestPath.LOGIN, UrlHandler.getPlaceholderMap()), body, String.class, listener);
    }

    /** POST a request for a second-factor code, sent by SMS or, with email, by e-mail. */
    public void loginChallengeRequest(String username, String password, boolean email, String instanceGuid,
                                      NetworkListener<dk.velberel.bnet.models.login.ChallengeRequestResponseDtm> listener) {
        Map<String, Object> body = new HashMap<>();
        body.put("username", username);
        body.put("password", password);
        body.put("email", email);
        body.put("instanceGuid", instanceGuid);
        jsonRequest(Request.Method.POST, UrlHandler.getStringPath(UrlHandler.RequestPath.LOGIN_CHALLENGE_REQUEST, UrlHandler.getPlaceholderMap()), body,
                dk.velberel.bnet.models.login.ChallengeRequestResponseDtm.class, listener);
    }

    /** POST the second-factor code; the reply is the token. */
    public void loginChallengeAnswer(String username, String password, String code, NetworkListener<String> listener) {
        Map<String, Object> body = new HashMap<>();
        body.put("username", username);
        body.put("password", password);
        body.put("code", code);
        jsonRequest(Request.Method.POST, UrlHandler.getStringPath(UrlHandler.RequestPath.LOGIN_CHALLENGE_ANSWER, UrlHandler.getPlaceholderMap()), body, String.class, listener);
    }

    /** GET the logged-in user's profile. */
    public void getMe(NetworkListener<dk.velberel.bnet.models.profile.Profile> listener) {
        jsonRequest(Request.Method.GET, UrlHandler.getStringPath(UrlHandler.RequestPath.ME, UrlHandler.getPlaceholderMap()), null,
                dk.velberel.bnet.models.profile.Profile.class, listener);
    }

    /** GET a new instance guid for this device. */
    public void getInstanceGuid(NetworkListener<String> listener) {
        jsonRequest(Request.Method.GET, UrlHandler.getStringPath(UrlHandler.RequestPath.INSTANCE_GUID, UrlHandler.getPlaceholderMap()), null, String.class, listener);
    }

    /** POST this device's instance guid for the logged-in user. */
    public void postInstanceGuid(String instanceGuid, NetworkListener<String> listener) {
        Map<String, Object> body = new HashMap<>();
        body.put("instanceGuid", instanceGuid);
        jsonRequest(Request.Method.POST, UrlHandler.getStringPath(UrlHandler.RequestPath.INSTANCE_GUID, UrlHandler.getPlaceholderMap()), body, String.class, listener);
    }

    /** POST a password reset for the username (the server mails the user). */
    public void passwordReset(String username, NetworkListener<String> listener) {
        Map<String, Object> body = new HashMap<>();
        body.put("username", username);
        jsonRequest(Request.Method.POST, UrlHandler.getStringPath(UrlHandler.RequestPath.LOGIN_PASSWORD_RESET, UrlHandler.getPlaceholderMap()), body, String.class, listener);
    }

    /** POST a username and password for the logged-in (NemID) user. */
    public void createUserCredentials(String username, String password, NetworkListener<String> listener) {
        Map<String, Object> body = new HashMap<>();
        body.put("username", username);
        body.put("password", password);
        jsonRequest(Request.Method.POST, UrlHandler.getStringPath(UrlHandler.RequestPath.LOGIN_CREATE_CREDENTIALS, UrlHandler.getPlaceholderMap()), body, String.class, listener);
    }

    /** POST a NemID sign-in (stand-in); the reply is the token. */
    public void nemIdToken(String nemId, NetworkListener<String> listener) {
        Map<String, Object> body = new HashMap<>();
        body.put("nemId", nemId);
        jsonRequest(Request.Method.POST, UrlHandler.getStringPath(UrlHandler.RequestPath.NEMID_TOKEN, UrlHandler.getPlaceholderMap()), body, String.class, listener);
    }

    /** GET the vacation periods of the profile's children, grouped by child. */
    public void getVacationPeriods(int profileId, NetworkListener<dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriodWrapper[]> listener) {
        java.util.HashMap<UrlHandler.FormatTypes, String> values = UrlHandler.getPlaceholderMap();
        values.put(UrlHandler.FormatTypes.UserId, String.valueOf(profileId));
        String url = UrlHandler.getStringPath(UrlHandler.RequestPath.VACATION_PERIODS, values);
        jsonRequest(Request.Method.GET, url, null, dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriodWrapper[].class, listener);
    }

    /** DELETE a vacation period; the reply's body text is handed on. */
    public void deleteVacationPeriod(int periodId, NetworkListener<String> listener) {
        java.util.HashMap<UrlHandler.FormatTypes, String> values = UrlHandler.getPlaceholderMap();
        values.put(UrlHandler.FormatTypes.ObjectId, String.valueOf(periodId));
        String url = UrlHandler.getStringPath(UrlHandler.RequestPath.VACATION_PERIOD_DELETE, values);
        jsonRequest(Request.Method.DELETE, url, null, String.class, listener);
    }

    /** GET the opening hours of the institutions of the profile's children. */
    public void getOpeningHours(int profileId, NetworkListener<dk.velberel.bnet.models.InstitutionOpeningHours[]> listener) {
        java.util.HashMap<UrlHandler.FormatTypes, String> values = UrlHandler.getPlaceholderMap();
        values.put(UrlHandler.FormatTypes.UserId, String.valueOf(profileId));
        String url = UrlHandler.getStringPath(UrlHandler.RequestPath.OPENING_HOURS, values);
        jsonRequest(Request.Method.GET, url, null, dk.velberel.bnet.models.InstitutionOpeningHours[].class, listener);
    }

    /** GET a child's attendance weeks at its institution: each week's days with their create and cancel actions. */
    public void getAttendanceOverviewWeeks(int childId, int institutionId,
                                           NetworkListener<dk.velberel.bnet.area.attendance_v2.models.AttendanceOverviewWeek[]> listener) {
        HashMap<UrlHandler.FormatTypes, String> values = UrlHandler.getPlaceholderMap();
        values.put(UrlHandler.FormatTypes.ChildObjectId, String.valueOf(childId));
        values.put(UrlHandler.FormatTypes.InstitutionObjectId, String.valueOf(institutionId));
        String url = UrlHandler.getStringPath(UrlHandler.RequestPath.ATTENDANCE_OVERVIEW, values);
        jsonRequest(Request.Method.GET, url, null, dk.velberel.bnet.area.attendance_v2.models.AttendanceOverviewWeek[].class, listener);
    }

    /**
     * POST the cancel of a registration (action) on a child's day; the reply is a JSON object (null
     * for an empty body).
     */
    public void cancelAttendance(java.util.Date date, dk.velberel.bnet.area.attendance_v2.models.Action action, int childId,
                                 int institutionId, final NetworkListener<org.json.JSONObject> listener) {
        Map<String, Object> body = new HashMap<>();
        body.put("ChildId", childId);
        body.put("InstitutionId", institutionId);
        body.put("Date", dk.velberel.bnet.utils.NBToolbox.DateUtil.datePickerDateString(date, "yyyy-MM-dd'T'HH:mm:ss"));
        body.put("ActionType", action.getType().name());
        String url = UrlHandler.getStringPath(UrlHandler.RequestPath.ATTENDANCE_CANCEL_ATTENDANCE, UrlHandler.getPlaceholderMap());
        jsonRequest(Request.Method.POST, url, body, String.class, new NetworkListener<String>() {
            @Override
            public void acceptResponse(String data) {
                org.json.JSONObject json;
                try {
                    json = data == null || data.isEmpty() ? null : new org.json.JSONObject(data);
                } catch (org.json.JSONException e) {
                    listener.onError(e.getMessage(), 200);
                    return;
                }
                listener.acceptResponse(json);
            }

            @Override
            public void onError(String error, int statusCode) {
                listener.onError(error, statusCode);
            }
        });
    }

    /** GET the contact book thread of a child at its institution. */
    public void getContactBookMessages(int institutionId, int childObjectId, NetworkListener<ContactBookModel> listener) {
        HashMap<UrlHandler.FormatTypes, String> values = UrlHandler.getPlaceholderMap();
        values.put(UrlHandler.FormatTypes.InstitutionObjectId, String.valueOf(institutionId));
        values.put(UrlHandler.FormatTypes.ChildObjectId, String.valueOf(childObjectId));
        String url = UrlHandler.getStringPath(UrlHandler.RequestPath.CONTACT_BOOK_MESSAGES, values);
        jsonRequest(Request.Method.GET, url, null, ContactBookModel.class, listener);
    }

    /** POST a new contact book message; the raw reply's body is {"ThreadCommentId": id of the message}. */
    public void postContactBookMessage(ContactBookMessagePostDtm message, NetworkListener<NetworkResponse> listener) {
        String url = UrlHandler.getStringPath(UrlHandler.RequestPath.CONTACT_BOOK_MESSAGE_POST, UrlHandler.getPlaceholderMap());
        jsonRequest(Request.Method.POST, url, message, NetworkResponse.class, listener);
    }

    /**
     * PUT an image to the message message.ThreadCommentId, as multipart/form-data: the fields
     * ChildObjectId and InstitutionObjectId and the part "file".
     */
    public void putContactBookAttachment(ContactBookMessagePostDtm message, FileUploadAttachment attachment,
                                         NetworkListener<NetworkResponse> listener) {
        HashMap<UrlHandler.FormatTypes, String> values = UrlHandler.getPlaceholderMap();
        values.put(UrlHandler.FormatTypes.ObjectId, String.valueOf(message.getThreadCommentId()));
        String url = UrlHandler.getStringPath(UrlHandler.RequestPath.CONTACT_BOOK_ATTACHMENT_PUT, values);
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("ChildObjectId", String.valueOf(message.getChildObjectId()));
        fields.put("InstitutionObjectId", String.valueOf(message.getInstitutionObjectId()));
        VolleySingleton.getInstance().getRequestQueue().add(new MultipartRequest<NetworkResponse>(Request.Method.PUT, url,
                fields, attachment.getFileName() + attachment.getExtension(), "image/jpeg", attachment.getData(),
                NetworkResponse.class, listener));
    }

    /** GET a child's dossier: its groups of documents and forms. */
    public void getDossiers(int childId, NetworkListener<dk.velberel.bnet.reuseable.GenericListHeaderItem[]> listener) {
        HashMap<UrlHandler.FormatTypes, String> values = UrlHandler.getPlaceholderMap();
        values.put(UrlHandler.FormatTypes.ChildObjectId, String.valueOf(childId));
        jsonRequest(Request.Method.GET, UrlHandler.getStringPath(UrlHandler.RequestPath.DOSSIERS, values), null,
                dk.velberel.bnet.reuseable.GenericListHeaderItem[].class, listener);
    }

    /** GET the logged-in user's data protection notice (path with ${UserId}). */
    public void dataProtectionNotice(UrlHandler.RequestPath path,
                                     NetworkListener<dk.velberel.bnet.area.dataprotectionnotice.models.DataProtectionNoticeModel> listener) {
        HashMap<UrlHandler.FormatTypes, String> values = UrlHandler.getPlaceholderMap();
        values.put(UrlHandler.FormatTypes.UserId, String.valueOf(dk.velberel.bnet.models.profile.Profile.getInstance().id));
        jsonRequest(Request.Method.GET, UrlHandler.getStringPath(path, values), null,
                dk.velberel.bnet.area.dataprotectionnotice.models.DataProtectionNoticeModel.class, listener);
    }

    /** GET the logged-in user's pickup persons (path with ${ObjectId}). */
    public void pickupPersons(UrlHandler.RequestPath path,
                              NetworkListener<dk.velberel.bnet.fragments.settings.PicturePreferenceFragment.PickupPerson[]> listener) {
        HashMap<UrlHandler.FormatTypes, String> values = UrlHandler.getPlaceholderMap();
        values.put(UrlHandler.FormatTypes.ObjectId, String.valueOf(dk.velberel.bnet.models.profile.Profile.getInstance().id));
        jsonRequest(Request.Method.GET, UrlHandler.getStringPath(path, values), null,
                dk.velberel.bnet.fragments.settings.PicturePreferenceFragment.PickupPerson[].class, listener);
    }

    /** GET the logged-in user's user invitations; each item's metadata holds its State and UserId. */
    public void getCreateUserList(NetworkListener<dk.velberel.bnet.area.genericform.models.FormListItemModel[]> listener) {
        String url = UrlHandler.getStringPath(UrlHandler.RequestPath.CREATE_USER_LIST, UrlHandler.getPlaceholderMap());
        jsonRequest(Request.Method.GET, url, null, dk.velberel.bnet.area.genericform.models.FormListItemModel[].class, listener);
    }

    /** GET the kinds of user the logged-in user may invite (id = the form's Type). */
    public void getCreateUserTypes(NetworkListener<dk.velberel.bnet.area.genericform.models.FormListItemModel[]> listener) {
        String url = UrlHandler.getStringPath(UrlHandler.RequestPath.CREATE_USER_TYPES, UrlHandler.getPlaceholderMap());
        jsonRequest(Request.Method.GET, url, null, dk.velberel.bnet.area.genericform.models.FormListItemModel[].class, listener);
    }

    /** DELETE the invitation of the invited user; the reply is "true" when it was deleted. */
    public void deleteCreateUser(String userId, NetworkListener<String> listener) {
        HashMap<UrlHandler.FormatTypes, String> values = UrlHandler.getPlaceholderMap();
        values.put(UrlHandler.FormatTypes.UserId, userId);
        jsonRequest(Request.Method.DELETE, UrlHandler.getStringPath(UrlHandler.RequestPath.CREATE_USER_DELETE, values), null, String.class, listener);
    }

    /** GET the role users the profile made (for a child's login: objectId = the child). */
    public void getRoleUsers(int profileId, NetworkListener<dk.velberel.bnet.models.usermanagement.RoleUserModel[]> listener) {
        HashMap<UrlHandler.FormatTypes, String> values = UrlHandler.getPlaceholderMap();
        values.put(UrlHandler.FormatTypes.UserId, String.valueOf(profileId));
        jsonRequest(Request.Method.GET, UrlHandler.getStringPath(UrlHandler.RequestPath.ROLE_USERS, values), null,
                dk.velberel.bnet.models.usermanagement.RoleUserModel[].class, listener);
    }

    /** GET the role users made for the child. */
    public void getChildRoleUsers(int childId, NetworkListener<dk.velberel.bnet.models.usermanagement.RoleUserModel[]> listener) {
        HashMap<UrlHandler.FormatTypes, String> values = UrlHandler.getPlaceholderMap();
        values.put(UrlHandler.FormatTypes.ChildObjectId, String.valueOf(childId));
        jsonRequest(Request.Method.GET, UrlHandler.getStringPath(UrlHandler.RequestPath.CHILD_ROLE_USERS, values), null,
                dk.velberel.bnet.models.usermanagement.RoleUserModel[].class, listener);
    }

    /** POST a child's role user with its login credentials: made when the child has none, else given the new credentials. */
    public void saveChildRoleUser(dk.velberel.bnet.models.usermanagement.RoleUserModel role, NetworkListener<String> listener) {
        HashMap<UrlHandler.FormatTypes, String> values = UrlHandler.getPlaceholderMap();
        values.put(UrlHandler.FormatTypes.ChildObjectId, String.valueOf(role.getObjectId()));
        jsonRequest(Request.Method.POST, UrlHandler.getStringPath(UrlHandler.RequestPath.SAVE_CHILD_ROLE_USER, values), role, String.class, listener);
    }

    /**
     * Sends a request with body (null: none) written as JSON, and hands the reply to listener:
     * parsed with Gson into type, or the body text for String.class, or the raw reply for
     * NetworkResponse.class. A failure gives onError(message, HTTP status or 0 without a reply).
     */
    private <T> void jsonRequest(int method, String url, Object body, Type type, NetworkListener<T> listener) {
        VolleySingleton.getInstance().getRequestQueue().add(new JsonRequest<T>(method, url, body, type, listener));
    }

    private static String bodyText(NetworkResponse response) {
        if (response == null || response.data == null) {
            return "";
        }
        try {
            return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return new String(response.data, StandardCharsets.UTF_8);
        }
    }

    /** A request whose body is multipart/form-data: text fields, then one file in the part "file". */
    private static class MultipartRequest<T> extends JsonRequest<T> {

        private final String boundary = "bnet-" + UUID.randomUUID();
        private final byte[] multipartBody;

        MultipartRequest(int method, String url, Map<String, String> fields, String fileName,
                         String fileType, byte[] fileData, Type type, NetworkListener<T> listener) {
            super(method, url, null, type, listener);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                        + "\"\r\n\r\n" + field.getValue() + "\r\n");
            }
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                    + "\"\r\nContent-Type: " + fileType + "\r\n\r\n");
            out.write(fileData, 0, fileData.length);
            write(out, "\r\n--" + boundary + "--\r\n");
            multipartBody = out.toByteArray();
        }

        private static void write(ByteArrayOutputStream out, String text) {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            out.write(bytes, 0, bytes.length);
        }

        @Override
        public String getBodyContentType() {
            return "multipart/form-data; boundary=" + boundary;
        }

        @Override
        public byte[] getBody() {
            return multipartBody;
        }
    }

    private static class JsonRequest<T> extends Request<T> {

        private final String body;
        private final Type type;
        private final NetworkListener<T> listener;

        JsonRequest(int method, String url, Object body, Type type, final NetworkListener<T> listener) {
            super(method, url, null);
            this.body = body == null ? null : GSON.toJson(body);
            this.type = type;
            this.listener = listener;
            setShouldCache(false);
        }

        @Override
        public String getBodyContentType() {
            return "application/json; charset=utf-8";
        }

        @Override
        public byte[] getBody() {
            return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                T result;
                if (type == NetworkResponse.class) {
                    result = (T) response;
                } else if (type == String.class) {
                    result = (T) bodyText(response);
                } else {
                    result = GSON.fromJson(bodyText(response), type);
                }
                return Response.success(result, null);
            } catch (RuntimeException e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(T response) {
            listener.acceptResponse(response);
        }

        @Override
        public void deliverError(VolleyError error) {
            int status = error.networkResponse != null ? error.networkResponse.statusCode : 0;
            String message = bodyText(error.networkResponse);
            if (message.isEmpty()) {
                message = error.getMessage() != null ? error.getMessage() : error.toString();
            }
            listener.onError(message, status);
        }
    }
}

/*
 * Each public method returns a MutableLiveData that starts as loading. The method then queues a
 * FormRequest whose listener replaces that value with success or error. GET requests send no body;
 * the two POST methods send the sections as multipart/form-data. The 251 case is handled
 * differently per method: postGenericForm keeps the reply body as the error's data, while form
 * replies drop it. Every request bypasses Volley's cache, and a failed parse becomes an error
 * rather than an exception.
 */
package dk.velberel.bnet.repositories.genericform;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.area.genericform.models.GenericForm;
import dk.velberel.bnet.area.genericform.models.MultiPartFile;
import dk.velberel.bnet.area.genericform.models.MultipartSection;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

/**
 * Sends form requests through the app's Volley queue. An HTTP 251 reply is not a success: the
 * server asks the user something, so it is passed on as an ERROR whose data is the reply body.
 */
public class GenericFormRepository implements IGenericFormRepository {

    /** The status the server uses for "show this modal to the user". */
    public static final int STATUS_MODAL = 251;

    /**
     * Created on first use by getInstance. Being synchronized, two threads cannot create two
     * instances.
     */
    private static GenericFormRepository instance;

    public static synchronized GenericFormRepository getInstance() {
        if (instance == null) {
            instance = new GenericFormRepository();
        }
        return instance;
    }

    @Override
    public LiveData<RequestResponseResource<GenericForm>> getGenericForm(String url) {
        MutableLiveData<RequestResponseResource<GenericForm>> result = new MutableLiveData<>();
        // Observers see loading at once, before the reply arrives.
        result.setValue(RequestResponseResource.Companion.loading(null));
        // Null sections make getBody return null, so the GET carries no body.
        send(new FormRequest(Request.Method.GET, url, null, response -> result.setValue(toForm(response)),
                error -> result.setValue(toError(error))));
        return result;
    }

    @Override
    public LiveData<RequestResponseResource<String>> postGenericForm(String url, List<MultipartSection> sections) {
        MutableLiveData<RequestResponseResource<String>> result = new MutableLiveData<>();
        result.setValue(RequestResponseResource.Companion.loading(null));
        send(new FormRequest(Request.Method.POST, url, sections, response -> {
            String body = bodyOf(response);
            // 251 is a 2xx status, so Volley delivers it to this listener rather than the error
            // listener; it is turned into an error here. For example, status 251 with body B gives
            // error(null, B, 251), and 200 with B gives success(B, 200).
            if (response.statusCode == STATUS_MODAL) {
                result.setValue(RequestResponseResource.Companion.error(null, body, STATUS_MODAL));
            } else {
                result.setValue(RequestResponseResource.Companion.success(body, response.statusCode));
            }
        }, error -> result.setValue(toError(error))));
        return result;
    }

    @Override
    public LiveData<RequestResponseResource<GenericForm>> postGenericFormUpdate(String url, List<MultipartSection> sections) {
        MutableLiveData<RequestResponseResource<GenericForm>> result = new MutableLiveData<>();
        result.setValue(RequestResponseResource.Companion.loading(null));
        // Unlike postGenericForm, the reply here is read as a new GenericForm through toForm.
        send(new FormRequest(Request.Method.POST, url, sections, response -> result.setValue(toForm(response)),
                error -> result.setValue(toError(error))));
        return result;
    }

    private void send(FormRequest request) {
        VolleySingleton.getInstance().getRequestQueue().add(request);
    }

    private static String bodyOf(NetworkResponse response) {
        // A null body gives an empty string, so callers never get a null String from it.
        return response.data == null ? "" : new String(response.data, StandardCharsets.UTF_8);
    }

    /** A form reply; 251 carries a modal instead, and an unreadable body is an error. */
    private static RequestResponseResource<GenericForm> toForm(NetworkResponse response) {
        String body = bodyOf(response);
        if (response.statusCode == STATUS_MODAL) {
            // The modal body is not passed on from this path; only status 251 marks it.
            return RequestResponseResource.Companion.error(null, null, STATUS_MODAL);
        }
        try {
            GenericForm form = new Gson().fromJson(body, GenericForm.class);
            return RequestResponseResource.Companion.success(form, response.statusCode);
        } catch (Exception e) {
            // A body Gson cannot read keeps the reply's status. For example, 200 with broken JSON
            // gives error(message, null, 200).
            return RequestResponseResource.Companion.error(e.getMessage(), null, response.statusCode);
        }
    }

    private static <T> RequestResponseResource<T> toError(VolleyError error) {
        // With no reply at all (no connection, timeout) the status is reported as 0.
        int statusCode = error.networkResponse == null ? 0 : error.networkResponse.statusCode;
        return RequestResponseResource.Companion.error(error.getMessage(), null, statusCode);
    }

    /**
     * A request that hands back the raw reply. With sections it sends them as multipart/form-data:
     * text sections as plain parts, files as file parts with their mime type.
     */
    private static class FormRequest extends Request<NetworkResponse> {
        /**
         * A random boundary per request, so it is unlikely to appear inside a part's content.
         */
        private final String boundary = "form-" + UUID.randomUUID();
        private final List<MultipartSection> sections;
        private final Response.Listener<NetworkResponse> listener;

        FormRequest(int method, String url, List<MultipartSection> sections,
                    Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.sections = sections;
            this.listener = listener;
            // A form must always be read fresh: a later GET shows what was just submitted.
            setShouldCache(false);
        }

        @Override
        public String getBodyContentType() {
            // The multipart type is declared even when getBody sends nothing.
            return "multipart/form-data; boundary=" + boundary;
        }

        @Override
        public byte[] getBody() {
            if (sections == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (MultipartSection section : sections) {
                // Null sections and sections without a key are left out of the body without any
                // report.
                if (section == null || section.getKey() == null) {
                    continue;
                }
                StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(section.getKey()).append('"');
                byte[] content;
                if (section instanceof MultiPartFile) {
                    String mimeType = section.getMimeType() == null ? "application/octet-stream" : section.getMimeType();
                    // The key also serves as the file name; for example, key "photo" with no mime
                    // type gives filename="photo" and Content-Type: application/octet-stream.
                    head.append("; filename=\"").append(section.getKey()).append("\"\r\n")
                            .append("Content-Type: ").append(mimeType).append("\r\n");
                    byte[] data = ((MultiPartFile) section).getFileData();
                    // A file with no data is still sent, as an empty part.
                    content = data == null ? new byte[0] : data;
                } else {
                    head.append("\r\n");
                    content = (section.getValue() == null ? "" : section.getValue()).getBytes(StandardCharsets.UTF_8);
                }
                // This second CRLF makes the blank line that ends the part's headers. A text part
                // "a"="x" becomes --boundary, Content-Disposition: form-data; name="a", an empty
                // line, then x.
                head.append("\r\n");
                byte[] headBytes = head.toString().getBytes(StandardCharsets.UTF_8);
                out.write(headBytes, 0, headBytes.length);
                out.write(content, 0, content.length);
                // Each part's content ends with CRLF before the next boundary line.
                out.write('\r');
                out.write('\n');
            }
            // The closing delimiter adds "--" after the boundary. With no usable sections the body
            // is just this line.
            byte[] end = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
            out.write(end, 0, end.length);
            return out.toByteArray();
        }

        @Override
        protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
            // The whole reply, status and bytes, goes to the listener, which does the parsing.
            return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(NetworkResponse response) {
            // The listener given to the constructor receives each delivered reply, including 251.
            listener.onResponse(response);
        }
    }
}

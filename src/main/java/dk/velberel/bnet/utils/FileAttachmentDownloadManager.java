package dk.velberel.bnet.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.feed.model.BaseAttachment;
import dk.velberel.bnet.feed.model.FeedAttachment;
import dk.velberel.bnet.utils.Alert.AlertManager;
import dk.velberel.bnet.utils.MediaUtils.MediaUtil;

/**
 * Downloads attachments with the login token (through the app's Volley queue, which also applies
 * the server URL setting), saves them in the cache under their FileName, and opens them in another
 * app through the FileProvider.
 */
public class FileAttachmentDownloadManager {

    public static final String FILE_PROVIDER_AUTHORITY = "dk.velberel.bnet.essence.provider";
    private static final String DOWNLOAD_FOLDER = "attachments";

    /** Outcome of downloadFile, on the main thread. */
    public interface OnAttachmentDownloaded {
        /** The absolute path of the saved file. */
        void onAttachmentDownloaded(String absPath);

        void onAttachmentDownloadedError(DownloadTaskException ex);
    }

    private final Context context;

    public FileAttachmentDownloadManager(Context context) {
        this.context = context;
    }

    /**
     * The Title objects themselves (callers match them by reference) of the attachments that are
     * not pictures or videos, in attachment order.
     */
    public List<String> getNoneMediaFilenames(FeedAttachment[] attachments) {
        List<String> names = new ArrayList<>();
        if (attachments != null) {
            for (FeedAttachment attachment : attachments) {
                if (MediaUtil.mediaTypeOf(attachment) == null) {
                    names.add(attachment.Title);
                }
            }
        }
        return names;
    }

    /**
     * GETs url and saves the body as the attachment's FileName in the cache's attachments folder.
     */
    public void downloadFile(String url, BaseAttachment attachment, final OnAttachmentDownloaded listener) {
        File folder = new File(context.getCacheDir(), DOWNLOAD_FOLDER);
        final File target = new File(folder, new File(String.valueOf(attachment.FileName)).getName());

        Request<String> request = new Request<String>(Request.Method.GET, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int status = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                listener.onAttachmentDownloadedError(new DownloadTaskException(String.valueOf(error.getMessage()), status, error));
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Written here, on Volley's network thread, so large files do not block the UI.
                try {
                    folder.mkdirs();
                    try (FileOutputStream out = new FileOutputStream(target)) {
                        out.write(response.data);
                    }
                    return Response.success(target.getAbsolutePath(), HttpHeaderParser.parseCacheHeaders(response));
                } catch (IOException e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(String absPath) {
                listener.onAttachmentDownloaded(absPath);
            }
        };
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        VolleySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Downloads the attachment and opens it with ACTION_VIEW. Without an app that can show it,
     * the "file not supported" alert is shown; a failed download shows error code 301.
     */
    public void downloadFileAndLaunch(final BaseAttachment attachment, String url) {
        downloadFile(url, attachment, new OnAttachmentDownloaded() {
            @Override
            public void onAttachmentDownloaded(String absPath) {
                launchFile(new File(absPath));
            }

            @Override
            public void onAttachmentDownloadedError(DownloadTaskException ex) {
                AlertManager.showErrorCode(context, "301");
            }
        });
    }

    private void launchFile(File file) {
        Uri uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType != null ? mimeType : "*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AlertManager.showNoSupportForFile(context);
        }
    }
}

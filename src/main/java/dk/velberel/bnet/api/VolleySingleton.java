package dk.velberel.bnet.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.LruCache;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's one Volley request queue and image loader. Every request it sends carries the login
 * token, and goes to Config.serverUrl instead of the coded backend hosts when that is set. A local
 * picture (a path, file:// or content:// uri) is read through the ContentResolver instead, so the
 * image loader shows local pictures as well.
 */
public class VolleySingleton {

    private static final String[] BACKEND_HOSTS = {"https://api.backend.example", "https://api.daycare.example"};

    private static VolleySingleton instance;

    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;
    private final Context context;
    private volatile String token;

    private VolleySingleton(Context context) {
        this.context = context.getApplicationContext();
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new BackendStack());
        // Bitmaps kept in memory, measured in kilobytes: 4 MB.
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static synchronized VolleySingleton getInstance() {
        if (instance == null) {
            instance = new VolleySingleton(ApplicationContext.getInstance());
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /** The login token sent with every later request; null sends none. */
    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    /**
     * The address to contact for url: a url on one of the coded backend hosts is moved to
     * Config.serverUrl when that is set; any other url is returned as it is.
     */
    public static String resolveUrl(String url) {
        String server = Config.serverUrl;
        if (server == null || url == null) {
            return url;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        for (String host : BACKEND_HOSTS) {
            if (url.startsWith(host)) {
                return server + url.substring(host.length());
            }
        }
        return url;
    }

    /** Adds the token header and sends backend requests to the configured server; reads local uris. */
    private class BackendStack extends HurlStack {

        @Override
        public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
                throws IOException, AuthFailureError {
            Uri uri = Uri.parse(request.getUrl());
            if (uri.getScheme() == null || "file".equals(uri.getScheme()) || "content".equals(uri.getScheme())) {
                Uri local = uri.getScheme() == null ? Uri.fromFile(new File(request.getUrl())) : uri;
                return new HttpResponse(200, Collections.emptyList(), -1, context.getContentResolver().openInputStream(local));
            }
            String currentToken = token;
            if (currentToken != null) {
                Map<String, String> headers = new HashMap<>(additionalHeaders);
                headers.put("Authorization", "Bearer " + currentToken);
                additionalHeaders = headers;
            }
            return super.executeRequest(request, additionalHeaders);
        }

        @Override
        protected HttpURLConnection createConnection(URL url) throws IOException {
            return super.createConnection(new URL(resolveUrl(url.toString())));
        }
    }
}

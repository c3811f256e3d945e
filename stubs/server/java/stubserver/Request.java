package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Part of the stand-in for the app's backend server, which cannot be had: one request. */
public final class Request {

    /** One part of a multipart/form-data body. */
    public static final class Part {
        public final String name;
        public final String filename;
        public final String contentType;
        public final byte[] bytes;

        Part(String name, String filename, String contentType, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        public String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    public final String method;
    /** The decoded path. */
    public final String path;
    public final byte[] body;
    final String[] segments;
    Map<String, String> params = Collections.emptyMap();
    private final Map<String, String> query;
    private final HttpExchange exchange;

    Request(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        method = exchange.getRequestMethod();
        String rawPath = exchange.getRequestURI().getRawPath();
        segments = rawPath.split("/", -1);
        for (int i = 0; i < segments.length; i++) segments[i] = decode(segments[i].replace("+", "%2B"));
        path = String.join("/", segments);
        query = parsePairs(exchange.getRequestURI().getRawQuery());
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
    }

    /** A {Name} capture of the route's path. */
    public String param(String name) {
        return params.get(name);
    }

    /** A query-string value (the first, if repeated), or null. */
    public String query(String name) {
        return query.get(name);
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public JsonElement json() {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
    }

    /** An application/x-www-form-urlencoded body. */
    public Map<String, String> form() {
        return parsePairs(new String(body, StandardCharsets.UTF_8));
    }

    /**
     * A multipart/form-data body, by part name in body order. A repeated name gets "#2", "#3", ...
     * appended, so callers may collect parts by name prefix.
     */
    public Map<String, Part> multipart() {
        Map<String, Part> parts = new LinkedHashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(header("Content-Type")));
        if (!b.find()) return parts;
        byte[] delimiter = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter may start the body, so look for it as if a line break preceded it.
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int pos = indexOf(data, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 >= data.length || (data[start] == '-' && data[start + 1] == '-')) break;
            int headerEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headerEnd < 0 ? -1 : indexOf(data, delimiter, headerEnd + 4);
            if (next < 0) break;
            String headers = new String(data, start, headerEnd - start, StandardCharsets.UTF_8);
            String name = headerValue(headers, "\\bname=\"([^\"]*)\"");
            String key = name;
            for (int n = 2; parts.containsKey(key); n++) key = name + "#" + n;
            parts.put(key, new Part(name, headerValue(headers, "filename=\"([^\"]*)\""),
                    headerValue(headers, "(?im)^content-type:\\s*(\\S+)"),
                    Arrays.copyOfRange(data, headerEnd + 4, next)));
            pos = next;
        }
        return parts;
    }

    private static String headerValue(String headers, String regex) {
        Matcher m = Pattern.compile(regex).matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static Map<String, String> parsePairs(String text) {
        Map<String, String> pairs = new HashMap<>();
        if (text == null || text.isEmpty()) return pairs;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            pairs.putIfAbsent(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return pairs;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}

package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's backend server, which cannot be had. Listens on 127.0.0.1 only, keeps its
 * data in memory (seeded from stubdata/*.json on the class path, fresh per instance) and computes
 * its answers from that data.
 */
public final class StubServer {

    /** The areas whose routes this server serves: each area adds its one line here. */
    private static final Routes[] AREAS = {
            new CoreRoutes(),
            new LoginRoutes(),
            new DetailsRoutes(),
            new ContactBookRoutes(),
            new VacationRoutes(),
            new AttendanceRoutes(),
            new AccessRoutes(), // before FormRoutes: its create-user routes answer those paths
            new FormRoutes(),
            new DossierRoutes(),
    };

    /** Serialises replies; keeps nulls so data goes out as it is stored. */
    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** Answers one request. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = pattern.split("/", -1);
            this.handler = handler;
        }

        /** The captures of {Name} segments, or null when the path does not match. */
        Map<String, String> match(String method, String[] path) {
            if (!this.method.equals(method) || segments.length != path.length) return null;
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < path.length; i++) {
                String s = segments[i];
                if (s.length() > 2 && s.startsWith("{") && s.endsWith("}")) {
                    params.put(s.substring(1, s.length() - 1), path[i]);
                } else if (!s.equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final Map<String, JsonElement> data = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private HttpServer http;

    private StubServer() {
        for (Routes area : AREAS) area.register(this);
    }

    /** Starts a server on the given port of 127.0.0.1 (0 = any free port). */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds a route; pattern segments in braces capture, the rest match exactly (empty ones too). */
    public void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    /** The parsed, mutable seed file stubdata/&lt;name&gt;.json, loaded once per server. */
    public synchronized JsonElement data(String name) {
        return data.computeIfAbsent(name, n -> {
            InputStream in = StubServer.class.getClassLoader().getResourceAsStream("stubdata/" + n + ".json");
            if (in == null) throw new IllegalArgumentException("no stubdata/" + n + ".json");
            try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(r);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Logs a user in: returns the token the app then sends as "Authorization: Bearer &lt;token&gt;". */
    public synchronized String issueToken(String username) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, username);
        return token;
    }

    /** The user whose valid bearer token the request carries, or null. */
    public synchronized String user(Request request) {
        String auth = request.header("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        return tokens.get(auth.substring(7).trim());
    }

    /** The profile (from users.json) of the request's token user, or null. */
    public JsonObject profile(Request request) {
        String username = user(request);
        if (username == null) return null;
        for (JsonElement u : data("users").getAsJsonObject().getAsJsonArray("users")) {
            if (username.equals(u.getAsJsonObject().get("username").getAsString())) {
                return u.getAsJsonObject().getAsJsonObject("profile");
            }
        }
        return null;
    }

    private void serve(HttpExchange ex) throws IOException {
        Response response;
        try {
            Request request = new Request(ex);
            response = Response.text(404, "No route for " + request.method + " " + request.path);
            for (Route route : routes) {
                Map<String, String> params = route.match(request.method, request.segments);
                if (params != null) {
                    request.params = params;
                    response = route.handler.handle(request);
                    break;
                }
            }
        } catch (Exception e) {
            response = Response.text(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", response.contentType);
        ex.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(response.body);
        }
    }

    /** Runs the server alone: on args[0] or port 8765. */
    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println(s.url());
        Thread.currentThread().join();
    }
}

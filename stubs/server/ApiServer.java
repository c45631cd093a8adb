/*
 * Replacement (stand-in) for the app's real backend API server, used for tests and local runs.
 * It answers every call from its data file (data.json) and the request itself: the same paths,
 * form parameters and JSON answers the app uses, nothing canned. Purchases and redeemed promo codes
 * are kept in memory for one run only. Files next to the data file (e.g. files/ad1.jpg) are served by GET.
 */
package server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {
    /** Thrown by the endpoint handlers; its message is the Dutch error sent to the app. */
    private static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        ApiError(int status, String message) { super(message); this.status = status; }
        ApiError(String message) { this(200, message); }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final JsonObject data;
    private final File folder;
    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, List<Map<String, String>>> received = new ConcurrentHashMap<>();
    private final Set<String> purchases = ConcurrentHashMap.newKeySet(); // "deviceid\nproductid"
    private volatile boolean log;

    private ApiServer(File dataFile, int port) throws IOException {
        try (Reader in = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        folder = dataFile.getAbsoluteFile().getParentFile().getCanonicalFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        // The dispatcher thread takes the daemon flag of the thread that starts it: start it from a
        // daemon thread, so a test JVM can exit even when a test forgets stop().
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static ApiServer start(File dataFile) throws IOException { return new ApiServer(dataFile, 0); }

    public int port() { return http.getAddress().getPort(); }

    public String address() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Every POST received for e.g. "apiEvents.postEvents", in order, as form parameter maps. */
    public List<Map<String, String>> received(String endpoint) {
        List<Map<String, String>> list = received.get(endpoint);
        if (list == null) return new ArrayList<>();
        synchronized (list) { return new ArrayList<>(list); }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        File file = new File(args.length > 0 ? args[0] : "stubs/server/data.json");
        ApiServer server = new ApiServer(file, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        server.log = true;
        System.out.println("Replacement API server on " + server.address());
        Thread.currentThread().join(); // all server threads are daemons: keep the JVM alive until killed
    }

    // ---- request dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(method) && !path.endsWith(".php")) {
                serveFile(ex, path);
                return;
            }
            if (!"POST".equals(method)) {
                sendJson(ex, 404, error("Onbekende aanvraag"));
                return;
            }
            Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String act = parseForm(ex.getRequestURI().getRawQuery()).getOrDefault("act", "");
            String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.php$", "");
            String endpoint = name + "." + act;
            List<Map<String, String>> list = received.computeIfAbsent(endpoint, k -> new ArrayList<>());
            synchronized (list) { list.add(Collections.unmodifiableMap(form)); }
            JsonObject answer;
            int status = 200;
            try {
                answer = ok(dispatch(endpoint, form));
            } catch (ApiError e) {
                status = e.status;
                answer = error(e.getMessage());
            }
            sendJson(ex, status, answer);
        } catch (RuntimeException e) {
            sendJson(ex, 500, error("Interne fout: " + e));
        } finally {
            ex.close();
        }
    }

    private JsonElement dispatch(String endpoint, Map<String, String> f) throws ApiError {
        switch (endpoint) {
            case "apiMeta.get": return meta(f.get("deviceid"));
            case "apiRoutedata.get": return routeData(f.get("lastupdate"));
            case "apiGetTracks.get": return tracks(f.get("routecode"));
            case "apiContact.contactsupport":
                need(f, "deviceid", "message");
                if (!f.getOrDefault("email", "").contains("@")) throw new ApiError("Vul een geldig e-mailadres in.");
                return null;
            case "apiLink.link":
                need(f, "deviceid");
                if (!contains(data.getAsJsonArray("linkcodes"), f.get("code"))) throw new ApiError("Deze code is onbekend.");
                return null;
            case "apiEvents.postEvents":
                need(f, "deviceid");
                JsonArray events = jsonArray(f.get("events"), "events");
                for (JsonElement e : events) {
                    if (!e.isJsonObject()) throw new ApiError("Ongeldige gebeurtenis in events.");
                }
                return null;
            case "apiFeedback.recording":
                need(f, "deviceid", "routecode");
                jsonArray(f.get("coordinates"), "coordinates");
                number(f.get("duration"), "duration");
                number(f.get("distance"), "distance");
                return null;
            case "apiPurchase.promocheck": return promoCheck(f);
            case "apiPurchase.promo": return promo(f);
            case "apiPurchase.purchase": return purchase(f);
            default: throw new ApiError(404, "Onbekende aanvraag");
        }
    }

    // ---- endpoints ----

    private JsonObject meta(String deviceId) {
        JsonArray products = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            boolean bought = deviceId != null && purchases.contains(deviceId + "\n" + str(p, "product_id"));
            p.addProperty("purchased", bought ? "1" : "0");
            products.add(p);
        }
        JsonObject d = new JsonObject();
        d.add("categories", data.getAsJsonArray("categories").deepCopy());
        d.add("products", products);
        d.add("ads", data.getAsJsonArray("ads").deepCopy());
        return d;
    }

    private JsonObject routeData(String lastUpdate) {
        String since = lastUpdate == null ? "" : lastUpdate.trim();
        String newest = since;
        JsonArray groups = new JsonArray(), routes = new JsonArray();
        JsonArray deletedGroups = new JsonArray(), deletedRoutes = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("routegroups")) {
            JsonObject g = e.getAsJsonObject();
            newest = max(newest, str(g, "updated"));
            if (!newer(g, since)) continue;
            JsonObject out = without(g, "updated");
            if (!out.has("eventStartDate")) out.add("eventStartDate", JsonNull.INSTANCE);
            if (!out.has("eventFinishDate")) out.add("eventFinishDate", JsonNull.INSTANCE);
            groups.add(out);
        }
        for (JsonElement e : data.getAsJsonArray("routes")) {
            JsonObject r = e.getAsJsonObject();
            newest = max(newest, str(r, "updated"));
            if (newer(r, since)) routes.add(without(r, "updated", "track"));
        }
        for (JsonElement e : data.getAsJsonArray("deleted")) {
            JsonObject d = e.getAsJsonObject();
            newest = max(newest, str(d, "updated"));
            if (since.isEmpty() || !newer(d, since)) continue;
            ("routegroup".equals(str(d, "kind")) ? deletedGroups : deletedRoutes).add(str(d, "code"));
        }
        JsonObject d = new JsonObject();
        d.addProperty("lastupdate", newest);
        d.add("routegroups", groups);
        d.add("routes", routes);
        d.add("deletedgroups", deletedGroups);
        d.add("deletedroutes", deletedRoutes);
        return d;
    }

    private JsonObject tracks(String routeCode) throws ApiError {
        JsonObject route = find(data.getAsJsonArray("routes"), "routeCode", routeCode);
        if (route == null || !route.has("track")) throw new ApiError("Onbekende route");
        JsonObject d = new JsonObject();
        d.addProperty("routecode", routeCode);
        d.add("coordinates", route.getAsJsonArray("track").deepCopy());
        return d;
    }

    private JsonObject promoCheck(Map<String, String> f) throws ApiError {
        need(f, "deviceid");
        JsonObject code = find(data.getAsJsonArray("promocodes"), "code", f.get("promocode"));
        if (code == null) throw new ApiError("Ongeldige promocode");
        JsonObject d = new JsonObject();
        d.addProperty("promocode", str(code, "code"));
        d.add("products", code.getAsJsonArray("products").deepCopy());
        return d;
    }

    private JsonObject promo(Map<String, String> f) throws ApiError {
        need(f, "deviceid");
        JsonObject code = find(data.getAsJsonArray("promocodes"), "code", f.get("promocode"));
        if (code == null) throw new ApiError("Ongeldige promocode");
        if (!contains(code.getAsJsonArray("products"), f.get("productid"))) {
            throw new ApiError("Deze promocode geldt niet voor dit product.");
        }
        return bought(f.get("deviceid"), f.get("productid"));
    }

    private JsonObject purchase(Map<String, String> f) throws ApiError {
        need(f, "deviceid", "productid", "purchasedata", "signature");
        if (find(data.getAsJsonArray("products"), "product_id", f.get("productid")) == null) {
            throw new ApiError("Onbekend product");
        }
        return bought(f.get("deviceid"), f.get("productid"));
    }

    private JsonObject bought(String deviceId, String productId) {
        purchases.add(deviceId + "\n" + productId);
        JsonObject d = new JsonObject();
        d.addProperty("productid", productId);
        return d;
    }

    // ---- files ----

    private void serveFile(HttpExchange ex, String path) throws IOException {
        String rel = path.replaceFirst("^/+", "");
        File file = null;
        if (!rel.isEmpty()) {
            File direct = new File(folder, rel).getCanonicalFile();
            File inFiles = new File(new File(folder, "files"), new File(rel).getName()).getCanonicalFile();
            for (File c : new File[] {direct, inFiles}) {
                if (file == null && c.isFile() && c.getPath().startsWith(folder.getPath() + File.separator)) file = c;
            }
        }
        if (file == null) {
            sendJson(ex, 404, error("Bestand niet gevonden"));
            return;
        }
        send(ex, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "pdf": return "application/pdf";
            case "html": case "htm": return "text/html; charset=utf-8";
            case "json": return "application/json; charset=utf-8";
            case "txt": return "text/plain; charset=utf-8";
            default: return "application/octet-stream";
        }
    }

    // ---- helpers ----

    private static JsonObject ok(JsonElement d) {
        JsonObject o = new JsonObject();
        o.addProperty("response", "ok");
        if (d != null) o.add("data", d);
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("response", "error");
        o.addProperty("error", message);
        return o;
    }

    private void sendJson(HttpExchange ex, int status, JsonObject answer) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (log) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status + " " + type);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                map.put(key, value); // keep badly encoded text as it came
            }
        }
        return map;
    }

    private static void need(Map<String, String> f, String... keys) throws ApiError {
        for (String k : keys) {
            String v = f.get(k);
            if (v == null || v.trim().isEmpty()) throw new ApiError("Verplicht veld ontbreekt: " + k);
        }
    }

    private static JsonArray jsonArray(String text, String key) throws ApiError {
        try {
            JsonElement e = text == null ? null : JsonParser.parseString(text);
            if (e != null && e.isJsonArray()) return e.getAsJsonArray();
        } catch (RuntimeException ignored) { /* not JSON: the error below */ }
        throw new ApiError("Ongeldige lijst in " + key);
    }

    private static void number(String text, String key) throws ApiError {
        try {
            Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            throw new ApiError("Ongeldig getal in " + key);
        }
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        if (list == null || value == null) return null;
        for (JsonElement e : list) {
            if (value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    private static boolean contains(JsonArray list, String value) {
        if (list == null || value == null) return false;
        for (JsonElement e : list) if (value.equals(e.getAsString())) return true;
        return false;
    }

    private static JsonObject without(JsonObject o, String... keys) {
        JsonObject copy = o.deepCopy();
        for (String k : keys) copy.remove(k);
        return copy;
    }

    private static boolean newer(JsonObject o, String since) {
        return since.isEmpty() || str(o, "updated").compareTo(since) > 0;
    }

    private static String max(String a, String b) { return a.compareTo(b) >= 0 ? a : b; }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}

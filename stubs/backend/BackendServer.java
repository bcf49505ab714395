// Stands in for every server the app reaches over HTTPS, on one HttpsServer at 127.0.0.1:443: the CheckUp backend host (api.example / checkup-api.example: API, uploaded images, the billing page), Google's reverse geocoding (maps.googleapis.com), ACRA's crash collector (crash-reports.example) and the plain web pages the app opens.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Start with {@link #start()} (once per JVM) or {@code main}. System properties: backend.seed (default
 * stubs/backend/seed.json), backend.keystore (default target/server.jks, password changeit), backend.port (443).
 */
public class BackendServer {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static BackendServer instance;

    private final Backend backend;
    private final HttpsServer server;
    private final ExecutorService pool;

    public static synchronized BackendServer start() {
        if (instance == null) {
            try {
                instance = new BackendServer();
            } catch (Exception e) {
                throw new IllegalStateException("backend replacement could not start: " + e, e);
            }
        }
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer s = start();
        System.out.println("Backend replacement listening on https://" + s.server.getAddress().getAddress().getHostAddress() + ":" + s.server.getAddress().getPort());
        new CountDownLatch(1).await();
    }

    private BackendServer() throws Exception {
        String seedPath = System.getProperty("backend.seed", "stubs/backend/seed.json");
        Reader in = new InputStreamReader(new FileInputStream(seedPath), UTF8);
        try {
            backend = new Backend(new JsonParser().parse(in).getAsJsonObject());
        } finally {
            in.close();
        }
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        char[] password = "changeit".toCharArray();
        InputStream ksIn = new FileInputStream(System.getProperty("backend.keystore", "target/server.jks"));
        try {
            ks.load(ksIn, password);
        } finally {
            ksIn.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        int port = Integer.parseInt(System.getProperty("backend.port", "443"));
        // Listens where the hosts file points the app's host name (127.0.0.1 unless BACKEND_IP is set at build time).
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        pool = Executors.newFixedThreadPool(8, new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-replacement");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(pool);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        // The dispatcher thread inherits daemon status from the thread that starts it, so tests in the same JVM can exit.
        Thread starter = new Thread(new Runnable() {
            public void run() {
                server.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    /** Stops serving; a later start() makes a fresh replacement from the seed. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.server.stop(0);
            instance.pool.shutdownNow();
            instance = null;
        }
    }

    public Backend backend() {
        return backend;
    }

    // Inspection for tests (see Backend for more).

    public String smsCode(String phone) {
        return backend.smsCode(phone);
    }

    public List<JsonObject> stored(String path) {
        return backend.stored(path);
    }

    public List<JsonObject> tickets() {
        return backend.tickets();
    }

    public List<JsonObject> crashReports() {
        return backend.crashReports();
    }

    // ------------------------------------------------------------------ dispatch

    private void serve(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "api.example" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            byte[] body = readAll(ex.getRequestBody());
            boolean apiHost = host.equals("api.example") || host.equals("checkup-api.example") || host.equals("localhost")
                    || host.equals("127.0.0.1");
            if (host.equals("maps.googleapis.com") && path.equals("/maps/api/geocode/json")) {
                // Only the latlng parameter is read, so key and language are ignored; Google's
                // service rejects a request without a valid key with status REQUEST_DENIED and
                // uses the language parameter to choose the language of the names it returns,
                // while here the names always come from the seed and the country is fixed in
                // Hebrew.
                send(ex, 200, "application/json; charset=utf-8", asciiJson(geocode(query(ex, "latlng")).toString()));
            } else if (path.endsWith("/ReportClientCrashes") && method.equals("POST")) {
                crashReport(ex, host, path, body);
                send(ex, 200, "text/plain; charset=utf-8", "OK");
            } else if (apiHost && path.startsWith("/CheckUp/api/") && method.equals("POST")) {
                api(ex, path.substring("/CheckUp/api/".length()), body);
            } else if (apiHost && path.startsWith("/CheckUp/images/")) {
                Backend.Upload img = backend.image(path.substring("/CheckUp/images/".length()));
                if (img == null) send(ex, 404, "text/plain; charset=utf-8", "not found");
                else send(ex, 200, img.contentType, img.bytes);
            } else if (apiHost && path.startsWith("/CheckUp/Payment/")) {
                billingPage(ex, path);
            } else {
                page(ex, host, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "server error");
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path, byte[] body) throws IOException {
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        List<Backend.Upload> files = new ArrayList<Backend.Upload>();
        String json;
        if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            json = null;
            for (Backend.Upload part : multipart(body, contentType)) {
                if (part.name.equals("json") && part.contentType == null) json = new String(part.bytes, UTF8);
                else files.add(part);
            }
        } else {
            json = new String(body, UTF8);
        }
        Backend.Reply reply;
        JsonElement envelope = null;
        try {
            envelope = json == null || json.trim().isEmpty() ? null : new JsonParser().parse(json);
        } catch (RuntimeException e) {
            // answered below as a parse error
        }
        if (envelope == null || !envelope.isJsonObject()) reply = new Backend.Reply(Backend.PARSE_ERROR, "הבקשה אינה תקינה", null);
        else reply = backend.handle(path, envelope.getAsJsonObject(), files);
        JsonObject out = new JsonObject();
        out.addProperty("Code", reply.code);
        out.addProperty("Message", reply.message == null ? "" : reply.message);
        if (reply.data != null) out.addProperty("Data", reply.data);
        send(ex, 200, "application/json; charset=utf-8", asciiJson(backend.gson.toJson(out)));
    }

    /** Google's reverse-geocoding answer for the nearest place of the seed table (within geocodeMaxKm). */
    private JsonObject geocode(String latlng) {
        JsonObject out = new JsonObject();
        JsonArray results = new JsonArray();
        out.add("results", results);
        String[] parts = latlng == null ? new String[0] : latlng.split(",");
        Double lat = parts.length == 2 ? Backend.toDouble(parts[0]) : null, lng = parts.length == 2 ? Backend.toDouble(parts[1]) : null;
        if (lat == null || lng == null) {
            out.addProperty("status", "INVALID_REQUEST");
            return out;
        }
        JsonObject seed = backend.seedForServer();
        JsonObject best = null;
        double bestKm = Double.MAX_VALUE;
        for (JsonElement e : seed.getAsJsonArray("places")) {
            JsonObject place = e.getAsJsonObject();
            double km = Backend.distanceKm(lat, lng, place.get("lat").getAsDouble(), place.get("lng").getAsDouble());
            if (km < bestKm) {
                bestKm = km;
                best = place;
            }
        }
        // Google answers from its own map data, but this answer is only the nearest seed place,
        // and it falls back to ZERO_RESULTS once that place is further than the seed's
        // geocodeMaxKm.
        if (best == null || bestKm > seed.get("geocodeMaxKm").getAsDouble()) {
            out.addProperty("status", "ZERO_RESULTS");
            return out;
        }
        // At most one result is built here, with four address components and no place_id, whereas
        // Google's reverse geocoding usually returns several results, each with a place_id and
        // often more components.
        JsonArray components = new JsonArray();
        components.add(component(Backend.str(best, "number"), "street_number"));
        components.add(component(Backend.str(best, "street"), "route"));
        components.add(component(Backend.str(best, "city"), "locality", "political"));
        // The country is the same whatever the coordinates, unlike Google, which names the country
        // that the point actually lies in.
        components.add(component("ישראל", "country", "political"));
        JsonObject result = new JsonObject();
        result.add("address_components", components);
        result.addProperty("formatted_address", Backend.str(best, "street") + " " + Backend.str(best, "number") + ", " + Backend.str(best, "city") + ", ישראל");
        JsonObject location = new JsonObject();
        location.add("lat", best.get("lat"));
        location.add("lng", best.get("lng"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        result.add("geometry", geometry);
        JsonArray types = new JsonArray();
        types.add("street_address");
        result.add("types", types);
        results.add(result);
        out.addProperty("status", "OK");
        return out;
    }

    private static JsonObject component(String name, String... types) {
        JsonObject c = new JsonObject();
        c.addProperty("long_name", name);
        c.addProperty("short_name", name);
        JsonArray t = new JsonArray();
        for (String s : types) t.add(s);
        c.add("types", t);
        return c;
    }

    /** Keeps what ACRA (form fields or JSON) or the app posts to ReportClientCrashes. */
    private void crashReport(HttpExchange ex, String host, String path, byte[] body) throws IOException {
        JsonObject report = new JsonObject();
        report.addProperty("_host", host);
        report.addProperty("_path", path);
        String text = new String(body, UTF8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                report.addProperty(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } else {
            try {
                JsonElement e = new JsonParser().parse(text);
                if (e.isJsonObject()) for (java.util.Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) report.add(m.getKey(), m.getValue());
                else report.addProperty("body", text);
            } catch (RuntimeException e) {
                report.addProperty("body", text);
            }
        }
        backend.addCrashReport(report);
    }

    /** The billing service stand-in: shows the order but cannot take a payment, so it never leads to success.aspx. */
    private void billingPage(HttpExchange ex, String path) throws IOException {
        JsonObject order = backend.order(query(ex, "order"));
        StringBuilder body = new StringBuilder();
        if (path.endsWith("/pay.aspx") && order != null) {
            body.append("<p>הזמנה מספר ").append(esc(Backend.str(order, "order"))).append(": ").append(esc(Backend.str(order, "items")))
                    .append("</p><p>סכום לתשלום: ").append(esc(Backend.str(order, "FinalPrice"))).append(" ש\"ח</p>");
        }
        body.append("<p>התשלום אינו זמין בסביבה זו. לא בוצע חיוב.</p>");
        send(ex, path.endsWith("/pay.aspx") && order != null ? 200 : 404, "text/html; charset=utf-8", html("תשלום", body.toString()));
    }

    /** A plain page for the web views the app opens (FAQ, EULA, company sites), from the seed's "pages" or a generic one. */
    private void page(HttpExchange ex, String host, String path) throws IOException {
        JsonObject pages = backend.seedForServer().getAsJsonObject("pages");
        JsonObject p = pages.has(host + path) ? pages.getAsJsonObject(host + path)
                : pages.has(host + "/") ? pages.getAsJsonObject(host + "/") : null;
        String title = p == null ? host : Backend.str(p, "title");
        String body = p == null ? "<p>" + esc(host + path) + "</p>" : Backend.str(p, "body");
        send(ex, 200, "text/html; charset=utf-8", html(title, body));
    }

    // ------------------------------------------------------------------ helpers

    /** Splits a multipart/form-data body into parts; contentType stays null for plain form fields. */
    static List<Backend.Upload> multipart(byte[] body, String contentType) {
        List<Backend.Upload> parts = new ArrayList<Backend.Upload>();
        String boundary = null;
        for (String param : contentType.split(";")) {
            param = param.trim();
            if (param.toLowerCase(Locale.ROOT).startsWith("boundary=")) boundary = param.substring(9).replace("\"", "");
        }
        if (boundary == null) return parts;
        Charset latin = Charset.forName("ISO-8859-1");
        byte[] delimiter = ("\r\n--" + boundary).getBytes(latin);
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (pos >= 0) {
            int start = pos + delimiter.length - 2;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary line
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(latin), start);
            if (headersEnd < 0) break;
            int next = indexOf(body, delimiter, headersEnd + 4);
            if (next < 0) break;
            String name = null, filename = null, type = null;
            for (String line : new String(body, start, headersEnd - start, UTF8).split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    name = headerParam(line, "name");
                    filename = headerParam(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring(13).trim();
                }
            }
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next);
            if (name != null) {
                String partName = filename != null ? filename : name;
                parts.add(new Backend.Upload(partName, filename != null && type == null ? "application/octet-stream" : type, content));
            }
            pos = next + 2;
        }
        return parts;
    }

    private static String headerParam(String header, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String query(HttpExchange ex, String key) throws IOException {
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) return null;
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
        }
        return null;
    }

    /** Escapes every non-ASCII character, so the reply reads the same whatever charset the client decodes it with. */
    private static String asciiJson(String json) {
        StringBuilder sb = new StringBuilder(json.length());
        for (char c : json.toCharArray()) {
            if (c < 0x80) sb.append(c);
            else sb.append(String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html dir=\"rtl\" lang=\"he\"><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(UTF8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }
}

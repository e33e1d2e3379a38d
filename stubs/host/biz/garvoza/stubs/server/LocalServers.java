// Local replacement for the app's remote servers (route, place search, geocoding, the provider
// searches, EV chargers, certification and the store page), which can't be reached here: a
// server on 127.0.0.1 that answers every path the app calls, computing each answer from the
// request and the data files in stubs/host/data. It listens twice, on plain HTTP and on HTTPS
// with a certificate made at start and trusted by this JVM only: the callers that use Apache's
// DefaultHttpClient can't speak TLS under Robolectric (its android-all SSLSocketFactory is not
// the one httpclient 4.5 expects), and those that open an HttpsURLConnection need TLS.
// The engine stand-in downloads its map-data update sections from it too (/mapUpdate).
//
// Settings (system properties, set by start()):
// - navi.server.url = http://127.0.0.1:<port>: the engine stand-in's server address getters
//   (route, EV, Naver, Nostra, certification, update) and the addresses written into the app code
//   (AMapFatosSearchUtil geocoding, Onemap, Cile stops, Tmap/Naver routes, the store page).
// - navi.server.https.url = https://127.0.0.1:<port>: the search address
//   (nativeGetFatosSearchUri: autocomplete, POI search, reverse geocoding) and the Cile route.
package biz.garvoza.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class LocalServers {
    /** The setting that points the app's server addresses at these servers (plain HTTP). */
    public static final String SERVER_PROPERTY = "navi.server.url";
    /** The same servers over HTTPS, for the callers that open an HttpsURLConnection. */
    public static final String HTTPS_PROPERTY = "navi.server.https.url";

    /** A request as the handlers see it: path, and the query and form parameters decoded. */
    static final class Request {
        final String method;
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        String get(String name) {
            String v = params.get(name);
            if (v == null) {
                throw new IllegalArgumentException("missing parameter " + name);
            }
            return v;
        }

        String get(String name, String fallback) {
            String v = params.get(name);
            return v == null ? fallback : v;
        }

        double number(String name) {
            return Double.parseDouble(get(name).trim());
        }

        int integer(String name, int fallback) {
            String v = params.get(name);
            return v == null || v.trim().isEmpty() ? fallback : Integer.parseInt(v.trim());
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        static Reply error(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    interface Handler {
        Reply answer(Request r) throws Exception;
    }

    private static final Map<String, Handler> PATHS = new HashMap<>();

    static {
        for (String p : new String[] {"/fatosRpT.php", "/fatosRpTL.php", "/fatosRp.php", "/fatosRpG.php",
                "/tmap/routes/navi", "/tmap/routes/pedestrian", "/tmap/routes/bicycle", "/spirra/findCarRoute.nhn"}) {
            PATHS.put(p, RouteReplies::route);
        }
        PATHS.put("/privateapi/routingsvc/route", RouteReplies::onemapRoute);
        PATHS.put("/top/pois/autoComplete", SearchReplies::autoComplete);
        PATHS.put("/search/POI", SearchReplies::poiSearch);
        PATHS.put("/search/v1/geocoding", SearchReplies::fatosGeocoding);
        PATHS.put("/geocode/json", SearchReplies::googleGeocode);
        PATHS.put("/fatosPoiN.php", SearchReplies::naver);
        PATHS.put("/nostra/search", SearchReplies::nostra);
        PATHS.put("/nostra/category", SearchReplies::nostraCategories);
        PATHS.put("/commonapi/search", SearchReplies::onemapSearch);
        PATHS.put("/privateapi/auth/post/getToken", SearchReplies::onemapToken);
        PATHS.put("/da/get_assigned_stops.aspx", SearchReplies::cileStops);
        PATHS.put("/logis", SearchReplies::cileRoute);
        PATHS.put("/fatosEv.php", EvReplies::search);
        PATHS.put("/fatosAuth.php", LocalServers::certification);
        PATHS.put("/store/apps/details", LocalServers::storePage);
        PATHS.put("/mapUpdate", LocalServers::mapSection);
    }

    private static HttpServer server;
    private static HttpsServer tlsServer;
    private static ExecutorService executor;

    private LocalServers() {
    }

    /**
     * Starts the servers once (later calls only set the properties again), makes this JVM trust
     * the HTTPS certificate, sets navi.server.url and navi.server.https.url and returns the
     * first.
     */
    public static synchronized String start() {
        if (server == null && System.getProperty(SERVER_PROPERTY) != null) {
            // Started through another class loader of this JVM (each Robolectric sandbox loads
            // this class anew); a second certificate would not be trusted by a provider that keeps
            // its first default trust manager.
            return System.getProperty(SERVER_PROPERTY);
        }
        if (server == null) {
            try {
                SSLContext serverContext = makeTlsContexts();
                executor = Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "local-server");
                    t.setDaemon(true);
                    return t;
                });
                InetSocketAddress loopback = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
                HttpsServer tls = HttpsServer.create(loopback, 0);
                tls.setHttpsConfigurator(new HttpsConfigurator(serverContext));
                HttpServer plain = HttpServer.create(loopback, 0);
                for (HttpServer s : new HttpServer[] {plain, tls}) {
                    s.createContext("/", LocalServers::handle);
                    s.setExecutor(executor);
                    s.start();
                }
                server = plain;
                tlsServer = tls;
            } catch (Exception e) {
                throw new IllegalStateException("cannot start the local servers", e);
            }
        }
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(SERVER_PROPERTY, url);
        System.setProperty(HTTPS_PROPERTY, "https://127.0.0.1:" + tlsServer.getAddress().getPort());
        return url;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            tlsServer.stop(0);
            executor.shutdownNow();
            server = null;
            tlsServer = null;
            System.clearProperty(SERVER_PROPERTY);
            System.clearProperty(HTTPS_PROPERTY);
        }
    }

    /** The start command: runs the servers until the process ends. */
    public static void main(String[] args) throws InterruptedException {
        System.out.println(SERVER_PROPERTY + "=" + start());
        System.out.println(HTTPS_PROPERTY + "=" + System.getProperty(HTTPS_PROPERTY));
        System.out.println("javax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore"));
        Thread.currentThread().join();
    }

    /**
     * Makes a key pair and self-signed certificate for 127.0.0.1 with the JDK's keytool, sets a
     * trust store holding that certificate as this JVM's default (for connections made later and
     * for SSLContexts initialised with null trust managers), and returns the server's context.
     */
    private static SSLContext makeTlsContexts() throws Exception {
        Path dir = Files.createTempDirectory("local-servers");
        dir.toFile().deleteOnExit();
        char[] password = Long.toHexString(new SecureRandom().nextLong()).toCharArray();
        File keys = dir.resolve("server.p12").toFile();
        keys.deleteOnExit();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "local", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=IP:127.0.0.1,DNS:localhost", "-storetype", "PKCS12",
                "-keystore", keys.getPath(), "-storepass", new String(password))
                .redirectErrorStream(true).start();
        byte[] out = p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + new String(out, StandardCharsets.UTF_8));
        }

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keys.toPath())) {
            keyStore.load(in, password);
        }
        Certificate cert = keyStore.getCertificate("local");
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("local", cert);
        File trustFile = dir.resolve("trust.p12").toFile();
        trustFile.deleteOnExit();
        try (OutputStream o = new FileOutputStream(trustFile)) {
            trust.store(o, password);
        }
        // Set before any SSLContext is made: a provider may keep the first default trust manager.
        System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(password));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(clientContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);
        // The JDK's provider sets up its curves on first use, from the first provider that has
        // them; Robolectric later puts Conscrypt first, which can't, so that happens now.
        serverContext.createSSLEngine();
        return serverContext;
    }

    private static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            Request r = new Request(ex.getRequestMethod(), path);
            parseForm(ex.getRequestURI().getRawQuery(), r.params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data") && body.length > 0) {
                parseMultipart(type, new String(body, StandardCharsets.UTF_8), r.params);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), r.params);
            }
            Handler h = PATHS.get(path);
            reply = h == null ? Reply.error(404, "no such path: " + path) : h.answer(r);
        } catch (IllegalArgumentException e) {
            reply = Reply.error(400, String.valueOf(e.getMessage()));
        } catch (Exception e) {
            reply = Reply.error(500, e.toString());
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(reply.body);
        }
    }

    /** name=value pairs joined by '&'; values are URL-decoded where they can be. */
    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(name), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** The text fields of a multipart/form-data body. */
    private static void parseMultipart(String type, String body, Map<String, String> into) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = "--" + type.substring(b + 9).replace("\"", "").trim();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int n = part.indexOf("name=\"");
            int blank = part.indexOf("\r\n\r\n");
            if (n < 0 || blank < 0) {
                continue;
            }
            String name = part.substring(n + 6, part.indexOf('"', n + 6));
            String value = part.substring(blank + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            into.put(name, value);
        }
    }

    // ---- certification and store page

    /** The certification server refuses every device. */
    static Reply certification(Request r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", "FAIL");
        m.put("message", "no licence for device " + r.get("mac", "") + " (" + r.get("model", "") + ")");
        return Reply.json(SearchReplies.GSON.toJson(m));
    }

    /** The store's page of the app named by id, stating its version. */
    static Reply storePage(Request r) {
        String id = r.get("id");
        for (Places.App app : Places.APPS) {
            if (app.id.equals(id)) {
                String html = "<!DOCTYPE html><html><head><title>" + app.name + "</title></head><body>"
                        + "<h1>" + app.name + "</h1><p>Current version <span class=\"htlgb\">" + app.version + "</span></p>"
                        + "</body></html>";
                return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        }
        return Reply.error(404, "no app " + id);
    }

    // ---- map-data update

    /** A section (0-7) of map data, as the engine stand-in downloads it: 24 KiB more per section. */
    static Reply mapSection(Request r) {
        int section = r.integer("section", -1);
        if (section < 0 || section > 7) {
            return Reply.error(404, "no section " + section);
        }
        byte[] body = new byte[(section + 1) * 24 * 1024];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 31 + section);
        }
        return new Reply(200, "application/octet-stream", body);
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            o.write(p, 0, p.length);
        }
        return o.toByteArray();
    }
}

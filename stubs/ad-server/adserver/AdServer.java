/*
 * Stand-in for the library's ad server and remote prefs server, which can't be had here: a small
 * HTTPS server using the JDK alone, serving files from a data folder on 127.0.0.1:443 for both
 * host names (a hosts file points them here). Its self-signed certificate is made with keytool
 * when it starts; nothing of it is committed.
 *
 *   GET /mi?slotId=S        the file mi/S of the data folder (404 when none), with an ETag (304 to a
 *                           matching If-None-Match), Cache-Control max-age and X-piq-country
 *   POST /events/upload     a form of aid, data (base64 of event lines), pid and pv: appended to
 *                           events.log in the work folder and printed
 *   GET, HEAD /remote_prefs the file remote_prefs of the data folder, with its Last-Modified
 *
 * Run: java stubs/ad-server/adserver/AdServer.java DATA_FOLDER WORK_FOLDER
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class AdServer {

    public static final String HOST_NAMES = "localhost,ads-server.example,remote-prefs.example";
    private static final String STORE_PASSWORD = "stand-in";
    private static final int MAX_AGE_SECONDS = 60;
    /** Loopback clients have no location: every client is served as this country. */
    private static final String COUNTRY = System.getProperty("adserver.country", "US");

    private final File dataFolder;
    private final File workFolder;
    private final SSLContext sslContext;
    private HttpsServer server;

    public AdServer(File dataFolder, File workFolder) throws Exception {
        this.dataFolder = dataFolder;
        this.workFolder = workFolder;
        workFolder.mkdirs();
        File keyStore = new File(workFolder, "adserver.p12");
        File trustStore = new File(workFolder, "truststore.p12");
        File certificate = new File(workFolder, "adserver.cer");
        StringBuilder names = new StringBuilder("ip:127.0.0.1");
        for (String name : HOST_NAMES.split(",")) {
            names.append(",dns:").append(name);
        }
        keyStore.delete();
        trustStore.delete();
        keytool("-genkeypair", "-alias", "adserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=ads-server.example", "-ext", "SAN=" + names, "-keystore", keyStore.getPath());
        keytool("-exportcert", "-rfc", "-alias", "adserver", "-keystore", keyStore.getPath(), "-file", certificate.getPath());
        keytool("-importcert", "-noprompt", "-alias", "adserver", "-file", certificate.getPath(), "-keystore", trustStore.getPath());

        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(load(keyStore), STORE_PASSWORD.toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(load(trustStore));
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
    }

    /**
     * Trusts this server's certificate alone: a client of the stand-in uses it.
     */
    public SSLContext getSslContext() {
        return sslContext;
    }

    public File getEventsLog() {
        return new File(workFolder, "events.log");
    }

    public void start(int port) throws IOException {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/mi", this::serveMediationInstructions);
        server.createContext("/events/upload", this::takeEvents);
        server.createContext("/remote_prefs", this::serveRemotePrefs);
        server.start();
        System.out.println("ad server stand-in: serving " + dataFolder + " on https://127.0.0.1:" + port);
    }

    public void stop() {
        server.stop(0);
    }

    private void serveMediationInstructions(HttpExchange exchange) throws IOException {
        String slotId = queryOf(exchange.getRequestURI().getRawQuery()).get("slotId");
        File file = new File(new File(dataFolder, "mi"), String.valueOf(slotId));
        if (slotId == null || slotId.contains("/") || !file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        byte[] content = Files.readAllBytes(file.toPath());
        String eTag = "\"" + md5Hex(content) + "\"";
        exchange.getResponseHeaders().set("ETag", eTag);
        exchange.getResponseHeaders().set("Cache-Control", "max-age=" + MAX_AGE_SECONDS);
        exchange.getResponseHeaders().set("X-piq-country", COUNTRY);
        if (eTag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            exchange.sendResponseHeaders(304, -1);
            exchange.close();
            return;
        }
        send(exchange, 200, content);
    }

    private void takeEvents(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, new byte[0]);
            return;
        }
        Map<String, String> form = queryOf(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String events;
        try {
            events = new String(Base64.getMimeDecoder().decode(String.valueOf(form.get("data"))), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            send(exchange, 400, "bad data".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String entry = "aid=" + form.get("aid") + " pid=" + form.get("pid") + " pv=" + form.get("pv") + "\n" + events;
        synchronized (this) {
            Files.write(getEventsLog().toPath(), entry.getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        System.out.print("ad server stand-in: events uploaded: " + entry);
        send(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8));
    }

    private void serveRemotePrefs(HttpExchange exchange) throws IOException {
        File file = new File(dataFolder, "remote_prefs");
        if (!file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        SimpleDateFormat httpDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
        httpDate.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.getResponseHeaders().set("Last-Modified", httpDate.format(new Date(file.lastModified())));
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static Map<String, String> queryOf(String query) {
        Map<String, String> values = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int separator = pair.indexOf('=');
                if (separator > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, separator), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(separator + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static String md5Hex(byte[] content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static KeyStore load(File file) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, STORE_PASSWORD.toCharArray());
        }
        return keyStore;
    }

    private static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 5];
        command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, command, 1, args.length);
        command[args.length + 1] = "-storepass";
        command[args.length + 2] = STORE_PASSWORD;
        command[args.length + 3] = "-storetype";
        command[args.length + 4] = "PKCS12";
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }

    public static void main(String[] args) throws Exception {
        File dataFolder = new File(args.length > 0 ? args[0] : "stubs/ad-server/data");
        File workFolder = new File(args.length > 1 ? args[1] : "target/ad-server");
        new AdServer(dataFolder, workFolder).start(443);
    }
}

// Stand-in for the storage service's upload hosts (the zone the app's code fixes, FixedZone.zone0),
// which can't be had here. Clients reach it through the standard JVM proxy settings: a CONNECT
// endpoint on this machine admits only those hosts and tunnels to an HTTPS server holding a
// certificate for them, made at start; the JVM trusts it through a trust store written to a temp
// file. It takes the form upload (multipart token, key, file), accepts only upload tokens that
// the API stand-in issued and stores the file there under its key (served under imgPrefixUrl).
package standin.storage;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import standin.server.ApiServer;

public final class StorageServer {
    /** The upload hosts of FixedZone.zone0 in the storage SDK. */
    private static final List<String> UPLOAD_HOSTS = List.of("upload.qiniup.com", "upload-jjh.qiniup.com",
            "upload-xs.qiniup.com", "up.qiniup.com", "up-jjh.qiniup.com", "up-xs.qiniup.com",
            "upload.qbox.me", "up.qbox.me");
    private static final Pattern CONNECT = Pattern.compile("CONNECT ([^\\s:]+):443 HTTP/1\\.[01]");
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");

    private final ApiServer api;
    private final Properties settings = new Properties();
    private HttpsServer server;
    private ServerSocket front;

    private StorageServer(ApiServer api) {
        this.api = api;
    }

    /** Starts on free ports of 127.0.0.1; settings() then holds the JVM settings that lead here. */
    public static StorageServer start(ApiServer api) {
        StorageServer storage = new StorageServer(api);
        try {
            InetAddress local = InetAddress.getByName("127.0.0.1");
            HeldCertificate root = new HeldCertificate.Builder().certificateAuthority(0)
                    .commonName("storage stand-in root").build();
            HeldCertificate.Builder leaf = new HeldCertificate.Builder().commonName(UPLOAD_HOSTS.get(0)).signedBy(root);
            UPLOAD_HOSTS.forEach(leaf::addSubjectAlternativeName);
            HandshakeCertificates certificates = new HandshakeCertificates.Builder()
                    .heldCertificate(leaf.build(), root.certificate()).build();
            storage.server = HttpsServer.create(new InetSocketAddress(local, 0), 0);
            storage.server.setHttpsConfigurator(new HttpsConfigurator(certificates.sslContext()));
            storage.server.createContext("/", storage::handle);
            storage.server.start();
            storage.front = new ServerSocket(0, 50, local);

            // The trust store: the root only, in a temp file that lives as long as this JVM
            String password = UUID.randomUUID().toString();
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setCertificateEntry("storage-standin", root.certificate());
            File file = File.createTempFile("storage-standin", ".p12");
            file.deleteOnExit();
            try (OutputStream out = new FileOutputStream(file)) {
                store.store(out, password.toCharArray());
            }
            Properties s = storage.settings;
            s.setProperty("https.proxyHost", "127.0.0.1");
            s.setProperty("https.proxyPort", String.valueOf(storage.front.getLocalPort()));
            s.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
            s.setProperty("javax.net.ssl.trustStorePassword", password);
            s.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        daemon(storage::accept);
        return storage;
    }

    /** The standard JVM settings (proxy, trust store) that lead HTTPS clients here. */
    public Properties settings() {
        return settings;
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
        }
        server.stop(0);
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "StorageServer");
        t.setDaemon(true);
        t.start();
    }

    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                daemon(() -> tunnel(client));
            } catch (IOException ignored) {
            }
        }
    }

    // The proxy's part: CONNECT to an upload host on 443 is tunnelled to the HTTPS server;
    // anything else is refused.
    private void tunnel(Socket client) {
        InetSocketAddress inner = server.getAddress();
        try (client) {
            InputStream in = client.getInputStream();
            String first = null;
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                first = first == null ? line : first;
            }
            Matcher m = CONNECT.matcher(String.valueOf(first));
            OutputStream out = client.getOutputStream();
            if (!m.matches() || !UPLOAD_HOSTS.contains(m.group(1).toLowerCase(Locale.ROOT))) {
                out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            try (Socket to = new Socket(inner.getAddress(), inner.getPort())) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                daemon(() -> {
                    try {
                        in.transferTo(to.getOutputStream());
                        to.shutdownOutput();
                    } catch (IOException ignored) {
                    }
                });
                to.getInputStream().transferTo(out);
            }
        } catch (IOException ignored) {
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b == -1) {
                throw new EOFException();
            }
            line.append((char) b);
        }
        return line.toString().trim();
    }

    // The form upload: multipart fields token, key and file.
    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        int at = type.indexOf("boundary=");
        if (at >= 0) {
            for (String part : body.split(Pattern.quote("--" + type.substring(at + 9).replace("\"", "")))) {
                int end = part.indexOf("\r\n\r\n");
                Matcher m = NAME.matcher(end < 0 ? "" : part.substring(0, end));
                if (m.find() && part.endsWith("\r\n")) {
                    fields.put(m.group(1), part.substring(end + 4, part.length() - 2));
                }
            }
        }
        String token = text(fields.get("token"));
        String key = text(fields.get("key"));
        String file = fields.get("file");
        JsonObject answer = new JsonObject();
        int status;
        if (token == null || !api.isUploadToken(token)) {
            status = 401;
            answer.addProperty("error", "invalid upload token");
        } else if (key == null || file == null) {
            status = 400;
            answer.addProperty("error", "key and file are required");
        } else {
            byte[] data = file.getBytes(StandardCharsets.ISO_8859_1);
            api.putFile(key, data);
            status = 200;
            answer.addProperty("key", key);
            answer.addProperty("hash", hash(data));
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    private static String text(String field) {
        return field == null ? null : new String(field.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    // A hash of the content (SHA-1, URL-safe Base64)
    private static String hash(byte[] data) {
        try {
            return Base64.getUrlEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}

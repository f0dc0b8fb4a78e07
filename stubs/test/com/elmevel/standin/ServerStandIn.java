// Stand-in for the maker's servers, which can't be had here: firmware files and version.xml,
// the login service (users held in memory), the expert comments and the default avatar. It listens
// on this machine and becomes the JVM's HTTP and HTTPS proxy, so the app's own URLs reach it
// unchanged. Firmware is served over TLS only, with a certificate made for this run and trusted by
// this JVM alone.
package com.elmevel.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.security.KeyStore;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Starts two loopback servers on free ports, one plain HTTP and one HTTPS, both routing every path
 * to handle, plus a thread that answers CONNECT on a third port and pipes the bytes to the HTTPS
 * server in both directions; stop clears the proxy properties, restores the saved default socket
 * factory and closes all three. handle picks a reply by path: a firmware file comes from the
 * firmware map only when the request arrived over TLS, so plain HTTP always gets 404 there, and a
 * non-null hold latch blocks it until released. changePassword answers code 2 for an unknown user,
 * 3 for a wrong ckey, 1 for a wrong old password, else 0 with a fresh ckey. The TLS context is
 * static, built once by running keytool and shared by every instance. The maps, comments and hold
 * are public and are read on server threads.
 */
public class ServerStandIn implements HttpHandler {

    /** A user of the login service. */
    public static class User {
        public String passwordHash;
        public String checkKey;

        public User(String passwordHash, String checkKey) {
            this.passwordHash = passwordHash;
            this.checkKey = checkKey;
        }
    }

    /** Files under the firmware folders, by path below ".../ota/", e.g. "elmevel/bg100/version.xml". */
    public final Map<String, byte[]> firmware = new HashMap<String, byte[]>();
    public final Map<String, User> users = new HashMap<String, User>();
    /** Accounts whose password can be reset, with the address the new one goes to. */
    public final Map<String, String> accounts = new HashMap<String, String>();
    public final JSONArray comments = new JSONArray();
    /** While set, firmware requests wait for it. */
    public volatile CountDownLatch hold;
    private static SSLContext tls;
    private final HttpServer server;
    private final HttpsServer tlsServer;
    /** The HTTPS proxy: answers CONNECT and joins the client to tlsServer. */
    private final ServerSocket tunnel;
    private final SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

    public ServerStandIn() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
        tlsServer.createContext("/", this);
        tlsServer.start();
        tunnel = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::tunnel);
        accept.setDaemon(true);
        accept.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        server.stop(0);
        tlsServer.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
        }
    }

    /** A key and self-signed certificate for the firmware hosts, made once with the JDK's keytool. */
    private static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            File store = File.createTempFile("standin", ".p12");
            store.delete();
            store.deleteOnExit();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "standin", "-keyalg", "EC", "-dname", "CN=standin", "-validity", "2",
                    "-ext", "SAN=dns:www.ota-vendor.example,dns:firmware.example", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", "standin").redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, "standin".toCharArray());
            }
            KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            km.init(keys, "standin".toCharArray());
            TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tm.init(keys);
            tls = SSLContext.getInstance("TLS");
            tls.init(km.getKeyManagers(), tm.getTrustManagers(), null);
        }
        return tls;
    }

    private void tunnel() {
        try {
            while (true) {
                final Socket client = tunnel.accept();
                Thread connection = new Thread(() -> {
                    try (Socket c = client; Socket target = new Socket("127.0.0.1", tlsServer.getAddress().getPort())) {
                        InputStream in = c.getInputStream();
                        // the CONNECT request ends with an empty line
                        for (int last = 0, b; last != 0x0d0a0d0a && (b = in.read()) >= 0; ) {
                            last = last << 8 | b;
                        }
                        c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
                        Thread back = new Thread(() -> pipe(target, c));
                        back.start();
                        pipe(c, target);
                        back.join();
                    } catch (Exception ignored) {
                    }
                });
                connection.setDaemon(true);
                connection.start();
            }
        } catch (IOException closed) {
            // stop() closed the proxy
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    /** Publishes a release: version.xml and the file for manufacturer and model. */
    public void publishFirmware(String manufacturer, String model, long versionCode, String fileName, byte[] image) {
        String folder = (manufacturer + "/" + model + "/").toLowerCase();
        firmware.put(folder + "version.xml", ("<version><name>" + model + "</name><versionName>v" + versionCode
                + "</versionName><versionCode>" + versionCode + "</versionCode><fileName>" + fileName
                + "</fileName><releaseDate>2026-12-01</releaseDate><description>fixes</description></version>").getBytes());
        firmware.put(folder + fileName.toLowerCase(), image);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.contains("/ota/")) {
                if (hold != null) {
                    hold.await();
                }
                byte[] file = exchange instanceof HttpsExchange ? firmware.get(path.substring(path.indexOf("/ota/") + 5)) : null;
                reply(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
            } else if (path.endsWith("/user/changePassword")) {
                Map<String, String> form = form(exchange);
                User user = users.get(form.get("userId"));
                JSONObject answer = new JSONObject();
                if (user == null) {
                    answer.put("code", 2);
                } else if (!user.checkKey.equals(form.get("ckey"))) {
                    answer.put("code", 3);
                } else if (!user.passwordHash.equals(form.get("oldPassword"))) {
                    answer.put("code", 1);
                } else {
                    user.passwordHash = form.get("newPassword");
                    user.checkKey = UUID.randomUUID().toString();
                    answer.put("code", 0).put("ckey", user.checkKey);
                }
                reply(exchange, 200, answer.toString().getBytes("UTF-8"));
            } else if (path.endsWith("/user/findPassword")) {
                String address = accounts.get(form(exchange).get("account"));
                JSONObject answer = address == null ? new JSONObject().put("code", 2)
                        : new JSONObject().put("code", 0).put("msg", "新密码已发送至" + address);
                reply(exchange, 200, answer.toString().getBytes("UTF-8"));
            } else if (path.endsWith("/expert/comments")) {
                reply(exchange, 200, comments.toString().getBytes("UTF-8"));
            } else if (path.endsWith("/default_avatar.png")) {
                reply(exchange, 200, Files.readAllBytes(Paths.get("src/main/res/drawable-nodpi/login_rank_default.png")));
            } else {
                reply(exchange, 404, new byte[0]);
            }
        } catch (org.json.JSONException | InterruptedException e) {
            reply(exchange, 500, new byte[0]);
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}

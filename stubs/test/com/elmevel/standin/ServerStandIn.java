// Stand-in for the maker's servers, which can't be had here: firmware files and version.xml,
// the login service (users held in memory), the expert comments and the default avatar. It listens
// on this machine and becomes the JVM's HTTP proxy, so the app's own URLs reach it unchanged.
package com.elmevel.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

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
    private final HttpServer server;

    public ServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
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
                byte[] file = firmware.get(path.substring(path.indexOf("/ota/") + 5));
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
        } catch (org.json.JSONException e) {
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

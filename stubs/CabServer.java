/*
 * Stand-in for the app's PHP server (the cab booking admin REST API), not the real one.
 * It keeps each driver's vehicle row in memory and serves the drivers' document photos
 * from an uploads folder, named <userid>_<key>.png.
 * Start: java stubs/CabServer.java <port> <uploads folder>
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CabServer {
    static final String[] FIELDS = {"brand", "model", "color", "year", "number", "seats", "cabtype"};
    static final String[] KEYS = {"lfront", "lback", "insurance", "rcbook"};

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args[1]));
    }

    public static HttpServer start(int port, Path uploads) throws IOException {
        Map<String, Map<String, String>> rows = new ConcurrentHashMap<>();
        Map<String, String> newRow = Map.of("brand", "", "model", "", "color", "", "year", "0000", "number", "", "seats", "0", "cabtype", "0");

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
            }
            String userid = form.getOrDefault("userid", "");
            String json = null;
            if (path.startsWith("/uploads/")) {
                Path file = uploads.resolve(Paths.get(path).getFileName().toString());
                reply(exchange, "image/png", Files.isRegularFile(file) ? Files.readAllBytes(file) : null);
                return;
            }
            if (path.endsWith("/driver/viewlicence.php")) {
                Map<String, String> row = rows.getOrDefault(userid, newRow);
                StringBuilder sb = new StringBuilder("{\"result\":[{");
                for (String field : FIELDS) {
                    sb.append(quote(field)).append(':').append(quote(row.get(field))).append(',');
                }
                for (String key : KEYS) {
                    sb.append(quote(key + "_name")).append(':').append(quote("http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/uploads/" + userid + "_" + key + ".png")).append(',');
                }
                json = sb.deleteCharAt(sb.length() - 1).append("}]}").toString();
            } else if (path.endsWith("/driver/manage_profileedit.php")) {
                Map<String, String> row = new HashMap<>();
                for (String field : FIELDS) {
                    row.put(field, form.getOrDefault(field, ""));
                }
                rows.put(userid, row);
                json = "{\"result\":[{\"Result\":\"Vehicle details saved\"}]}";
            }
            reply(exchange, "application/json", json == null ? null : json.getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        return server;
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Answers 404 where there is no body. */
    static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body == null ? new byte[0] : body);
        }
    }
}

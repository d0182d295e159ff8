// Stand-in for the app's backend server (not available here), on a loopback port. It answers the
// start-logo/ad request from settings.properties, checks the MD5 sign of each ad report and keeps
// the types of the accepted ones, and serves the files under www/ (web pages of each H5 version,
// logo and ad files).
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class Backend {

    private static final String DIR = "stubs/server/";

    public final Properties settings = new Properties();
    /** The type ("1" show, "2" click) of each ad report whose sign was right. */
    public final List<String> acceptedReports = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public Backend() throws IOException {
        try (FileReader reader = new FileReader(DIR + "settings.properties", StandardCharsets.UTF_8)) {
            settings.load(reader);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address for the app's server setting. */
    public String address() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        int code = 200;
        byte[] body;
        Path file = Paths.get(DIR, "www", path).normalize();
        if (path.equals("/index.php") && "get_img".equals(query.get("a"))) {
            body = startLogo();
        } else if (path.equals("/index.php") && "startAdConsume".equals(query.get("a"))) {
            boolean signed = signOk(query);
            if (signed) {
                acceptedReports.add(query.get("type"));
            }
            code = signed ? 200 : 403;
            body = ("{\"code\":" + (signed ? 0 : 1) + "}").getBytes(StandardCharsets.UTF_8);
        } else if (file.startsWith(Paths.get(DIR, "www")) && Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
        } else {
            code = 404;
            body = new byte[0];
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private byte[] startLogo() {
        Map<String, Object> result = new HashMap<>();
        for (String key : settings.stringPropertyNames()) {
            String value = settings.getProperty(key);
            boolean isFile = key.equals("startLogo") || key.endsWith("_url");
            result.put(key, isFile && !value.contains("://") ? address() + value : value);
        }
        if (settings.getProperty("ad_time", "").isEmpty()) {
            result.put("ad_time", LocalDate.now().toString());
        }
        return new Gson().toJson(Map.of("result", result)).getBytes(StandardCharsets.UTF_8);
    }

    /** The sign is the MD5 of "id=..&times=..&type=..", times being this minute or the last, in seconds. */
    private boolean signOk(Map<String, String> query) {
        long minute = System.currentTimeMillis() / 60000 * 60;
        for (long times = minute; times >= minute - 60; times -= 60) {
            String text = "id=" + query.get("id") + "&times=" + times + "&type=" + query.get("type");
            if (md5(text).equals(query.get("sign"))) {
                return true;
            }
        }
        return false;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

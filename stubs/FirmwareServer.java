/*
 * Stand-in for the vendor's firmware server, which can't be had here. It does that server's two
 * jobs from its own folder of firmware zips named hr10_<major>_<minor>.zip:
 *   POST /gpsroot/sensor_versions.php  answers {"heart_rate":{"10":{"major":..,"minor":..,"url":..}}}
 *                                      for the newest zip, or {"heart_rate":{}} when there is none;
 *   GET  /firmware/<file>              serves that zip.
 * Run: java stubs/FirmwareServer.java <firmware folder> <port>   (JDK only)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FirmwareServer {
    private static final Pattern HEART_RATE_ZIP = Pattern.compile("hr10_(\\d+)_(\\d+)\\.zip");

    public static HttpServer start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/gpsroot/sensor_versions.php", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", new byte[0]);
                return;
            }
            send(exchange, 200, "application/json",
                    versionsJson(folder, "http://" + exchange.getRequestHeaders().getFirst("Host"))
                            .getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/firmware/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/firmware/".length());
            File zip = new File(folder, name);
            if (!HEART_RATE_ZIP.matcher(name).matches() || !zip.isFile()) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, "application/zip", Files.readAllBytes(zip.toPath()));
            }
        });
        server.start();
        return server;
    }

    /** The newest heart-rate firmware in the folder, as the app's models read it. */
    static String versionsJson(File folder, String base) {
        String[] names = folder.list();
        String newest = null;
        int major = -1, minor = -1;
        for (String name : names == null ? new String[0] : names) {
            Matcher m = HEART_RATE_ZIP.matcher(name);
            if (!m.matches()) continue;
            int ma = Integer.parseInt(m.group(1)), mi = Integer.parseInt(m.group(2));
            if (ma > major || (ma == major && mi > minor)) {
                newest = name;
                major = ma;
                minor = mi;
            }
        }
        if (newest == null) return "{\"heart_rate\":{}}";
        return "{\"heart_rate\":{\"10\":{\"major\":" + major + ",\"minor\":" + minor
                + ",\"url\":\"" + base + "/firmware/" + newest + "\"}}}";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Firmware server on http://127.0.0.1:" + server.getAddress().getPort());
    }
}

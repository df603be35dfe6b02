/*
 * Stand-in for the app vendor's update server, which can't be reached here. It holds one release
 * and answers GET /mis/api/v1/softWare/update/<version>/<appType> as AppUpdater expects.
 * Start it with: java stubs/appvendor/UpdateServer.java PORT APP_TYPE VERSION optional|forced APK_URL
 */
package appvendor;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class UpdateServer {

    private static final String PATH = "/mis/api/v1/softWare/update/";

    /** Serves the release on 127.0.0.1:port (0 picks a free port) until the server is stopped. */
    public static HttpServer start(int port, String appType, String version, boolean forced, String filePath)
            throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, exchange -> {
            String[] asked = exchange.getRequestURI().getPath().substring(PATH.length()).split("/");
            int status = 404;
            byte[] body = new byte[0];
            if (asked.length == 2) {
                boolean older = asked[1].equals(appType) && asked[0].compareTo(version) < 0;
                int message = !older ? 0 : forced ? 2 : 1;
                status = 200;
                body = String.format("{\"message\": %d, \"version\": \"%s\", \"filePath\": \"%s\"}",
                        message, version, filePath).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2], "forced".equals(args[3]), args[4]);
        System.out.println("update server on 127.0.0.1:" + server.getAddress().getPort());
    }
}

/*
 * Stand-in for the app vendor's update server, which can't be reached here. It holds one release
 * and answers GET /mis/api/v1/softWare/update/<version>/<appType> over HTTPS, as AppUpdater expects,
 * offering the release to any other version. Clients reach it as their HTTPS proxy: it answers each
 * CONNECT, whatever host it names, with a tunnel to its own HTTPS server, whose key and certificate
 * come from the JVM's javax.net.ssl.keyStore settings.
 * Start it with: java stubs/appvendor/UpdateServer.java PORT APP_TYPE VERSION optional|forced APK_URL
 */
package appvendor;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

public class UpdateServer {

    private static final String PATH = "/mis/api/v1/softWare/update/";

    /**
     * Serves the release through a proxy on 127.0.0.1:port (0 picks a free port) until the
     * returned proxy socket is closed.
     */
    public static ServerSocket start(int port, String appType, String version, boolean forced, String filePath)
            throws IOException, GeneralSecurityException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext(PATH, exchange -> {
            String[] asked = exchange.getRequestURI().getPath().substring(PATH.length()).split("/");
            int status = 404;
            byte[] body = new byte[0];
            if (asked.length == 2) {
                boolean offered = asked[1].equals(appType) && !asked[0].equals(version);
                int message = !offered ? 0 : forced ? 2 : 1;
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
        ServerSocket proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                while (true) {
                    tunnel(proxy.accept(), server.getAddress().getPort());
                }
            } catch (IOException closed) {
                server.stop(0);
            }
        }).start();
        return proxy;
    }

    /** Joins a client that asks to CONNECT to the HTTPS server; any other request is dropped. */
    private static void tunnel(Socket client, int port) throws IOException {
        InputStream in = client.getInputStream();
        StringBuilder head = new StringBuilder();
        for (int b; !head.toString().endsWith("\r\n\r\n") && (b = in.read()) >= 0; ) {
            head.append((char) b);
        }
        if (!head.toString().startsWith("CONNECT ")) {
            client.close();
            return;
        }
        Socket target = new Socket(InetAddress.getLoopbackAddress(), port);
        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        pipe(in, target.getOutputStream(), client, target);
        pipe(target.getInputStream(), client.getOutputStream(), client, target);
    }

    private static void pipe(InputStream from, OutputStream to, Socket client, Socket target) {
        new Thread(() -> {
            try (client; target) {
                from.transferTo(to);
            } catch (IOException ignored) {
                // either side closed
            }
        }).start();
    }

    public static void main(String[] args) throws Exception {
        ServerSocket proxy = start(Integer.parseInt(args[0]), args[1], args[2], "forced".equals(args[3]), args[4]);
        System.out.println("update server: HTTPS proxy on 127.0.0.1:" + proxy.getLocalPort());
    }
}

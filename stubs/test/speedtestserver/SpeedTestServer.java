// Stand-in for the speed test server, which can't be reached here: GET /speedtest/random*.jpg answers
// fresh random bytes, POST /speedtest/upload.php reads the whole body and answers size=<bytes read>.
package speedtestserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Random;

public class SpeedTestServer {

    public static final int IMAGE_SIZE = 2 * 1024 * 1024;

    private final HttpServer server;

    public SpeedTestServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/speedtest/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] buffer = new byte[16 * 1024];
                if (exchange.getRequestMethod().equals("GET") && path.matches("/speedtest/random[^/]*\\.jpg")) {
                    exchange.sendResponseHeaders(200, IMAGE_SIZE);
                    Random random = new Random();
                    OutputStream out = exchange.getResponseBody();
                    for (int sent = 0; sent < IMAGE_SIZE; sent += buffer.length) {
                        random.nextBytes(buffer);
                        out.write(buffer, 0, Math.min(buffer.length, IMAGE_SIZE - sent));
                    }
                } else if (exchange.getRequestMethod().equals("POST") && path.equals("/speedtest/upload.php")) {
                    InputStream in = exchange.getRequestBody();
                    long size = 0;
                    for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                        size += n;
                    }
                    byte[] answer = ("size=" + size).getBytes(StandardCharsets.US_ASCII);
                    exchange.sendResponseHeaders(200, answer.length);
                    exchange.getResponseBody().write(answer);
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                exchange.close();
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}

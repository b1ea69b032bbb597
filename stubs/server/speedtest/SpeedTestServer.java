/*
 * Stand-in for the speed-test service's server, which can't be reached here. On localhost it
 * serves the configuration and the server list (both from servers.xml beside this file), the test
 * images random{N}x{N}.jpg as random bytes whose count grows with N, and upload.php, which reads
 * the posted bytes and answers with their count. It sends and reads at a set pace, as a distant
 * server would, so that a test's rates fall in the gauge's range.
 * Run alone: java stubs/server/speedtest/SpeedTestServer.java; the app reaches it through the
 * system property speedtest.url=http://localhost:8080/
 */
package speedtest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpeedTestServer {
    private static final int PORT = 8080;
    private static final long BYTES_PER_SECOND = 8_000_000;
    private static final Pattern IMAGE = Pattern.compile(".*/random(\\d+)x\\1\\.jpg");

    public static void main(String[] args) throws IOException {
        byte[] data = Files.readAllBytes(Paths.get("stubs/server/speedtest/servers.xml"));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/speedtest-config.php", exchange -> send(exchange, data));
        server.createContext("/speedtest-servers-static.php", exchange -> send(exchange, data));
        server.createContext("/speedtest/", SpeedTestServer::speedtest);
        server.start();
        System.out.println("Speed-test stand-in on http://localhost:" + PORT + "/");
    }

    private static void speedtest(HttpExchange exchange) throws IOException {
        Matcher image = IMAGE.matcher(exchange.getRequestURI().getPath());
        if (image.matches()) {
            long n = Long.parseLong(image.group(1));
            long size = n * n / 4;
            exchange.sendResponseHeaders(200, size);
            byte[] chunk = new byte[65536];
            Random random = new Random();
            long start = System.nanoTime();
            try (OutputStream out = exchange.getResponseBody()) {
                for (long sent = 0; sent < size; ) {
                    random.nextBytes(chunk);
                    int count = (int) Math.min(chunk.length, size - sent);
                    out.write(chunk, 0, count);
                    sent += count;
                    pace(sent, start);
                }
            }
        } else if (exchange.getRequestURI().getPath().endsWith("/upload.php")) {
            long received = 0;
            byte[] chunk = new byte[65536];
            long start = System.nanoTime();
            try (InputStream in = exchange.getRequestBody()) {
                for (int count; (count = in.read(chunk)) != -1; ) {
                    received += count;
                    pace(received, start);
                }
            }
            send(exchange, ("size=" + received).getBytes(StandardCharsets.UTF_8));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    /** Sleeps until bytes have taken their time at BYTES_PER_SECOND since start. */
    private static void pace(long bytes, long start) {
        long due = start + bytes * 1_000_000_000L / BYTES_PER_SECOND - System.nanoTime();
        if (due > 0) {
            try {
                Thread.sleep(due / 1_000_000, (int) (due % 1_000_000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

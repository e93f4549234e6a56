// Stand-in for the publisher's feed server: serves the files of a folder (the feed, thumbnails
// and pages of stubs/feed) and records each report (GET /report?customer=..&publication=..&issue=..).
// Start: java stubs/host/stubs/FeedServer.java [port] [folder]

package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeedServer {

    public final List<String> reports = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public FeedServer(int port, Path folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Path file = folder.resolve(path.substring(1));
            if (path.equals("/report")) {
                reports.add(exchange.getRequestURI().getQuery());
                System.out.println("feed server: report " + exchange.getRequestURI().getQuery());
                answer(exchange, 200, new byte[0]);
            } else if (Files.isRegularFile(file)) {
                answer(exchange, 200, Files.readAllBytes(file));
            } else {
                answer(exchange, 404, new byte[0]);
            }
        });
        server.start();
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/feed");
        new FeedServer(port, folder);
        System.out.println("feed server: serving " + folder + " on port " + port);
    }
}

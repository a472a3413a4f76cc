// Stand-in for the download site and the update server, which can't be reached from here.
// Run as: java stubs/DownloadServer.java <folder> <port>
// GET /<version>/<file>/download answers <folder>/<version>/<file>, or 404; a POST answers 200
// and prints the form fields it received.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class DownloadServer {
    public static void main(String[] args) throws IOException {
        final Path folder = Paths.get(args[0]).toAbsolutePath().normalize();
        final HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[1])), 0);
        server.createContext("/", exchange -> {
            try {
                handle(folder, exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("Serving " + folder + " on port " + server.getAddress().getPort());
    }

    private static void handle(Path folder, HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("POST " + exchange.getRequestURI());
            for (String field : body.split("&")) {
                final String[] pair = field.split("=", 2);
                System.out.println("  " + URLDecoder.decode(pair[0], StandardCharsets.UTF_8) + " = "
                        + (pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : ""));
            }
            // Every POST gets 200 with an empty body, whatever fields it carries, so a caller that
            // reads a reply or expects a rejection sees neither here.
            exchange.sendResponseHeaders(200, -1);
            return;
        }

        final String[] parts = exchange.getRequestURI().getPath().split("/");
        final Path file = parts.length == 4 && "download".equals(parts[3])
                ? folder.resolve(parts[1]).resolve(parts[2]).normalize() : null;
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());

        if (file == null || !file.startsWith(folder) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }

        // The file is sent straight back with 200, whereas a SourceForge download URL first
        // redirects to a mirror.
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream os = exchange.getResponseBody()) {
            Files.copy(file, os);
        }
    }
}

/*
 * Stand-in for the channel server (RSS feed, thumbnails, document archives), which cannot be had
 * here: a static file server on 127.0.0.1, standard library only.
 *
 *   java stubs/FeedServer.java <port> <folder>
 *
 * A file answers 200 with Last-Modified and Content-Length, a missing one 404. "Range: bytes=N-"
 * answers 206 from byte N, unless an If-Range date differs from the file's Last-Modified: then the
 * whole file comes with 200.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.concurrent.Executors;

public class FeedServer {
    private static final DateTimeFormatter HTTP_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Serving " + args[1] + " on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    // Port 0 takes a free one: server.getAddress().getPort() tells which.
    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> serve(exchange, new File(folder, exchange.getRequestURI().getPath())));
        server.start();
        return server;
    }

    private static void serve(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String lastModified = HTTP_DATE.format(Instant.ofEpochMilli(file.lastModified()));
        String range = exchange.getRequestHeaders().getFirst("Range");
        String ifRange = exchange.getRequestHeaders().getFirst("If-Range");
        long length = file.length();
        long start = 0;
        // Only the open form bytes=N- is honoured; bytes=N-M, suffix and multi-range requests get
        // the whole file with 200, and so does bytes=0-, where a server following RFC 9110 may
        // answer 206 with the requested part.
        if (range != null && range.matches("bytes=\\d+-") && (ifRange == null || ifRange.equals(lastModified))) {
            start = Long.parseLong(range.substring(6, range.length() - 1));
        }
        if (start > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
        }
        exchange.getResponseHeaders().set("Last-Modified", lastModified);
        exchange.sendResponseHeaders(start > 0 ? 206 : 200, length - start == 0 ? -1 : length - start);
        try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
            in.skipNBytes(start);
            in.transferTo(out);
        }
    }
}

/*
 * Stand-in for the media servers that the show screens stream and download from
 * (media.example, themes.example, dallador.example, media-server.example), which no machine here
 * reaches. It is not part of the app: a small HTTP server on 127.0.0.1 that serves the files of one
 * folder, at <folder>/<host>/<path> for http://<host>/<path>. The app's code is unchanged: the
 * JVM's standard http.proxyHost / http.proxyPort settings point its requests at this server.
 *
 * Start it alone with: java stubs/mediaserver/MediaServer.java <folder> [port]
 */
package mediaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class MediaServer implements AutoCloseable {
    private final Path folder;
    private final HttpServer server;

    /** Serves folder on 127.0.0.1 at port, or at a free port when port is 0. */
    public MediaServer(Path folder, int port) throws IOException {
        this.folder = folder.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Sends every plain http request of this JVM through this server. */
    public void becomeHttpProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    private void serve(HttpExchange exchange) throws IOException {
        try (exchange) {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            Path file = folder.resolve(host == null ? "" : host.replaceAll(":.*", ""))
                    .resolve(uri.getPath().replaceFirst("^/+", "")).normalize();
            if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        MediaServer server = new MediaServer(Paths.get(args.length > 0 ? args[0] : "."),
                args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Serving " + server.folder + " on 127.0.0.1:" + server.port());
    }
}

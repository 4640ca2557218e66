package trackhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;

/**
 * Stand-in for the web server that hosts the playlist's tracks, which cannot be had here: a small
 * static file server on this machine's loopback address that serves the files of one folder.
 * Content-Type is guessed from the file name; a missing file gets 404.
 */
public final class TrackHost implements AutoCloseable {
  private final HttpServer server;
  private final File folder;

  public TrackHost(int port, File folder) throws IOException {
    this.folder = folder;
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::serve);
    server.start();
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public String url(String name) {
    return "http://localhost:" + getPort() + "/" + name;
  }

  private void serve(HttpExchange exchange) throws IOException {
    final File file = new File(folder, exchange.getRequestURI().getPath().substring(1));
    if(!file.isFile() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
      exchange.sendResponseHeaders(404, -1);
      exchange.close();
      return;
    }
    final String type = URLConnection.guessContentTypeFromName(file.getName());
    exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
    exchange.sendResponseHeaders(200, file.length());
    try (OutputStream out = exchange.getResponseBody()) {
      Files.copy(file.toPath(), out);
    }
  }

  @Override
  public void close() {
    server.stop(0);
  }
}

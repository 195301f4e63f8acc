/*
 * Stand-in for the app's update server: publishes the latest versionCode, as the first line of a
 * text file, at the address of the checkAppUpdateURL setting on this machine.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;

public final class UpdateServer implements AutoCloseable {
    private final HttpServer server;

    /** Serves latestVersionCode at url (http://host:port/path). */
    public UpdateServer(String url, final long latestVersionCode) throws IOException {
        URL address = new URL(url);
        server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        server.createContext(address.getPath(), new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = (latestVersionCode + "\n").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

package versionserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the game's version server, on 127.0.0.1: answers every request with the JSON file
 * it is given, read again for each request (fields res, apkver, isUp, apkh5, apkh5CS, apkdownurl,
 * fb_appid).
 */
public class VersionServer {
    /** Requests answered since the class was loaded. */
    public static final AtomicInteger requests = new AtomicInteger();

    public static HttpServer start(int port, File answer) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] body = Files.readAllBytes(answer.toPath());
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}

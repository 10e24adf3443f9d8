package com.bravimex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the makers' catalog (catalog.example) and market (market.store.example) servers,
 * which can't be reached here: https on port 443 of this machine's loopback.
 * A GET is answered with the file at the request's path (the query left off) under the folder
 * last handed to start, and 404 where there is none. stubs/hosts points both host names here, and
 * build/prepare.sh makes the https certificate and the trust store that surefire's argLine names.
 */
public final class CatalogServer {

    /**
     * Starts the server once per process and serves the given folder from then on. The folder
     * lives in a system property so that every Robolectric sandbox sees the same one.
     */
    public static synchronized void start(File root) throws Exception {
        System.setProperty("catalog.root", root.getAbsolutePath());
        if (System.getProperty("catalog.started") != null) {
            return;
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", serveFile);
        https.start();
        System.setProperty("catalog.started", "true");
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream("target/stub-server.jks")) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private static final HttpHandler serveFile = new HttpHandler() {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            File file = new File(System.getProperty("catalog.root"), exchange.getRequestURI().getPath());
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        }
    };
}

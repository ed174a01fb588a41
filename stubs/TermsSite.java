/*
 * Stand-in for the terms site <project>.sdkhost.example, which is outside the project and can't
 * be had here. A small HTTPS server on port 443 of this machine: it serves the files under a pages
 * folder by subdomain and path (pages/<project>/<path>, index.html for a path ending in '/'; the
 * query is ignored) and answers 404 for anything else. Its key pair (SAN *.sdkhost.example) is
 * made by keytool at each start, into the keystore file given; clients trust that file.
 *
 * Run (as root, for port 443): java stubs/TermsSite.java target/terms-site.p12 stubs/pages
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TermsSite {
    private static final char[] PASSWORD = "changeit".toCharArray();

    public static void main(String[] args) throws Exception {
        File keystore = new File(args[0]);
        final File pages = new File(args[1]).getCanonicalFile();
        keystore.getParentFile().mkdirs();
        keystore.delete();
        int rc = new ProcessBuilder("keytool", "-genkeypair", "-alias", "terms-site", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "30", "-dname", "CN=sdkhost.example",
                "-ext", "SAN=dns:*.sdkhost.example", "-storetype", "PKCS12",
                "-keystore", keystore.getPath(), "-storepass", new String(PASSWORD))
                .inheritIO().start().waitFor();
        if (rc != 0) {
            throw new IllegalStateException("keytool failed: " + rc);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> serve(exchange, pages));
        server.start();
        System.out.println("terms site stand-in on https://127.0.0.1:443, pages from " + pages);
    }

    private static void serve(HttpExchange exchange, File pages) throws java.io.IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String project = host == null ? "" : host.split("[.:]")[0].toLowerCase();
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/")) {
            path += "index.html";
        }
        File file = new File(new File(pages, project), path).getCanonicalFile();
        byte[] body;
        int status;
        if (project.isEmpty() || !file.toPath().startsWith(pages.toPath()) || !file.isFile()) {
            status = 404;
            body = "404 Not Found".getBytes(StandardCharsets.UTF_8);
        } else {
            status = 200;
            body = Files.readAllBytes(file.toPath());
        }
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

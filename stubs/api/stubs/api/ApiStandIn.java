// Stand-in for the app's backend https://api.example: a small HTTPS server on 127.0.0.1 that answers
// the app's two calls from the data files in its data folder (stubs/api/data). Its certificate, for
// api.example and test.api.example, is made once per JVM with the JDK's keytool. The app reaches it
// through the JVM settings https.proxyHost=127.0.0.1 and https.proxyPort=<port> (useFromThisJvm):
// that port answers a CONNECT with a tunnel to the HTTPS server, so only the requests' paths count.
//   /carinsurance/start.go: code 1 with results.app (app.json) and, in results.config, insurancecost
//     (insurancecost.json) and discover (discover.json) only when their insurancever / discoverver
//     is greater than the one sent; start.json, when present, is answered as it is instead.
//   /gjj/gonggao.go: page pn (default 1) of articles.json, 20 a page, with page {tr, tp, pn};
//     gonggao.json, when present, is answered as it is instead.
//   anything else: 404.
// Run: java stubs.api.ApiStandIn <dataDir> [port] (port 0 or none: any free port).
package stubs.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ApiStandIn {

    private static final int PAGE_SIZE = 20;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final File dataDir;
    private static SSLContext sslContext;
    private final HttpsServer server;
    private final ServerSocket proxy;

    private ApiStandIn(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /**
     * A key and certificate for api.example and test.api.example, made by keytool in a temporary
     * folder; the same context serves the HTTPS server and lets this JVM's clients trust it.
     */
    private static synchronized SSLContext sslContext() throws IOException {
        if (sslContext == null) {
            try {
                File store = new File(Files.createTempDirectory("api-stand-in").toFile(), "api.p12");
                char[] password = "stand-in".toCharArray();
                Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                        "-genkeypair", "-alias", "api", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                        "-dname", "CN=api.example", "-ext", "SAN=dns:api.example,dns:test.api.example",
                        "-storetype", "PKCS12", "-keystore", store.getPath(),
                        "-storepass", new String(password), "-keypass", new String(password))
                        .inheritIO().start();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(store)) {
                    keyStore.load(in, password);
                }
                KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keys.init(keyStore, password);
                TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trust.init(keyStore);
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
                sslContext = context;
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        return sslContext;
    }

    /**
     * Starts serving the data files in dataDir on 127.0.0.1:port (port 0: any free port).
     */
    public static ApiStandIn start(File dataDir, int port) throws IOException {
        ApiStandIn standIn = new ApiStandIn(dataDir, port);
        standIn.server.start();
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                standIn.acceptTunnels();
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        return standIn;
    }

    /**
     * The port that takes CONNECT requests.
     */
    public int getPort() {
        return proxy.getLocalPort();
    }

    /**
     * Points this JVM's https requests at the stand-in and has them trust its certificate.
     */
    public void useFromThisJvm() {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(getPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException ignored) {
        }
        server.stop(0);
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    private void acceptTunnels() {
        while (!proxy.isClosed()) {
            try {
                final Socket client = proxy.accept();
                Thread tunnel = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        tunnel(client);
                    }
                });
                tunnel.setDaemon(true);
                tunnel.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Answers a CONNECT request with 200, then copies bytes both ways between the client and the
     * HTTPS server until both sides are done. Any other request gets 405.
     */
    private void tunnel(Socket client) {
        try (Socket app = client;
             final Socket upstream = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            String head = readHead(app.getInputStream());
            OutputStream out = app.getOutputStream();
            if (!head.startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            final InputStream fromApp = app.getInputStream();
            Thread toServer = new Thread(new Runnable() {
                @Override
                public void run() {
                    copy(fromApp, upstream);
                }
            });
            toServer.start();
            copy(upstream.getInputStream(), app);
            toServer.join();
        } catch (IOException | InterruptedException ignored) {
        }
    }

    /**
     * Reads a request head up to its blank line, a byte at a time so that nothing after it is taken.
     */
    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int c;
        while (!head.toString().endsWith("\r\n\r\n") && (c = in.read()) != -1) {
            head.append((char) c);
        }
        return head.toString();
    }

    private static void copy(InputStream in, Socket to) {
        byte[] buffer = new byte[8192];
        int len;
        try {
            while ((len = in.read(buffer)) != -1) {
                to.getOutputStream().write(buffer, 0, len);
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(exchange.getRequestBody());
        String body;
        if ("/carinsurance/start.go".equals(path)) {
            body = answerStart(form);
        } else if ("/gjj/gonggao.go".equals(path)) {
            body = answerGonggao(form);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String answerStart(Map<String, String> form) throws IOException {
        File override = new File(dataDir, "start.json");
        if (override.exists()) {
            return new String(Files.readAllBytes(override.toPath()), StandardCharsets.UTF_8);
        }
        JsonObject config = new JsonObject();
        JsonObject insuranceCost = readJson("insurancecost.json", JsonObject.class);
        if (insuranceCost.get("insurancever").getAsInt() > intParam(form, "insurancever", 0)) {
            config.add("insurancecost", insuranceCost);
        }
        JsonObject discover = readJson("discover.json", JsonObject.class);
        if (discover.get("discoverver").getAsInt() > intParam(form, "discoverver", 0)) {
            config.add("discover", discover);
        }
        JsonObject results = new JsonObject();
        results.add("app", readJson("app.json", JsonObject.class));
        results.add("config", config);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 1);
        answer.addProperty("desc", "");
        answer.add("results", results);
        return gson.toJson(answer);
    }

    private String answerGonggao(Map<String, String> form) throws IOException {
        File override = new File(dataDir, "gonggao.json");
        if (override.exists()) {
            return new String(Files.readAllBytes(override.toPath()), StandardCharsets.UTF_8);
        }
        int pn = intParam(form, "pn", 1);
        JsonArray articles = readJson("articles.json", JsonArray.class);
        int total = articles.size();
        JsonArray data = new JsonArray();
        for (int i = (pn - 1) * PAGE_SIZE; i < Math.min(pn * PAGE_SIZE, total); i++) {
            data.add(articles.get(i));
        }
        JsonObject page = new JsonObject();
        page.addProperty("tr", total);
        page.addProperty("tp", (total + PAGE_SIZE - 1) / PAGE_SIZE);
        page.addProperty("pn", pn);
        JsonObject results = new JsonObject();
        results.add("data", data);
        results.add("page", page);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 1);
        answer.add("results", results);
        return gson.toJson(answer);
    }

    private <T> T readJson(String name, Class<T> type) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(dataDir, name)), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, type);
        }
    }

    private static int intParam(Map<String, String> form, String name, int defaultValue) {
        String value = form.get(name);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    /**
     * Parses an application/x-www-form-urlencoded body (name=value&...).
     */
    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, len);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /**
     * Serves until killed. Arguments: dataDir [port].
     */
    public static void main(String[] args) throws IOException {
        ApiStandIn standIn = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("ApiStandIn serving " + args[0] + " through CONNECT on 127.0.0.1:" + standIn.getPort());
    }
}

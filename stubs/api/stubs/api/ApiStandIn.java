// Stand-in for the app's backend http://api.example: a small HTTP server on 127.0.0.1 that answers
// the app's two calls from the data files in its data folder (stubs/api/data). The app reaches it
// through the JVM settings http.proxyHost=127.0.0.1 and http.proxyPort=<port>, so requests arrive
// in absolute form (POST http://api.example/carinsurance/start.go) and only their path counts.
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
import com.sun.net.httpserver.HttpServer;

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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class ApiStandIn {

    private static final int PAGE_SIZE = 20;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final File dataDir;
    private final HttpServer server;

    private ApiStandIn(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    /**
     * Starts serving the data files in dataDir on 127.0.0.1:port (port 0: any free port).
     */
    public static ApiStandIn start(File dataDir, int port) throws IOException {
        ApiStandIn standIn = new ApiStandIn(dataDir, port);
        standIn.server.start();
        return standIn;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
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
        System.out.println("ApiStandIn serving " + args[0] + " on 127.0.0.1:" + standIn.getPort());
    }
}

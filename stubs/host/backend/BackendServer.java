// Stand-in for the app's backend server (a Parse-style REST service): a small in-memory
// replacement on the JDK's HttpsServer, for tests and local runs. It keeps only what the app
// calls: create, read, update and equality queries on /classes/{Class}.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTPS server on 127.0.0.1 that answers POST/GET/PUT on /classes/{Class}[/{objectId}] and
 * GET /classes/{Class}?where={json} with equality on the given keys. Objects live in memory.
 */
public class BackendServer {

    /** Keystore path relative to the working directory (the Maven basedir). */
    public static final String KEYSTORE_PATH = "stubs/localhost.p12";
    static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final HttpsServer server;
    private final SecureRandom random = new SecureRandom();
    /** Class name to (objectId to object), in insertion order. */
    private final Map<String, Map<String, JsonObject>> classes = new LinkedHashMap<>();

    /**
     * Binds to 127.0.0.1 on a free port.
     */
    public BackendServer() throws IOException, GeneralSecurityException {
        this(0);
    }

    /**
     * Binds to 127.0.0.1 on the given port (0 picks a free one). Call start() to serve.
     */
    public BackendServer(int port) throws IOException, GeneralSecurityException {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(createSslContext(new File(KEYSTORE_PATH))));
        server.createContext("/classes", new ClassesHandler());
    }

    private static SSLContext createSslContext(File keystoreFile) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystoreFile)) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);
        return sslContext;
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The URL the app's "server" preference takes, e.g. https://localhost:8443.
     */
    public String getBaseUrl() {
        return "https://localhost:" + getPort();
    }

    private String newObjectId() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            sb.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        }
        return sb.toString();
    }

    private synchronized JsonObject create(String className, JsonObject object) {
        Map<String, JsonObject> objects = classes.computeIfAbsent(className, k -> new LinkedHashMap<>());
        String objectId = newObjectId();
        while (objects.containsKey(objectId)) {
            objectId = newObjectId();
        }
        String now = Instant.now().toString();
        JsonObject stored = object.deepCopy();
        stored.addProperty("objectId", objectId);
        stored.addProperty("createdAt", now);
        stored.addProperty("updatedAt", now);
        objects.put(objectId, stored);

        JsonObject answer = new JsonObject();
        answer.addProperty("objectId", objectId);
        answer.addProperty("createdAt", now);
        return answer;
    }

    private synchronized JsonObject read(String className, String objectId) {
        Map<String, JsonObject> objects = classes.get(className);
        JsonObject stored = objects == null ? null : objects.get(objectId);
        return stored == null ? null : stored.deepCopy();
    }

    private synchronized JsonObject update(String className, String objectId, JsonObject fields) {
        Map<String, JsonObject> objects = classes.get(className);
        JsonObject stored = objects == null ? null : objects.get(objectId);
        if (stored == null) {
            return null;
        }
        String now = Instant.now().toString();
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            // Field values are stored exactly as sent. An operation object such as {"__op":
            // "Increment"} is saved as data, whereas Parse Server would apply the operation.
            if (!field.getKey().equals("objectId") && !field.getKey().equals("createdAt")) {
                stored.add(field.getKey(), field.getValue().deepCopy());
            }
        }
        stored.addProperty("updatedAt", now);

        JsonObject answer = new JsonObject();
        answer.addProperty("updatedAt", now);
        return answer;
    }

    /**
     * Every object of the class whose fields equal all entries of where (null: all objects).
     */
    private synchronized JsonObject query(String className, JsonObject where) {
        JsonArray results = new JsonArray();
        Map<String, JsonObject> objects = classes.get(className);
        if (objects != null) {
            for (JsonObject object : objects.values()) {
                if (matches(object, where)) {
                    results.add(object.deepCopy());
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        return answer;
    }

    private static boolean matches(JsonObject object, JsonObject where) {
        if (where == null) {
            return true;
        }
        // Each where value is compared as a whole JSON value. Parse operators such as {"$gt": 5}
        // or {"$in": [...]} are therefore matched literally here rather than evaluated as Parse
        // Server does.
        for (Map.Entry<String, JsonElement> condition : where.entrySet()) {
            JsonElement value = object.get(condition.getKey());
            if (value == null || !value.equals(condition.getValue())) {
                return false;
            }
        }
        return true;
    }

    private static String queryParameter(String rawQuery, String name) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            if (key.equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
        }
        String body = buffer.toString(StandardCharsets.UTF_8);
        if (body.trim().isEmpty()) {
            return new JsonObject();
        }
        return JsonParser.parseString(body).getAsJsonObject();
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject error(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("error", message);
        return answer;
    }

    /**
     * Routes /classes/{Class} and /classes/{Class}/{objectId}.
     */
    private class ClassesHandler implements HttpHandler {

        /**
         * No X-Parse-Application-Id or REST key header is checked, while Parse Server answers such
         * requests as unauthorized. DELETE falls to 405 here, whereas Parse Server deletes the
         * object.
         */
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String[] parts = exchange.getRequestURI().getPath().split("/");
                // parts[0] is empty, parts[1] is "classes"
                String method = exchange.getRequestMethod();
                if (parts.length == 3) {
                    String className = parts[2];
                    if (method.equals("POST")) {
                        send(exchange, 201, create(className, readBody(exchange)));
                    } else if (method.equals("GET")) {
                        // Only the where parameter is read; limit, skip, order, keys and count are
                        // ignored, and every match is returned. Parse Server applies those
                        // parameters and, by default, returns at most 100 results.
                        String where = queryParameter(exchange.getRequestURI().getRawQuery(), "where");
                        JsonObject condition = (where == null || where.isEmpty())
                                ? null : JsonParser.parseString(where).getAsJsonObject();
                        send(exchange, 200, query(className, condition));
                    } else {
                        send(exchange, 405, error(107, "Method not allowed: " + method));
                    }
                } else if (parts.length == 4) {
                    String className = parts[2];
                    String objectId = parts[3];
                    JsonObject answer;
                    if (method.equals("GET")) {
                        answer = read(className, objectId);
                    } else if (method.equals("PUT")) {
                        answer = update(className, objectId, readBody(exchange));
                    } else {
                        send(exchange, 405, error(107, "Method not allowed: " + method));
                        return;
                    }
                    if (answer == null) {
                        send(exchange, 404, error(101, "Object not found."));
                    } else {
                        send(exchange, 200, answer);
                    }
                } else {
                    send(exchange, 404, error(101, "Not found: " + exchange.getRequestURI().getPath()));
                }
            } catch (RuntimeException e) {
                send(exchange, 400, error(107, "Bad request: " + e.getMessage()));
            } finally {
                exchange.close();
            }
        }
    }

    /**
     * Starts the server on the port in args[0] (default 0, a free port) and prints its base URL.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendServer backend = new BackendServer(port);
        backend.start();
        System.out.println(backend.getBaseUrl());
    }
}

package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers the app calls, which can't be had here. The hosts file next to this
 * folder points their names at 127.0.0.1, where this answers on port 80:
 * <ul>
 * <li>cdn.example/images/NAME: the files of its image folder, stubs/server/images;</li>
 * <li>uploads.example/doodles/PLAYER/NAME: PUT keeps the uploaded PNG, GET gives it back;</li>
 * <li>store.example/app/json-get-items-url.php?p=PLAYER: the player's purchases that it holds,
 * one corona:buy URL a line in the file purchases/PLAYER, grouped by category; it holds none
 * unless a test writes one there;</li>
 * <li>quests.example/service/processQuest.php?BASE64: decodes a quest result, keeps it in
 * quests.txt and answers result true only when it is complete.</li>
 * </ul>
 * What it keeps lies in DATA, shared by every run on this machine.
 */
public class StandInServer {

    public static final File IMAGES = new File("stubs/server/images");
    public static final File DATA = new File(System.getProperty("java.io.tmpdir"), "doodle-stand-in");

    private static final String[] QUEST_KEYS = { "did", "q", "p", "c", "d" };

    private static HttpServer sServer;

    /**
     * Starts the server unless this JVM or another one on this machine already holds the port.
     */
    public static synchronized void start() throws IOException {
        if (sServer != null) {
            return;
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            server.createContext("/", StandInServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            sServer = server;
        } catch (BindException e) {
            System.out.println("StandInServer: port 80 is taken, using the server that holds it");
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        try {
            if (host.equals("cdn.example") && path.startsWith("/images/")) {
                sendFile(exchange, new File(IMAGES, safeName(path.substring("/images/".length()))));
            } else if (host.equals("uploads.example") && path.matches("/doodles/[^/]+/[^/]+")) {
                String[] parts = path.substring("/doodles/".length()).split("/");
                File file = new File(new File(DATA, "uploads/" + safeName(parts[0])), safeName(parts[1]));
                if (method.equals("PUT")) {
                    store(exchange, file);
                } else {
                    sendFile(exchange, file);
                }
            } else if (host.equals("store.example") && path.equals("/app/json-get-items-url.php")) {
                String player = query(exchange.getRequestURI().getRawQuery()).get("p");
                send(exchange, 200, purchasesOf(player));
            } else if (host.equals("quests.example") && path.equals("/service/processQuest.php")) {
                send(exchange, 200, "{\"result\":" + processQuest(exchange.getRequestURI().getRawQuery()) + "}");
            } else {
                send(exchange, 404, "not found");
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "bad request: " + e);
        }
    }

    /** Keeps the uploaded bytes; success only when they are a PNG and were written. */
    private static void store(HttpExchange exchange, File file) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        boolean isPng = body.length > 8 && body[1] == 'P' && body[2] == 'N' && body[3] == 'G';
        if (!isPng) {
            send(exchange, 400, "not a png");
            return;
        }
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        out.write(body);
        out.close();
        send(exchange, file.length() == body.length ? 200 : 500, "stored " + file.getName());
    }

    /**
     * {"CATEGORY": ["corona:buy?...", ...], ...}, and a purchased photo tool as its own
     * "photo-uploader" entry, as the store's resync expects.
     */
    private static String purchasesOf(String player) throws IOException {
        File file = new File(DATA, "purchases/" + safeName(player));
        Map<String, List<String>> byCategory = new LinkedHashMap<String, List<String>>();
        if (file.exists()) {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                String cat = query(line.substring(line.indexOf('?') + 1)).get("cat");
                String key = "phototool".equalsIgnoreCase(cat) ? "photo-uploader" : cat;
                if (!byCategory.containsKey(key)) {
                    byCategory.put(key, new ArrayList<String>());
                }
                byCategory.get(key).add(line.trim());
            }
        }
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, List<String>> entry : byCategory.entrySet()) {
            json.append(json.length() > 1 ? "," : "").append(quote(entry.getKey())).append(':');
            if (entry.getKey().equals("photo-uploader")) {
                json.append(quote(entry.getValue().get(0)));
            } else {
                json.append('[');
                for (int i = 0; i < entry.getValue().size(); i++) {
                    json.append(i > 0 ? "," : "").append(quote(entry.getValue().get(i)));
                }
                json.append(']');
            }
        }
        return json.append('}').toString();
    }

    /** Decodes "did=..&q=..&p=..&c=..&d=.." from Base64, keeps it, and checks that none is missing. */
    private static boolean processQuest(String base64) throws IOException {
        String params = new String(Base64.getDecoder().decode(base64),
                StandardCharsets.UTF_8);
        Map<String, String> quest = query(params);
        boolean isComplete = true;
        for (String key : QUEST_KEYS) {
            String value = quest.get(key);
            isComplete &= value != null && !value.trim().isEmpty() && !value.equals("null");
        }
        DATA.mkdirs();
        Files.write(new File(DATA, "quests.txt").toPath(), (params + " complete=" + isComplete + "\n")
                .getBytes(StandardCharsets.UTF_8), java.nio.file.StandardOpenOption.CREATE,
                java.nio.file.StandardOpenOption.APPEND);
        return isComplete;
    }

    private static Map<String, String> query(String query) {
        Map<String, String> result = new LinkedHashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return result;
    }

    /** A plain file name: no folder parts, so nothing outside the server's folders is reached. */
    private static String safeName(String name) {
        if (name == null || name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            throw new IllegalArgumentException("bad name: " + name);
        }
        return name;
    }

    private static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, "not found");
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static void send(HttpExchange exchange, int code, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

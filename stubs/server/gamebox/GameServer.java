/*
 * Stand-in for the game-box content server, which can't be had. It answers every path the app
 * asks for, computing each answer from the games and catalogs in stubs/server/games.json, and
 * serves the files the data points at: each game's download (with Range, so that a paused
 * download resumes), its icon and its screenshots (plain images of one colour each).
 * The app reaches it through the JVM settings http.proxyHost=127.0.0.1 and http.proxyPort=<port>,
 * so it sees absolute request URIs; only their path and query matter here.
 * Run it alone from the project's root: java -cp <gson jar> stubs/server/gamebox/GameServer.java [port]
 * The update check answers with the "update" entry of the data file; the JVM settings
 * stub.versionName and stub.versionCode replace its version.
 */
package gamebox;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

public class GameServer {

    /** Bytes of every download; sent in small blocks with a pause between them, as a real network would. */
    public static final int FILE_SIZE = 512 * 1024;
    private static final int BLOCK = 4096;

    private final HttpServer server;
    private final JsonObject update;
    private final JsonArray catalogs;
    private final List<JsonObject> games = new ArrayList<>();

    public GameServer(int port) throws IOException {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/server/games.json"))) {
            data = new Gson().fromJson(reader, JsonObject.class);
        }
        update = data.getAsJsonObject("update");
        catalogs = data.getAsJsonArray("catalogs");
        Map<String, JsonObject> catalogById = new HashMap<>();
        for (JsonElement catalog : catalogs) {
            catalogById.put(catalog.getAsJsonObject().get("catalogID").getAsString(), catalog.getAsJsonObject());
        }
        for (JsonElement element : data.getAsJsonArray("games")) {
            JsonObject game = element.getAsJsonObject();
            String id = game.get("softId").getAsString();
            JsonObject catalog = catalogById.get(game.get("CatalogID").getAsString());
            game.addProperty("id", id);
            game.addProperty("CatalogName", catalog.get("catalogName").getAsString());
            game.addProperty("RootID", catalog.get("RootID").getAsInt());
            game.addProperty("ResLanguage", "中文");
            game.addProperty("Keys", String.join(",", strings(game.getAsJsonArray("KeyList"))));
            if (!game.has("Address")) {
                game.addProperty("Address", "http://c.gamebox.example/files/" + id + ".apk");
            }
            game.addProperty("Img", "http://c.gamebox.example/img/" + id + ".png");
            JsonArray shots = new JsonArray();
            for (int i = 1; i <= 3; i++) {
                shots.add("http://c.gamebox.example/img/" + id + "-" + i + ".png");
            }
            game.add("ImgList", shots);
            games.add(game);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("game-box server stand-in on 127.0.0.1:" + server.port());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (path.startsWith("/files/")) {
                sendFile(exchange, name);
            } else if (path.startsWith("/img/")) {
                sendImage(exchange, name);
            } else if (name.equals("check.php")) {
                JsonObject answer = update.deepCopy();
                answer.addProperty("versionName", System.getProperty("stub.versionName", update.get("versionName").getAsString()));
                answer.addProperty("versionCode", System.getProperty("stub.versionCode", update.get("versionCode").getAsString()));
                sendJson(exchange, answer);
            } else if (name.equals("gameTypeList")) {
                JsonObject answer = new JsonObject();
                answer.add("data", catalogs);
                sendJson(exchange, answer);
            } else if (name.equals("getdesc")) {
                JsonObject game = null;
                for (JsonObject g : games) {
                    if (g.get("softId").getAsString().equals(query.get("softId"))) {
                        game = g;
                    }
                }
                if (game == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    sendJson(exchange, game);
                }
            } else {
                sendList(exchange, name, query);
            }
        } finally {
            exchange.close();
        }
    }

    /** The list paths: the games they select, in their order, one page of them. */
    private void sendList(HttpExchange exchange, String name, Map<String, String> query) throws IOException {
        Predicate<JsonObject> select = g -> true;
        Comparator<JsonObject> order = Comparator.comparing(g -> g.get("softId").getAsString());
        switch (name.equals("recommend") && "isBest".equals(query.get("orderKey")) ? "bestData"
                : name.equals("recommend") ? "hotData" : name) {
            case "getInfo":
            case "getinfo":
                String catalog = query.get("CatalogID");
                String root = query.get("RootID");
                select = g -> catalog != null ? catalog.equals(g.get("CatalogID").getAsString())
                        : root != null && root.equals(g.get("RootID").getAsString());
                break;
            case "tagSearch":
                select = g -> strings(g.getAsJsonArray("KeyList")).contains(query.get("tag"));
                break;
            case "gameSearch":
                String key = query.getOrDefault("key", "").trim().toLowerCase();
                select = g -> !key.isEmpty() && g.get("resName").getAsString().toLowerCase().contains(key);
                break;
            case "hotData":
                order = Comparator.comparing((JsonObject g) -> g.get("hot").getAsInt()).reversed();
                break;
            case "bestData":
            case "recommend2":
                order = Comparator.comparing((JsonObject g) -> g.get("best").getAsInt()).reversed();
                break;
            case "newData":
                order = Comparator.comparing((JsonObject g) -> g.get("date").getAsString()).reversed();
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                return;
        }
        List<JsonObject> selected = new ArrayList<>();
        for (JsonObject game : games) {
            if (select.test(game)) {
                selected.add(game);
            }
        }
        selected.sort(order);
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        int pageSize = Integer.parseInt(query.getOrDefault("pagesize", "10"));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(page * pageSize, selected.size()); i++) {
            data.add(selected.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 1);
        answer.addProperty("msg", "ok");
        answer.addProperty("total", String.valueOf(selected.size()));
        answer.addProperty("page", String.valueOf(page));
        answer.add("data", data);
        sendJson(exchange, answer);
    }

    /** The bytes of a download: the same for the same name, so that a resumed file can be checked. */
    public static byte[] fileBytes(String name) {
        byte[] bytes = new byte[FILE_SIZE];
        int seed = name.hashCode();
        for (int i = 0; i < bytes.length; i++) {
            // The bytes come from a formula on the name's hash and the position, not from an
            // Android package, so a finished download can be compared byte for byte with fileBytes
            // even though it is served with the package content type.
            bytes[i] = (byte) (seed + i * 31 + (i >> 12));
        }
        return bytes;
    }

    private void sendFile(HttpExchange exchange, String name) throws IOException {
        byte[] bytes = fileBytes(name);
        int from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            // Only the start of the range is read. A request for bytes=1000-1999 still gets every
            // byte from 1000 to the end of the file, with a Content-Range naming that end, whereas
            // an HTTP server that honours ranges sends just the bytes asked for.
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        exchange.getResponseHeaders().add("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(range != null ? 206 : 200, bytes.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = from; i < bytes.length; i += BLOCK) {
                out.write(bytes, i, Math.min(BLOCK, bytes.length - i));
                out.flush();
                Thread.sleep(5);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A placeholder picture of one colour, which differs from name to name. */
    private void sendImage(HttpExchange exchange, String name) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xffff) * 0.618034f % 1f, 0.6f, 0.9f);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().add("Content-Type", "image/png");
        send(exchange, png.toByteArray());
    }

    private void sendJson(HttpExchange exchange, JsonElement json) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        send(exchange, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The query's parameters, decoded from UTF-8. */
    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static List<String> strings(JsonArray array) {
        List<String> strings = new ArrayList<>();
        for (JsonElement element : array) {
            strings.add(element.getAsString());
        }
        return strings;
    }
}

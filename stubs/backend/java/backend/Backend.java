/*
 * A stand-in for the app's servers (the endpoint, status and promotion files and the manga API),
 * run by the tests and the start. Every answer is computed from stubs/backend/data.json and the
 * request's parameters; nothing is canned.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * An HTTP server on 127.0.0.1 at a free port. The app reaches the API directly (api.host) and the
 * thumbnail hosts through it as the JVM's HTTP proxy, so a thumbnail arrives as /t/msid/mid.jpg.
 */
public final class Backend {

    private static final String DATA_FILE = "stubs/backend/data.json";
    private static final Pattern PAGE_IMAGE = Pattern.compile("/img/(\\d+)/(\\d+)\\.png");
    private static final Pattern THUMBNAIL = Pattern.compile("/t/(\\d+)/(\\d+)\\.jpg");
    private static Backend instance;

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final JsonObject data;
    private final Map<Long, JsonObject> sources = new LinkedHashMap<>();
    private final Map<Long, JsonObject> mangas = new LinkedHashMap<>();
    private final HttpServer server;
    private volatile boolean development;
    private final AtomicInteger callsUnderWay = new AtomicInteger();
    private volatile long lastCallEnd;
    private final Set<String> failing = ConcurrentHashMap.newKeySet();
    private volatile String heldCall;
    private volatile CountDownLatch held = new CountDownLatch(0);

    /** Starts the server once per JVM and points the app at it. */
    public static synchronized Backend useForApp() {
        if (instance == null) {
            instance = new Backend();
        }
        System.setProperty("api.host", instance.url());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(instance.port()));
        return instance;
    }

    private Backend() {
        try (Reader reader = new InputStreamReader(new FileInputStream(DATA_FILE), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
            for (JsonElement source : data.getAsJsonArray("sources")) {
                sources.put(source.getAsJsonObject().get("msid").getAsLong(), source.getAsJsonObject());
            }
            for (JsonElement manga : data.getAsJsonArray("mangas")) {
                mangas.put(manga.getAsJsonObject().get("mid").getAsLong(), manga.getAsJsonObject());
            }
            reset();
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newFixedThreadPool(8, runnable -> {
                Thread thread = new Thread(runnable, "backend");
                thread.setDaemon(true);
                return thread;
            }));
            // The dispatcher thread takes its daemon flag from the thread that starts it, so the
            // server never keeps the JVM alive on its own.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Changes what the status file answers. */
    public void setDevelopment(boolean development) {
        this.development = development;
    }

    /** Whether no call is under way and none ended in the last millis. */
    public boolean isQuiet(long millis) {
        return callsUnderWay.get() == 0 && System.currentTimeMillis() - lastCallEnd > millis;
    }

    /** Answers HTTP 500 to the calls whose path ends with that segment, e.g. "sources". */
    public void fail(String call) {
        failing.add(call);
    }

    /** Keeps the calls whose path ends with that segment waiting until release(). */
    public void hold(String call) {
        held = new CountDownLatch(1);
        heldCall = call;
    }

    public void release() {
        held.countDown();
    }

    /** Restores the defaults of data.json, failing and holding no call. */
    public void reset() {
        development = data.get("development").getAsBoolean();
        failing.clear();
        release();
    }

    private void handle(HttpExchange exchange) throws IOException {
        callsUnderWay.incrementAndGet();
        String path = exchange.getRequestURI().getPath();
        String call = path.substring(path.lastIndexOf('/') + 1);
        try {
            if (call.equals(heldCall)) {
                held.await();
            }
            if (failing.contains(call)) {
                json(exchange, 500, JsonNull.INSTANCE);
            } else {
                route(exchange, path, call, query(exchange.getRequestURI().getRawQuery()));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (NumberFormatException e) {
            json(exchange, 400, JsonNull.INSTANCE);
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(exchange, 500, JsonNull.INSTANCE);
        } finally {
            exchange.close();
            lastCallEnd = System.currentTimeMillis();
            callsUnderWay.decrementAndGet();
        }
    }

    private void route(HttpExchange exchange, String path, String call, Map<String, String> query) throws IOException {
        Matcher page = PAGE_IMAGE.matcher(path);
        Matcher thumbnail = THUMBNAIL.matcher(path);
        if (path.equals("/Android/manga-trend/endpoint.json")) {
            String endPoint = Base64.getEncoder().encodeToString((url() + "/api/").getBytes(StandardCharsets.UTF_8));
            JsonObject endPoints = new JsonObject();
            endPoints.addProperty("endPoint", endPoint);
            endPoints.addProperty("endPointIOS", endPoint);
            json(exchange, 200, endPoints);
        } else if (path.equals("/Android/app/configuration_android.json")) {
            JsonObject status = new JsonObject();
            status.addProperty("development", development);
            status.add("language", data.get("language"));
            json(exchange, 200, status);
        } else if (path.equals("/s/cross_config.json")) {
            send(exchange, 200, "application/json", gson.toJson(data.get("promotion")).getBytes(StandardCharsets.UTF_8));
        } else if (page.matches()) {
            long cid = Long.parseLong(page.group(1));
            int order = Integer.parseInt(page.group(2));
            if (chapterManga(cid) == null || order >= data.get("pagesPerChapter").getAsInt()) {
                send(exchange, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "image/png", png(90, 130, colour(cid * 31 + order), 10 + order * 40));
            }
        } else if (thumbnail.matches()) {
            JsonObject manga = mangas.get(Long.parseLong(thumbnail.group(2)));
            if (manga == null || manga.get("msid").getAsLong() != Long.parseLong(thumbnail.group(1))) {
                send(exchange, 404, "text/plain", "no such manga".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "image/png", png(60, 90, colour(manga.get("mid").getAsLong() * 7919), 60));
            }
        } else {
            api(exchange, call, query);
        }
    }

    /** The manga API, whatever the path before its last segment. */
    private void api(HttpExchange exchange, String call, Map<String, String> query) throws IOException {
        long now = System.currentTimeMillis() / 1000;
        if (call.equals("sources")) {
            json(exchange, 200, data.getAsJsonArray("sources"));
        } else if (call.equals("catalog") || call.equals("sync")) {
            long msid = Long.parseLong(query.get("msid"));
            long since = call.equals("sync") ? Long.parseLong(query.get("timestamp")) : 0;
            if (!sources.containsKey(msid)) {
                json(exchange, 404, JsonNull.INSTANCE);
                return;
            }
            JsonArray list = new JsonArray();
            for (JsonObject manga : mangas.values()) {
                if (manga.get("msid").getAsLong() != msid) {
                    continue;
                }
                if (call.equals("catalog") && listed(manga, now)) {
                    list.add(summary(manga));
                } else if (call.equals("sync") && manga.get("changed").getAsLong() > since) {
                    JsonObject change = summary(manga);
                    change.add("status", manga.get("change"));
                    list.add(change);
                }
            }
            JsonObject mangaData = new JsonObject();
            mangaData.add("list", list);
            mangaData.addProperty("timestamp", now);
            json(exchange, 200, mangaData);
        } else if (call.equals("info")) {
            JsonObject manga = mangas.get(Long.parseLong(query.get("mid")));
            json(exchange, 200, manga == null ? JsonNull.INSTANCE : detail(manga, now));
        } else if (call.equals("pages")) {
            long cid = Long.parseLong(query.get("cid"));
            if (chapterManga(cid) == null) {
                json(exchange, 404, JsonNull.INSTANCE);
                return;
            }
            JsonArray urls = new JsonArray();
            for (int order = 0; order < data.get("pagesPerChapter").getAsInt(); order++) {
                urls.add(url() + "/img/" + cid + "/" + order + ".png");
            }
            json(exchange, 200, urls);
        } else {
            json(exchange, 404, JsonNull.INSTANCE);
        }
    }

    /** Whether the catalog lists the manga at the time now (seconds). */
    private static boolean listed(JsonObject manga, long now) {
        boolean changed = manga.get("changed").getAsLong() <= now;
        return manga.get("change").getAsString().equals("new") == changed;
    }

    private static JsonObject summary(JsonObject manga) {
        JsonObject summary = new JsonObject();
        for (String field : new String[] {"msid", "mid", "rank", "name", "author", "categories", "alias", "completed"}) {
            summary.add(field, manga.get(field));
        }
        summary.addProperty("oid", "m" + manga.get("mid").getAsLong());
        summary.add("total", manga.get("chapters"));
        return summary;
    }

    private static JsonObject detail(JsonObject manga, long now) {
        long mid = manga.get("mid").getAsLong();
        long lastUpdate = manga.get("lastUpdate").getAsLong();
        int count = manga.get("chapters").getAsInt();
        JsonObject detail = new JsonObject();
        for (String field : new String[] {"mid", "msid", "name", "author", "description", "rank", "completed", "lastUpdate", "categories"}) {
            detail.add(field, manga.get(field));
        }
        detail.addProperty("oid", "m" + mid);
        detail.addProperty("totalChapters", count);
        boolean deleted = manga.get("change").getAsString().equals("delete") && manga.get("changed").getAsLong() <= now;
        detail.addProperty("removed", deleted);
        detail.addProperty("direction", manga.has("direction") ? manga.get("direction").getAsInt() : 1);
        detail.addProperty("isWebtoon", false);
        JsonArray chapters = new JsonArray();
        for (int order = 1; order <= count; order++) {
            JsonObject chapter = new JsonObject();
            chapter.addProperty("cid", mid * 100 + order);
            chapter.addProperty("oid", "c" + (mid * 100 + order));
            chapter.addProperty("name", "Chapter " + order);
            chapter.addProperty("order", order);
            chapter.addProperty("updatedAt", lastUpdate - (count - order) * 86400L);
            chapters.add(chapter);
        }
        detail.add("chapters", chapters);
        return detail;
    }

    /** The manga of chapter cid (mid * 100 + order), or null when there is no such chapter. */
    private JsonObject chapterManga(long cid) {
        JsonObject manga = mangas.get(cid / 100);
        long order = cid % 100;
        return manga != null && order >= 1 && order <= manga.get("chapters").getAsInt() ? manga : null;
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length < 2 ? "" : URLDecoder.decode(parts[1], "UTF-8"));
        }
        return query;
    }

    private void json(HttpExchange exchange, int status, JsonElement payload) throws IOException {
        JsonObject body = new JsonObject();
        body.add("data", payload);
        send(exchange, status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    /** A light RGB colour (0xRRGGBB) picked by seed. */
    private static int colour(long seed) {
        long mixed = (seed * 0x9E3779B97F4A7C15L) >>> 40;
        return (int) (0x606060 + (mixed & 0x7F7F7F)) & 0xFFFFFF;
    }

    /** A PNG of one colour with a darker band of height / 6 rows from row bandTop. */
    private static byte[] png(int width, int height, int colour, int bandTop) throws IOException {
        int dark = (colour >> 1) & 0x7F7F7F;
        byte[] raw = new byte[height * (width * 3 + 1)];
        for (int y = 0, i = 0; y < height; y++) {
            int rgb = y >= bandTop && y < bandTop + height / 6 ? dark : colour;
            raw[i++] = 0; // filter type None
            for (int x = 0; x < width; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(compressed)) {
            deflater.write(raw);
        }
        // 8 bits a channel, colour type 2 (RGB), deflate, no filter, no interlace
        byte[] header = ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[] {8, 2, 0, 0, 0}).array();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", header);
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(body);
        out.writeInt(body.length);
        out.write(name);
        out.write(body);
        out.writeInt((int) crc.getValue());
    }
}

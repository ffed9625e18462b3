// Stand-in for the app's servers (data.tunehub.example, soft.gethub.example, errorlog.example,
// web.tunehub.example), used by the tests and the start. It listens on 127.0.0.1 port 80; the
// names reach it through the hosts file stubs/hosts (-Djdk.net.hosts.file=stubs/hosts). Every
// reply is computed from the data files in stubs/data (albums.tsv, songs.tsv, lrc/<songid>.lrc,
// offerwall.tsv, version.tsv), found relative to the working directory (the project root).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.robolectric.util.ReflectionHelpers;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Routes every request through one handler, which records its path and query, may fail it with a
 * 500, and then dispatches on the Host header (without port) plus the path to a builder that turns
 * the rows read by start() into XML, lyric text, a one-colour PNG or generated audio bytes. The
 * static setters write volatile fields that later replies read; failNext and breakSongOnce each
 * fire once and then clear themselves. Requests, feedback and error logs collect in synchronized
 * lists, which the getters return as copies and clearRecords empties. The data files are read
 * again only when start() follows stop().
 */
public final class StandInServer {
    private static final String DATA_URL = "http://data.tunehub.example";
    private static final Charset GBK = Charset.forName("GBK");
    private static final int ALBUMS_PAGE = 12, SONGS_PAGE = 30, SEARCH_PAGE = 20, PIECE = 16 * 1024;

    private static HttpServer server;
    private static ExecutorService executor;
    private static volatile List<Map<String, String>> albums = List.of(), songs = List.of(), offerApps = List.of();
    private static volatile Map<String, String> version = Map.of();
    private static volatile String offerStatus = "1", newestOverride;
    private static volatile boolean offerReplyBroken;
    private static volatile String failNext, breakSong;
    private static volatile int breakAfter, lyricDelay;

    private static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<>());
    private static final List<Map<String, String>> FEEDBACK = Collections.synchronizedList(new ArrayList<>());
    private static final List<Map<String, String>> ERROR_LOGS = Collections.synchronizedList(new ArrayList<>());

    /** Starts the server once per JVM; a second call does nothing until stop() is called. */
    public static synchronized void start() {
        if (server != null) return;
        File dir = new File("stubs/data");
        albums = readTsv(new File(dir, "albums.tsv"));
        songs = readTsv(new File(dir, "songs.tsv"));
        offerApps = readTsv(new File(dir, "offerwall.tsv"));
        version = readTsv(new File(dir, "version.tsv")).get(0);
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(executor);
            s.createContext("/", StandInServer::handle);
            s.start();
            server = s;
        } catch (IOException e) {
            throw new UncheckedIOException("stand-in server cannot bind 127.0.0.1:80", e);
        }
    }

    /** Stops the server, so the hosts become unreachable; start() starts it again. */
    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
    }

    /** Sets the status the offer-wall switch reports ("1" by default). */
    public static void setOfferStatus(String s) {
        offerStatus = s;
    }

    /** When true, the switch reply is a truncated, not well-formed document. */
    public static void setOfferReplyBroken(boolean broken) {
        offerReplyBroken = broken;
    }

    /** The next request whose path and query start with prefix fails with a server error. */
    public static void failNext(String prefix) {
        failNext = prefix;
    }

    /**
     * The next download of the song from its start drops the connection (a reset, as a lost
     * network gives) once bytes of it are sent and read.
     */
    public static void breakSongOnce(String songId, int bytes) {
        breakAfter = bytes;
        breakSong = songId;
    }

    /** Each lyric lookup answers after ms, as a slow network does. */
    public static void setLyricDelay(int ms) {
        lyricDelay = ms;
    }

    /** Sets the newest app version update.php reports; null goes back to version.tsv. */
    public static void setNewestVersion(String ver) {
        newestOverride = ver;
    }

    /** Feedback sent to attitude.php: content, contact, typename. */
    public static List<Map<String, String>> feedback() {
        return copy(FEEDBACK);
    }

    /** Error logs posted to bug.php: bugurl, xml. */
    public static List<Map<String, String>> errorLogs() {
        return copy(ERROR_LOGS);
    }

    /** Every request's path and raw query, in arrival order. */
    public static List<String> requests() {
        return copy(REQUESTS);
    }

    public static void clearRecords() {
        REQUESTS.clear();
        FEEDBACK.clear();
        ERROR_LOGS.clear();
    }

    private static <T> List<T> copy(List<T> list) {
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    // ---- routing ----

    private static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getRawPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            String request = rawQuery == null ? path : path + "?" + rawQuery;
            REQUESTS.add(request);
            String fail = failNext;
            if (fail != null && request.startsWith(fail)) {
                failNext = null;
                send(ex, 500, "text/plain; charset=UTF-8", "server error".getBytes(UTF_8));
                return;
            }
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase(Locale.ROOT);
            if (host.contains(":")) host = host.substring(0, host.indexOf(':'));
            // the search text and the lyric lookup's names come GBK-encoded, everything else UTF-8
            boolean gbk = path.equals("/apk_song_search.php") || path.equals("/player_songname_artistname_lyric.php");
            Map<String, String> q = query(rawQuery, gbk ? GBK : UTF_8);
            switch (host + path) {
                case "data.tunehub.example/apk_artist_album.php" -> albumList(ex, q);
                case "data.tunehub.example/apk_artist_album_song.php" -> albumSongs(ex, q);
                case "data.tunehub.example/apk_artist_song.php" -> songPage(ex, songs, page(q), SONGS_PAGE);
                case "data.tunehub.example/apk_song_search.php" -> search(ex, q);
                case "data.tunehub.example/player_songname_artistname_lyric.php" -> lyricLookup(ex, q);
                case "data.tunehub.example/attitude.php" -> feedback(ex, q);
                case "soft.gethub.example/android/is_ofw_open.php" -> offerSwitch(ex);
                case "soft.gethub.example/android/ofw.php" -> offerWall(ex);
                case "soft.gethub.example/android/update.php" -> update(ex, q);
                case "errorlog.example/android/bug.php" -> bugLog(ex, q);
                case "web.tunehub.example/" -> send(ex, 200, "text/html; charset=UTF-8",
                        "<html><head><meta charset=\"UTF-8\"><title>林小歌社区</title></head><body><h1>林小歌社区</h1></body></html>"
                                .getBytes(UTF_8));
                default -> {
                    if (host.equals("data.tunehub.example") && path.matches("/lrc/[^/]+\\.lrc")) lyricFile(ex, path);
                    else if (host.equals("data.tunehub.example") && path.matches("/music/[^/]+\\.mp3")) music(ex, path);
                    else if (host.equals("data.tunehub.example") && path.matches("/img/[^/]+\\.png")) image(ex, path);
                    else notFound(ex);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        }
    }

    // ---- data.tunehub.example ----

    private static void albumList(HttpExchange ex, Map<String, String> q) throws IOException {
        StringBuilder xml = new StringBuilder(el("Items", false, "num", String.valueOf(albums.size())));
        for (Map<String, String> a : pageOf(albums, page(q), ALBUMS_PAGE)) {
            String id = a.get("albumid");
            xml.append(el("Item", true, "albumid", id, "albumname", a.get("albumname"), "title", a.get("title"),
                    "img_small", DATA_URL + "/img/album" + id + "_small.png", "img_big", albumImage(id),
                    "publishtime", a.get("publishtime")));
        }
        sendXml(ex, xml.append("</Items>"));
    }

    private static void albumSongs(HttpExchange ex, Map<String, String> q) throws IOException {
        Map<String, String> album = find(albums, "albumid", q.get("albumid"));
        if (album == null) {
            sendXml(ex, new StringBuilder("<Items num=\"0\"></Items>"));
            return;
        }
        List<Map<String, String>> list = songs.stream()
                .filter(s -> s.get("albumid").equals(album.get("albumid"))).collect(Collectors.toList());
        StringBuilder xml = new StringBuilder(el("Items", false, "num", String.valueOf(list.size()),
                "publishdate", album.get("publishtime"), "albumname", album.get("albumname")));
        list.forEach(s -> xml.append(songItem(s)));
        sendXml(ex, xml.append("</Items>"));
    }

    private static void search(HttpExchange ex, Map<String, String> q) throws IOException {
        String word = q.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        List<Map<String, String>> hits = songs.stream()
                .filter(s -> s.get("songname").toLowerCase(Locale.ROOT).contains(word)
                        || s.get("artist").toLowerCase(Locale.ROOT).contains(word))
                .collect(Collectors.toList());
        songPage(ex, hits, page(q), SEARCH_PAGE);
    }

    private static void songPage(HttpExchange ex, List<Map<String, String>> list, int page, int perPage) throws IOException {
        StringBuilder xml = new StringBuilder(el("Items", false, "num", String.valueOf(list.size())));
        pageOf(list, page, perPage).forEach(s -> xml.append(songItem(s)));
        sendXml(ex, xml.append("</Items>"));
    }

    private static String songItem(Map<String, String> s) {
        String id = s.get("songid");
        Map<String, String> album = find(albums, "albumid", s.get("albumid"));
        return el("Item", true, "songname", s.get("songname"), "artist", s.get("artist"), "songid", id,
                "time", s.get("time"), "musicurl", DATA_URL + "/music/" + id + ".mp3",
                "albumimage", albumImage(s.get("albumid")), "albumname", album == null ? "" : album.get("albumname"));
    }

    private static String albumImage(String albumId) {
        return DATA_URL + "/img/album" + albumId + "_big.png";
    }

    private static void lyricLookup(HttpExchange ex, Map<String, String> q) throws IOException {
        try {
            Thread.sleep(lyricDelay);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Map<String, String> song = find(songs, "songid", q.get("songid"));
        if (song == null) song = find(songs, "songname", q.get("songname"));
        StringBuilder xml = new StringBuilder("<Items>");
        if (song != null && lrcFile(song.get("songid")).isFile()) {
            xml.append(el("lrc", true, "songname", song.get("songname"), "artistname", song.get("artist"),
                    "src", DATA_URL + "/lrc/" + song.get("songid") + ".lrc"));
        }
        sendXml(ex, xml.append("</Items>"));
    }

    private static File lrcFile(String songId) {
        return new File("stubs/data/lrc", songId + ".lrc");
    }

    private static void lyricFile(HttpExchange ex, String path) throws IOException {
        File f = lrcFile(path.substring("/lrc/".length(), path.length() - ".lrc".length()));
        if (f.isFile()) send(ex, 200, "text/plain; charset=UTF-8", Files.readAllBytes(f.toPath()));
        else notFound(ex);
    }

    /**
     * Song bytes: byte k is (k + song id) % 251, size bytes long, written in 16 KB pieces. A
     * "Range: bytes=from-" request gets the rest from there (206).
     */
    private static void music(HttpExchange ex, String path) throws IOException {
        Map<String, String> song = find(songs, "songid", path.substring("/music/".length(), path.length() - ".mp3".length()));
        if (song == null) {
            notFound(ex);
            return;
        }
        int size = Integer.parseInt(song.get("size"));
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        boolean chunked = "chunked".equals(song.get("transfer"));
        boolean breaks = from == 0 && song.get("songid").equals(breakSong);
        if (breaks) breakSong = null;
        ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
        if (range != null) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
        ex.sendResponseHeaders(range == null ? 200 : 206, chunked ? 0 : size - from);
        int seed = Integer.parseInt(song.get("songid"));
        byte[] piece = new byte[PIECE];
        OutputStream out = ex.getResponseBody();
        for (int done = from; done < size; ) {
            int n = Math.min(PIECE, size - done);
            if (breaks && done + n > breakAfter) {
                out.flush();
                reset(ex);
                return;
            }
            for (int i = 0; i < n; i++) piece[i] = (byte) ((done + i + seed) % 251);
            out.write(piece, 0, n);
            done += n;
        }
        out.flush();
    }

    /** Waits until the client has read what was sent, then resets the connection. */
    private static void reset(HttpExchange ex) throws IOException {
        try {
            Thread.sleep(5000);
            Object exchange = ReflectionHelpers.getField(ex, "impl");
            Object connection = ReflectionHelpers.getField(exchange, "connection");
            SocketChannel channel = ReflectionHelpers.getField(connection, "chan");
            channel.socket().setSoLinger(true, 0);
            channel.close();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A 60x60 PNG of one colour taken from the name's hash. */
    private static void image(HttpExchange ex, String path) throws IOException {
        int rgb = path.hashCode(), side = 60;
        byte[] raw = new byte[side * (1 + side * 3)];
        for (int y = 0, p = 0; y < side; y++) {
            raw[p++] = 0; // filter: none
            for (int x = 0; x < side; x++) {
                raw[p++] = (byte) (rgb >> 16);
                raw[p++] = (byte) (rgb >> 8);
                raw[p++] = (byte) rgb;
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat, new Deflater())) {
            z.write(raw);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // IHDR: width, height, 8-bit RGB, deflate, no filter, no interlace
        byte[] ihdr = ByteBuffer.allocate(13).putInt(side).putInt(side).put(new byte[] {8, 2, 0, 0, 0}).array();
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        send(ex, 200, "image/png", png.toByteArray());
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    private static void feedback(HttpExchange ex, Map<String, String> q) throws IOException {
        Map<String, String> f = new LinkedHashMap<>();
        for (String k : new String[] {"content", "contact", "typename"}) f.put(k, q.getOrDefault(k, ""));
        FEEDBACK.add(f);
        sendXml(ex, new StringBuilder(el("result", true, "status", "ok")));
    }

    // ---- soft.gethub.example ----

    private static void offerSwitch(HttpExchange ex) throws IOException {
        String doc = el("offerwall", true, "status", offerStatus);
        if (offerReplyBroken) doc = doc.substring(0, doc.length() - 2); // tag never closed
        sendXml(ex, new StringBuilder(doc));
    }

    private static void offerWall(HttpExchange ex) throws IOException {
        StringBuilder xml = new StringBuilder("<items>");
        for (Map<String, String> app : offerApps) {
            xml.append(el("item", true, app.entrySet().stream()
                    .flatMap(e -> Stream.of(e.getKey(), e.getValue())).toArray(String[]::new)));
        }
        sendXml(ex, xml.append("</items>"));
    }

    private static void update(HttpExchange ex, Map<String, String> q) throws IOException {
        String newest = newestOverride != null ? newestOverride : version.get("ver");
        boolean newer = toLong(newest) > toLong(q.get("ver"));
        sendXml(ex, new StringBuilder(newer
                ? el("update", true, "ver", newest, "url", version.get("url"), "intro", version.get("intro"))
                : el("update", true, "ver", newest)));
    }

    // ---- errorlog.example ----

    private static void bugLog(HttpExchange ex, Map<String, String> q) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> log = new LinkedHashMap<>();
        log.put("bugurl", q.getOrDefault("bugurl", ""));
        log.put("xml", query(body, UTF_8).getOrDefault("xml", ""));
        ERROR_LOGS.add(log);
        sendXml(ex, new StringBuilder(el("result", true, "status", "ok")));
    }

    // ---- helpers ----

    private static List<Map<String, String>> readTsv(File file) {
        try {
            List<String> lines = Files.readAllLines(file.toPath(), UTF_8).stream()
                    .filter(l -> !l.isBlank() && !l.startsWith("#")).collect(Collectors.toList());
            String[] header = lines.get(0).split("\t");
            List<Map<String, String>> rows = new ArrayList<>();
            for (String line : lines.subList(1, lines.size())) {
                String[] cells = line.split("\t", -1);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < header.length; i++) row.put(header[i], i < cells.length ? cells[i] : "");
                rows.add(Collections.unmodifiableMap(row));
            }
            return List.copyOf(rows);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + file.getAbsolutePath(), e);
        }
    }

    private static Map<String, String> find(List<Map<String, String>> rows, String key, String value) {
        if (value == null || value.isEmpty()) return null;
        return rows.stream().filter(r -> value.equals(r.get(key))).findFirst().orElse(null);
    }

    private static <T> List<T> pageOf(List<T> list, int page, int perPage) {
        int from = (page - 1) * perPage;
        return from >= list.size() ? List.of() : list.subList(from, Math.min(list.size(), from + perPage));
    }

    private static int page(Map<String, String> q) {
        return (int) Math.max(1, toLong(q.get("p")));
    }

    private static long toLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Parses a raw query or form body, decoding each value in the given charset. */
    private static Map<String, String> query(String raw, Charset charset) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                q.putIfAbsent(URLDecoder.decode(key, charset), URLDecoder.decode(value, charset));
            } catch (IllegalArgumentException e) { // a stray '%': keep the raw text
                q.putIfAbsent(key, value);
            }
        }
        return q;
    }

    /** An element with XML-escaped attributes; empty ("/>") or left open (">"). */
    private static String el(String name, boolean empty, String... kv) {
        StringBuilder sb = new StringBuilder("<").append(name);
        for (int i = 0; i < kv.length; i += 2) sb.append(' ').append(kv[i]).append("=\"").append(escape(kv[i + 1])).append('"');
        return sb.append(empty ? "/>" : ">").toString();
    }

    private static String escape(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static void sendXml(HttpExchange ex, StringBuilder body) throws IOException {
        String doc = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body;
        send(ex, 200, "text/xml; charset=UTF-8", doc.getBytes(UTF_8));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}

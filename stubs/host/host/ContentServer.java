/*
 * Stand-in for the content servers of the app, which can't be had: one small HTTP server on a free
 * loopback port that answers every request the app makes (the song, singer, chart, song-list, home,
 * update and singer-info calls of SingDataRepository, the play-URL lookup of UrlFetcher, the
 * accompaniment lookup of mode/song, regsvr.auth, the P2P log call, the three audio-service calls of
 * the Puremic SDK, the MV, AAC, APK and image files, and the pages of web cards), and the UDP lookup
 * service that DnsResolver asks. Every answer is computed from stubs/host-data/content/catalog.json
 * (a song whose "echo" is 0 has no accompaniment, the others' lasts as long as their video); the
 * media host's files come at a network's pace.
 * start() points the app at it by settings only: http.proxyHost/http.proxyPort send every HTTP
 * request through it (loopback stays direct), and dnsresolver.host/dnsresolver.port name the lookup
 * service.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.zenrevik.sing.utils.DigestUtil;
import cn.zenrevik.sing.utils.cipher.ByteCipher;
import cn.zenrevik.sing.utils.crypto.Base64Util;

public final class ContentServer {
    /** The list answers that the parsers read after dropping their first 8 characters. */
    private static final String PREFIX8 = "kwsing:\n";
    private static final String FILES = "http://cdn.media.example/";
    private static final int MV_SIZE = 256 * 1024;
    private static HttpServer server;
    private static DatagramSocket lookup;
    private static JSONObject catalog;
    private static byte[] accompaniment;
    private static final Map<String, Integer> users = new HashMap<>();

    /** Starts the server and the lookup service once and points the settings at them. */
    public static synchronized void start() {
        try {
            if (server == null) {
                catalog = new JSONObject(new String(resource("content/catalog.json"), StandardCharsets.UTF_8));
                accompaniment = repeated(resource("content/accompaniment.aac"), Tv.VIDEO_MS);
                ThreadFactory daemons = new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "content-server");
                        t.setDaemon(true);
                        return t;
                    }
                };
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 32);
                server.createContext("/", new HttpHandler() {
                    @Override
                    public void handle(HttpExchange exchange) throws IOException {
                        serve(exchange);
                    }
                });
                server.setExecutor(Executors.newCachedThreadPool(daemons));
                server.start();
                lookup = new DatagramSocket(0, InetAddress.getLoopbackAddress());
                daemons.newThread(new Runnable() {
                    @Override
                    public void run() {
                        answerLookups(lookup);
                    }
                }).start();
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
        System.setProperty("dnsresolver.host", "127.0.0.1");
        System.setProperty("dnsresolver.port", String.valueOf(lookup.getLocalPort()));
    }

    /** "dnslookup\n<host>\n" gets the host's address, with no proxy. */
    private static void answerLookups(DatagramSocket socket) {
        byte[] buffer = new byte[512];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String[] lines = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).split("\n");
                // Every dnslookup, whatever the host, is answered with the loopback address and
                // "direct", where a real lookup would give that host's own address; so connections
                // to any looked-up host come back to this machine.
                String reply = lines.length > 1 && "dnslookup".equals(lines[0]) ? "127.0.0.1\ndirect\n" : "ignore";
                byte[] data = reply.getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Object answer;
        String host = "";
        try {
            URI uri = exchange.getRequestURI();
            host = uri.getHost() != null ? uri.getHost()
                    : exchange.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
            Map<String, String> query = params(uri.getRawQuery());
            query.putAll(params(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            answer = answer(host, uri.getPath(), uri.getRawQuery(), query);
        } catch (Exception e) {
            answer = e;
        }
        int status = answer instanceof Exception ? 500 : answer == null ? 404 : 200;
        byte[] body = answer instanceof byte[] ? (byte[]) answer
                : String.valueOf(status == 200 ? answer : status).getBytes(StandardCharsets.UTF_8);
        int from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (status == 200 && answer instanceof byte[] && range != null && range.startsWith("bytes=")) {
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            status = from < body.length ? 206 : 416;
        }
        exchange.getResponseHeaders().set("Content-Type", contentType(exchange.getRequestURI().getPath()));
        exchange.sendResponseHeaders(status, body.length - from > 0 ? body.length - from : -1);
        // the media host's files come as over a network: 32 KiB every 0.75 s
        for (int at = from; at < body.length; at += 32768) {
            exchange.getResponseBody().write(body, at, Math.min(32768, body.length - at));
            if (FILES.contains("//" + host + "/")) {
                pause(750);
            }
        }
        exchange.close();
    }

    private static String contentType(String path) {
        if (path.endsWith(".jpg") || path.endsWith(".png")) return "image/png";
        if (path.endsWith(".html")) return "text/html; charset=utf-8";
        if (path.endsWith(".aac")) return "audio/aac";
        if (path.endsWith(".mkv") || path.endsWith(".apk")) return "application/octet-stream";
        return "text/plain; charset=utf-8";
    }

    /** The answer to one request: a String, the bytes of a file, or null for "not found". */
    private static Object answer(String host, String path, String rawQuery, Map<String, String> q) throws Exception {
        if (path.endsWith(".jpg") || path.endsWith(".png")) {
            return image(path);
        }
        if (host.endsWith(".sample.example") && q.containsKey("body")) {
            return playUrl(q);
        }
        switch (host + path) {
            case "ranks.example/ksong.s": {
                // pn counts from 1
                List<JSONObject> songs = chartSongs(number(q, "bangid"));
                int pn = number(q, "pn"), rn = number(q, "rn");
                return PREFIX8 + new JSONObject().put("result", "ok").put("total", songs.size()).put("pn", pn)
                        .put("musiclist", songList(slice(songs, (pn - 1) * rn, rn), "name", "id", "hasecho", "haskdatx"));
            }
            case "space.example/ks/tv/getTVData": {
                // pn counts from 1 and is answered counting from 0
                List<JSONObject> songs = searchSongs(q.get("key"));
                int pn = number(q, "pn"), rn = number(q, "rn");
                return new JSONObject().put("result", "ok").put("totalcount", songs.size()).put("pn", pn - 1)
                        .put("list", songList(slice(songs, (pn - 1) * rn, rn), "title", "id", "hasecho", "haskdatx"));
            }
            case "space.example/ks/kwsing/s.list": {
                int pn = number(q, "pn"), rn = number(q, "rn");
                List<JSONObject> list = "songlist".equals(q.get("stype")) ? langSongs(q.get("category"))
                        : singers(q.get("category"), q.get("prefix"), "dict".equals(q.get("order")));
                JSONArray data = "songlist".equals(q.get("stype"))
                        ? songList(slice(list, pn * rn, rn), "name", "id", "hasecho", "mvkdatx")
                        : singerList(slice(list, pn * rn, rn));
                return PREFIX8 + new JSONObject().put("result", "ok").put("total", list.size()).put("pn", pn).put("datalist", data);
            }
            case "search.example/r.s": {
                List<JSONObject> songs = singerSongs(number(q, "artistid"));
                int pn = number(q, "pn"), rn = number(q, "rn");
                return new JSONObject().put("total", String.valueOf(songs.size())).put("pn", String.valueOf(pn))
                        .put("musiclist", songList(slice(songs, pn * rn, rn), "name", "musicrid", "hasecho", "haskdatx"));
            }
            case "sing.example/ksingnew/RecMusic/index_new.htm": {
                // page is the offset of the first song
                JSONArray msg = songList(slice(langSongs(""), number(q, "page"), number(q, "pagesize")), "name", "rid", "hasecho", "mvkdatx");
                for (int i = 0; i < msg.length(); i++) {
                    msg.getJSONObject(i).put("kuwotype", "1");
                }
                return new JSONObject().put("msg", msg);
            }
            case "artists.example/mb.slist": {
                List<JSONObject> singers = singers(q.get("category"), null, false);
                int pn = number(q, "pn"), rn = number(q, "rn");
                return new JSONObject().put("total", String.valueOf(singers.size())).put("pn", String.valueOf(pn))
                        .put("artistlist", singerList(slice(singers, pn * rn, rn)));
            }
            case "tv.example/tvkge/home.htm":
                return status200(home());
            case "tv.example/tvkge/bang.htm": {
                JSONArray charts = new JSONArray();
                for (JSONObject chart : all("charts")) {
                    JSONArray songs = new JSONArray();
                    for (JSONObject song : chartSongs(chart.getInt("bangid"))) {
                        songs.put(new JSONObject().put("songid", String.valueOf(song.getLong("id")))
                                .put("songname", song.getString("name")).put("songsinger", artist(song)));
                    }
                    charts.put(card(chart.getInt("bangid"), chart, "bang").put("songlist", songs));
                }
                return status200(charts);
            }
            case "tv.example/tvkge/topiclist.htm": {
                JSONArray topics = new JSONArray();
                for (JSONObject topic : all("topics")) {
                    topics.put(card(topic.getInt("topicid"), topic, "topic").put("topicid", topic.getInt("topicid")));
                }
                return status200(topics);
            }
            case "sing.example/ksingnew/topic/topicMusic_new.htm": {
                JSONObject topic = find("topics", "topicid", number(q, "topicId"));
                JSONArray music = new JSONArray();
                if (topic != null) {
                    for (int i = 0; i < topic.getJSONArray("songs").length(); i++) {
                        JSONObject song = find("songs", "id", topic.getJSONArray("songs").getLong(i));
                        music.put(new JSONObject().put("musicName", song.getString("name"))
                                .put("musicRid", String.valueOf(song.getLong("id"))).put("musicArtist", artist(song))
                                .put("hasecho", song.getInt("echo")).put("mvkdatx", song.getInt("kdatx")));
                    }
                }
                return status200(new JSONObject().put("topicMusic", music));
            }
            case "tv.example/tvkge/config.htm": {
                JSONObject c = catalog.getJSONObject("config");
                return status200(new JSONObject()
                        .put("updateConfig", new JSONObject().put("forceUpdate", c.getBoolean("forceUpdate"))
                                .put("update", c.getBoolean("update")).put("updateInfo", c.getJSONArray("updateInfo"))
                                .put("updateurl", "http://tv.example/apk/" + c.getString("apk")).put("version", c.getString("version")))
                        .put("playerConfig", new JSONObject().put("playerType", c.getString("playerType")))
                        .put("downloadConfig", new JSONObject().put("useP2P", c.getBoolean("useP2P")).put("cache", c.getBoolean("cache"))));
            }
            case "mobilebasedata.media.example/basedata.s":
                return "get_artist_info".equals(q.get("type")) ? singerInfo(number(q, "id")) : null;
            case "reg.example/regsvr.auth":
                return register(rawQuery);
            case "tv.example/ksong/log_android.html":
                // a client that has uploaded dumps is told to stop
                return new JSONObject().put("status", "200")
                        .put("continue_send_log", "0".equals(q.get("p2puploadnum")) ? "1" : "0");
            case "songserver.example/song.s":
                return accompanimentUrl(q.get("q"));
            case "www.audio-service.example/media_player/api.php/AudioConfig/getPlatformInfo":
                return listed("platforms", q.get("brand") + "/" + q.get("model"));
            case "www.audio-service.example/media_player/api.php/AudioConfig/getRemoteControlInfo":
                return listed("remotes", q.get("brand") + "/" + q.get("model"));
            case "www.audio-service.example/media_player/api.php/AudioConfig/getMicInfo":
                return listed("mics", q.get("vid") + "/" + q.get("pid"));
        }
        return file(host, path);
    }

    /** The MV, AAC and APK files and the pages of web cards. */
    private static Object file(String host, String path) throws JSONException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        boolean media = "cdn.media.example".equals(host) && find("songs", "id", number(name)) != null;
        if (media && path.startsWith("/mv/")) {
            return filler(MV_SIZE, name);
        }
        if (media && path.startsWith("/aac/")) {
            return accompaniment;
        }
        if ("tv.example".equals(host) && path.equals("/apk/" + catalog.getJSONObject("config").getString("apk"))) {
            return filler(MV_SIZE / 4, name);
        }
        if ("tv.example".equals(host) && path.startsWith("/page/")) {
            for (JSONObject item : all("home")) {
                if (name.equals(item.optString("page"))) {
                    return "<html><head><title>" + item.getString("title") + "</title></head><body><h1>"
                            + item.getString("title") + "</h1><p>" + item.getString("info") + "</p></body></html>";
                }
            }
        }
        return null;
    }

    /** The bytes of a file that only has to be transferred whole, not played. */
    private static byte[] filler(int size, String name) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * 31 + name.hashCode());
        }
        return data;
    }

    /** A plain square in a colour of its own for each image path. */
    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The encrypted play-URL answer for the rid in the encrypted body, or null for an unknown song. */
    private static String playUrl(Map<String, String> q) throws JSONException {
        byte[] input = Base64Util.decode(q.get("body"));
        Map<String, String> request = params(new String(ByteCipher.decrypt(input, input.length, ByteCipher.key, ByteCipher.keyLength), StandardCharsets.UTF_8));
        String token = DigestUtil.digest("TOKEN_SALT_PREFIX" + request.get("t") + "TOKEN_SALT_SUFFIX");
        JSONObject song = find("songs", "id", number(request.get("rid")));
        if (song == null || !token.equals(request.get("token"))) {
            return null;
        }
        byte[] json = new JSONObject().put("url", FILES + "mv/" + song.getLong("id") + ".mkv").put("sig", signature(song))
                .put("bitrate", "128").put("filesize", String.valueOf(MV_SIZE)).toString().getBytes(StandardCharsets.UTF_8);
        byte[] output = ByteCipher.encrypt(json, json.length, ByteCipher.key, ByteCipher.keyLength);
        return new String(Base64Util.encode(output, output.length), StandardCharsets.UTF_8);
    }

    /** The plain-text answer of the accompaniment lookup for the encrypted query q. */
    private static String accompanimentUrl(String cipher) throws JSONException {
        byte[] input = Base64Util.decode(cipher);
        byte[] key = "QUERY_KEY".getBytes(StandardCharsets.UTF_8);
        Map<String, String> request = params(new String(cn.zenrevik.sing.utils.crypto.ByteCipher.decrypt(input, input.length, key, key.length), StandardCharsets.UTF_8));
        JSONObject song = find("songs", "id", number(request.get("rid")));
        if (song == null || song.getInt("echo") == 0 || !"aac".equals(request.get("format"))) {
            return null;
        }
        return "format=aac\nbitrate=" + number(request.get("br")) + "\nurl=" + FILES + "aac/" + song.getLong("id")
                + ".aac\nsig=" + signature(song) + "\nhaskdatx=" + song.getInt("kdatx") + "\nfilesize=" + accompaniment.length + "\n";
    }

    /** "<byte count>&<encrypted parameters>" registers the device of its mac: "ID=<uid>". */
    private static String register(String rawQuery) {
        int split = rawQuery.indexOf('&');
        byte[] input = Base64Util.decode(rawQuery.substring(split + 1));
        byte[] key = "YOUR_KEY".getBytes(StandardCharsets.UTF_8);
        byte[] plain = cn.zenrevik.sing.utils.crypto.ByteCipher.decrypt(input, input.length, key, key.length);
        String mac = params(new String(plain, StandardCharsets.UTF_8)).get("mac");
        if (plain.length != number(rawQuery.substring(0, split)) || mac == null) {
            return "ID=0";
        }
        synchronized (users) {
            if (!users.containsKey(mac)) {
                users.put(mac, 100001 + users.size());
            }
            return "ID=" + users.get(mac);
        }
    }

    private static String signature(JSONObject song) throws JSONException {
        return String.valueOf(song.getLong("id") * 1000000007L);
    }

    private static String listed(String list, String key) throws JSONException {
        JSONArray known = catalog.getJSONObject("puremic").getJSONArray(list);
        for (int i = 0; i < known.length(); i++) {
            if (known.getString(i).equalsIgnoreCase(key)) return "1";
        }
        return "0";
    }

    private static JSONObject singerInfo(int id) throws JSONException {
        JSONObject singer = find("singers", "id", id);
        if (singer == null) {
            return new JSONObject();
        }
        List<JSONObject> songs = singerSongs(id);
        StringBuilder langs = new StringBuilder();
        for (JSONObject song : songs) {
            if (langs.indexOf(song.getString("lang")) < 0) langs.append(langs.length() > 0 ? "," : "").append(song.getString("lang"));
        }
        return new JSONObject().put("name", singer.getString("name")).put("pic", singerPic(singer, 120))
                .put("big_pic", singerPic(singer, 500)).put("album_num", "1").put("song_num", String.valueOf(songs.size()))
                .put("mv_num", String.valueOf(songs.size())).put("likenum", String.valueOf(singer.getInt("hot") * 100))
                .put("birthday", singer.getString("birthday")).put("birthplace", singer.getString("birthplace"))
                .put("bloodtype", "").put("constellation", singer.getString("constellation")).put("gender", singer.getString("gender"))
                .put("lang_tag", langs.toString()).put("desc", singer.getString("desc"));
    }

    private static JSONArray home() throws JSONException {
        JSONArray items = new JSONArray();
        List<JSONObject> home = all("home");
        for (int i = 0; i < home.size(); i++) {
            JSONObject item = home.get(i);
            JSONObject card;
            if (item.has("topic")) {
                card = card(item.getInt("topic"), find("topics", "topicid", item.getInt("topic")), "topic");
            } else if (item.has("chart")) {
                card = card(item.getInt("chart"), find("charts", "bangid", item.getInt("chart")), "bang");
            } else if (item.has("singer")) {
                JSONObject singer = find("singers", "id", item.getInt("singer"));
                card = new JSONObject().put("bangid", singer.getInt("id")).put("title", singer.getString("name"))
                        .put("info", singer.getString("desc")).put("pic1", singerPic(singer, 120)).put("pic2", singerPic(singer, 500));
            } else {
                card = card(item.getInt("bangid"), item, "page").put("url", "http://tv.example/page/" + item.getString("page"));
            }
            // listed newest first
            items.put(card.put("type", item.getInt("type")).put("updatetime", 1700000000000L - i * 60000L));
        }
        return items;
    }

    private static JSONObject card(int id, JSONObject source, String kind) throws JSONException {
        return new JSONObject().put("bangid", id).put("title", source.getString("title")).put("info", source.getString("info"))
                .put("pic1", "http://img1.media.example/" + kind + "/" + id + "_1.jpg")
                .put("pic2", "http://img1.media.example/" + kind + "/" + id + "_2.jpg").put("updatetime", 1700000000000L);
    }

    private static String singerPic(JSONObject singer, int size) throws JSONException {
        return "http://img1.media.example/star/starheads/" + size + "/" + singer.getInt("id") + ".jpg";
    }

    private static String status200(Object msg) throws JSONException {
        return new JSONObject().put("status", 200).put("msg", msg).toString();
    }

    private static JSONArray songList(List<JSONObject> songs, String nameKey, String idKey, String echoKey, String kdatxKey) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject song : songs) {
            list.put(new JSONObject().put(nameKey, song.getString("name")).put(idKey, song.getLong("id"))
                    .put("artist", artist(song)).put(echoKey, song.getInt("echo")).put(kdatxKey, song.getInt("kdatx")));
        }
        return list;
    }

    private static JSONArray singerList(List<JSONObject> singers) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject singer : singers) {
            list.put(new JSONObject().put("id", singer.getInt("id")).put("name", singer.getString("name")).put("pic", singerPic(singer, 120)));
        }
        return list;
    }

    private static String artist(JSONObject song) throws JSONException {
        return find("singers", "id", song.getInt("singer")).getString("name");
    }

    /** The songs of a language ("" for all), hottest first. */
    private static List<JSONObject> langSongs(String lang) throws JSONException {
        List<JSONObject> songs = new ArrayList<>();
        for (JSONObject song : all("songs")) {
            if (lang == null || lang.isEmpty() || lang.equals(song.getString("lang"))) songs.add(song);
        }
        return byHot(songs);
    }

    private static List<JSONObject> chartSongs(int bangid) throws JSONException {
        JSONObject chart = find("charts", "bangid", bangid);
        return chart == null ? new ArrayList<JSONObject>() : langSongs(chart.getString("lang"));
    }

    private static List<JSONObject> singerSongs(int singer) throws JSONException {
        List<JSONObject> songs = new ArrayList<>();
        for (JSONObject song : all("songs")) {
            if (song.getInt("singer") == singer) songs.add(song);
        }
        return byHot(songs);
    }

    /** Songs whose pinyin initials start with the key, or whose name or singer holds it. */
    private static List<JSONObject> searchSongs(String key) throws JSONException {
        List<JSONObject> songs = new ArrayList<>();
        for (JSONObject song : all("songs")) {
            if (song.getString("initials").startsWith(key.toUpperCase()) || song.getString("name").contains(key)
                    || artist(song).contains(key)) songs.add(song);
        }
        return byHot(songs);
    }

    /** Singers of a category (all for QUANBU_ARTIST, 0 or hot) whose initials start with the prefix. */
    private static List<JSONObject> singers(String category, String prefix, boolean byName) throws JSONException {
        boolean any = "QUANBU_ARTIST".equals(category) || "0".equals(category) || "hot".equals(category);
        List<JSONObject> singers = new ArrayList<>();
        for (JSONObject singer : all("singers")) {
            if ((any || singer.getString("category").equals(category))
                    && (prefix == null || singer.getString("initials").startsWith(prefix.toUpperCase()))) singers.add(singer);
        }
        if (!byName) return byHot(singers);
        Collections.sort(singers, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return a.optString("initials").compareTo(b.optString("initials"));
            }
        });
        return singers;
    }

    private static List<JSONObject> byHot(List<JSONObject> list) {
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optInt("hot") - a.optInt("hot");
            }
        });
        return list;
    }

    private static List<JSONObject> slice(List<JSONObject> list, int from, int count) {
        from = Math.max(0, Math.min(from, list.size()));
        return list.subList(from, Math.max(from, Math.min(list.size(), from + count)));
    }

    private static List<JSONObject> all(String table) throws JSONException {
        JSONArray array = catalog.getJSONArray(table);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static JSONObject find(String table, String key, long value) throws JSONException {
        for (JSONObject row : all(table)) {
            if (row.getLong(key) == value) return row;
        }
        return null;
    }

    /** The digits of a value ("MUSIC_1001", "1001.aac", "128kaac"), or -1. */
    private static int number(String value) {
        String digits = value == null ? "" : value.replaceAll("^\\D*(\\d+).*$", "$1");
        return digits.matches("\\d+") ? Integer.parseInt(digits) : -1;
    }

    private static int number(Map<String, String> q, String key) {
        return number(q.get(key));
    }

    private static Map<String, String> params(String text) {
        Map<String, String> map = new HashMap<>();
        if (text != null) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    try {
                        map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    } catch (Exception e) {
                        map.put(pair.substring(0, eq), pair.substring(eq + 1));
                    }
                }
            }
        }
        return map;
    }

    private static void pause(long millis) throws IOException {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** The ADTS frames of an AAC file, repeated until they play for at least the given time. */
    private static byte[] repeated(byte[] aac, long millis) {
        int[] rates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long samples = 0;
        int rate = 44100;
        while (samples * 1000 < millis * rate) {
            for (int at = 0; at + 7 <= aac.length; ) {
                int length = (aac[at + 3] & 0x03) << 11 | (aac[at + 4] & 0xFF) << 3 | (aac[at + 5] & 0xE0) >> 5;
                rate = rates[(aac[at + 2] & 0x3C) >> 2];
                samples += 1024 * ((aac[at + 6] & 0x03) + 1);
                out.write(aac, at, length);
                at += length;
                if (samples * 1000 >= millis * rate) break;
            }
        }
        return out.toByteArray();
    }

    private static byte[] resource(String name) throws IOException {
        return readAll(ContentServer.class.getClassLoader().getResourceAsStream(name));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

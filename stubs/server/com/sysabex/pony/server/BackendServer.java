// Stands in for the app's backend at URLConstant.BASE_URL: a loopback HTTP server keeping its state in memory, from data.json.
package com.sysabex.pony.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sysabex.pony.network.URLConstant;
import com.sysabex.pony.safe.DefaultKey;
import com.sysabex.pony.safe.TokenUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The backend replacement. {@link #start()} runs it once per JVM on a free loopback port and sets the
 * system property {@code pony.baseUrl} that URLConstant.BASE_URL reads, so it must run before the app's
 * classes load. Every API path answers a signed POST (multipart or urlencoded) with the envelope
 * NetWorkCallBack reads; the areas register their handlers through {@link #on}.
 */
public final class BackendServer {

    /** One area's answer to one path: the reply's "data" (any object Gson writes), or null for none. */
    public interface Handler {
        Object handle(Call c);
    }

    /** A refusal: the envelope carries this code and message instead of "0". */
    public static final class Refusal extends RuntimeException {
        final String code;

        public Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static final String BAD_PARAM = "0001";
    public static final String BAD_SIGN = "0002";
    public static final String BAD_CODE = "0003";
    public static final String REFUSED = "0004";
    /** AccountManager treats this code as "session invalid, log in again". */
    public static final String STALE_TOKEN = "0019";

    private static final String SERVER_KEY = "pony.server";
    private static final Gson GSON = new Gson();
    private static BackendServer instance;

    final String baseUrl;
    private final Map<String, Handler> routes = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    JsonObject data;

    /** Starts the server the first time (one port per JVM) and returns the same instance after. */
    public static synchronized BackendServer start() {
        if (instance == null) {
            try {
                instance = new BackendServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public static String baseUrl() {
        return start().baseUrl;
    }

    /** Puts every area's state back to the data file. */
    public static void reset() {
        BackendServer s = start();
        synchronized (s) {
            s.load();
        }
    }

    /** The SMS code last issued to this phone number and not yet used, or null. */
    public static String lastSmsCode(String phone) {
        BackendServer s = start();
        synchronized (s) {
            return s.smsCodes.get(phone);
        }
    }

    private BackendServer() throws IOException {
        // A second Robolectric sandbox loads this class again: it takes over the JVM's one server and port.
        Object running = System.getProperties().get(SERVER_KEY);
        HttpServer http;
        if (running instanceof HttpServer) {
            http = (HttpServer) running;
            http.removeContext("/");
        } else {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            http.start();
            System.getProperties().put(SERVER_KEY, http);
        }
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        System.setProperty("pony.baseUrl", baseUrl);
        if (!URLConstant.BASE_URL.equals(baseUrl)) {
            throw new IllegalStateException("URLConstant was loaded before BackendServer.start(): " + URLConstant.BASE_URL);
        }
        load();
        AccountApi.register(this);
        MainApi.register(this);
        TicketApi.register(this);
        WalletApi.register(this);
        LineApi.register(this);
        RunApi.register(this);
        BookingApi.register(this);
        BusApi.register(this);
        http.createContext("/", this::serve);
    }

    /** Registers the handler for an URLConstant address. */
    void on(String url, Handler handler) {
        routes.put(url.substring(URLConstant.BASE_URL.length()), handler);
    }

    private void load() {
        try (InputStream in = BackendServer.class.getResourceAsStream("data.json")) {
            data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        smsCodes.clear();
        uploads.clear();
        TicketApi.dates(this);
    }

    // ------------------------------------------------------------------ state helpers for the areas

    JsonArray list(String key) {
        if (!data.has(key)) {
            data.add(key, new JsonArray());
        }
        return data.getAsJsonArray(key);
    }

    static JsonObject find(JsonArray items, String field, String value) {
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** The next free number for an id field of a list. */
    static long nextId(JsonArray items, String field) {
        long max = 0;
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field)) {
                max = Math.max(max, o.get(field).getAsLong());
            }
        }
        return max + 1;
    }

    /** One page of items, with the page number and page count under the names the bean declares. */
    static JsonObject page(List<JsonObject> items, int pageNo, int size, String listKey, String countKey) {
        JsonObject p = new JsonObject();
        JsonArray a = new JsonArray();
        for (int i = (pageNo - 1) * size; i >= 0 && i < items.size() && i < pageNo * size; i++) {
            a.add(items.get(i));
        }
        p.addProperty("pageNo", pageNo);
        p.addProperty(countKey, Math.max(1, (items.size() + size - 1) / size));
        p.add(listKey, a);
        return p;
    }

    /** Keeps uploaded bytes and returns the path they are served back on. */
    String storeUpload(String name, byte[] bytes) {
        String path = "/upload/" + name;
        uploads.put(path, bytes);
        return path;
    }

    // ------------------------------------------------------------------ one request

    /** A request as the app sends it: text fields, file parts and the headers userId / app_token / centerId. */
    public static final class Call {
        public final BackendServer server;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        final Headers headers;
        /** The envelope's return_msg on success; a handler may change it. */
        public String message = "成功";

        Call(BackendServer server, Headers headers) {
            this.server = server;
            this.headers = headers;
        }

        public String param(String name) {
            String v = params.get(name);
            if (v == null || v.trim().isEmpty()) {
                throw new Refusal(BAD_PARAM, "缺少参数" + name);
            }
            return v.trim();
        }

        public String opt(String name, String otherwise) {
            String v = params.get(name);
            return v == null || v.trim().isEmpty() ? otherwise : v.trim();
        }

        public int intParam(String name, int otherwise) {
            try {
                return Integer.parseInt(opt(name, String.valueOf(otherwise)));
            } catch (NumberFormatException e) {
                throw new Refusal(BAD_PARAM, "参数错误" + name);
            }
        }

        public String header(String name) {
            return headers.getFirst(name);
        }

        /** The user named by the userId header; an unknown or logged-out one has to log in again. */
        public JsonObject user() {
            String id = header("userId");
            JsonObject u = id == null ? null : find(server.list("users"), "userId", id);
            if (u == null || !u.has("token") || u.get("token").isJsonNull()) {
                throw new Refusal(STALE_TOKEN, "登录已失效，请重新登录");
            }
            return u;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/pages/")) {
                String html = page(path.substring(7).replace(".html", ""), ex.getRequestURI().getRawQuery());
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", html == null ? new byte[0] : html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", image(path));
                return;
            }
            byte[] upload;
            synchronized (this) {
                upload = uploads.get(path);
            }
            if (upload != null) {
                send(ex, 200, "image/jpeg", upload);
                return;
            }
            Handler h = routes.get(path);
            if (h == null) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            Call c = new Call(this, ex.getRequestHeaders());
            readFields(ex, c);
            send(ex, 200, "application/json; charset=utf-8", answer(path, h, c).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        }
    }

    private synchronized String answer(String path, Handler h, Call c) {
        JsonObject reply = new JsonObject();
        try {
            if (!TokenUtil.checkSign(new DefaultKey(), baseUrl + path, new HashMap<>(c.params))) {
                throw new Refusal(BAD_SIGN, "签名错误");
            }
            Object result = h.handle(c);
            reply.addProperty("return_code", "0");
            reply.addProperty("return_msg", c.message);
            if (result != null) {
                reply.add("data", GSON.toJsonTree(result));
            }
        } catch (Refusal r) {
            reply.addProperty("return_code", r.code);
            reply.addProperty("return_msg", r.getMessage());
        }
        return reply.toString();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ------------------------------------------------------------------ request bodies

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern CHARSET = Pattern.compile("(?i)charset=\"?([\\w-]+)");

    private static void readFields(HttpExchange ex, Call c) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
        }
        byte[] body = buf.toByteArray();
        urlencoded(ex.getRequestURI().getRawQuery(), c.params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = type == null ? null : BOUNDARY.matcher(type);
        if (type != null && type.toLowerCase().startsWith("multipart/") && m.find()) {
            multipart(body, m.group(1), c);
        } else {
            urlencoded(new String(body, StandardCharsets.ISO_8859_1), c.params);
        }
    }

    private static void urlencoded(String text, Map<String, String> into) throws IOException {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void multipart(byte[] body, String boundary, Call c) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter has no CRLF before it.
        int at = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0) - 2;
        while (at >= -2) {
            int start = at + delimiter.length;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            int headEnd = indexOf(body, blank, start);
            int next = indexOf(body, delimiter, headEnd + 4);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
            Matcher name = NAME.matcher(head);
            if (name.find()) {
                if (head.contains("filename=")) {
                    c.files.put(name.group(1), content);
                } else {
                    Matcher cs = CHARSET.matcher(head);
                    c.params.put(name.group(1), new String(content, cs.find() ? Charset.forName(cs.group(1)) : StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ pages and images

    /** A page the app links to: its title and text from the data file, plus the values its link carries. */
    private synchronized String page(String name, String rawQuery) throws IOException {
        JsonObject pages = data.getAsJsonObject("pages");
        if (!pages.has(name)) {
            return null;
        }
        JsonArray p = pages.getAsJsonArray(name);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(p.get(0).getAsString())).append("</title></head><body><h1>")
                .append(escape(p.get(0).getAsString())).append("</h1>");
        for (int i = 1; i < p.size(); i++) {
            html.append("<p>").append(escape(p.get(i).getAsString())).append("</p>");
        }
        Map<String, String> query = new HashMap<>();
        urlencoded(rawQuery, query);
        for (Map.Entry<String, String> e : query.entrySet()) {
            html.append("<p>").append(escape(e.getKey())).append(": ").append(escape(e.getValue())).append("</p>");
        }
        return html.append("</body></html>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A solid PNG per image path, 3:1 for banners and square otherwise, its colour taken from the name. */
    private synchronized byte[] image(String path) throws IOException {
        byte[] png = images.get(path);
        if (png == null) {
            int rgb = 0x404040 | (path.hashCode() & 0xBFBFBF);
            png = png(path.contains("banner") ? 360 : 120, 120, rgb);
            images.put(path, png);
        }
        return png;
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            raw.writeTo(z);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(new byte[]{(byte) (body.length >> 24), (byte) (body.length >> 16), (byte) (body.length >> 8), (byte) body.length});
        out.write(t);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        long v = crc.getValue();
        out.write(new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v});
    }

    /** The items of a list whose field equals the value, as objects. */
    static List<JsonObject> where(JsonArray items, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsString().equals(value)) {
                found.add(o);
            }
        }
        return found;
    }
}

// Stand-in for the app's backend server (it can't be had): a small HTTP server on loopback (the JDK's
// com.sun.net.httpserver) serving the endpoints of the app's ApiService under /api/ from in-memory state, the
// uploaded files under /files/, the help-centre and share pages as plain HTML, and a few hooks for tests.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {
    interface Handler { Map<String, Object> handle(Req q); }

    /** An answer other than success: result code plus message. */
    static final class ApiError extends RuntimeException {
        final int code;
        ApiError(int code, String message) { super(message); this.code = code; }
    }

    static final class Upload {
        final String filename; final byte[] data;
        Upload(String filename, byte[] data) { this.filename = filename; this.data = data; }
    }

    /** One call: merged params (query, form body, multipart text parts), file parts and the caller's token. */
    static final class Req {
        final String method, token;
        final Map<String, String> p = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();
        final State s;

        Req(String method, String token, State s) { this.method = method; this.token = token; this.s = s; }

        /** The caller, from the X-Token header; no or a stale token is result 6. */
        State.User me() {
            State.User u = meOrNull();
            if (u != null) return u;
            throw new ApiError(6, token != null && s.retiredTokens.contains(token) ? "您的账号已在其他设备登录" : "请先登录");
        }

        State.User meOrNull() {
            Integer uid = token == null ? null : s.tokens.get(token);
            State.User u = uid == null ? null : s.users.get(uid);
            if (u != null) u.lastActive = State.now();
            return u;
        }

        /** A param, or null when absent, empty or the text "null". */
        String str(String k) {
            String v = p.get(k);
            return v == null || v.trim().isEmpty() || v.equals("null") ? null : v.trim();
        }

        String need(String k) {
            String v = str(k);
            if (v == null) throw new ApiError(3, "缺少参数 " + k);
            return v;
        }

        int num(String k, int def) {
            String v = str(k);
            try {
                return v == null ? def : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw new ApiError(3, "参数错误 " + k);
            }
        }

        int needNum(String k) { need(k); return num(k, 0); }

        double dbl(String k) {
            String v = str(k);
            try {
                return v == null ? 0 : Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw new ApiError(3, "参数错误 " + k);
            }
        }
    }

    private final HttpServer server;
    private final ExecutorService pool;
    final State state;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, String[]> listKeys = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        state = new State("http://127.0.0.1:" + server.getAddress().getPort());
        AccountApi.register(this);
        SocialApi.register(this);
        ContentApi.register(this);
        ShopApi.register(this);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free port). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() { return server.getAddress().getPort(); }

    public String getBaseUrl() { return state.host + "/api"; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println(s.getBaseUrl());
    }

    /** Test hook: the last code the SMS gateway stand-in "sent" to this phone (null if none). */
    public String lastSmsCode(String phone) {
        synchronized (state) { return state.lastSms.get(phone); }
    }

    /** Test hook: the id of the order /order created last (null if none). */
    public String lastOrderId() {
        synchronized (state) { return state.lastOrderId; }
    }

    /** Test hook standing for the payment provider's notice: marks the order paid and credits the buyer once. */
    public void markOrderPaid(String orderId) {
        synchronized (state) { ShopApi.pay(state, orderId); }
    }

    /** Test hook standing for the back office's review: approves every pending (2) verification of the user. */
    public void approveVerifications(String uid) {
        synchronized (state) {
            State.User u = state.user(uid);
            if (u.video == 2) u.video = 1;
            if (u.idConfirm == 2) u.idConfirm = 1;
            if (u.occConfirm == 2) u.occConfirm = 1;
            if (u.auto == 2) u.auto = 1;
        }
    }

    /** Registers endpoint /api/name; lists = its list fields, sent empty on errors too. */
    void on(String name, Handler h, String... lists) {
        routes.put(name, h);
        listKeys.put(name, lists);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/") || path.startsWith("/api/files/")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                byte[] data;
                synchronized (state) { data = state.files.get(name); }
                if (data == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, mime(name), data);
                return;
            }
            if (!path.startsWith("/api/")) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String name = path.substring(5);
            Req q = parse(ex);
            if (name.equals("helpCenter") || name.startsWith("help/") || name.equals("videoView")) {
                String html;
                synchronized (state) { html = Pages.page(state, name, q); }
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                        (html == null ? "<html><body>404</body></html>" : html).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Handler h = routes.get(name);
            if (h == null) {
                send(ex, 404, "application/json; charset=utf-8", "{\"result\":2,\"message\":\"no such endpoint\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(call(name, h, q)).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", "{\"result\":2,\"message\":\"server error\"}".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> call(String name, Handler h, Req q) {
        Map<String, Object> out = new LinkedHashMap<>();
        synchronized (state) {
            try {
                out.put("result", 1);
                out.put("message", "成功");
                out.putAll(h.handle(q));
            } catch (ApiError e) {
                out.clear();
                out.put("result", e.code);
                out.put("message", e.getMessage());
                for (String k : listKeys.get(name)) out.put(k, new ArrayList<>());
            }
        }
        return out;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static String mime(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req q = new Req(ex.getRequestMethod(), ex.getRequestHeaders().getFirst("X-Token"), state);
        parseForm(ex.getRequestURI().getRawQuery(), q.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) parseMultipart(body, ct, q);
        else if (body.length > 0) parseForm(new String(body, StandardCharsets.UTF_8), q.p);
        return q;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    private static void parseMultipart(byte[] body, String ct, Req q) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, blank, start);
            if (headEnd >= 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                Matcher n = NAME.matcher(head), f = FILENAME.matcher(head);
                if (n.find()) {
                    if (!f.find()) q.p.put(n.group(1), new String(data, StandardCharsets.UTF_8));
                    else if (data.length > 0 || !f.group(1).isEmpty()) q.files.put(n.group(1), new Upload(f.group(1), data));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}

// Part of the backend stand-in: a small working replacement for the app's /grainplat/ server, used by
// tests and runs instead of the real one.
package com.solvino.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The backend stand-in: an HTTP server on 127.0.0.1 that answers the app's /grainplat/ calls from
 * its in-memory store (seeded from stubs/server/seed.json), serves stored uploads and a few static
 * files, and stands in for the SMS verification service under /sms/.
 * <p>
 * Tables shared between the groups: "users" (id == userid; username, password, realname, telphone,
 * userlevel, provinceid/cityid/countyid, cityid2, latitude, longitude, userpic (relative), address,
 * the 7 is* flags, activenu, avgapprasise, companyid/companyname, graindepotid/kdmc for level 6,
 * erterprisedetail, condition); "collect" (userid, type 1 news / 2 video / 3 enterprise user /
 * 4 depot, targetid, createtime), written by news_shouCang, which drives iscollect and collectnum.
 * Pictures are stored relative (Json.rel) and sent absolute where the app loads them as is (Json.abs).
 */
public class StubServer {

    static final String PREFIX = "/grainplat/";

    public final Store store = new Store();

    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Object> sessions = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private HttpServer http;
    private ExecutorService pool;

    /** Loads the seed, registers every group's calls and starts listening on 127.0.0.1:port (0 = any). */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        Seed.load(s.store);
        UserApi.register(s);
        NewsApi.register(s);
        MessageApi.register(s);
        TradeApi.register(s);
        OrderApi.register(s);
        ServiceApi.register(s);
        DirectoryApi.register(s);
        LegacyApi.register(s);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::serve);
        s.pool = Executors.newCachedThreadPool();
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Registers a call under /grainplat/&lt;path&gt;. */
    public void on(String path, Route route) {
        routes.put(PREFIX + path, route);
    }

    /** Registers a call under an absolute path (the SMS service). */
    void onPath(String absolutePath, Route route) {
        routes.put(absolutePath, route);
    }

    /** The last SMS code issued for a number, or null. */
    public String lastSmsCode(String mobile) {
        synchronized (store) {
            return smsCodes.get(mobile);
        }
    }

    /** Opens a session for a user and returns its id. */
    String openSession(Object userId) {
        String sid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        synchronized (store) {
            sessions.put(sid, userId);
        }
        return sid;
    }

    void closeSession(String sid) {
        synchronized (store) {
            sessions.remove(sid);
        }
    }

    Map<String, Object> sessionUser(String sid) {
        if (sid == null) {
            return null;
        }
        synchronized (store) {
            Object uid = sessions.get(sid);
            return uid == null ? null : store.byId("users", uid);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            Route route = routes.get(path);
            if (route == null) {
                byte[] file = path.startsWith(PREFIX) ? store.file(path.substring(PREFIX.length())) : null;
                if (file != null) {
                    send(ex, 200, contentType(path), file);
                } else {
                    send(ex, 404, "text/plain; charset=UTF-8", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            List<String> cookies = ex.getRequestHeaders().get("Cookie");
            Req req = new Req(this, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"),
                    body, cookies == null ? null : String.join("; ", cookies));
            Object out;
            try {
                synchronized (store) {
                    out = route.handle(req);
                }
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "text/plain; charset=UTF-8", ("发现异常信息：" + e).getBytes(StandardCharsets.UTF_8));
                return;
            }
            for (String[] h : req.replyHeaders) {
                ex.getResponseHeaders().add(h[0], h[1]);
            }
            if (out instanceof byte[]) {
                send(ex, 200, contentType(path), (byte[]) out);
            } else if (out instanceof String) {
                String s = (String) out;
                String t = s.startsWith("{") || s.startsWith("[") ? "application/json;charset=UTF-8"
                        : s.startsWith("<") ? "text/html; charset=UTF-8" : "text/plain; charset=UTF-8";
                send(ex, 200, t, s.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json;charset=UTF-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(data);
            os.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bo.write(buf, 0, n);
        }
        return bo.toByteArray();
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (p.endsWith(".png")) {
            return "image/png";
        } else if (p.endsWith(".gif")) {
            return "image/gif";
        } else if (p.endsWith(".mp4")) {
            return "video/mp4";
        } else if (p.endsWith(".html")) {
            return "text/html; charset=UTF-8";
        } else if (p.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        } else if (p.endsWith(".docx")) {
            return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        }
        return "application/octet-stream";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8060;
        StubServer s = start(port);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + s.port() + PREFIX
                + " (SMS codes: http://127.0.0.1:" + s.port() + "/sms/last?mobile=...)");
    }
}

package com.beldalia.logistics.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Stand-in of the app's backend. One handler answers /index.php on any host: the query and the
 * form body are merged into one parameter map and dispatched on "_a/f" to a registered Action.
 * Any other path serves a picture from the picture store by its last path segment.
 */
public class ShipperServer {

    public interface Action {
        JSONObject handle(Map<String, String> p);
    }

    /** Areas that register their actions; each later area adds itself here. */
    static final List<Consumer<ShipperServer>> AREAS = Arrays.asList(
            SignInActions::register, HomeActions::register, PublishActions::register,
            WaybillActions::register, FundActions::register, ProfileActions::register);

    /** Error texts. The fund screens branch on TOKEN_ERROR; the others toast SESSION_ERROR. */
    public static final String TOKEN_ERROR = "login_token_error";
    public static final String SESSION_ERROR = "登录已失效，请重新登录";

    public final Store store;
    private final HttpServer http;
    private final Map<String, Action> actions = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int pictureCount;

    private ShipperServer(int port) throws IOException {
        store = new Store(System.getProperty("shipper.seed", "stubs/server/seed.json"));
        for (Consumer<ShipperServer> area : AREAS) {
            area.accept(this);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on the port (0 = a free one), with a fresh state from the seed file. */
    public static ShipperServer start(int port) {
        try {
            return new ShipperServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws InterruptedException {
        ShipperServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("ShipperServer listening on http://127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    public void on(String a, String f, Action act) {
        actions.put(a + "/" + (f == null ? "" : f), act);
    }

    // ---------------------------------------------------------------- transport

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.endsWith("/index.php")) {
                Map<String, String> p = new LinkedHashMap<>();
                parse(ex.getRequestURI().getRawQuery(), p);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                byte[] body = ex.getRequestBody().readAllBytes();
                if (body.length > 0 && (type == null || type.contains("x-www-form-urlencoded"))) {
                    parse(new String(body, StandardCharsets.UTF_8), p);
                }
                reply(ex, 200, "application/json; charset=utf-8",
                        dispatch(p).toJSONString().getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] png = picture(path.substring(path.lastIndexOf('/') + 1));
                if (png == null) {
                    reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(ex, 200, png.length > 1 && (png[0] & 0xff) == 0xff ? "image/jpeg" : "image/png", png);
                }
            }
        } finally {
            ex.close();
        }
    }

    private synchronized JSONObject dispatch(Map<String, String> p) {
        String f = p.get("f");
        Action act = actions.get(p.get("_a") + "/" + (f == null ? "" : f));
        if (act == null) {
            return exp("未知操作");
        }
        try {
            return act.handle(p);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return exp("服务器错误");
        }
    }

    /** Adds the URL-decoded pairs; a name already present keeps its first value. */
    private static void parse(String raw, Map<String, String> p) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            p.putIfAbsent(name, value);
        }
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---------------------------------------------------------------- pictures

    /** Keeps the picture and returns the name it is served under (GET /any/path/NAME). */
    public synchronized String putPicture(byte[] png) {
        String name = "upload" + (++pictureCount) + (png.length > 1 && (png[0] & 0xff) == 0xff ? ".jpg" : ".png");
        pictures.put(name, png);
        return name;
    }

    /** A stored picture, or a seeded name drawn once as a solid-colour PNG, or null. */
    private synchronized byte[] picture(String name) throws IOException {
        byte[] png = pictures.get(name);
        String colour = store.pictures.getString(name);
        if (png == null && colour != null) {
            BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.decode(colour).getRGB();
            for (int y = 0; y < 32; y++) {
                for (int x = 0; x < 32; x++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            png = out.toByteArray();
            pictures.put(name, png);
        }
        return png;
    }

    // ---------------------------------------------------------------- helpers for the areas

    public static JSONObject exp(String text) {
        JSONObject o = new JSONObject();
        o.put("exp", text);
        return o;
    }

    public static JSONObject list(String exp, JSONArray list) {
        JSONObject o = exp(exp);
        o.put("list", list);
        return o;
    }

    /** The account of the login/token pair in p, or null when the pair is missing or wrong. */
    public JSONObject account(Map<String, String> p) {
        String login = p.get("login");
        return login != null && login.equals(store.sessions.get(p.get("token"))) ? store.accountByLogin(login) : null;
    }

    public boolean session(Map<String, String> p) {
        return account(p) != null;
    }

    /** A valid pair whose token has passed logistic_fund/login (the fund password). */
    public boolean fundSession(Map<String, String> p) {
        return session(p) && store.fundTokens.contains(p.get("token"));
    }

    /** Issues a new token for the login. */
    public String newSession(String login) {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            token.append(Integer.toHexString(random.nextInt(16)));
        }
        store.sessions.put(token.toString(), login);
        return token.toString();
    }

    /** Makes a 6-digit code for the mobile and writes it to the log instead of sending it. */
    public void sendSms(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        synchronized (store.sms) {
            store.sms.put(mobile, code);
            store.lastSms.put(mobile, code);
        }
        System.out.println("SMS to " + mobile + ": " + code);
    }

    /** True when the code is the one last sent to the mobile and not used yet; it is then used up. */
    public boolean checkSms(String mobile, String code) {
        synchronized (store.sms) {
            if (code == null || code.isEmpty() || !code.equals(store.sms.get(mobile))) {
                return false;
            }
            store.sms.remove(mobile);
            return true;
        }
    }

    /** The last code sent to the mobile (also after it was used), or null. */
    public String lastSms(String mobile) {
        synchronized (store.sms) {
            return store.lastSms.get(mobile);
        }
    }

    public static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }
}

package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the platform server at http://billing.example/phone/index.php (accounts, sign-in,
 * balance, catalog, orders, top-ups, notices, feedback), for tests and the launcher only. The real
 * server can't be had here. This one runs in-process on a free loopback port; start() points the
 * JVM's http proxy at it, so the app's absolute URLs reach it unchanged. It reads the app's request
 * frame, answers with the 32-byte reply header and the Base64 body (encrypted with the session's
 * DESede key), and computes each answer from the request and its in-memory state, seeded from
 * data.json beside it. It also serves a placeholder PNG for image URLs and tiny HTML pages for the
 * agreement and payment page URLs.
 * Money: new accounts hold 0, recharges stay unpaid (paystatus 0), purchases spend the balance.
 * Only a test's own call of credit(...) or markRechargePaid(...) adds money.
 */
public final class StandInServer {

    // Result codes sent in the reply header
    static final int SUCCESS = 0, INVALIDATE_TOKEN = 902, INVALIDATE_LOGIN = 903, INVALIDATE_PUBLIC_KEY = 905,
            ILLEGAL_REQUEST = 907, EMAIL_SCHEME_ERROR = 909, PASSWORD_ERROR = 910, GOODS_NOT_EXIST = 912,
            USER_NOT_EXIST = 2001, USER_FORBIDDEN = 2002, USER_ALREADY_EXIST = 3001, RECHARGE_ID_NOT_EXIST = 7001,
            GOODS_NOT_ENOUGH = 11002, BALANCE_NOT_ENOUGH = 12001, GOODS_PURCHASED = 12008,
            FEED_BACK_DATA_SCHEME_ERROR = 15001, PAYMENT_ID_NOT_EXIST = 22002;

    // A 16x16 blue PNG
    private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2"
            + "AAAAFklEQVR42mPwmvCIJMQwqmFUw/DVAABy2bwQ2TJ7BgAAAABJRU5ErkJggg==");

    private static final String FINISH_URL = "http://pay.example/phone/index.php/Recharge/finish";

    private static HttpServer server;
    private static int port;
    private static KeyPair rsa;
    private static String modulusHex;
    private static final Random random = new Random();

    private static JSONObject data;
    private static final Map<String, Session> sessions = new HashMap<String, Session>();
    private static final Map<String, User> users = new LinkedHashMap<String, User>();
    private static final Map<Integer, JSONObject> goods = new LinkedHashMap<Integer, JSONObject>();
    private static final Map<Integer, String> categoryNames = new HashMap<Integer, String>();
    private static final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();
    private static final Map<String, JSONObject> recharges = new HashMap<String, JSONObject>();
    private static final List<JSONObject> feedback = new ArrayList<JSONObject>();

    /** One client session: its DESede key and IV, and the signed-in user (null when none). */
    static final class Session {
        final byte[] key, iv;
        User user;

        Session(byte[] key, byte[] iv) {
            this.key = key;
            this.iv = iv;
        }
    }

    static final class User {
        int uin;
        String name, password, email = "";
        int emailStatus;
        boolean forbidden;
        double rechargeTotal, consumeTotal;
        // pid -> {bought, used, time of first purchase in seconds}
        final Map<Integer, int[]> holdings = new LinkedHashMap<Integer, int[]>();

        double balance() {
            return rechargeTotal - consumeTotal;
        }

        int[] holding(int pid) {
            int[] h = holdings.get(pid);
            return h == null ? new int[3] : h;
        }
    }

    private StandInServer() {
    }

    /**
     * Starts the server once (later calls only return the port), sets http.proxyHost/http.proxyPort
     * to it and returns the port.
     */
    public static synchronized int start() {
        if (server == null) {
            try {
                load();
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                rsa = generator.generateKeyPair();
                modulusHex = ((RSAPublicKey) rsa.getPublic()).getModulus().toString(16).toUpperCase();
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", StandInServer::handle);
                server.start();
                port = server.getAddress().getPort();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    /** Test hook: adds amount (in the app currency) to the named account's recharge total. */
    public static synchronized void credit(String userName, double amount) {
        start();
        User user = users.get(userName);
        if (user == null) {
            throw new IllegalArgumentException("no such user: " + userName);
        }
        user.rechargeTotal += amount;
    }

    /**
     * Test hook: marks the recharge paid (paystatus 1) and credits its owner with its amount times
     * the app's currency_proportion.
     */
    public static synchronized void markRechargePaid(String rechargeNumber) throws Exception {
        start();
        JSONObject recharge = recharges.get(rechargeNumber);
        if (recharge == null) {
            throw new IllegalArgumentException("no such recharge: " + rechargeNumber);
        }
        if (recharge.getInt("paystatus") != 1) {
            recharge.put("paystatus", 1);
            User owner = byUin(recharge.getInt("uin"));
            owner.rechargeTotal += recharge.getDouble("amount") * data.getJSONObject("app").getDouble("currency_proportion");
        }
    }

    // ------------------------------------------------------------------ data

    private static void load() throws Exception {
        InputStream in = StandInServer.class.getResourceAsStream("data.json");
        data = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        in.close();
        JSONArray categories = data.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject c = categories.getJSONObject(i);
            categoryNames.put(c.getInt("pcid"), c.getString("pcname"));
        }
        JSONArray list = data.getJSONArray("goods");
        for (int i = 0; i < list.length(); i++) {
            addGoods(list.getJSONObject(i));
        }
        // The filler goods that give one category a second page
        JSONObject gen = data.getJSONObject("generated_goods");
        for (int i = 0; i < gen.getInt("count"); i++) {
            addGoods(new JSONObject().put("pid", gen.getInt("first_pid") + i)
                    .put("pname", String.format(gen.getString("pname"), i + 1))
                    .put("ptype", gen.getInt("ptype")).put("pcid", gen.getInt("pcid"))
                    .put("price", gen.getDouble("price")).put("special", -1).put("pdesc", gen.getString("pdesc")));
        }
        JSONArray seeded = data.getJSONArray("users");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject u = seeded.getJSONObject(i);
            User user = new User();
            user.uin = u.getInt("uin");
            user.name = u.getString("uname");
            user.password = u.getString("upwd");
            user.email = u.optString("email", "");
            user.forbidden = u.optBoolean("forbidden");
            users.put(user.name, user);
        }
    }

    private static void addGoods(JSONObject g) throws Exception {
        if (!g.has("image")) {
            g.put("image", data.getString("goods_image"));
        }
        goods.put(g.getInt("pid"), g);
    }

    private static User byUin(int uin) {
        for (User user : users.values()) {
            if (user.uin == uin) {
                return user;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ HTTP

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            if ("POST".equals(exchange.getRequestMethod())) {
                byte[] reply;
                synchronized (StandInServer.class) {
                    reply = serveFrame(readAll(exchange.getRequestBody()));
                }
                send(exchange, 200, "application/octet-stream", reply);
            } else if (path.startsWith("/img/")) {
                send(exchange, 200, "image/png", PNG);
            } else if (path.equals(URI.create(data.getString("agreement_url")).getPath())) {
                html(exchange, "服务协议", "<p>这是平台服务协议的替身页面。</p>");
            } else if (path.endsWith("/Recharge/pay")) {
                html(exchange, "支付", "<p>充值单号：" + uri.getQuery().replaceFirst("^recharge_number=", "") + "</p><p><a href=\"" + FINISH_URL + "\">完成</a></p>");
            } else if (path.endsWith("/Recharge/finish")) {
                html(exchange, "支付", "<p>支付页面已关闭。</p>");
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void html(HttpExchange exchange, String title, String body) throws IOException {
        String page = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3>" + body + "</body></html>";
        send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ frame

    /** A reply: the result code and the JSON body (null: empty body). */
    static final class Reply {
        final int result;
        final JSONObject body;

        Reply(int result, JSONObject body) {
            this.result = result;
            this.body = body;
        }
    }

    static Reply ok(JSONObject body) {
        return new Reply(SUCCESS, body);
    }

    static Reply fail(int result) {
        return new Reply(result, null);
    }

    private static byte[] serveFrame(byte[] body) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        short code = in.readShort();
        byte encryptType = in.readByte();
        in.readFully(new byte[21]);
        in.readShort(); // seqNo
        in.readShort(); // protocolVersion
        byte[] token = new byte[32];
        in.readFully(token);
        String payload = new String(readAll(in), StandardCharsets.US_ASCII).trim();

        if (code == 1) {
            return init(payload);
        }
        Session session = sessions.get(new String(token, StandardCharsets.US_ASCII));
        if (session == null) {
            return frame(code, INVALIDATE_TOKEN, null, null);
        }
        Reply reply;
        try {
            byte[] plain = Base64.getDecoder().decode(payload);
            if (encryptType == 2) {
                plain = des(Cipher.DECRYPT_MODE, session, plain);
            }
            reply = serve(code, new JSONObject(new String(plain, StandardCharsets.UTF_8)), session);
        } catch (Exception e) {
            e.printStackTrace();
            reply = fail(ILLEGAL_REQUEST);
        }
        return frame(code, reply.result, session, reply.body);
    }

    /** Request code 1: key exchange. */
    private static byte[] init(String payload) throws Exception {
        JSONObject request = new JSONObject(new String(Base64.getDecoder().decode(payload), StandardCharsets.UTF_8));
        if (!modulusHex.equalsIgnoreCase(request.optString("publickey", ""))) {
            return frame(1, INVALIDATE_PUBLIC_KEY, null, new JSONObject().put("publickey", modulusHex));
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
            byte[] key = cipher.doFinal(Base64.getDecoder().decode(request.getString("sign")));
            byte[] iv = cipher.doFinal(Base64.getDecoder().decode(request.getString("interference")));
            Session session = new Session(key, iv);
            byte[] params = des(Cipher.DECRYPT_MODE, session, Base64.getDecoder().decode(request.getString("data")));
            if (new JSONObject(new String(params, StandardCharsets.UTF_8)).optString("app_key", "").isEmpty()) {
                return frame(1, ILLEGAL_REQUEST, null, null);
            }
            String id = randomId(32);
            sessions.put(id, session);
            return frame(1, SUCCESS, session, new JSONObject().put("sessionid", id));
        } catch (Exception e) {
            e.printStackTrace();
            return frame(1, ILLEGAL_REQUEST, null, null);
        }
    }

    /**
     * Header (big-endian, 32 bytes): short random, int body length, byte entryType, int result,
     * short interfaceIndex, 19 zero bytes; then the Base64 body. entryType 2 (DESede with the
     * session's key) when there is a session, else 0 (plain).
     */
    private static byte[] frame(int code, int result, Session session, JSONObject body) throws Exception {
        byte[] text = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        int entryType = session == null ? 0 : 2;
        if (entryType == 2 && text.length > 0) {
            text = des(Cipher.ENCRYPT_MODE, session, text);
        }
        byte[] base64 = Base64.getEncoder().encode(text);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(random.nextInt(0x10000));
        out.writeInt(base64.length);
        out.writeByte(entryType);
        out.writeInt(result);
        out.writeShort(code);
        out.write(new byte[19]);
        out.write(base64);
        out.flush();
        return bytes.toByteArray();
    }

    private static byte[] des(int mode, Session session, byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(session.key, "DESede"), new IvParameterSpec(session.iv));
        return cipher.doFinal(input);
    }

    private static String randomId(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < length; i++) {
            id.append(chars.charAt(random.nextInt(chars.length())));
        }
        return id.toString();
    }

    // ------------------------------------------------------------------ calls

    private static Reply serve(int code, JSONObject req, Session session) throws Exception {
        User user = session.user;
        switch (code) {
            case 2: // login
            case 3: // register
                return signIn(code, req, session);
            case 8: { // goods categories
                List<JSONObject> items = new ArrayList<JSONObject>();
                JSONArray categories = data.getJSONArray("categories");
                for (int i = 0; i < categories.length(); i++) {
                    items.add(categories.getJSONObject(i));
                }
                return ok(page(items, req));
            }
            case 9: { // goods list
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (JSONObject g : goods.values()) {
                    if (matches(g, req)) {
                        items.add(new JSONObject().put("pid", g.getInt("pid")).put("pname", g.getString("pname"))
                                .put("image", g.getString("image")).put("prices", g.getDouble("price"))
                                .put("special", g.getDouble("special")));
                    }
                }
                return ok(page(items, req));
            }
            case 13: { // goods detail by ids "3,7"
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (String pid : req.optString("pid", "").split(",")) {
                    JSONObject g = pid.trim().isEmpty() ? null : goods.get(Integer.parseInt(pid.trim()));
                    if (g != null) {
                        items.add(new JSONObject().put("pid", g.getInt("pid")).put("pname", g.getString("pname"))
                                .put("ptype", g.getInt("ptype")).put("pcid", g.getInt("pcid"))
                                .put("pcname", categoryNames.get(g.getInt("pcid"))).put("pimage", g.getString("image"))
                                .put("pdesc", g.getString("pdesc")).put("price", g.getDouble("price"))
                                .put("ppromotionprice", g.getDouble("special")).put("puint", currencyUnit())
                                .put("plocalhost", 0));
                    }
                }
                return ok(new JSONObject().put("total", items.size()).put("list", new JSONArray(items)));
            }
            case 14: { // notices, newest first
                List<JSONObject> items = new ArrayList<JSONObject>();
                JSONArray notices = data.getJSONArray("notices");
                for (int i = notices.length() - 1; i >= 0; i--) {
                    JSONObject n = notices.getJSONObject(i);
                    if (req.optInt("type", 0) == 0 || n.getInt("type") == req.optInt("type", 0)) {
                        items.add(new JSONObject().put("mes_id", n.getInt("mes_id"))
                                .put("mes_title", n.getString("mes_title")).put("mes_content", n.getString("mes_content")));
                    }
                }
                return ok(page(items, req));
            }
            case 15: { // feedback
                String content = req.optString("content", "").trim();
                String contact = req.optString("contact", "").trim();
                if (content.isEmpty() || content.length() > 500 || contact.isEmpty() || contact.length() > 100) {
                    return fail(FEED_BACK_DATA_SCHEME_ERROR);
                }
                feedback.add(new JSONObject().put("uin", req.optInt("uin", 0)).put("content", content).put("contact", contact));
                return ok(null);
            }
            case 17: { // reset password by name or by mail
                String name = req.optString("uname", "");
                String mail = req.optString("email", "");
                for (User u : users.values()) {
                    if (!name.isEmpty() ? u.name.equals(name) : !mail.isEmpty() && u.email.equalsIgnoreCase(mail)) {
                        return ok(null);
                    }
                }
                return fail(USER_NOT_EXIST);
            }
            case 18: { // payment methods
                List<JSONObject> items = new ArrayList<JSONObject>();
                JSONArray payments = data.getJSONArray("payments");
                for (int i = 0; i < payments.length(); i++) {
                    items.add(payments.getJSONObject(i));
                }
                return ok(new JSONObject().put("total", items.size()).put("list", new JSONArray(items)));
            }
            case 19: { // a free user name for the register form
                int n = 1001;
                while (users.containsKey("player" + n)) {
                    n++;
                }
                return ok(new JSONObject().put("uname", "player" + n));
            }
            case 23: { // app detail
                JSONObject app = data.getJSONObject("app");
                return ok(new JSONObject(app.toString()));
            }
            case 24: // platform version and copyright
                return ok(new JSONObject(data.getJSONObject("platform").toString()));
            case 28: // agreement page
                return ok(new JSONObject().put("url", data.getString("agreement_url")));
            case 7: { // recharge status
                JSONObject recharge = recharges.get(req.optString("recharge_number", ""));
                if (recharge == null) {
                    return fail(RECHARGE_ID_NOT_EXIST);
                }
                return ok(new JSONObject().put("paystatus", recharge.getInt("paystatus"))
                        .put("extra", recharge.optString("extra", "")));
            }
        }

        // The calls below need a signed-in user
        if (user == null) {
            return fail(INVALIDATE_LOGIN);
        }
        switch (code) {
            case 5: { // change password
                User u = users.get(req.optString("uname", ""));
                if (u == null) {
                    return fail(USER_NOT_EXIST);
                }
                if (!u.password.equals(req.optString("oldpwd", ""))) {
                    return fail(PASSWORD_ERROR);
                }
                u.password = req.optString("newpwd", "");
                return ok(null);
            }
            case 6: { // create a recharge; it stays unpaid
                String number = req.getString("recharge_number");
                JSONObject recharge = new JSONObject().put("recharge_number", number)
                        .put("urecharge_id", req.optString("urecharge_id", "")).put("uin", user.uin)
                        .put("payment", req.optInt("payment", 0)).put("paytype", req.optInt("paytype", 0))
                        .put("amount", req.optDouble("amount", 0)).put("extra", req.optString("extra", ""))
                        .put("paystatus", 0);
                recharges.put(number, recharge);
                return ok(new JSONObject().put("token", data.getString("pay_page") + number)
                        .put("paystatus", 0).put("extra", recharge.getString("extra")));
            }
            case 10: { // one goods record of the user
                JSONObject g = goods.get(req.optInt("pid", 0));
                if (g == null) {
                    return fail(GOODS_NOT_EXIST);
                }
                int[] h = user.holding(g.getInt("pid"));
                return ok(new JSONObject().put("uin", user.uin).put("pid", g.getInt("pid")).put("ptype", g.getInt("ptype"))
                        .put("buy", h[0]).put("used", h[1]).put("balance", h[0] - h[1]).put("starttime", h[2])
                        .put("expiretime", 0).put("isavailable", h[0] - h[1] > 0 ? 1 : 0));
            }
            case 11: { // consume bought goods
                JSONObject g = goods.get(req.optInt("pid", 0));
                if (g == null) {
                    return fail(GOODS_NOT_EXIST);
                }
                int num = req.optInt("num", 0);
                int[] h = user.holdings.get(g.getInt("pid"));
                if (h == null || h[0] - h[1] < num) {
                    return fail(GOODS_NOT_ENOUGH);
                }
                h[1] += num;
                return ok(null);
            }
            case 12:
                return purchase(req, user);
            case 16: // logout
                session.user = null;
                return ok(null);
            case 20: { // bind mail
                User u = users.get(req.optString("uname", ""));
                if (u == null) {
                    return fail(USER_NOT_EXIST);
                }
                if (!u.password.equals(req.optString("upwd", ""))) {
                    return fail(PASSWORD_ERROR);
                }
                String mail = req.optString("email", "");
                if (!mail.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
                    return fail(EMAIL_SCHEME_ERROR);
                }
                u.email = mail;
                u.emailStatus = 0; // not verified
                return ok(null);
            }
            case 22: { // one order of the user
                JSONObject order = orders.get(req.optString("order_id", ""));
                if (order == null || order.getInt("uin") != user.uin) {
                    return fail(PAYMENT_ID_NOT_EXIST);
                }
                return ok(new JSONObject(order.toString()));
            }
            case 26: { // the user's purchased goods with their counts
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (Map.Entry<Integer, int[]> e : user.holdings.entrySet()) {
                    JSONObject g = goods.get(e.getKey());
                    int[] h = e.getValue();
                    if (matches(g, req)) {
                        items.add(new JSONObject().put("pid", g.getInt("pid")).put("pname", g.getString("pname"))
                                .put("ptype", g.getInt("ptype")).put("image", g.getString("image"))
                                .put("prices", g.getDouble("price")).put("special", g.getDouble("special"))
                                .put("punit", currencyUnit()).put("num", h[0]).put("plocalhost", 0)
                                .put("pdesc", g.getString("pdesc")).put("isavailable", h[0] - h[1] > 0 ? 1 : 0)
                                .put("pcid", g.getInt("pcid")).put("pcname", categoryNames.get(g.getInt("pcid"))));
                    }
                }
                return ok(page(items, req));
            }
            case 27: // balance
                return ok(account(user));
        }
        return fail(ILLEGAL_REQUEST);
    }

    /** 2 login, 3 register: both sign the session in and answer the account. */
    private static Reply signIn(int code, JSONObject req, Session session) throws Exception {
        String name = req.optString("uname", "");
        String password = req.optString("upwd", "");
        User user = users.get(name);
        if (code == 3) {
            if (user != null) {
                return fail(USER_ALREADY_EXIST);
            }
            user = new User();
            user.uin = 10001;
            for (User u : users.values()) {
                user.uin = Math.max(user.uin, u.uin + 1);
            }
            user.name = name;
            user.password = password;
            users.put(name, user);
        } else if (user == null) {
            return fail(USER_NOT_EXIST);
        } else if (!user.password.equals(password)) {
            return fail(PASSWORD_ERROR);
        } else if (user.forbidden) {
            return fail(USER_FORBIDDEN);
        }
        session.user = user;
        return ok(account(user));
    }

    /** 12: buy a list of goods with the balance. */
    private static Reply purchase(JSONObject req, User user) throws Exception {
        JSONArray plist = req.getJSONArray("plist");
        List<String> missing = new ArrayList<String>();
        List<String> owned = new ArrayList<String>();
        double amount = 0;
        for (int i = 0; i < plist.length(); i++) {
            int pid = plist.getJSONObject(i).getInt("pid");
            JSONObject g = goods.get(pid);
            if (g == null) {
                missing.add(String.valueOf(pid));
            } else {
                if (g.getInt("ptype") == 2 && user.holding(pid)[0] > 0) {
                    owned.add(String.valueOf(pid));
                }
                amount += plist.getJSONObject(i).getInt("num") * price(g);
            }
        }
        if (!missing.isEmpty()) {
            return new Reply(GOODS_NOT_EXIST, new JSONObject().put("error_pid", join(missing)));
        }
        if (!owned.isEmpty()) {
            return new Reply(GOODS_PURCHASED, new JSONObject().put("error_pid", join(owned)));
        }
        if (amount > user.balance()) {
            return fail(BALANCE_NOT_ENOUGH);
        }
        int now = (int) (System.currentTimeMillis() / 1000);
        JSONArray bought = new JSONArray();
        for (int i = 0; i < plist.length(); i++) {
            int pid = plist.getJSONObject(i).getInt("pid");
            int num = plist.getJSONObject(i).getInt("num");
            int[] h = user.holdings.get(pid);
            if (h == null) {
                h = new int[] {0, 0, now};
                user.holdings.put(pid, h);
            }
            h[0] += num;
            bought.put(new JSONObject().put("pid", pid).put("num", num));
        }
        user.consumeTotal += amount;
        String orderId = req.optString("order_id", "");
        orders.put(orderId, new JSONObject().put("order_id", orderId).put("uin", user.uin).put("amount", amount)
                .put("createtime", now).put("status", 1).put("channel", req.optString("channel", "")).put("plist", bought));
        return ok(account(user).put("amount", amount).put("status", 1).put("pinfo", bought));
    }

    // ------------------------------------------------------------------ helpers

    private static JSONObject account(User user) throws Exception {
        return new JSONObject().put("uin", user.uin).put("ustatus", user.forbidden ? 0 : 1)
                .put("consume_total", user.consumeTotal).put("recharge_total", user.rechargeTotal)
                .put("present_total", user.balance()).put("email", user.email).put("estatus", user.emailStatus);
    }

    /** ptype "0" (or empty) is every type, else a list such as "1,3"; pcid 0 is every category. */
    private static boolean matches(JSONObject g, JSONObject req) throws Exception {
        String ptype = req.optString("ptype", "0");
        int pcid = req.optInt("pcid", 0);
        boolean typeOk = ptype.isEmpty() || ptype.equals("0")
                || Arrays.asList(ptype.split(",")).contains(String.valueOf(g.getInt("ptype")));
        return typeOk && (pcid <= 0 || g.getInt("pcid") == pcid);
    }

    /** page starts at 1; limit 0 is everything. */
    private static JSONObject page(List<JSONObject> items, JSONObject req) throws Exception {
        int page = Math.max(1, req.optInt("page", 1));
        int limit = req.optInt("limit", 0);
        int from = limit <= 0 ? 0 : Math.min(items.size(), (page - 1) * limit);
        int to = limit <= 0 ? items.size() : Math.min(items.size(), from + limit);
        return new JSONObject().put("total", items.size()).put("list", new JSONArray(items.subList(from, to)));
    }

    private static double price(JSONObject g) throws Exception {
        return g.getDouble("special") != -1 ? g.getDouble("special") : g.getDouble("price");
    }

    private static String currencyUnit() throws Exception {
        return data.getJSONObject("app").getString("currency_unit");
    }

    private static String join(List<String> parts) {
        StringBuilder s = new StringBuilder();
        for (String part : parts) {
            s.append(s.length() == 0 ? "" : ",").append(part);
        }
        return s.toString();
    }
}

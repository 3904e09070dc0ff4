// Stand-in for the game platform's sign-in and payment server (api.games.example, api.payhost.example,
// api.paycenter.example, api.game-portal.example), which is not rebuilt. It runs in-process on
// 127.0.0.1 for the tests and the example, keeps everything in memory, routes on the ct and ac
// query parameters and answers in the shapes that the SDK's requests read.
package platform;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PlatformServer {

    public static class Account {
        public String uid, user_name, passwd, phone, pet_name, shiwan = "0", idcard_verify = "0", email_verify = "0", name = "", idcard = "";
        String coin = "0.00";
        final List<String[]> subs = new ArrayList<>(); // {uid, user_name}
    }

    private static final String EXPIRED = "登录已失效，请重新登录";
    private static final String PHONE = "1[3-9]\\d{9}";
    private static final String IDCARD = "\\d{17}[\\dX]";

    private final String appid, loginKey;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>(); // by user name
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>(); // phone -> last code
    private final List<String[]> gifts = new ArrayList<>(); // {id, style, name, content}
    private final Map<String, String> cards = new HashMap<>(); // uid/gift id -> code
    private final List<Map<String, String>> orders = new ArrayList<>();
    private final List<Map<String, String>> roles = new ArrayList<>();
    private final List<String[]> pings = new ArrayList<>();
    private int nextUid = 10001, nextSubUid = 20001, nextOid = 1;
    private HttpServer server;
    private ExecutorService executor;

    public PlatformServer(String appid, String loginKey) {
        this.appid = appid;
        this.loginKey = loginKey;
        gifts.add(new String[]{"1", "1", "新手礼包", "金币x1000，体力x50"});
        gifts.add(new String[]{"2", "1", "每日礼包", "钻石x20"});
        gifts.add(new String[]{"3", "3", "开服礼包", "坐骑x1"});
    }

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** A client that sends every request to this server, keeping path and query. */
    public OkHttpClient client() {
        return new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            HttpUrl url = request.url().newBuilder().scheme("http").host("127.0.0.1").port(port()).build();
            return chain.proceed(request.newBuilder().url(url).build());
        }).build();
    }

    public synchronized Account account(String userName) {
        return accounts.get(userName);
    }

    public synchronized Account addAccount(String userName, String passwd, String phone) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.user_name = userName;
        a.passwd = passwd;
        a.phone = phone;
        a.pet_name = userName;
        a.subs.add(new String[]{String.valueOf(nextSubUid++), "小号1"});
        accounts.put(userName, a);
        return a;
    }

    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public synchronized List<Map<String, String>> roles() {
        return new ArrayList<>(roles);
    }

    public synchronized List<String[]> pings() {
        return new ArrayList<>(pings);
    }

    public synchronized List<Map<String, String>> orders() {
        return new ArrayList<>(orders);
    }

    // ---- requests ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        if ("POST".equals(ex.getRequestMethod())) {
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        }
        String route = p.getOrDefault("ct", "") + "/" + p.getOrDefault("ac", "");
        try {
            String html = pages(route, p);
            JsonObject answer = html == null ? api(route, p) : null;
            if (html != null) {
                send(ex, 200, "text/html; charset=utf-8", html);
            } else {
                send(ex, answer == null ? 404 : 200, "application/json; charset=utf-8",
                        gson.toJson(answer == null ? json("0", "message", "未知接口") : answer));
            }
        } finally {
            ex.close();
        }
    }

    /** The HTML pages, or null when the route is part of the JSON API. */
    private String pages(String route, Map<String, String> p) {
        switch (route) {
            case "h5pay/": return payPage(p);
            case "coin/pay": {
                Account a = byAnyUid(p.get("uid"));
                return page("平台币", a == null ? "<p>用户不存在</p>" : "<p>账号：" + esc(a.user_name)
                        + "</p><p>平台币余额：<b id=\"coin\">" + a.coin + "</b></p>");
            }
            case "agreement/":
                return page("用户协议", "<h1>用户协议</h1><p>欢迎使用本平台的游戏服务，注册或登录即表示您同意本协议。"
                        + "请妥善保管账号和密码，不得转让或出借账号。平台依法保护您的个人信息，仅用于提供服务。</p>");
            default: return null;
        }
    }

    private JsonObject api(String route, Map<String, String> p) {
        Account s = sessions.get(p.get("sessionid"));
        switch (route) {
            case "login/login": return login(p);
            case "login/tourist": {
                String name;
                do {
                    name = "yk" + (100000 + random.nextInt(900000));
                } while (accounts.containsKey(name));
                Account a = addAccount(name, randomText(8, "abcdefghijkmnpqrstuvwxyz23456789"), null);
                a.shiwan = "1";
                return json("1", "user_name", a.user_name, "passwd", a.passwd, "message", "游客登录成功");
            }
            case "register/phone": {
                String phone = p.getOrDefault("phone", ""), passwd = p.getOrDefault("passwd", "");
                if (!phone.matches(PHONE)) return json("0", "message", "手机号格式不正确");
                if (!goodPassword(passwd)) return json("0", "message", "密码必须为6-15位");
                if (accounts.containsKey(phone) || byPhone(phone) != null) return json("0", "message", "该手机号已注册");
                if (!codeOk(phone, p.get("code"))) return json("0", "message", "验证码错误");
                codes.remove(phone);
                addAccount(phone, passwd, phone);
                return json("1", "message", "注册成功");
            }
            case "register/user": {
                String name = p.getOrDefault("user_name", ""), passwd = p.getOrDefault("passwd", "");
                if (name.isEmpty()) return json("0", "message", "用户名不能为空");
                if (!goodPassword(passwd)) return json("0", "message", "密码必须为6-15位");
                if (accounts.containsKey(name)) return json("0", "message", "用户名已存在");
                addAccount(name, passwd, null);
                return json("1", "message", "注册成功");
            }
            case "xiaohao/list": {
                Account a = byUid(p.get("uid"));
                if (a == null) return json("0", "message", "用户不存在");
                JsonArray list = new JsonArray();
                for (String[] sub : a.subs) list.add(json(null, "uid", sub[0], "user_name", sub[1]));
                return withList(list);
            }
            case "xiaohao/add": {
                Account a = byUid(p.get("uid"));
                String name = p.getOrDefault("user_name", "");
                if (a == null) return json("0", "message", "用户不存在");
                if (name.isEmpty()) return json("0", "message", "小号名称不能为空");
                if (a.subs.stream().anyMatch(sub -> sub[1].equals(name))) return json("2", "message", "小号名称已存在");
                a.subs.add(new String[]{String.valueOf(nextSubUid++), name});
                return json("1", "message", "添加成功");
            }
            case "sms/send": {
                String phone = p.getOrDefault("phone", "");
                if (!phone.matches(PHONE)) return json("0", "success", "手机号格式不正确");
                String code = randomText(6, "0123456789");
                codes.put(phone, code);
                return json("1", "success", "验证码已发送", "message", "验证码已发送");
            }
            case "sms/check":
                return codeOk(p.get("phone"), p.get("code")) ? json("1", "success", "验证码正确")
                        : json("0", "success", "验证码错误");
            case "user/info": {
                if (s == null) return json("0", "message", EXPIRED);
                JsonObject o = json("1", "message", "获取成功");
                o.add("data", json(null, "coin", s.coin, "pet_name", s.pet_name, "user_name", s.user_name,
                        "shiwan", s.shiwan, "idcard_verify", s.idcard_verify, "email_verify", s.email_verify,
                        "mobile_verify", s.phone == null ? "0" : "1", "name", s.name, "idcard", s.idcard,
                        "mobile", s.phone == null ? "" : s.phone));
                o.add("vip", json(null, "level", "0"));
                return o;
            }
            case "user/pet_name": {
                String pet = p.getOrDefault("pet_name", "");
                if (s == null || pet.isEmpty()) return json("0", "message", "修改失败");
                s.pet_name = pet;
                return json("1", "message", "修改成功");
            }
            case "user/check_passwd":
                return s != null && s.passwd.equals(p.get("passwd")) ? json("1", "message", "密码正确")
                        : json("0", "message", "密码不正确");
            case "user/bind_phone": {
                String phone = p.getOrDefault("phone", "");
                if (s == null) return json("0", "success", EXPIRED);
                if (!phone.matches(PHONE)) return json("0", "success", "手机号格式不正确");
                Account owner = byPhone(phone);
                if (owner != null && owner != s) return json("2", "success", "该手机号已绑定其他账号");
                if (!codeOk(phone, p.get("code"))) return json("0", "success", "验证码错误");
                codes.remove(phone);
                s.phone = phone;
                return json("1", "success", "绑定成功");
            }
            case "user/change_phone": {
                String phone = p.getOrDefault("new_phone", "");
                if (s == null) return json("0", "message", EXPIRED);
                if (s.phone == null || !s.phone.equals(p.get("phone"))) return json("0", "message", "原手机号不正确");
                if (!phone.matches(PHONE)) return json("0", "message", "新手机号格式不正确");
                Account owner = byPhone(phone);
                if (owner != null && owner != s) return json("2", "message", "该手机号已绑定其他账号");
                if (!codeOk(s.phone, p.get("old_code"))) return json("0", "message", "原手机号验证码错误");
                if (!codeOk(phone, p.get("code"))) return json("0", "message", "验证码错误");
                codes.remove(s.phone);
                codes.remove(phone);
                s.phone = phone;
                return json("1", "message", "更换成功");
            }
            case "user/verify": {
                String name = p.getOrDefault("name", ""), idcard = p.getOrDefault("idcard", "");
                if (s == null) return json("0", "message", EXPIRED);
                if (name.isEmpty() || !idcard.matches(IDCARD)) return json("0", "message", "姓名或身份证号不正确");
                s.name = name;
                s.idcard = idcard;
                s.idcard_verify = "1";
                return json("1", "message", "认证成功");
            }
            case "user/set_user_name": {
                String name = p.getOrDefault("user_name", ""), passwd = p.getOrDefault("passwd", "");
                if (s == null) return json("0", "message", EXPIRED);
                if (!"1".equals(s.shiwan)) return json("0", "message", "该账号已设置过用户名");
                if (name.isEmpty()) return json("0", "message", "用户名不能为空");
                if (accounts.containsKey(name)) return json("0", "message", "用户名已存在");
                if (!goodPassword(passwd)) return json("0", "message", "密码必须为6-15位");
                accounts.remove(s.user_name);
                if (s.pet_name.equals(s.user_name)) s.pet_name = name;
                s.user_name = name;
                s.passwd = passwd;
                s.shiwan = "0";
                accounts.put(name, s);
                return json("1", "message", "设置成功");
            }
            case "user/change_passwd": {
                String passwd = p.getOrDefault("new_passwd", "");
                if (s == null) return json("0", "message", EXPIRED);
                if (!s.passwd.equals(p.get("passwd"))) return json("0", "message", "原密码不正确");
                if (!passwd.equals(p.get("re_passwd"))) return json("0", "message", "两次输入的密码不一致");
                if (!goodPassword(passwd)) return json("0", "message", "密码必须为6-15位");
                s.passwd = passwd;
                return json("1", "message", "修改成功");
            }
            case "repwd/check_user": {
                Account a = accounts.get(p.get("user_name"));
                if (a == null) return json("0", "message", "用户不存在");
                if (a.phone == null) return json("0", "message", "该账号未绑定手机号");
                return json("1", "message", a.phone);
            }
            case "repwd/": {
                Account a = byPhone(p.get("phone"));
                String passwd = p.getOrDefault("passwd", "");
                if (a == null) return json("0", "success", "该手机号未绑定账号");
                if (!goodPassword(passwd)) return json("0", "success", "密码必须为6-15位");
                if (!codeOk(a.phone, p.get("code"))) return json("0", "success", "验证码错误");
                codes.remove(a.phone);
                a.passwd = passwd;
                return json("1", "success", "密码修改成功");
            }
            case "gift/list": {
                if (byToken(p) == null) return json("0", "message", EXPIRED);
                JsonArray list = new JsonArray();
                for (String[] g : gifts) list.add(json(null, "id", g[0], "style", g[1], "name", g[2], "content", g[3]));
                return withList(list);
            }
            case "gift/claim": {
                Account a = byToken(p);
                if (a == null) return json("0", "message", EXPIRED);
                String[] gift = gifts.stream().filter(g -> g[0].equals(p.get("id"))).findFirst().orElse(null);
                if (gift == null) return json("0", "message", "礼包不存在");
                if ("3".equals(gift[1])) return json("0", "message", "礼包已领完");
                String card = cards.computeIfAbsent(a.uid + "/" + gift[0],
                        k -> randomText(12, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"));
                return json("1", "card", card, "message", "领取成功");
            }
            case "order/list": {
                if (s == null) return json("0", "message", EXPIRED);
                JsonArray list = new JsonArray();
                for (Map<String, String> o : orders) {
                    if (owns(s, o.get("uid"))) {
                        list.add(json(null, "oid", o.get("oid"), "amount", o.get("amount"),
                                "time", o.get("time"), "status", o.get("status")));
                    }
                }
                if (list.size() == 0) return json("0", "message", "暂无充值记录");
                return withList(list);
            }
            case "role/report": {
                if (!md5(p.get("uid") + p.get("role_id") + loginKey).equals(p.get("sign"))) return json("0", "message", "签名错误");
                Map<String, String> role = new HashMap<>(p);
                role.keySet().removeAll(List.of("ct", "ac"));
                roles.add(role);
                return json("1", "message", "上报成功");
            }
            case "h5pay/paid": {
                Map<String, String> o = order(p.get("oid"));
                if (o == null) return json("3", "message", "订单不存在");
                o.put("status", "1");
                return json("1", "message", "支付成功");
            }
            case "h5pay/sdk_pay": {
                Map<String, String> o = order(p.get("oid"));
                if (o == null) return json("3", "message", "订单不存在");
                return "1".equals(o.get("status")) ? json("1", "message", "支付成功") : json("2", "message", "订单未支付");
            }
            case "login/success":
                pings.add(new String[]{p.get("uid"), p.get("sessionid")});
                return json("1", "message", "在线");
            default:
                return null;
        }
    }

    private JsonObject login(Map<String, String> p) {
        if (!appid.equals(p.get("appid"))) return json("0", "message", "应用不存在");
        String name = p.get("user_name"), passwd = p.get("passwd");
        if (!md5(name + passwd + p.get("appid") + p.get("time") + loginKey).equals(p.get("sign"))) {
            return json("0", "message", "签名错误");
        }
        Account a = accounts.get(name);
        if (a == null) return json("0", "message", "用户不存在");
        if (!a.passwd.equals(passwd)) return json("0", "message", "密码错误");
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, a);
        return json("1", "uid", a.uid, "user_name", a.user_name, "idcard_verify", a.idcard_verify,
                "sessionid", sessionId, "message", "登录成功");
    }

    /** The H5 pay page: a good sign opens an order and hands its id to the app's JS bridge. */
    private String payPage(Map<String, String> p) {
        String sign = md5(p.get("uid") + p.get("appid") + p.get("serverid") + p.get("amount"));
        if (!sign.equals(p.get("sign"))) {
            return page("充值中心", "<p class=\"error\">签名错误，无法创建订单</p>");
        }
        Map<String, String> o = new HashMap<>();
        for (String k : new String[]{"uid", "appid", "cporderid", "serverid", "extinfo", "amount", "xiaohao", "charid"}) {
            o.put(k, p.getOrDefault(k, ""));
        }
        String oid = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", nextOid++);
        o.put("oid", oid);
        o.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        o.put("status", "0");
        orders.add(o);
        return page("充值中心", "<p>订单号：" + esc(oid) + "</p><p>金额：" + esc(o.get("amount")) + " 元</p>"
                + "<p><a id=\"pay\" href=\"/?ct=h5pay&amp;ac=paid&amp;oid=" + esc(oid) + "\">立即支付</a></p>"
                + "<script>android.getOlder_id('" + esc(oid) + "')</script>");
    }

    // ---- helpers ----

    private Account byUid(String uid) {
        return accounts.values().stream().filter(a -> a.uid.equals(uid)).findFirst().orElse(null);
    }

    /** The account with that uid or with a sub-account of that uid. */
    private Account byAnyUid(String uid) {
        return accounts.values().stream().filter(a -> owns(a, uid)).findFirst().orElse(null);
    }

    private boolean owns(Account a, String uid) {
        return a.uid.equals(uid) || a.subs.stream().anyMatch(sub -> sub[0].equals(uid));
    }

    private Account byPhone(String phone) {
        return accounts.values().stream().filter(a -> a.phone != null && a.phone.equals(phone)).findFirst().orElse(null);
    }

    private Account byToken(Map<String, String> p) {
        Account a = sessions.get(p.get("token"));
        return a != null && a.uid.equals(p.get("uid")) ? a : null;
    }

    private Map<String, String> order(String oid) {
        return orders.stream().filter(o -> o.get("oid").equals(oid)).findFirst().orElse(null);
    }

    /** Whether the code is the last one sent to the phone; the request that uses it removes it. */
    private boolean codeOk(String phone, String code) {
        return code != null && code.equals(codes.get(phone));
    }

    private static boolean goodPassword(String passwd) {
        return passwd.length() >= 6 && passwd.length() <= 15;
    }

    private String randomText(int length, String alphabet) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return sb.toString();
    }

    /** A JSON object with "code" (left out when null) and the given key/value pairs. */
    private static JsonObject json(String code, String... pairs) {
        JsonObject o = new JsonObject();
        if (code != null) o.addProperty("code", code);
        for (int i = 0; i < pairs.length; i += 2) o.addProperty(pairs[i], pairs[i + 1]);
        return o;
    }

    private static JsonObject withList(JsonArray list) {
        JsonObject o = json("1", "message", "获取成功");
        o.add("list", list);
        return o;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
                + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static void parse(String text, Map<String, String> into) {
        if (text == null) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Lowercase hex md5 of the UTF-8 bytes, like H5Pay_Activity.md5. */
    static String md5(String input) {
        if (input.isEmpty()) return "";
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Stand-in for the app's backend (JxHttpRequest.URL, ".../app.webapi/") and the statistics
 * hosts (McsHttpRequest, ".../message/"), for runs and tests on this machine. Plain JDK
 * HttpServer + Gson; state lives in memory, seeded from stubs/seed.json (or -Dstub.seed=PATH).
 * Backend bodies are form-encoded `key=value&...` (values URL-decoded as UTF-8); statistics
 * bodies are JSON. Every backend answer is {"code":N,"message":"...","data":{...}}.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    private static final String API = "/app.webapi/", STATS = "/message/";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A member: profile fields as sent to the app, current token, joins, bills, receiver. */
    private static class Member {
        final JsonObject info = new JsonObject();
        String token;
        final Set<Long> joined = new LinkedHashSet<>();
        final List<JsonObject> bills = new ArrayList<>(); // oldest first
        JsonObject receiver;
    }

    /** Thrown to answer with a non-zero code. */
    private static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Refusal(int code, String message) { super(message); this.code = code; }
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final JsonObject seed;
    private final Map<Long, JsonObject> activities = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Member> members = new HashMap<>();
    private final Set<String> devices = new LinkedHashSet<>();
    private final List<String> reports = new ArrayList<>();
    private final Map<String, List<String>> stats = new HashMap<>();
    private final Set<String> statActivityIds = new LinkedHashSet<>();

    private StubServer(int port) throws IOException {
        String seedPath = System.getProperty("stub.seed", "stubs/seed.json");
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedPath)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("activities")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            activities.put(a.get("activityId").getAsLong(), a);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stub server failed to start: " + e, e);
        }
    }

    public int port() { return server.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port() + API; }
    public String statsHost() { return "http://127.0.0.1:" + port() + STATS; }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server at " + s.baseUrl() + " (statistics " + s.statsHost() + ")");
    }

    // ---- inspection for tests ----

    /** The last verify code sent to this phone and not yet used, or null. */
    public synchronized String lastVerifyCode(String phone) { return codes.get(phone); }

    /** Reports recorded so far, as "activityId:reasonId:loginName". */
    public synchronized List<String> reports() { return new ArrayList<>(reports); }

    /** Raw JSON bodies recorded for a statistics path, e.g. "api/jxzstat" or "actiontrigger/done". */
    public synchronized List<String> stats(String path) {
        List<String> l = stats.get(path.replaceFirst("^/?(message/)?", ""));
        return l == null ? new ArrayList<>() : new ArrayList<>(l);
    }

    /** Makes the member's current token invalid (later calls with it get 10002); returns it. */
    public synchronized String expireToken(String loginName) {
        Member m = members.get(loginName);
        if (m == null) return null;
        String old = m.token;
        m.token = newToken();
        m.info.addProperty("token", m.token);
        return old;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject answer;
            if (path.startsWith(API)) {
                String query = ex.getRequestURI().getRawQuery();
                Map<String, String> p = parseForm(query == null ? body : query + "&" + body);
                answer = api(path.substring(API.length()), p);
            } else if (path.startsWith(STATS)) {
                answer = statistics(path.substring(STATS.length()), body);
            } else {
                answer = null;
            }
            byte[] out = (answer == null ? "{\"code\":404,\"message\":\"not found\"}" : answer.toString())
                    .getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            ex.sendResponseHeaders(answer == null ? 404 : 200, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        } finally {
            ex.close();
        }
    }

    /** Splits `k=v&k=v` on '&' and each part on its first '='; values are URL-decoded (UTF-8). */
    static Map<String, String> parseForm(String body) {
        Map<String, String> p = new HashMap<>();
        for (String part : body.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            if (eq < 0) p.put(part, "");
            else p.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    private static JsonObject envelope(int code, String message, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data == null ? new JsonObject() : data);
        return o;
    }

    // ---- statistics hosts ----

    private synchronized JsonObject statistics(String path, String body) {
        JsonObject data = new JsonObject();
        if (path.equals("actiontrigger/getactivity")) {
            JsonArray ids = new JsonArray();
            statActivityIds.forEach(ids::add);
            data.add("activityIds", ids);
            return envelope(0, "ok", data);
        }
        if (!path.equals("api/jxzstat") && !path.equals("actiontrigger/done")
                && !path.equals("statistics/getdata")) return null;
        List<String> list = stats.computeIfAbsent(path, k -> new ArrayList<>());
        list.add(body);
        JsonElement parsed = parseJson(body);
        if (parsed.isJsonObject()) {
            JsonElement id = parsed.getAsJsonObject().get(path.equals("actiontrigger/done") ? "actid" : "activityId");
            if (id != null && !id.isJsonNull() && !path.equals("api/jxzstat")) statActivityIds.add(id.getAsString());
        }
        JsonArray records = new JsonArray();
        for (String b : list) records.add(parseJson(b));
        data.addProperty("count", list.size());
        data.add("records", records);
        return envelope(0, "ok", data);
    }

    private static JsonElement parseJson(String s) {
        try {
            JsonElement e = JsonParser.parseString(s);
            if (e.isJsonObject() || e.isJsonArray()) return e;
        } catch (RuntimeException ignored) { }
        return new JsonPrimitive(s);
    }

    // ---- backend ----

    private synchronized JsonObject api(String path, Map<String, String> p) {
        try {
            JsonObject data = new JsonObject();
            if (path.startsWith("activity/partake/")) {
                data = partake(activity(path.substring(17)), member(p));
            } else if (path.startsWith("activity/report/")) {
                Member m = member(p);
                JsonObject a = activity(path.substring(16));
                reports.add(a.get("activityId").getAsLong() + ":" + p.get("reasonId") + ":"
                        + m.info.get("loginName").getAsString());
            } else if (path.startsWith("activity/") && !path.equals("activity/list")) {
                data.add("activity", view(activity(path.substring(9))));
            } else {
                switch (path) {
                    case "verifyCode": verifyCode(p.get("loginName")); break;
                    case "login": data = login(p); break;
                    case "init": devices.add(String.valueOf(p.get("serialNumber"))); break;
                    case "version": data.add("version", seed.get("version")); break;
                    case "banner": data.add("banners", seed.get("banners")); break;
                    case "professions": data.add("professions", seed.get("professions")); break;
                    case "reportReasons": data.add("reportReasons", seed.get("reportReasons")); break;
                    case "activity/list": data = list(p); break;
                    case "member/detail": data = detail(member(p)); break;
                    case "member/bill/detail": data = bills(member(p), p); break;
                    case "member/modify": data = modify(member(p), p); break;
                    case "receiver/modify": receiverModify(member(p), p); break;
                    case "receiver/show": {
                        Member m = member(p);
                        if (m.receiver != null) data.add("receiver", m.receiver);
                        break;
                    }
                    default: return null;
                }
            }
            return envelope(0, "ok", data);
        } catch (Refusal r) {
            return envelope(r.code, r.getMessage(), null);
        }
    }

    private static String newToken() { return Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong()); }

    private static int intParam(Map<String, String> p, String key, int dflt) {
        try { return Integer.parseInt(p.get(key).trim()); } catch (RuntimeException e) { return dflt; }
    }

    /** "null" is what the app sends for a null value. */
    private static String text(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null || v.equals("null") ? "" : v;
    }

    /** The member whose loginName and token match, else 10002. */
    private Member member(Map<String, String> p) {
        Member m = members.get(p.get("loginName"));
        String token = p.get("token");
        if (m == null || token == null || !token.equals(m.token)) throw new Refusal(10002, "登录已过期，请重新登录");
        return m;
    }

    private JsonObject activity(String id) {
        JsonObject a = null;
        try { a = activities.get(Long.parseLong(id.trim())); } catch (NumberFormatException ignored) { }
        if (a == null) throw new Refusal(10004, "活动不存在");
        return a;
    }

    private static boolean ended(JsonObject a) {
        return Long.parseLong(a.get("endTime").getAsString()) <= System.currentTimeMillis();
    }

    /** The activity as listed: without its activityUrl (partake hands that out), current countdown state. */
    private static JsonObject view(JsonObject a) {
        JsonObject v = a.deepCopy();
        v.remove("activityUrl");
        v.addProperty("countDownState", ended(a) ? 1 : 0);
        return v;
    }

    private static JsonArray ids(Member m) {
        JsonArray arr = new JsonArray();
        if (m != null) m.joined.forEach(arr::add);
        return arr;
    }

    private static JsonObject page(int number, int size, int total) {
        JsonObject pg = new JsonObject();
        pg.addProperty("pageNumber", number);
        pg.addProperty("pageSize", size);
        pg.addProperty("totalCount", total);
        return pg;
    }

    private void verifyCode(String phone) {
        if (phone == null || !phone.matches("^1[3-9]\\d{9}$")) throw new Refusal(10004, "手机号格式错误");
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        codes.put(phone, code);
        System.out.println("[stub sms] " + phone + " code " + code);
    }

    private JsonObject login(Map<String, String> p) {
        String phone = p.get("loginName"), code = codes.get(phone);
        if (code == null || !code.equals(p.get("verifyCode"))) throw new Refusal(10004, "验证码错误");
        codes.remove(phone);
        if (p.get("serialNumber") != null) devices.add(p.get("serialNumber"));
        Member m = members.get(phone);
        if (m == null) {
            m = new Member();
            m.info.addProperty("loginName", phone);
            m.info.addProperty("mobile", phone);
            m.info.addProperty("nickName", "");
            m.info.addProperty("gender", 0);
            m.info.addProperty("birthday", "");
            m.info.addProperty("occupation", "");
            members.put(phone, m);
        }
        m.token = newToken();
        m.info.addProperty("token", m.token);
        JsonObject data = new JsonObject();
        data.add("member", m.info.deepCopy());
        data.add("activityIds", ids(m));
        return data;
    }

    private JsonObject list(Map<String, String> p) {
        int type = intParam(p, "param[type]", -1);
        int number = Math.max(1, intParam(p, "pageNumber", 1)), size = Math.max(1, intParam(p, "pageSize", 10));
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject a : activities.values()) if (type < 0 || a.get("type").getAsInt() == type) all.add(a);
        JsonArray out = new JsonArray();
        for (int i = (number - 1) * size; i < Math.min(all.size(), number * size); i++) out.add(view(all.get(i)));
        Member m;
        try { m = member(p); } catch (Refusal r) { m = null; } // a bad token just means not logged in
        JsonObject data = new JsonObject();
        data.add("activities", out);
        data.add("page", page(number, size, all.size()));
        data.add("activityIds", ids(m));
        return data;
    }

    private static int points(Member m) {
        int sum = 0;
        for (JsonObject b : m.bills) sum += b.get("points").getAsInt();
        return sum;
    }

    private JsonObject partake(JsonObject a, Member m) {
        long id = a.get("activityId").getAsLong();
        int type = a.get("type").getAsInt(), cost = a.get("points").getAsInt();
        if (ended(a)) throw new Refusal(100041, "活动已结束");
        if (type == 0 && points(m) < cost) throw new Refusal(100042, "in值不足");
        boolean first = m.joined.add(id);
        a.addProperty("partakeNum", a.get("partakeNum").getAsInt() + 1);
        int change = type == 0 ? -cost : (first ? cost : 0);
        if (change != 0) {
            JsonObject bill = new JsonObject();
            bill.addProperty("title", a.get("title").getAsString());
            bill.addProperty("points", change);
            bill.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
            bill.addProperty("activityId", id);
            m.bills.add(bill);
        }
        JsonObject data = new JsonObject();
        if (type == 0 && a.has("activityUrl")) data.add("activityUrl", a.get("activityUrl"));
        return data;
    }

    private JsonObject detail(Member m) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
        long midnight = c.getTimeInMillis();
        int total = 0, used = 0, today = 0;
        for (JsonObject b : m.bills) {
            int pts = b.get("points").getAsInt();
            if (pts < 0) { used -= pts; continue; }
            total += pts;
            if (Long.parseLong(b.get("createTime").getAsString()) >= midnight) today += pts;
        }
        JsonObject pd = new JsonObject();
        pd.addProperty("currentPoint", String.valueOf(total - used));
        pd.addProperty("todayEarnPoint", String.valueOf(today));
        pd.addProperty("totalPoint", String.valueOf(total));
        pd.addProperty("usedPoint", String.valueOf(used));
        JsonObject data = new JsonObject();
        data.add("member", m.info.deepCopy());
        data.add("pointDetail", pd);
        return data;
    }

    private JsonObject bills(Member m, Map<String, String> p) {
        int number = Math.max(1, intParam(p, "pageNumber", 1)), size = Math.max(1, intParam(p, "pageSize", 10));
        JsonArray out = new JsonArray();
        int n = m.bills.size();
        for (int i = (number - 1) * size; i < Math.min(n, number * size); i++) out.add(m.bills.get(n - 1 - i));
        JsonObject data = new JsonObject();
        data.add("bills", out);
        data.add("page", page(number, size, n));
        return data;
    }

    private JsonObject modify(Member m, Map<String, String> p) {
        String birthday = null;
        if (p.containsKey("birthday")) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
            f.setLenient(false);
            String raw = p.get("birthday").trim();
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(raw, pos);
            if (d == null || pos.getIndex() != raw.length()) throw new Refusal(10004, "生日格式错误");
            birthday = String.valueOf(d.getTime());
        }
        Integer gender = null;
        if (p.containsKey("gender")) {
            gender = intParam(p, "gender", -1);
            if (gender < 0) throw new Refusal(10004, "性别格式错误");
        }
        if (birthday != null) m.info.addProperty("birthday", birthday);
        if (gender != null) m.info.addProperty("gender", gender);
        if (p.containsKey("nickName")) m.info.addProperty("nickName", text(p, "nickName"));
        if (p.containsKey("occupation")) m.info.addProperty("occupation", text(p, "occupation"));
        JsonObject data = new JsonObject();
        data.add("member", m.info.deepCopy());
        return data;
    }

    private void receiverModify(Member m, Map<String, String> p) {
        if (text(p, "receiverName").isEmpty() || text(p, "receiverMobile").isEmpty())
            throw new Refusal(10004, "收件人姓名和手机号不能为空");
        JsonObject r = new JsonObject();
        for (String k : new String[] {"province", "city", "country", "receiverName", "receiverMobile", "detail", "zipCode"})
            r.addProperty(k, text(p, k));
        m.receiver = r;
    }
}

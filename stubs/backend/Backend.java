/*
 * Stand-in for the SDK's backend servers, which cannot be had: the LCX server with its common,
 * customer-service, request-queue and language-CDN services, and the D-store login server of the
 * store plug-in. A small HTTP server on 127.0.0.1 with an ephemeral port (the JDK's
 * com.sun.net.httpserver, gson for JSON) that keeps users, sessions, tokens, links, purchases and
 * the rest in memory and computes every answer from what earlier calls stored.
 *
 * Domain scheme: the configured LCX server domain is the base URL http://127.0.0.1:PORT, followed by
 * the data's "domainPath" when it has one (e.g. "/lcx.cn": the app takes its region from the text
 * after the domain's last dot, so that domain is a CN one); requests under it are served as the
 * same paths without it. The other four services lie under it: common service = base + "/common",
 * customer service = base + "/cs",
 * request queue = base + "/rq", language CDN = base + "/cdn/". The
 * store login server lies under base + "/dstore": POST /dstore/login, /dstore/sms,
 * /dstore/mobile-auth/sms, /dstore/inherit-code, /dstore/bind, /dstore/bind-info, /dstore/achievements,
 * /dstore/achievement (see DStore).
 *
 * Replies: 2xx with the JSON body the callers parse (no envelope), except the anti-fraud routes
 * ({"code":"10000","message","data"}) and customer service ({"code":"200","msg","data"}). An error
 * is a non-2xx status with {"code":"<server code>","message":"<text>","errorCode":"<name of the
 * public LCXErrorCode it stands for>"}: 401 when the access token is missing or expired (errorCode
 * SIGN_IN_REQUIRED), 400 for a refused request (TOTP_FAILED for a bad verificationToken), 403 for
 * bans and risk control (RISK_ERROR), 404 for an unknown path or object, 429 for REQUEST_LIMITED.
 * Every reply carries the header LCX-Country-Code when the data names a country. Times are epoch
 * seconds.
 *
 * Use (runs and tests): start(dataFile) -> "http://127.0.0.1:PORT"; stop(); set("a.b", json) edits
 * the live data; appConfiguration()
 * is the LCXConfiguration JSON for prefs lcx_conf; the setters below put in the state that opens
 * the server-driven screens. Data file (stubs/backend/backend.json, a store-mode setup, and
 * auth.json, an auth-mode one that "extends" it and lays its own values over it): "app"
 * (LCXConfiguration fields plus packageName and accessTokenSeconds), "environment",
 * "countryCode", "moduleConfig" (served by /module/init; strings of "...Url"/"url" keys that start
 * with "/" get the base prepended, and an update whose downloadUrl names /cdn/files/<f> gets f's MD5),
 * "files" (name -> text, served under /cdn/files/), "postAnnouncement", "activation"
 * {title,content,codes[]}, "risk" {signIn|purchase: {kind review|reject, decisionStatus, title,
 * content, button[]}}, "requestQueue" {threshold}, "oaid" {file}, "languageConfig" and
 * "languageFiles" {zip name -> {entry -> text}}, "gov" (CN real name and anti-addiction), "minority"
 * (JP limits), "products", "subscriptionProducts", "newUserWallet", "transferDays",
 * "antiFraudSignKey" (default the SDK's "YOUR_SIGN_KEY"), "dstoreAccounts".
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class Backend {

    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    static final SecureRandom RANDOM = new SecureRandom();

    private static Backend current;

    // ---- API for runs and tests ----

    /** Starts the server on a free port with the given data and returns its base URL. */
    public static synchronized String start(Path dataFile) throws IOException {
        stop();
        current = new Backend(dataFile);
        return current.base;
    }

    public static synchronized void stop() {
        if (current != null) {
            current.server.stop(0);
            current.executor.shutdownNow();
            current = null;
        }
    }

    public static String baseUrl() {
        return get().base;
    }

    /** Sets a value of the data by a dotted path, e.g. set("moduleConfig.agreements.version", "\"2\""). */
    public static void set(String path, String json) {
        Backend b = get();
        synchronized (b) {
            String[] keys = path.split("\\.");
            JsonObject o = b.data;
            for (int i = 0; i < keys.length - 1; i++) {
                if (!o.has(keys[i]) || !o.get(keys[i]).isJsonObject()) {
                    o.add(keys[i], new JsonObject());
                }
                o = o.getAsJsonObject(keys[i]);
            }
            o.add(keys[keys.length - 1], JsonParser.parseString(json));
        }
    }

    /** The JSON of LCXConfiguration for prefs lcx_conf / LCXConfiguration: "app" plus the domain. */
    public static String appConfiguration() {
        JsonObject conf = obj(get().data, "app").deepCopy();
        conf.addProperty("lcxServerDomain", get().base + str(get().data, "domainPath"));
        return conf.toString();
    }

    /** The next request to path answers status with this server code (e.g. make the next init fail). */
    public static void failNext(String path, int status, String code, String message) {
        get().queueFailure(path, new Fail(status, code, "SERVER_ERROR", message));
    }

    /** The next request to path answers REQUEST_LIMITED; the limited screen shows content. */
    public static void requestLimited(String path, String content) {
        get().queueFailure(path, new Fail(429, "REQUEST_LIMITED", "REQUEST_LIMITED", json("content", content).toString()));
    }

    /**
     * Puts sign-ins ("signIn") or purchases ("purchase") under risk control: kind "review" (the
     * recheck then decides with decisionStatus 0 allow, 1 warn, 2 deny) or "reject"; null clears.
     */
    public static void setRisk(String scene, String kind, int decisionStatus, String title, String content) {
        Backend b = get();
        synchronized (b) {
            JsonObject risk = obj(b.data, "risk");
            if (kind == null) {
                risk.remove(scene);
            } else {
                risk.add(scene, json("kind", kind, "decisionStatus", decisionStatus, "title", title,
                        "content", content, "button", jsonArray(json("text", "OK", "action", "close"))));
            }
        }
    }

    public static void setQueueThreshold(int threshold) {
        set("requestQueue.threshold", String.valueOf(threshold));
    }

    public static void setPostAnnouncement(String title, String content, boolean canSkip) {
        set("postAnnouncement", title == null ? "null"
                : json("announcement", json("title", title, "content", content), "canSkip", canSkip).toString());
    }

    /** The next verified purchases answer PURCHASE_NEED_TO_VERIFY and then this many polls processing. */
    public static void setVerifyPolls(int polls) {
        Backend b = get();
        synchronized (b) {
            b.shop.verifyPolls = polls;
        }
    }

    public static void addWallet(String userId, String currencyCode, String paid, String free) {
        Backend b = get();
        synchronized (b) {
            b.shop.addWallet(b.accounts.user(userId), currencyCode, paid, free);
        }
    }

    /** Adds replies the user has not read and tickets still open at customer service. */
    public static void addCsUnread(String userId, int newSum, int openSum) {
        Backend b = get();
        synchronized (b) {
            Accounts.User u = b.accounts.user(userId);
            u.csNew += newSum;
            u.csOpen += openSum;
        }
    }

    public static void applyAccountCancellation(String userId) {
        Backend b = get();
        synchronized (b) {
            b.accounts.user(userId).cancelApplyTime = now();
        }
    }

    /** The code last texted to a phone by /dstore/sms, as the phone's owner would read it. */
    public static String smsCode(String phone) {
        Backend b = get();
        synchronized (b) {
            return b.dstore.smsCode(phone);
        }
    }

    /** The user of the most recent sign-in or signed-in request. */
    public static String lastUserId() {
        return get().accounts.lastUserId;
    }

    private static Backend get() {
        Backend b = current;
        if (b == null) {
            throw new IllegalStateException("backend not started");
        }
        return b;
    }

    // ---- server ----

    private final HttpServer server;
    private final ExecutorService executor;
    private final String base;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, Queue<Fail>> failures = new HashMap<>();
    final byte[] secret = new byte[32];

    JsonObject data;
    Accounts accounts;
    Shop shop;
    DStore dstore;
    private final Map<String, JsonObject> riskSequences = new HashMap<>();

    private Backend(Path dataFile) throws IOException {
        RANDOM.nextBytes(secret);
        reset(read(dataFile));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        routes();
        server.start();
    }

    /** Reads a data file; one with "extends": "<file>" is that file with its own values laid over. */
    private static JsonObject read(Path dataFile) throws IOException {
        JsonObject d = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        if (!d.has("extends")) {
            return d;
        }
        JsonObject merged = read(dataFile.resolveSibling(d.remove("extends").getAsString()));
        overlay(merged, d);
        return merged;
    }

    private static void overlay(JsonObject into, JsonObject over) {
        for (Map.Entry<String, JsonElement> e : over.entrySet()) {
            if (e.getValue().isJsonObject() && into.has(e.getKey()) && into.get(e.getKey()).isJsonObject()) {
                overlay(into.getAsJsonObject(e.getKey()), e.getValue().getAsJsonObject());
            } else {
                into.add(e.getKey(), e.getValue());
            }
        }
    }

    private void reset(JsonObject newData) {
        data = newData;
        accounts = new Accounts(this);
        shop = new Shop(this);
        dstore = new DStore(this);
        failures.clear();
        riskSequences.clear();
    }

    private synchronized void queueFailure(String path, Fail fail) {
        failures.computeIfAbsent(path, k -> new ArrayDeque<>()).add(fail);
    }

    private void routes() {
        route("GET", "/environment", r -> obj(data, "environment"));
        route("GET", "/module/init", this::moduleConfig);
        route("POST", "/identity/pre-sign-in", r -> accounts.preSignIn(r));
        route("POST", "/identity/sign-in", r -> accounts.signIn(r));
        route("POST", "/auth/user-access-token", r -> accounts.accessToken(r));
        route("POST", "/identity/sign-out", r -> accounts.signOut(r));
        route("GET", "/identity/user-id-token/([^/]+)", r -> accounts.idToken(r));
        route("POST", "/identity/link", r -> accounts.link(r));
        route("GET", "/identity/link-state/([^/]+)", r -> accounts.linkState(r));
        route("GET", "/identity/transfer/suggest", r -> accounts.transferSuggestion(r));
        route("POST", "/identity/transfer", r -> accounts.registerTransfer(r));
        route("POST", "/identity/transfer/([^/]+)/execute", r -> accounts.executeTransfer(r));
        route("POST", "/identity/deactivate-user", r -> accounts.deactivate(r));
        route("POST", "/identity/minority/bind/([^/]+)", r -> accounts.bindMinority(r));
        route("POST", "/push/user-token/([^/]+)", r -> accounts.pushToken(r));
        route("PUT", "/in-game-user-info", r -> accounts.putInGameUserInfo(r));
        route("GET", "/in-game-user-info", r -> accounts.inGameUserInfo(r));
        route("GET", "/alibaba/identity/deactivate/relocate/([^/]+)", r -> accounts.cancellation(r, 0L));
        route("GET", "/alibaba/identity/deactivate/([^/]+)", r -> accounts.cancellation(r, -1L));
        route("PUT", "/alibaba/identity/deactivate/([^/]+)", r -> accounts.cancellation(r, now()));
        route("GET", "/announcement/post", r -> accounts.postAnnouncement(r));
        route("GET", "/analytics/permission", r -> accounts.analyticsPermission(r, null));
        route("PUT", "/analytics/permission", r -> accounts.analyticsPermission(r, r.bool("personalAnalyticsOptedOut")));
        route("POST", "/analytics/event", r -> new JsonObject());
        route("POST", "/heartbeat", r -> accounts.heartbeat(r));
        route("GET", "/gov/policy", r -> accounts.govPolicy(r));
        route("GET", "/gov/age-limit/info", r -> accounts.ageLimitInfo(r));
        route("GET", "/gov/real-name/info", r -> accounts.realNameInfo(r));
        route("POST", "/gov/age-limit/verify", r -> accounts.realNameCheck(r, false));
        route("POST", "/gov/real-name/verify", r -> accounts.realNameCheck(r, true));
        route("POST", "/gov/real-name/encryption", r -> accounts.realName(r));
        route("GET", "/iap/product", r -> shop.products(r, false));
        route("POST", "/iap/purchase", r -> shop.createPurchase(r));
        route("POST", "/iap/purchase/retry-incomplete-purchases", r -> shop.retryPurchases(r));
        route("POST", "/iap/purchase/verify/([^/]+)", r -> shop.pollPurchase(r));
        route("POST", "/iap/purchase/([^/]+)", r -> shop.verifyPurchase(r));
        route("GET", "/iap/purchase-summary/([^/]+)", r -> shop.summary(r));
        route("GET", "/currency-exchange/wallet/user-balance", r -> shop.walletBalance(r));
        route("GET", "/currency-exchange/user-balance", r -> shop.balance(r, now()));
        route("GET", "/currency-exchange/user-balance/ts/(-?\\d+)", r -> shop.balance(r, Long.parseLong(r.arg(1))));
        route("GET", "/subs/product", r -> shop.products(r, true));
        route("POST", "/subs/subscribe", r -> shop.subscribe(r));
        route("POST", "/subs/retry-incomplete-subscribes", r -> shop.retrySubscriptions(r));
        route("POST", "/subs/recover", r -> shop.recover(r));
        route("GET", "/subs/([^/]+)/record", r -> shop.records(r));
        route("GET", "/common/getOAID", this::oaid);
        route("GET", "/common/limbo/anti-fraud/recheck", this::riskRecheck);
        route("GET", "/cs/ct/notice/poll", r -> accounts.csPoll(r));
        route("GET", "/rq/([^/]+)", this::requestQueue);
        route("GET", "/cdn/language.json", r -> must(data.get("languageConfig"), "language config"));
        route("GET", "/cdn/resource/([^/]+)\\.zip", this::languageZip);
        route("GET", "/cdn/files/(.+)", r -> new Raw(file(r.arg(1)), r.arg(1)));
        route("POST", "/dstore/login", r -> dstore.login(r));
        route("POST", "/dstore/(?:mobile-auth/)?sms", r -> dstore.sms(r));
        route("POST", "/dstore/inherit-code", r -> dstore.inheritCode(r));
        route("POST", "/dstore/bind", r -> dstore.bind(r));
        route("POST", "/dstore/bind-info", r -> dstore.bindInfo(r));
        route("POST", "/dstore/achievements", r -> dstore.achievements(r));
        route("POST", "/dstore/achievement", r -> dstore.achievement(r));
    }

    private void route(String method, String regex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(regex), handler));
    }

    private void handle(HttpExchange ex) throws IOException {
        String prefix = str(data, "domainPath");
        String path = ex.getRequestURI().getPath();
        if (!prefix.isEmpty() && path.startsWith(prefix + "/")) {
            path = path.substring(prefix.length());
        }
        Object result;
        int status = 200;
        try {
            byte[] raw = ex.getRequestBody().readAllBytes();
            Req req = new Req(ex, raw);
            req.prefix = prefix;
            synchronized (this) {
                Queue<Fail> queued = failures.get(path);
                if (queued != null && !queued.isEmpty()) {
                    throw queued.remove();
                }
                result = dispatch(ex.getRequestMethod(), path, req);
            }
        } catch (Fail f) {
            status = path.startsWith("/common/limbo/") || path.startsWith("/cs/") ? 200 : f.status;
            result = path.startsWith("/common/limbo/") ? json("code", f.code, "message", f.getMessage())
                    : path.startsWith("/cs/") ? json("code", f.code, "msg", f.getMessage())
                    : path.startsWith("/dstore/")
                    ? json("code", f.code.matches("\\d+") ? Integer.parseInt(f.code) : f.status, "message", f.getMessage())
                    : json("code", f.code, "message", f.getMessage(), "errorCode", f.errorCode);
        } catch (RuntimeException e) {
            status = 500;
            result = json("code", "INTERNAL_ERROR", "message", String.valueOf(e), "errorCode", "SERVER_ERROR");
        }
        byte[] out;
        Headers headers = ex.getResponseHeaders();
        if (result instanceof Raw) {
            out = ((Raw) result).bytes;
            headers.set("Content-Type", ((Raw) result).type);
        } else {
            out = GSON.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8);
            headers.set("Content-Type", "application/json; charset=utf-8");
        }
        String country = str(data, "countryCode");
        if (!country.isEmpty()) {
            headers.set("LCX-Country-Code", country);
        }
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            ex.getResponseBody().write(out);
        }
        ex.close();
    }

    private Object dispatch(String method, String path, Req req) throws IOException {
        boolean known = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (m.matches()) {
                known = true;
                if (route.method.equals(method)) {
                    req.match = m;
                    return route.handler.handle(req);
                }
            }
        }
        throw new Fail(known ? 405 : 404, known ? "METHOD_NOT_ALLOWED" : "NOT_FOUND", "SERVER_ERROR", method + " " + path);
    }

    // ---- init, risk, queue and CDN routes ----

    private Object moduleConfig(Req r) {
        checkTotp(r, r.str("verificationToken"));
        JsonObject config = obj(data, "moduleConfig").deepCopy();
        absolutize(config, r.base());
        JsonObject update = config.has("update") && config.get("update").isJsonObject() ? config.getAsJsonObject("update") : null;
        String prefix = r.base() + "/cdn/files/";
        if (update != null && !update.has("md5") && str(update, "downloadUrl").startsWith(prefix)) {
            update.addProperty("md5", Crypto.md5Hex(file(str(update, "downloadUrl").substring(prefix.length()))));
        }
        return config;
    }

    private static void absolutize(JsonElement e, String base) {
        if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(item -> absolutize(item, base));
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                JsonElement v = entry.getValue();
                if ((entry.getKey().endsWith("Url") || entry.getKey().equals("url")) && v.isJsonPrimitive()
                        && v.getAsString().startsWith("/")) {
                    entry.setValue(new JsonPrimitive(base + v.getAsString()));
                } else {
                    absolutize(v, base);
                }
            }
        }
    }

    /** Throws the risk-control error of a scene when the data puts it under review or rejection. */
    void checkRisk(String scene, JsonElement reviewData) {
        JsonObject rule = obj(obj(data, "risk"), scene);
        if ("reject".equals(str(rule, "kind"))) {
            throw new Fail(403, "RISK_CONTROLLER_REJECT", "RISK_ERROR",
                    json("message", json("title", str(rule, "title"), "content", str(rule, "content"))).toString());
        } else if ("review".equals(str(rule, "kind"))) {
            String sequenceId = token(12);
            riskSequences.put(sequenceId, rule.deepCopy());
            throw new Fail(403, "RISK_CONTROLLER_REVIEW", "RISK_ERROR", json("riskEvent",
                    json("message", json("sequenceId", sequenceId)).toString(),
                    "data", reviewData == null ? JsonNull.INSTANCE : reviewData).toString());
        }
    }

    private Object riskRecheck(Req r) {
        String sequenceId = r.str("sequenceId");
        Map<String, String> params = new HashMap<>();
        params.put("sequenceId", sequenceId);
        String key = data.has("antiFraudSignKey") ? str(data, "antiFraudSignKey") : "YOUR_SIGN_KEY";
        if (!Crypto.antiFraudSignature(params, r.header("nonce"), r.header("timestamp"), key).equals(r.header("signature"))) {
            throw new Fail(400, "40001", "SERVER_ERROR", "signature mismatch");
        }
        JsonObject rule = riskSequences.remove(sequenceId);
        if (rule == null) {
            throw new Fail(404, "40004", "SERVER_ERROR", "unknown sequence " + sequenceId);
        }
        rule.remove("kind");
        return json("code", "10000", "message", "success", "data", rule);
    }

    private Object oaid(Req r) {
        String name = str(obj(data, "oaid"), "file");
        if (name.isEmpty()) {
            return new JsonObject();
        }
        return json("fileName", name, "url", r.base() + "/cdn/files/" + name, "md5", Crypto.md5Hex(file(name)));
    }

    private Object requestQueue(Req r) {
        if (!r.arg(1).equals(str(obj(data, "app"), "productId"))) {
            throw new Fail(404, "NOT_FOUND", "SERVER_ERROR", "unknown product " + r.arg(1));
        }
        JsonObject queue = obj(data, "requestQueue");
        return json("threshold", queue.has("threshold") ? queue.get("threshold").getAsInt() : 0);
    }

    private Object languageZip(Req r) throws IOException {
        JsonObject entries = obj(must(data.get("languageFiles"), "language files").getAsJsonObject(), r.arg(1));
        if (entries.size() == 0) {
            throw new Fail(404, "NOT_FOUND", "SERVER_ERROR", r.arg(1));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, JsonElement> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return new Raw(out.toByteArray(), "x.zip");
    }

    byte[] file(String name) {
        JsonElement text = obj(data, "files").get(name);
        if (text == null) {
            throw new Fail(404, "NOT_FOUND", "SERVER_ERROR", "no file " + name);
        }
        return text.getAsString().getBytes(StandardCharsets.UTF_8);
    }

    private static JsonElement must(JsonElement e, String what) {
        if (e == null || e.isJsonNull()) {
            throw new Fail(404, "NOT_FOUND", "SERVER_ERROR", "no " + what);
        }
        return e;
    }

    /** Checks a verificationToken against this server's domain and the app's key. */
    void checkTotp(Req r, String token) {
        JsonObject app = obj(data, "app");
        byte[] key = app.has("packageName") && app.has("bundleSeedId")
                ? (str(app, "packageName") + ':' + str(app, "bundleSeedId")).getBytes(StandardCharsets.UTF_8) : null;
        if (!Crypto.verifyTotpToken(token, r.base(), key)) {
            throw new Fail(400, "INVALID_VERIFICATION_TOKEN", "TOTP_FAILED", "verification token rejected");
        }
    }

    // ---- helpers ----

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String token(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return Crypto.hex(b);
    }

    /** A JSON object of key, value pairs. */
    static JsonObject json(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    static JsonArray jsonArray(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement item : items) {
            a.add(item);
        }
        return a;
    }

    /** The object under key, or an empty (detached) object. */
    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    /** Parses the JSON text of an object or array, or null when it is none. */
    static JsonElement parse(String text) {
        try {
            String t = text == null ? "" : text.trim();
            return t.startsWith("{") || t.startsWith("[") ? JsonParser.parseString(t) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    interface Handler {
        Object handle(Req r) throws IOException;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    /** A non-JSON reply: a file's bytes, typed by its name. */
    static final class Raw {
        final byte[] bytes;
        final String type;

        Raw(byte[] bytes, String name) {
            this.bytes = bytes;
            this.type = name.endsWith(".html") ? "text/html; charset=utf-8"
                    : name.endsWith(".zip") ? "application/zip" : "application/octet-stream";
        }
    }

    /** An error reply. */
    static final class Fail extends RuntimeException {
        final int status;
        final String code;
        final String errorCode;

        Fail(int status, String code, String errorCode, String message) {
            super(message);
            this.status = status;
            this.code = code;
            this.errorCode = errorCode;
        }
    }

    /** A request: the JSON body (or form fields) with the query parameters beside it. */
    static final class Req {
        final HttpExchange ex;
        final JsonObject body;
        final Map<String, String> query = new LinkedHashMap<>();
        Matcher match;
        String prefix;

        Req(HttpExchange ex, byte[] raw) throws IOException {
            this.ex = ex;
            if (raw.length > 1 && (raw[0] & 0xff) == 0x1f && (raw[1] & 0xff) == 0x8b) {
                try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(raw))) {
                    raw = in.readAllBytes();
                }
            }
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            JsonElement parsed = parse(text);
            body = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            if (parsed == null) {
                parseForm(text, body);
            }
            String q = ex.getRequestURI().getRawQuery();
            JsonObject fields = new JsonObject();
            parseForm(q == null ? "" : q, fields);
            fields.entrySet().forEach(e -> query.put(e.getKey(), e.getValue().getAsString()));
        }

        private static void parseForm(String text, JsonObject into) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    into.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }

        String arg(int group) {
            return match.group(group);
        }

        String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }

        /** The base URL the client used, which is also its configured server domain. */
        String base() {
            return "http://" + header("Host") + prefix;
        }

        /** A body field or else a query parameter, as text ("" when absent). */
        String str(String key) {
            return body.has(key) ? Backend.str(body, key) : query.getOrDefault(key, "");
        }

        double num(String key) {
            return body.has(key) ? Backend.num(body, key) : parseDouble(query.get(key));
        }

        boolean bool(String key) {
            return Boolean.parseBoolean(str(key));
        }

        private static double parseDouble(String s) {
            try {
                return s == null ? 0 : Double.parseDouble(s);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}

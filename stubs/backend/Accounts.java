/*
 * Part of the stand-in for the SDK's backend (see Backend.java): users, identities and links,
 * sessions and tokens, account transfer, in-game user info, analytics, announcements after sign-in,
 * account cancellation, customer-service counts, the JP minority binding and the CN real-name and
 * anti-addiction rules.
 */
package backend;

import static backend.Backend.json;
import static backend.Backend.now;
import static backend.Backend.obj;
import static backend.Backend.str;

import backend.Backend.Fail;
import backend.Backend.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Accounts {

    static final class User {
        final String id;
        final long registeredAt = now();
        boolean deleted;
        final List<JsonObject> inGame = new ArrayList<>();
        JsonObject minority;
        long cancelApplyTime;
        int csNew;
        int csOpen;
        String pendingName;
        String pendingId;
        boolean realNamed;
        int age = -1;
        int realNameFails;
        long playDay;
        long playSeconds;
        long lastBeat;
        boolean playWarned;

        User(String id) {
            this.id = id;
        }
    }

    private static final class Session {
        final String id = Backend.token(8);
        final String token = Backend.token(24);
        final User user;
        boolean active = true;
        boolean announced;

        Session(User user) {
            this.user = user;
        }
    }

    private static final class Access {
        final Session session;
        final long expiresAt;

        Access(Session session, long expiresAt) {
            this.session = session;
            this.expiresAt = expiresAt;
        }
    }

    private static final class Transfer {
        final User user;
        final String password;
        final long expiresAt;

        Transfer(User user, String password, long expiresAt) {
            this.user = user;
            this.password = password;
            this.expiresAt = expiresAt;
        }
    }

    private final Backend b;
    private final Map<String, User> users = new LinkedHashMap<>();
    /** identity ("GUEST:device", "DSTORE:account", "GOOGLE:subject", ...) -> user */
    private final Map<String, User> identities = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Access> accessTokens = new HashMap<>();
    private final Map<String, Transfer> transfers = new HashMap<>();
    private final Set<String> activated = new HashSet<>();
    private final Set<String> usedCodes = new HashSet<>();
    private final Map<String, Boolean> optedOut = new HashMap<>();
    volatile String lastUserId;

    Accounts(Backend b) {
        this.b = b;
    }

    User user(String id) {
        User u = users.get(id);
        if (u == null) {
            throw new Fail(404, "USER_NOT_FOUND", "SERVER_ERROR", "no user " + id);
        }
        return u;
    }

    // ---- sign-in and session ----

    /** The identity a sign-in step names, after its verification token is checked. */
    private String signInIdentity(Req r) {
        b.checkTotp(r, r.str("verificationToken"));
        return identity(r, r.str("store"), r.str("storeAccountIdToken"));
    }

    JsonObject preSignIn(Req r) {
        String identity = signInIdentity(r);
        b.checkRisk("signIn", null);
        JsonObject activation = obj(b.data, "activation");
        JsonObject reply = new JsonObject();
        if (activation.size() > 0 && !activated.contains(identity)) {
            reply.add("activationCodeAnnouncement", json("title", str(activation, "title"), "content", str(activation, "content")));
        }
        return reply;
    }

    JsonObject signIn(Req r) {
        String identity = signInIdentity(r);
        User u = identities.get(identity);
        JsonObject activation = obj(b.data, "activation");
        if (activation.size() > 0 && !activated.contains(identity)) {
            String code = r.str("activationCode");
            if (code.isEmpty()) {
                throw new Fail(400, "ACTIVATION_CODE_REQUIRED", "SERVER_ERROR", "activation code required");
            }
            JsonElement codes = activation.get("codes");
            if (codes == null || !codes.isJsonArray() || !codes.getAsJsonArray().contains(new JsonPrimitive(code))
                    || !usedCodes.add(code)) {
                throw new Fail(400, "INVALID_ACTIVATION_CODE", "SERVER_ERROR", "invalid activation code");
            }
            activated.add(identity);
        }
        boolean created = u == null;
        if (created) {
            u = new User(String.valueOf(10000001 + users.size()));
            users.put(u.id, u);
            identities.put(identity, u);
            b.shop.newUser(u);
        }
        return sessionReply(new Session(u), created);
    }

    private JsonObject sessionReply(Session s, boolean created) {
        sessions.put(s.token, s);
        lastUserId = s.user.id;
        return json("signInSessionId", s.id, "signInSessionToken", s.token, "accessToken", issueAccessToken(s),
                "user", json("id", s.user.id, "registeredAt", s.user.registeredAt, "userRegister", created, "isUserRegister", created));
    }

    private String issueAccessToken(Session s) {
        String token = Backend.token(24);
        JsonObject app = obj(b.data, "app");
        long seconds = app.has("accessTokenSeconds") ? app.get("accessTokenSeconds").getAsLong() : 86400;
        accessTokens.put(token, new Access(s, now() + seconds));
        return token;
    }

    JsonObject accessToken(Req r) {
        b.checkTotp(r, r.str("verificationToken"));
        Session s = sessions.get(r.str("signInSessionToken"));
        if (s == null || !s.active || s.user.deleted) {
            throw new Fail(400, "INVALID_SESSION_TOKEN", "SIGN_IN_REQUIRED", "session ended");
        }
        return json("accessToken", issueAccessToken(s), "userId", s.user.id, "signInSessionId", s.id);
    }

    JsonObject signOut(Req r) {
        Session s = sessions.remove(r.str("signInSessionToken"));
        if (s != null) {
            s.active = false;
        }
        return new JsonObject();
    }

    /** The session of the request's access token. */
    private Session session(Req r) {
        String auth = r.header("Authorization");
        Access a = auth.startsWith("Bearer ") ? accessTokens.get(auth.substring(7)) : null;
        if (a == null || !a.session.active || a.session.user.deleted || a.expiresAt < now()) {
            throw new Fail(401, a != null && a.expiresAt < now() ? "ACCESS_TOKEN_EXPIRED" : "UNAUTHORIZED",
                    "SIGN_IN_REQUIRED", "sign in required");
        }
        lastUserId = a.session.user.id;
        return a.session;
    }

    /** The signed-in user of the request's access token. */
    User me(Req r) {
        return session(r).user;
    }

    /** The signed-in user, who must be the one the path names. */
    User mine(Req r) {
        User u = me(r);
        if (!u.id.equals(r.arg(1))) {
            throw new Fail(403, "FORBIDDEN", "SERVER_ERROR", "not your user: " + r.arg(1));
        }
        return u;
    }

    private User meOrNull(Req r) {
        try {
            return me(r);
        } catch (Fail f) {
            return null;
        }
    }

    /**
     * The account a sign-in names: the device for GUEST, a login-server account for a token that
     * server issued, else the store's own account (a JWT's "sub", or the token itself).
     */
    private String identity(Req r, String store, String token) {
        if ("GUEST".equalsIgnoreCase(store)) {
            return "GUEST:" + device(r);
        }
        String account = b.dstore.accountOfToken(token);
        if (account != null) {
            return "DSTORE:" + account;
        }
        if (token.isEmpty() || store.toUpperCase().startsWith("DSTORE")) {
            throw new Fail(400, "INVALID_STORE_ACCOUNT_ID_TOKEN", "SERVER_ERROR", "store account token rejected");
        }
        return store.toUpperCase() + ":" + Crypto.subject(token);
    }

    private static String device(Req r) {
        String id = r.header("LCX-Request-ID");
        return !id.isEmpty() ? id : !r.header("LCX-Android-Id").isEmpty() ? r.header("LCX-Android-Id") : "device";
    }

    JsonObject idToken(Req r) {
        User u = mine(r);
        long now = now();
        return json("lcxUserIdToken", Crypto.signJwt(json("iss", r.base(), "sub", u.id,
                "aud", str(obj(b.data, "app"), "productId"), "iat", now, "exp", now + 3600), b.secret));
    }

    JsonObject link(Req r) {
        User u = me(r);
        if ("GUEST".equalsIgnoreCase(r.str("store"))) {
            throw new Fail(400, "LINK_NOT_SUPPORTED", "SERVER_ERROR", "a guest account cannot be linked");
        }
        String identity = identity(r, r.str("store"), r.str("storeAccountIdToken"));
        User owner = identities.get(identity);
        if (owner != null && owner != u && !owner.deleted) {
            throw new Fail(409, "ACCOUNT_ALREADY_LINKED", "SERVER_ERROR", "the account belongs to another user");
        }
        identities.put(identity, u);
        return new JsonObject();
    }

    JsonObject linkState(Req r) {
        User u = mine(r);
        boolean linked = identities.entrySet().stream().anyMatch(e -> e.getValue() == u && !e.getKey().startsWith("GUEST:"));
        return json("hasAnyLink", linked);
    }

    // ---- account transfer ----

    JsonObject transferSuggestion(Req r) {
        me(r);
        String id;
        do {
            id = random("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 10);
        } while (transfers.containsKey(id));
        return json("id", id, "password", random("abcdefghijkmnpqrstuvwxyz23456789", 8));
    }

    JsonObject registerTransfer(Req r) {
        User u = me(r);
        String id = r.str("id");
        String password = r.str("password");
        if (!id.matches("[A-Za-z0-9]{4,32}") || password.length() < 4) {
            throw new Fail(400, "INVALID_CREDENTIAL", "SERVER_ERROR", "id: 4-32 letters or digits; password: 4 or more characters");
        }
        Transfer held = transfers.get(id);
        if (held != null && held.user != u && held.expiresAt > now()) {
            throw new Fail(409, "CREDENTIAL_ID_IN_USE", "SERVER_ERROR", "id in use");
        }
        transfers.values().removeIf(t -> t.user == u);
        JsonElement days = b.data.get("transferDays");
        Transfer t = new Transfer(u, password, now() + (days == null ? 30 : days.getAsLong()) * 86400);
        transfers.put(id, t);
        return json("id", id, "expiresAt", t.expiresAt);
    }

    /** Signs in with a transfer credential; the device's guest account becomes that user. */
    JsonObject executeTransfer(Req r) {
        b.checkTotp(r, r.str("verificationToken"));
        Transfer t = transfers.get(r.arg(1));
        if (t == null || t.expiresAt < now() || !t.password.equals(r.str("password")) || t.user.deleted) {
            throw new Fail(400, "INVALID_TRANSFER_CREDENTIAL", "SERVER_ERROR", "wrong id or password");
        }
        identities.put("GUEST:" + device(r), t.user);
        return sessionReply(new Session(t.user), false);
    }

    JsonObject deactivate(Req r) {
        User u = me(r);
        u.deleted = true;
        identities.values().removeIf(x -> x == u);
        transfers.values().removeIf(t -> t.user == u);
        sessions.values().removeIf(s -> s.user == u);
        return new JsonObject();
    }

    // ---- user data ----

    JsonObject bindMinority(Req r) {
        User u = mine(r);
        u.minority = json("isMinor", r.bool("isMinor"), "birthday", r.str("birthday"));
        return new JsonObject();
    }

    JsonObject pushToken(Req r) {
        mine(r);
        return new JsonObject();
    }

    /** Keeps the latest info per event and role. */
    JsonObject putInGameUserInfo(Req r) {
        User u = me(r);
        String key = roleKey(r.body);
        u.inGame.removeIf(info -> roleKey(info).equals(key));
        u.inGame.add(r.body);
        return new JsonObject();
    }

    private static String roleKey(JsonObject info) {
        return str(info, "eventName") + str(info, "EventName") + '|' + str(obj(info, "roleInfo"), "roleId") + str(info, "RoleId");
    }

    JsonArray inGameUserInfo(Req r) {
        JsonArray list = new JsonArray();
        me(r).inGame.forEach(list::add);
        return list;
    }

    /** applyTime < 0 reads the state; 0 revokes the request; otherwise records it. */
    JsonObject cancellation(Req r, long applyTime) {
        User u = mine(r);
        if (applyTime < 0) {
            return json("applyTime", u.cancelApplyTime);
        }
        u.cancelApplyTime = applyTime;
        return new JsonObject();
    }

    /** The data's post-sign-in announcement, once per session. */
    JsonElement postAnnouncement(Req r) {
        Session s = session(r);
        JsonElement announcement = b.data.get("postAnnouncement");
        if (announcement == null || announcement.isJsonNull() || s.announced) {
            return new JsonObject();
        }
        s.announced = true;
        return announcement;
    }

    JsonObject analyticsPermission(Req r, Boolean put) {
        User u = meOrNull(r);
        String who = u != null ? u.id : "device:" + device(r);
        if (put != null) {
            optedOut.put(who, put);
            return new JsonObject();
        }
        return json("personalAnalyticsOptedOut", optedOut.getOrDefault(who, false));
    }

    /** The counts of the user the token names (AESUtil's seal of a query string with "lid"). */
    JsonObject csPoll(Req r) {
        String userId = lastUserId;
        String key = str(obj(b.data, "app"), "productKey");
        String plain = Crypto.aesDecrypt(URLDecoder.decode(r.header("token"), StandardCharsets.UTF_8), key, key);
        if (plain != null) {
            for (String pair : plain.split("&")) {
                if (pair.startsWith("lid=")) {
                    userId = pair.substring(4);
                }
            }
        }
        User u = userId == null ? null : users.get(userId);
        if (u == null) {
            throw new Fail(400, "401", "SERVER_ERROR", "unknown user");
        }
        return json("code", "200", "msg", "success", "data", json("newSum", u.csNew, "openSum", u.csOpen));
    }

    // ---- CN real name and anti-addiction ----

    private JsonObject gov() {
        return obj(b.data, "gov");
    }

    private String message(String key, String title, String content) {
        JsonObject m = obj(obj(gov(), "messages"), key);
        return json("title", m.has("title") ? str(m, "title") : title,
                "content", m.has("content") ? str(m, "content") : content).toString();
    }

    JsonObject govPolicy(Req r) {
        User u = me(r);
        String url = str(gov(), "popupUrl");
        return json("popupUrl", url.startsWith("/") ? r.base() + url : url,
                "enablePopup", gov().size() > 0 && !u.realNamed,
                "popupSkippable", gov().has("popupSkippable") && gov().get("popupSkippable").getAsBoolean());
    }

    JsonObject ageLimitInfo(Req r) {
        JsonObject info = obj(gov(), "ageLimitInfo");
        return json("title", str(info, "title"), "content", str(info, "content"), "level", String.valueOf(ageLevel()));
    }

    private int ageLevel() {
        JsonObject ageLimit = obj(obj(b.data, "moduleConfig"), "ageLimit");
        return ageLimit.has("level") ? ageLimit.get("level").getAsInt() : 0;
    }

    JsonObject realNameInfo(Req r) {
        me(r);
        JsonObject info = obj(gov(), "realNameInfo");
        return json("title", str(info, "title"), "content", str(info, "content"));
    }

    /**
     * The two checks before the real-name submission: the game's age rating (9994000) and then
     * the reminder for minors (1008000). A wrong name or id counts as a failed attempt (9991001,
     * and 9991004 from the fifth).
     */
    JsonObject realNameCheck(Req r, boolean secondary) {
        User u = me(r);
        if (u.realNamed) {
            throw new Fail(400, "9991000", "SERVER_ERROR", json("content", "already verified").toString());
        }
        String name = Crypto.decode64(r.str("realName"));
        String id = Crypto.decode64(r.str("certificate"));
        int age = age(name, id);
        if (age < 0) {
            u.realNameFails++;
            throw new Fail(400, u.realNameFails >= 5 ? "9991004" : "9991001", "SERVER_ERROR",
                    json("content", "identity incorrect", "count", u.realNameFails, "seconds", u.realNameFails >= 5 ? 3600 : 0).toString());
        }
        int level = ageLevel();
        if (!secondary && level > 0 && age < level) {
            throw new Fail(400, "9994000", "SERVER_ERROR", message("rating", "Age rating",
                    "This game is rated for ages " + level + " and up."));
        }
        if (secondary && age < 18) {
            throw new Fail(400, "1008000", "SERVER_ERROR", message("minor", "Reminder",
                    "Players under 18 have limited play time and spending."));
        }
        u.pendingName = name;
        u.pendingId = id;
        return new JsonObject();
    }

    /** The real-name submission, sealed with the product key; the checked values stand in when it does not open. */
    JsonObject realName(Req r) {
        User u = me(r);
        String key = str(obj(b.data, "app"), "productKey");
        JsonElement sealed = Backend.parse(Crypto.aesDecrypt(r.str("value"), key, key));
        String name = sealed != null && sealed.isJsonObject() ? Crypto.decode64(str(sealed.getAsJsonObject(), "realName")) : u.pendingName;
        String id = sealed != null && sealed.isJsonObject() ? Crypto.decode64(str(sealed.getAsJsonObject(), "certificate")) : u.pendingId;
        int age = age(name, id);
        if (age < 0) {
            throw new Fail(400, "9991001", "SERVER_ERROR", json("content", "identity incorrect").toString());
        }
        u.realNamed = true;
        u.age = age;
        return new JsonObject();
    }

    /**
     * The age of a mainland id number (18 characters, weighted check character, birth date at
     * 6-14), or -1 when the name is empty or the number is invalid.
     */
    private static int age(String name, String id) {
        if (name == null || id == null || name.trim().isEmpty() || !id.matches("\\d{17}[\\dXx]")) {
            return -1;
        }
        int[] ratio = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ratio[i];
        }
        if (!id.substring(17).equalsIgnoreCase("10X98765432".substring(sum % 11, sum % 11 + 1))) {
            return -1;
        }
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(LocalDate.now()) ? -1 : birth.until(LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * Anti-addiction for real-named minors, from the play time the heartbeats add up: the curfew
     * (9992000), the daily limit (9992001), and once a day a tip 15 minutes before it (9992002).
     */
    JsonObject heartbeat(Req r) {
        User u = me(r);
        if (!u.realNamed || u.age >= 18) {
            return new JsonObject();
        }
        JsonElement curfew = gov().get("curfew");
        int from = curfew != null ? curfew.getAsJsonArray().get(0).getAsInt() : 22;
        int to = curfew != null ? curfew.getAsJsonArray().get(1).getAsInt() : 8;
        int hour = LocalTime.now().getHour();
        if (from <= to ? hour >= from && hour < to : hour >= from || hour < to) {
            throw new Fail(400, "9992000", "SERVER_ERROR", message("curfew", "Curfew",
                    "Minors cannot play between " + from + ":00 and " + to + ":00."));
        }
        long day = LocalDate.now().toEpochDay();
        if (u.playDay != day) {
            u.playDay = day;
            u.playSeconds = 0;
            u.playWarned = false;
        } else if (u.lastBeat > 0) {
            u.playSeconds += Math.min(now() - u.lastBeat, 180);
        }
        u.lastBeat = now();
        long limit = (gov().has("minorDailyMinutes") ? gov().get("minorDailyMinutes").getAsLong() : 90) * 60;
        if (u.playSeconds >= limit) {
            throw new Fail(400, "9992001", "SERVER_ERROR", message("limit", "Time is up", "Today's play time is used up."));
        }
        if (u.playSeconds >= limit - 900 && !u.playWarned) {
            u.playWarned = true;
            throw new Fail(400, "9992002", "SERVER_ERROR", message("tip", "Play time", "Less than 15 minutes of play left today."));
        }
        return new JsonObject();
    }

    private static String random(String alphabet, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(Backend.RANDOM.nextInt(alphabet.length())));
        }
        return sb.toString();
    }
}

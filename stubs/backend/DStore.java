/*
 * Part of the stand-in for the SDK's backend (see Backend.java): the D-store login server that the
 * store plug-in's LoginRequester and MobileAuthUtils post to, under base + "/dstore".
 *
 * POST /dstore/login {capability, credential}: credential is AESUtil's seal (product key) of
 * {"loginMethod", "credential"}; methods pwd {account, password} (an unknown account is signed up),
 * inherit {account, password} (an inherit id and code), mobile base64("phone,code"), mobileAuth
 * base64({phone, code}), facebook {f_id, f_access_token}, google {google_idToken}, token {token}.
 * Reply {"token" (the store account id token the LCX sign-in takes), "account", "userId",
 * "login_type", "newAccount"}; a refusal is an HTTP 400 with {"code", "message"}, code 401 inherit
 * code invalid, 403 token invalid, 409 account bound elsewhere, 400 otherwise.
 * POST /dstore/sms and /dstore/mobile-auth/sms {bundleId, phone, areaId, sig, type}: texts a
 * six-digit code (printed, and readable with Backend.smsCode); {"status"}: "1" sent, "2" less than
 * a minute since the last, "3" bad signature, "404" no account (for types other than 3, log-in).
 * POST /dstore/inherit-code {token} -> {account, code}; /dstore/bind {token, type, credential} binds
 * a facebook or google account; /dstore/bind-info {token} -> [{accountType, accountId}].
 * POST /dstore/achievement {token, id, steps, unlock} adds steps to an achievement or unlocks it
 * -> {id, steps, unlocked}; /dstore/achievements {token} -> the account's [{id, steps, unlocked}].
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

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class DStore {

    private static final class Account {
        final String id;
        final String name;
        final String token = "ds." + Backend.token(20);
        String password;
        String inheritCode;
        /** bound outside accounts: "facebook:<id>", "google:<subject>", "phone:<number>" */
        final Map<String, String> binds = new LinkedHashMap<>();
        /** achievement id -> {id, steps, unlocked} */
        final Map<String, JsonObject> achievements = new LinkedHashMap<>();

        Account(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final Backend b;
    private final Map<String, Account> byName = new HashMap<>();
    private final Map<String, Account> byToken = new HashMap<>();
    private final Map<String, Account> byBind = new HashMap<>();
    private final Map<String, String[]> sms = new HashMap<>();

    DStore(Backend b) {
        this.b = b;
        JsonElement seeded = b.data.get("dstoreAccounts");
        if (seeded != null && seeded.isJsonArray()) {
            for (JsonElement e : seeded.getAsJsonArray()) {
                create(str(e.getAsJsonObject(), "account")).password = str(e.getAsJsonObject(), "password");
            }
        }
    }

    private Account create(String name) {
        Account a = new Account(String.valueOf(700001 + byName.size()), name);
        byName.put(name, a);
        byToken.put(a.token, a);
        return a;
    }

    /** The account of a token this server issued, or null. */
    String accountOfToken(String token) {
        Account a = byToken.get(token);
        return a == null ? null : a.id;
    }

    String smsCode(String phone) {
        String[] sent = sms.get(phone);
        return sent == null ? null : sent[0];
    }

    private static Fail refuse(int code, String message) {
        return new Fail(400, String.valueOf(code), "SERVER_ERROR", message);
    }

    JsonObject login(Req r) {
        String key = str(obj(b.data, "app"), "productKey");
        JsonElement info = Backend.parse(Crypto.aesDecrypt(r.str("credential"), key, key));
        if (info == null || !info.isJsonObject()) {
            throw refuse(400, "credential unreadable");
        }
        String method = str(info.getAsJsonObject(), "loginMethod");
        JsonElement raw = info.getAsJsonObject().get("credential");
        JsonElement parsed = raw != null && raw.isJsonPrimitive() ? Backend.parse(raw.getAsString()) : raw;
        JsonObject cred = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        Account a;
        boolean created = false;
        switch (method) {
            case "pwd": {
                String name = str(cred, "account");
                String password = cred.has("password") ? str(cred, "password") : str(cred, "pwd");
                a = byName.get(name);
                if (name.isEmpty() || password.length() < 6) {
                    throw refuse(400, "account and a password of 6 or more characters needed");
                } else if (a == null) {
                    a = create(name);
                    a.password = password;
                    created = true;
                } else if (!password.equals(a.password)) {
                    throw refuse(400, "wrong account or password");
                }
                break;
            }
            case "inherit": {
                a = byToken.values().stream().filter(x -> x.id.equals(str(cred, "account"))).findFirst().orElse(null);
                String code = cred.has("password") ? str(cred, "password") : str(cred, "code");
                if (a == null || a.inheritCode == null || !a.inheritCode.equals(code)) {
                    throw refuse(401, "inherit code invalid");
                }
                a.inheritCode = null;
                break;
            }
            case "mobile":
            case "mobileAuth": {
                String text = raw != null && raw.isJsonPrimitive() ? Crypto.decode64(raw.getAsString()) : "";
                JsonElement bean = Backend.parse(text);
                String phone = bean != null && bean.isJsonObject() ? str(bean.getAsJsonObject(), "phone") : text.split(",")[0];
                String code = bean != null && bean.isJsonObject() ? str(bean.getAsJsonObject(), "code") : text.substring(text.indexOf(',') + 1);
                String[] sent = sms.get(phone);
                if (sent == null || !sent[0].equals(code) || Long.parseLong(sent[1]) + 600 < now()) {
                    throw refuse(400, "verification code invalid");
                }
                sms.remove(phone);
                Account bound = byBind.get("phone:" + phone);
                created = bound == null;
                a = created ? bind(create("phone:" + phone), "phone", phone) : bound;
                break;
            }
            case "facebook":
            case "google": {
                String id = "facebook".equals(method) ? str(cred, "f_id") : Crypto.subject(str(cred, "google_idToken"));
                if (id.isEmpty() || ("facebook".equals(method) && str(cred, "f_access_token").isEmpty())) {
                    throw refuse(400, method + " credential incomplete");
                }
                Account bound = byBind.get(method + ":" + id);
                created = bound == null;
                a = created ? bind(create(method + ":" + id), method, id) : bound;
                break;
            }
            case "token":
                a = byToken.get(raw != null && raw.isJsonPrimitive() && parsed == null ? raw.getAsString() : str(cred, "token"));
                if (a == null) {
                    throw refuse(403, "token invalid");
                }
                break;
            default:
                throw refuse(400, "unknown login method " + method);
        }
        return json("token", a.token, "account", a.name, "userId", a.id, "login_type", method, "newAccount", created);
    }

    private Account bind(Account a, String type, String id) {
        Account other = byBind.get(type + ":" + id);
        if (other != null && other != a) {
            throw refuse(409, type + " account bound to another account");
        }
        a.binds.put(type + ":" + id, id);
        byBind.put(type + ":" + id, a);
        return a;
    }

    JsonObject sms(Req r) {
        String phone = r.str("phone");
        String sig = Crypto.md5Hex((phone + "SIGNATURE_SALT_PLACEHOLDER").getBytes(StandardCharsets.UTF_8));
        if (!sig.equalsIgnoreCase(r.str("sig"))) {
            return json("status", "3", "message", "signature mismatch");
        }
        if ((int) r.num("type") != 3 && !byBind.containsKey("phone:" + phone)) {
            return json("status", "404", "message", "no account");
        }
        String[] last = sms.get(phone);
        if (last != null && Long.parseLong(last[1]) + 60 > now()) {
            return json("status", "2", "message", "interval not reached");
        }
        String code = String.format("%06d", Backend.RANDOM.nextInt(1000000));
        sms.put(phone, new String[] {code, String.valueOf(now())});
        System.out.println("[backend] SMS to +" + (int) r.num("areaId") + " " + phone + ": your code is " + code);
        return json("status", "1", "message", "sent");
    }

    private Account byToken(Req r) {
        Account a = byToken.get(r.str("token"));
        if (a == null) {
            throw refuse(403, "token invalid");
        }
        return a;
    }

    JsonObject inheritCode(Req r) {
        Account a = byToken(r);
        a.inheritCode = String.format("%08d", Backend.RANDOM.nextInt(100000000));
        return json("account", a.id, "code", a.inheritCode);
    }

    JsonObject bind(Req r) {
        Account a = byToken(r);
        String type = r.str("type").toLowerCase();
        JsonObject cred = obj(r.body, "credential");
        String id = "facebook".equals(type) ? str(cred, "facebookId") : "google".equals(type) ? Crypto.subject(str(cred, "google_idToken")) : "";
        if (id.isEmpty()) {
            throw refuse(400, "nothing to bind");
        }
        bind(a, type, id);
        return new JsonObject();
    }

    JsonArray bindInfo(Req r) {
        JsonArray list = new JsonArray();
        byToken(r).binds.forEach((key, id) ->
                list.add(json("accountType", key.substring(0, key.indexOf(':')).toUpperCase(), "accountId", id)));
        return list;
    }

    JsonObject achievement(Req r) {
        Account a = byToken(r);
        String id = r.str("id");
        if (id.isEmpty()) {
            throw refuse(400, "achievement id needed");
        }
        JsonObject item = a.achievements.computeIfAbsent(id, k -> json("id", k, "steps", 0, "unlocked", false));
        item.addProperty("steps", item.get("steps").getAsInt() + Math.max(0, (int) r.num("steps")));
        item.addProperty("unlocked", item.get("unlocked").getAsBoolean() || r.bool("unlock"));
        return item;
    }

    JsonArray achievements(Req r) {
        JsonArray list = new JsonArray();
        byToken(r).achievements.values().forEach(list::add);
        return list;
    }
}

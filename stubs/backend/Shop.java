/*
 * Part of the stand-in for the SDK's backend (see Backend.java): products and subscription
 * products, purchase transactions, receipts, in-game currency balances, wallets, purchase summaries
 * and subscription records.
 *
 * A receipt is what the store's billing hands over: JSON text of one purchase, or of a list of
 * them, each {"orderId", "productId", "purchaseState" (0 = purchased, may be absent)} (an object
 * that holds such JSON under "json" or "originalJson" is opened). It is valid when its product is
 * the transaction's, it is purchased, and its order has credited no other transaction.
 */
package backend;

import static backend.Backend.json;
import static backend.Backend.now;
import static backend.Backend.obj;
import static backend.Backend.str;

import backend.Accounts.User;
import backend.Backend.Fail;
import backend.Backend.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Shop {

    private static final class Tx {
        final String id = Backend.token(10);
        final User user;
        final JsonObject product;
        final String store;
        final String zoneId;
        final BigDecimal price;
        final String currency;
        final String payload;
        String storeOrderId;
        boolean done;
        long completedAt;
        int polls = -1;

        Tx(User user, JsonObject product, String store, String zoneId, String payload) {
            this.user = user;
            this.product = product;
            this.store = store;
            this.zoneId = zoneId;
            this.payload = payload;
            this.price = decimal(str(product, "tierPrice"));
            this.currency = str(product, "currencyCode").isEmpty() ? "USD" : str(product, "currencyCode");
        }
    }

    /** In-game currency credited by one purchase. */
    private static final class Lot {
        final String zoneId;
        final String name;
        final BigDecimal paid;
        final BigDecimal free;
        final long freeExpiresAt;

        Lot(String zoneId, String name, BigDecimal paid, BigDecimal free, long freeExpiresAt) {
            this.zoneId = zoneId;
            this.name = name;
            this.paid = paid;
            this.free = free;
            this.freeExpiresAt = freeExpiresAt;
        }
    }

    private static final class Subscription {
        final String orderId;
        final JsonObject product;
        final String store;
        User user;
        long endDate;
        boolean freeTrial;
        boolean revoked;

        Subscription(String orderId, JsonObject product, String store, User user) {
            this.orderId = orderId;
            this.product = product;
            this.store = store;
            this.user = user;
        }
    }

    private final Backend b;
    private final Map<String, Tx> txs = new LinkedHashMap<>();
    private final Map<String, Tx> orders = new HashMap<>();
    private final Map<User, List<Lot>> lots = new HashMap<>();
    private final Map<User, Map<String, BigDecimal[]>> wallets = new HashMap<>();
    private final Map<String, Subscription> subscriptions = new LinkedHashMap<>();
    int verifyPolls;

    Shop(Backend b) {
        this.b = b;
    }

    void newUser(User u) {
        JsonElement grant = b.data.get("newUserWallet");
        if (grant != null && grant.isJsonArray()) {
            for (JsonElement e : grant.getAsJsonArray()) {
                JsonObject w = e.getAsJsonObject();
                addWallet(u, str(w, "currencyCode"), str(w, "paidAmount"), str(w, "freeAmount"));
            }
        }
    }

    void addWallet(User u, String currency, String paid, String free) {
        BigDecimal[] w = wallets.computeIfAbsent(u, k -> new LinkedHashMap<>())
                .computeIfAbsent(currency, k -> new BigDecimal[] {BigDecimal.ZERO, BigDecimal.ZERO});
        w[0] = w[0].add(decimal(paid));
        w[1] = w[1].add(decimal(free));
    }

    // ---- products ----

    private JsonArray catalog(boolean subs) {
        return array(b.data, subs ? "subscriptionProducts" : "products");
    }

    private JsonObject product(String id, boolean subs) {
        for (JsonElement e : catalog(subs)) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonArray products(Req r, boolean subs) {
        String store = r.str("store");
        JsonArray list = new JsonArray();
        for (JsonElement e : catalog(subs)) {
            JsonObject p = e.getAsJsonObject();
            if (p.has("store") && !str(p, "store").equalsIgnoreCase(store)) {
                continue;
            }
            JsonObject item = json("storeProduct", json("store", store, "id", str(p, "id")), "title", str(p, "title"),
                    "tierPrice", p.get("tierPrice"), "productPayload", str(p, "productPayload"));
            String[] keys = subs ? new String[] {"exchanged", "period", "groupId", "priority"} : new String[] {"exchanged", "currencyCode"};
            for (String key : keys) {
                if (p.has(key)) {
                    item.add(key, p.get(key));
                }
            }
            list.add(item);
        }
        return list;
    }

    // ---- purchases ----

    JsonObject createPurchase(Req r) {
        User u = b.accounts.me(r);
        JsonObject storeProduct = obj(r.body, "storeProduct");
        JsonObject product = product(str(storeProduct, "id"), false);
        if (product == null) {
            throw new Fail(404, "PRODUCT_NOT_FOUND", "PURCHASE_ERROR", "no product " + str(storeProduct, "id"));
        }
        Tx tx = new Tx(u, product, str(storeProduct, "store"), r.str("zoneId"), r.str("purchasePayload"));
        checkLimits(u, tx.price);
        txs.put(tx.id, tx);
        b.checkRisk("purchase", json("purchase", createReply(tx, false)));
        BigDecimal[] w = wallets.getOrDefault(u, new HashMap<>()).get(tx.currency);
        boolean fromWallet = obj(b.data, "moduleConfig").has("walletEnabled")
                && obj(b.data, "moduleConfig").get("walletEnabled").getAsBoolean()
                && w != null && w[0].add(w[1]).compareTo(tx.price) >= 0;
        if (fromWallet) {
            BigDecimal fromFree = w[1].min(tx.price);
            w[1] = w[1].subtract(fromFree);
            w[0] = w[0].subtract(tx.price.subtract(fromFree));
            complete(tx, "wallet-" + tx.id);
        }
        return createReply(tx, fromWallet);
    }

    private static JsonObject createReply(Tx tx, boolean skipStore) {
        return json("id", tx.id, "skipStoreSdkPurchase", skipStore, "purchaseInfo", json("transactionId", tx.id,
                "productId", str(tx.product, "id"), "price", tx.price, "currencyCode", tx.currency, "purchasePayload", tx.payload).toString());
    }

    /**
     * Monthly spending limits of minors: JP ("minority": {"limits": {"16": 5000, ...}}, under an age
     * the key names, after the birthday is bound) and CN (real-named minors, gov.minorMonthlyLimit).
     */
    private void checkLimits(User u, BigDecimal price) {
        JsonObject minority = obj(b.data, "minority");
        BigDecimal limit = null;
        if (minority.size() > 0) {
            if (u.minority == null) {
                throw new Fail(400, "PURCHASE_MINORITY_NOT_BIND", "PURCHASE_MINORITY_NOT_BIND", "minority not bound");
            }
            String birthday = str(u.minority, "birthday");
            if (u.minority.get("isMinor").getAsBoolean() && birthday.matches("\\d{4}-\\d{2}")) {
                int age = YearMonth.parse(birthday).atDay(1).until(LocalDate.now()).getYears();
                for (Map.Entry<String, JsonElement> e : obj(minority, "limits").entrySet()) {
                    if (age < Integer.parseInt(e.getKey()) && (limit == null || e.getValue().getAsBigDecimal().compareTo(limit) < 0)) {
                        limit = e.getValue().getAsBigDecimal();
                    }
                }
            }
        }
        JsonObject gov = obj(b.data, "gov");
        if (u.realNamed && u.age < 18 && gov.has("minorMonthlyLimit")
                && (limit == null || gov.get("minorMonthlyLimit").getAsBigDecimal().compareTo(limit) < 0)) {
            limit = gov.get("minorMonthlyLimit").getAsBigDecimal();
        }
        if (limit != null) {
            BigDecimal spent = BigDecimal.ZERO;
            YearMonth month = YearMonth.now();
            for (Tx tx : txs.values()) {
                if (tx.user == u && tx.done && YearMonth.from(java.time.Instant.ofEpochSecond(tx.completedAt)
                        .atZone(ZoneId.systemDefault())).equals(month)) {
                    spent = spent.add(tx.price);
                }
            }
            if (spent.add(price).compareTo(limit) > 0) {
                throw new Fail(400, "PURCHASE_REACHED_LIMIT", "PURCHASE_REACHED_LIMIT", json("title", "Spending limit",
                        "content", "This month's limit is " + limit + "; " + spent + " is spent.").toString());
            }
        }
    }

    /**
     * The transaction of the path; an id the store gave instead names the user's latest open
     * transaction of the receipt's product, or a new one.
     */
    private Tx tx(Req r, User u, JsonObject receipt) {
        Tx tx = txs.get(r.arg(1));
        JsonObject product = tx != null || receipt == null ? null : product(str(receipt, "productId"), false);
        if (product != null) {
            for (Tx open : txs.values()) {
                if (open.user == u && !open.done && open.product == product) {
                    tx = open;
                }
            }
            tx = tx != null ? tx : new Tx(u, product, r.str("store"), r.str("zoneId"), "");
            txs.put(r.arg(1), tx);
        }
        if (tx == null || tx.user != u) {
            throw new Fail(404, "TRANSACTION_NOT_FOUND", "PURCHASE_ERROR", "no transaction " + r.arg(1));
        }
        return tx;
    }

    /** Verifies the store's receipt of a transaction and credits it, or starts the polled check. */
    JsonObject verifyPurchase(Req r) {
        User u = b.accounts.me(r);
        List<JsonObject> receipts = receipts(r.str("receipt"));
        JsonObject receipt = receipts.isEmpty() ? null : receipts.get(0);
        Tx tx = tx(r, u, receipt);
        if (!tx.done) {
            String orderId = checkReceipt(tx, receipt, r.str("storeOrderId"));
            if (verifyPolls > 0) {
                tx.storeOrderId = orderId;
                orders.put(orderId, tx);
                tx.polls = verifyPolls - 1;
                return json("status", "PURCHASE_NEED_TO_VERIFY");
            }
            complete(tx, orderId);
        }
        return json("status", "PURCHASE_SUCCESS");
    }

    JsonObject pollPurchase(Req r) {
        Tx tx = tx(r, b.accounts.me(r), null);
        if (!tx.done && tx.polls < 0) {
            return json("status", "PURCHASE_NOT_PAID");
        }
        if (!tx.done && tx.polls-- > 0) {
            return json("status", "PURCHASE_IS_PROCESSING");
        }
        if (!tx.done) {
            complete(tx, tx.storeOrderId);
        }
        return json("status", "PURCHASE_SUCCESS");
    }

    /** Returns the receipt's order id, or fails with PURCHASE_RECEIPT_INVALID. */
    private String checkReceipt(Tx tx, JsonObject receipt, String storeOrderId) {
        String orderId = receipt == null ? "" : str(receipt, "orderId");
        Tx holder = orders.get(orderId);
        if (orderId.isEmpty() || !str(receipt, "productId").equals(str(tx.product, "id"))
                || (receipt.has("purchaseState") && receipt.get("purchaseState").getAsInt() != 0)
                || (!storeOrderId.isEmpty() && !storeOrderId.equals(orderId)) || (holder != null && holder != tx)) {
            throw invalidReceipt();
        }
        return orderId;
    }

    private void complete(Tx tx, String orderId) {
        tx.done = true;
        tx.completedAt = now();
        tx.storeOrderId = orderId;
        orders.put(orderId, tx);
        JsonObject exchanged = obj(tx.product, "exchanged");
        JsonObject amount = obj(exchanged, "amountDetail");
        if (exchanged.size() > 0) {
            long validDays = tx.product.has("freeValidDays") ? tx.product.get("freeValidDays").getAsLong() : 0;
            lots.computeIfAbsent(tx.user, k -> new ArrayList<>()).add(new Lot(tx.zoneId, str(exchanged, "inGameCurrencyName"),
                    decimal(str(amount, "paidAmount")), decimal(str(amount, "freeAmount")), validDays > 0 ? tx.completedAt + validDays * 86400 : 0));
        }
    }

    JsonObject retryPurchases(Req r) {
        User u = b.accounts.me(r);
        List<JsonObject> receipts = receipts(r.str("receipt"));
        return retry(r.body, "purchases", "storeOrderId", (p, orderId) -> {
            JsonObject receipt = find(receipts, orderId);
            Tx tx = txs.get(str(p, "transactionId"));
            Tx holder = orders.get(orderId);
            tx = (tx == null || tx.user != u) && holder != null && holder.user == u ? holder : tx;
            if (tx == null || tx.user != u) {
                JsonObject product = receipt == null ? null : product(str(receipt, "productId"), false);
                if (product == null) {
                    throw invalidReceipt();
                }
                tx = new Tx(u, product, r.str("store"), r.str("zoneId"), "");
                txs.put(str(p, "transactionId").isEmpty() ? tx.id : str(p, "transactionId"), tx);
            }
            if (!tx.done) {
                complete(tx, checkReceipt(tx, receipt, orderId));
            }
        });
    }

    /** Verifies each listed item and sorts its id into success or error (with the refusal's code as reason). */
    private static JsonObject retry(JsonObject body, String listKey, String idKey, BiConsumer<JsonObject, String> verify) {
        JsonArray success = new JsonArray();
        JsonArray error = new JsonArray();
        for (JsonElement e : array(body, listKey)) {
            String id = str(e.getAsJsonObject(), idKey);
            try {
                verify.accept(e.getAsJsonObject(), id);
                success.add(json(idKey, id));
            } catch (Fail f) {
                error.add(json(idKey, id, "reason", f.code));
            }
        }
        return json("success", success, "error", error);
    }

    JsonArray summary(Req r) {
        User u = b.accounts.mine(r);
        long from = (long) r.num("from");
        long to = (long) r.num("to");
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (Tx tx : txs.values()) {
            if (tx.user == u && tx.done && tx.completedAt >= from && tx.completedAt <= to) {
                JsonObject g = groups.computeIfAbsent(tx.store + '|' + str(tx.product, "id") + '|' + tx.currency, k -> json(
                        "storeProduct", json("store", tx.store, "id", str(tx.product, "id")), "count", 0,
                        "amount", BigDecimal.ZERO, "currencyCode", tx.currency));
                g.addProperty("count", g.get("count").getAsInt() + 1);
                g.addProperty("amount", g.get("amount").getAsBigDecimal().add(tx.price));
            }
        }
        JsonArray list = new JsonArray();
        groups.values().forEach(list::add);
        return list;
    }

    JsonObject walletBalance(Req r) {
        JsonArray balances = new JsonArray();
        wallets.getOrDefault(b.accounts.me(r), new HashMap<>()).forEach((currency, w) -> balances.add(json(
                "currencyCode", currency, "paidAmount", w[0].toPlainString(), "freeAmount", w[1].toPlainString())));
        return json("balances", balances);
    }

    /** The in-game currency of a zone that is still valid at the given time. */
    JsonObject balance(Req r, long at) {
        String zoneId = r.str("zoneId");
        Map<String, BigDecimal[]> sums = new LinkedHashMap<>();
        for (Lot lot : lots.getOrDefault(b.accounts.me(r), new ArrayList<>())) {
            if (lot.zoneId.equals(zoneId)) {
                BigDecimal[] s = sums.computeIfAbsent(lot.name, k -> new BigDecimal[] {BigDecimal.ZERO, BigDecimal.ZERO});
                s[0] = s[0].add(lot.paid);
                s[1] = lot.freeExpiresAt == 0 || lot.freeExpiresAt > at ? s[1].add(lot.free) : s[1];
            }
        }
        JsonArray balances = new JsonArray();
        sums.forEach((name, s) -> balances.add(json("inGameCurrencyName", name,
                "amountDetail", json("paidAmount", s[0], "freeAmount", s[1]))));
        return json("balances", balances);
    }

    // ---- subscriptions ----

    JsonObject subscribe(Req r) {
        User u = b.accounts.me(r);
        List<JsonObject> receipts = receipts(r.str("receipt"));
        Subscription s = subscribe(u, receipts.isEmpty() ? null : receipts.get(0), r.str("originalOrderId"), r.str("store"));
        return record(s);
    }

    /** Starts or renews the subscription a receipt shows; a first one in its group may be a free trial. */
    private Subscription subscribe(User u, JsonObject receipt, String originalOrderId, String store) {
        JsonObject product = receipt == null ? null : product(str(receipt, "productId"), true);
        String orderId = receipt == null ? "" : str(receipt, "orderId").isEmpty() ? originalOrderId : str(receipt, "orderId");
        if (product == null || orderId.isEmpty() || (receipt.has("purchaseState") && receipt.get("purchaseState").getAsInt() != 0)
                || (!originalOrderId.isEmpty() && !originalOrderId.equals(orderId))) {
            throw invalidReceipt();
        }
        Subscription s = subscriptions.get(orderId);
        if (s != null && s.user != u) {
            throw new Fail(409, "SUBSCRIPTION_OF_ANOTHER_USER", "PURCHASE_ERROR", "the subscription belongs to another user");
        }
        if (s == null) {
            boolean trial = product.has("freeTrialDays") && subscriptions.values().stream()
                    .noneMatch(x -> x.user == u && str(x.product, "groupId").equals(str(product, "groupId")));
            s = new Subscription(orderId, product, store, u);
            s.freeTrial = trial;
            s.endDate = now() + (trial ? product.get("freeTrialDays").getAsLong() * 86400 : period(product));
            subscriptions.put(orderId, s);
        } else {
            s.endDate = Math.max(s.endDate, now()) + period(s.product);
            s.freeTrial = false;
        }
        return s;
    }

    /** The seconds of a period: "periodDays", or read from its name (MONTHLY, WEEKLY, YEARLY, P3M, ...). */
    private static long period(JsonObject product) {
        if (product.has("periodDays")) {
            return product.get("periodDays").getAsLong() * 86400;
        }
        String name = str(product, "period").toUpperCase();
        Matcher iso = Pattern.compile("P(\\d+)([DWMY])").matcher(name);
        long count = iso.matches() ? Long.parseLong(iso.group(1)) : 1;
        String unit = iso.matches() ? iso.group(2) : name.contains("YEAR") ? "Y" : name.contains("MONTH") ? "M"
                : name.contains("WEEK") ? "W" : "D";
        long days = "Y".equals(unit) ? 365 : "M".equals(unit) ? 30 : "W".equals(unit) ? 7 : 1;
        return count * days * 86400;
    }

    private static JsonObject record(Subscription s) {
        return json("storeProduct", json("store", s.store, "id", str(s.product, "id")),
                "endDate", s.endDate, "revoked", s.revoked, "freeTrial", s.freeTrial);
    }

    JsonArray records(Req r) {
        User u = b.accounts.mine(r);
        JsonArray list = new JsonArray();
        subscriptions.values().stream().filter(s -> s.user == u).forEach(s -> list.add(record(s)));
        return list;
    }

    JsonObject retrySubscriptions(Req r) {
        User u = b.accounts.me(r);
        List<JsonObject> receipts = receipts(r.str("receipt"));
        return retry(r.body, "subscriptions", "originalOrderId", (item, orderId) -> {
            Subscription s = subscriptions.get(orderId);
            if (s == null || s.user != u) {
                subscribe(u, find(receipts, orderId), orderId, r.str("store"));
            }
        });
    }

    /** Moves the live subscriptions the store's receipts show to the signed-in user. */
    JsonObject recover(Req r) {
        User u = b.accounts.me(r);
        JsonArray success = new JsonArray();
        for (JsonObject receipt : receipts(r.str("receipt"))) {
            Subscription s = subscriptions.get(str(receipt, "orderId"));
            try {
                if (s == null) {
                    s = subscribe(u, receipt, "", r.str("store"));
                } else if (s.revoked || s.endDate < now()) {
                    continue;
                }
                s.user = u;
                success.add(json("originalOrderId", s.orderId,
                        "subscriptionStoreProduct", json("store", s.store, "id", str(s.product, "id"))));
            } catch (Fail f) {
                // a receipt of nothing this server sells is not recoverable
            }
        }
        return json("success", success);
    }

    // ---- receipts ----

    static List<JsonObject> receipts(String text) {
        List<JsonObject> list = new ArrayList<>();
        JsonElement e = Backend.parse(text);
        for (JsonElement item : e == null ? new JsonArray() : e.isJsonArray() ? e.getAsJsonArray() : Backend.jsonArray(e)) {
            JsonElement inner = item.isJsonPrimitive() ? Backend.parse(item.getAsString()) : item;
            if (inner != null && inner.isJsonObject()) {
                JsonObject o = inner.getAsJsonObject();
                JsonElement wrapped = Backend.parse(str(o, o.has("originalJson") ? "originalJson" : "json"));
                list.add(wrapped != null && wrapped.isJsonObject() ? wrapped.getAsJsonObject() : o);
            }
        }
        return list;
    }

    private static Fail invalidReceipt() {
        return new Fail(400, "PURCHASE_RECEIPT_INVALID", "PURCHASE_RECEIPT_INVALID", "receipt invalid");
    }

    private static JsonObject find(List<JsonObject> receipts, String orderId) {
        return receipts.stream().filter(x -> str(x, "orderId").equals(orderId)).findFirst().orElse(null);
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static BigDecimal decimal(String text) {
        return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
    }
}

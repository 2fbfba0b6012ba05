/*
 * Registers the load HTTP routes on the BackendServer in its constructor; the handlers resolve the
 * caller through r.user(), read catalog data from s.data, and keep transactions, suki entries,
 * replenish settings and best-offer sessions in in-memory maps keyed by account or id. A send-load
 * request prices the load from a best-offer proposal, a flexi amount or a promo keyword, checks
 * the target number and an optional MPIN, takes the discounted amount from s.loadWallets and
 * appends a LoadTx. The history, sales-profit and suki routes read those LoadTx records back,
 * newest first, and the PUT on a transaction lowers its unpaid debt. A best-offer load only
 * succeeds after get-proposals has created the session and proposal it names, for the same target.
 * One nextRef counter supplies the numbers of the BI, EL and FW references.
 */
package server;

import static server.BackendServer.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import server.BackendServer.Req;

/** The load wallet, e-load (providers, promos, best offers, send load), its history, sales and profit, the suki list, auto-replenish and funding. */
final class Load {
    private final BackendServer s;
    private final List<LoadTx> txs = new ArrayList<>();
    /** Suki list per account: target mobile -> entry id. */
    private final Map<String, Map<String, String>> sukis = new HashMap<>();
    private final Map<String, JsonObject> replenish = new HashMap<>();
    /** Best-offer sessions: session id -> target, and its proposals by id. */
    private final Map<String, String> nboTargets = new HashMap<>();
    private final Map<String, JsonObject> proposals = new HashMap<>();
    private int nextRef = 100000;

    private static final class LoadTx {
        String id, account, ref, target, promo, description, provider;
        double amount, deducted, debt, balance;
        boolean suki;
        long at;
    }

    Load(BackendServer s) {
        this.s = s;
        s.route("POST", "/mobile/api/v2/inquire-balance", r -> {
            Account a = r.user();
            String min = walletOf(a, r.need("mobile"));
            return obj("data", obj("response_code", "00", "reference_id", "BI" + (++nextRef), "current_balance", money(s.loadWallets.get(min))));
        });
        s.route("GET", "/api/v1/retailers/{id}/wallet", r -> {
            Account a = r.user();
            if (!a.id.equals(r.p("id"))) throw new ApiError(403, "This action is unauthorized.");
            return obj("wallet", money(s.loadWallets.get(last10(a.min()))));
        });
        s.route("GET", "/api/v1/providers", r -> {
            r.user();
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : s.data.getAsJsonArray("providers")) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                String id = p.remove("id").getAsString();
                p.remove("discount");
                list.add(obj("id", Integer.parseInt(id), "type", "providers", "attributes", p));
            }
            return page(list, null, 50);
        });
        s.route("GET", "/api/v1/providers/{id}/categories", r -> {
            r.user();
            provider(r.p("id"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : s.data.getAsJsonArray("promo_categories")) {
                JsonObject c = e.getAsJsonObject();
                if (r.p("id").equals(str(c, "provider_id"))) list.add(item("categories", str(c, "id"), obj("name", str(c, "name"))));
            }
            list.sort(Comparator.comparing(c -> str(c.getAsJsonObject("attributes"), "name")));
            return page(list, r.q("page"), 20);
        });
        s.route("GET", "/api/v1/categories/{id}/promos", r -> {
            r.user();
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : s.data.getAsJsonArray("promos")) {
                JsonObject p = e.getAsJsonObject();
                if (r.p("id").equals(str(p, "category_id"))) {
                    list.add(item("promos", str(p, "id"), obj("name", str(p, "name"), "amount", str(p, "amount"), "description",
                            str(p, "description"), "elp_keyword", str(p, "elp_keyword"), "is_active", true, "ui_channel", "mobile")));
                }
            }
            list.sort(Comparator.comparing((JsonObject p) -> Double.parseDouble(str(p.getAsJsonObject("attributes"), "amount"))).reversed());
            return page(list, r.q("page"), 10);
        });
        s.route("GET", "/mobile/api/v1/nbo/status", r -> {
            r.user();
            return obj("data", obj("status", str(s.data, "nbo_status")));
        });
        s.route("POST", "/mobile/api/v1/nbo/get-proposals", r -> {
            r.user();
            String target = r.need("mobile"), session = "NBO" + Long.toHexString(RANDOM.nextLong());
            nboTargets.put(session, last10(target));
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : s.data.getAsJsonArray("nbo_offers")) {
                JsonObject o = e.getAsJsonObject(), p = obj("id", s.newId(), "experience_id", "EXP" + s.newId());
                for (Map.Entry<String, JsonElement> kv : o.entrySet()) p.add(kv.getKey(), kv.getValue());
                proposals.put(str(p, "id"), p);
                list.add(p);
            }
            return obj("data", obj("session_id", session, "proposals", list));
        });
        s.route("POST", "/mobile/api/v2/send-load", this::sendLoad);
        s.route("GET", "/api/v1/logs/transactions/sales-profit", this::salesProfit);
        s.route("GET", "/api/v1/logs/transactions", r -> {
            Account a = r.user();
            String paid = r.q("is_paid");
            List<JsonObject> list = new ArrayList<>();
            for (LoadTx t : mine(a)) {
                boolean match = contains(t.target + " " + t.promo + " " + t.ref + " " + t.provider, r.q("q"))
                        && (paid == null || Boolean.parseBoolean(paid) == (t.debt <= 0)) && inRange(t.at, r.q("date_from"), r.q("date_to"));
                if (match) list.add(json(t));
            }
            return obj("data", list);
        });
        s.route("GET", "/api/v1/logs/transactions/{id}", r -> obj("data", json(tx(r.user(), r.p("id")))));
        s.route("PUT", "/api/v1/logs/transactions/{id}", r -> {
            LoadTx t = tx(r.user(), r.p("id"));
            double paid = amount(r.need("actual_amount"));
            if (paid <= 0 || paid > t.debt + 0.001) throw new ApiError(422, "The amount must not be more than the unpaid amount.");
            t.debt = Math.max(0, t.debt - paid);
            return obj("data", json(t));
        });
        s.route("GET", "/api/v1/suki-book-lists", r -> {
            Account a = r.user();
            List<JsonObject> list = new ArrayList<>();
            for (Map.Entry<String, String> e : sukis(a).entrySet()) {
                boolean unpaid = false;
                for (LoadTx t : mine(a)) if (t.suki && t.debt > 0 && last10(t.target).equals(last10(e.getKey()))) unpaid = true;
                list.add(item("suki-book-lists", e.getValue(), obj("target_mobile", e.getKey(), "payment_status", unpaid ? "Unpaid" : "Paid")));
            }
            if (list.isEmpty()) throw new ApiError(404, "Suki book list cannot be found.");
            return page(list, r.q("page"), 20);
        });
        s.route("POST", "/api/v1/suki-book-lists", r -> {
            Account a = r.user();
            String target = sukiNumber(a, r.need("target_mobile"), null);
            sukis(a).put(target, s.newId());
            return obj("data", item("suki-book-lists", sukis(a).get(target), obj("target_mobile", target, "payment_status", "Paid")));
        });
        s.route("PUT", "/api/v1/suki-book-lists/{mobile}", r -> {
            Account a = r.user();
            String old = sukiKey(a, r.p("mobile")), target = sukiNumber(a, r.need("target_mobile"), old);
            Map<String, String> list = sukis(a), renamed = new LinkedHashMap<>();
            for (Map.Entry<String, String> e : list.entrySet()) renamed.put(e.getKey().equals(old) ? target : e.getKey(), e.getValue());
            list.clear();
            list.putAll(renamed);
            for (LoadTx t : mine(a)) if (t.suki && last10(t.target).equals(last10(old))) t.target = target;
            return obj("data", item("suki-book-lists", list.get(target), obj("target_mobile", target)));
        });
        s.route("DELETE", "/api/v1/suki-book-lists/{mobile}", r -> {
            Account a = r.user();
            String key = sukiKey(a, r.p("mobile"));
            for (LoadTx t : mine(a)) {
                if (t.suki && t.debt > 0 && last10(t.target).equals(last10(key))) throw new ApiError(422, "Unable to delete suki because of unpaid transactions.");
            }
            sukis(a).remove(key);
            return success("Suki removed.");
        });
        s.route("GET", "/api/v1/suki-book-lists/{mobile}/transactions", r -> {
            Account a = r.user();
            String key = sukiKey(a, r.p("mobile")), status = r.q("payment_status");
            List<JsonObject> list = new ArrayList<>();
            for (LoadTx t : mine(a)) {
                String st = t.debt > 0 ? "Unpaid" : "Paid";
                if (t.suki && last10(t.target).equals(last10(key)) && (status == null || status.equalsIgnoreCase(st)) && inRange(t.at, r.q("date_from"), r.q("date_to"))) {
                    list.add(item("transactions", t.id, obj("transaction_timestamp", stamp(t.at), "retailer_name", name(a), "promo_name", t.promo,
                            "target_mobile", t.target, "amount_loaded", php(t.amount), "debt_remaining", php(t.debt),
                            "promo_description", t.description, "payment_status", st)));
                }
            }
            if (list.isEmpty()) throw new ApiError(404, "Transactions cannot be found.");
            return page(list, r.q("page"), 20);
        });
        s.route("GET", "/api/v1/wallet-replenish", r -> {
            JsonObject c = replenish.get(r.user().id);
            if (c == null) throw new ApiError(404, "Auto-replenish is not set up.");
            return obj("data", java.util.Arrays.asList(item("wallet-replenish", str(c, "id"), c)));
        });
        s.route("POST", "/api/v1/wallet-replenish", r -> {
            Account a = r.user();
            if (replenish.containsKey(a.id)) throw new ApiError(422, "Auto-replenish is already set up.");
            String now = iso(System.currentTimeMillis());
            replenish.put(a.id, obj("id", s.newId(), "retailer_id", a.id, "created_at", now, "is_agreed", false, "replenish_agreed_at", false));
            return saveReplenish(r, replenish.get(a.id));
        });
        s.route("PUT", "/api/v1/wallet-replenish/{id}", r -> {
            JsonObject c = replenish.get(r.user().id);
            if (c == null || !r.p("id").equals(str(c, "id"))) throw new ApiError(404, "Auto-replenish is not set up.");
            if (r.body().has("is_agreed")) {
                c.addProperty("is_agreed", r.flag("is_agreed"));
                c.addProperty("replenish_agreed_at", r.flag("is_agreed"));
            }
            return saveReplenish(r, c);
        });
        s.route("GET", "/api/v1/retailers/funding", r -> {
            r.user();
            return obj("data", s.data.getAsJsonArray("funding"));
        });
        s.route("POST", "/api/v1/retailers/funding", r -> {
            r.user();
            double amount = amount(r.need("amount"));
            JsonObject channel = null;
            for (JsonElement g : s.data.getAsJsonArray("funding")) {
                for (JsonElement c : g.getAsJsonObject().getAsJsonArray("list")) {
                    if (str(c.getAsJsonObject(), "title").equals(r.need("payment_biller"))) channel = c.getAsJsonObject();
                }
            }
            if (channel == null) throw new ApiError(422, "The selected payment biller is invalid.");
            return obj("data", obj("refno", "FW" + (++nextRef), "paymentChannel", r.s("payment_channel"), "amount", amount,
                    "instructions", str(channel, "instruction"), "icon", str(channel, "icon"), "billerName", str(channel, "title")));
        });
    }

    private Object sendLoad(Req r) {
        Account a = r.user();
        JsonObject provider = provider(r.need("provider_id"));
        String min = walletOf(a, r.need("source")), target = r.need("target"), keyword = r.s("keyword");
        String name, description;
        double amount;
        if (r.flag("is_nbo")) {
            JsonObject p = proposals.get(r.need("proposal_id"));
            if (p == null || !last10(target).equals(nboTargets.get(r.need("session_id")))) return loadStatus(keyword, "12", null, "The offer is no longer available.");
            keyword = str(p, "offer_id");
            name = str(p, "short_description");
            description = str(p, "full_description");
            amount = amount(str(p, "amount"));
        } else if ("flexi".equalsIgnoreCase(r.need("keyword"))) {
            if (provider.get("is_flexible_load_enabled").getAsInt() != 1) return loadStatus(keyword, "12", null, "Regular load is not available for this network.");
            amount = amount(r.need("amount"));
            if (amount < 10 || amount > 1000) return loadStatus(keyword, "13", null, "Regular load must be from PHP 10 to PHP 1,000.");
            name = "FlexiLoad " + String.format(Locale.US, "%.2f", amount);
            description = "Flexi Load. Airtime load valid for 1 year.";
        } else {
            JsonObject promo = null;
            for (JsonElement e : s.data.getAsJsonArray("promos")) {
                JsonObject p = e.getAsJsonObject();
                if (keyword.equalsIgnoreCase(str(p, "elp_keyword")) && str(provider, "id").equals(str(category(str(p, "category_id")), "provider_id"))) promo = p;
            }
            if (promo == null) return loadStatus(keyword, "12", null, "Invalid promo keyword.");
            name = str(promo, "name");
            description = str(promo, "description");
            amount = amount(str(promo, "amount"));
        }
        boolean valid = provider.get("is_mobile").getAsBoolean() ? digits(target).matches("(0|63)?9\\d{9}")
                : digits(target).length() == provider.get("max_digits").getAsInt();
        if (!valid) return loadStatus(keyword, "14", null, "Invalid target number.");
        if (r.s("mpin") != null) {
            try {
                Auth.checkPin(a, r.s("mpin"));
            } catch (ApiError e) {
                return loadStatus(keyword, "55", null, e.getMessage());
            }
        }
        double deducted = Math.round(amount * (1 - provider.get("discount").getAsDouble()) * 100) / 100.0;
        double balance = s.loadWallets.get(min);
        if (deducted > balance) return loadStatus(keyword, "51", null, "Insufficient load wallet balance.");
        s.loadWallets.put(min, balance - deducted);
        LoadTx t = new LoadTx();
        t.id = s.newId();
        t.account = a.id;
        t.ref = "EL" + (++nextRef);
        t.target = target;
        t.promo = name;
        t.description = description;
        t.provider = str(provider, "title");
        t.amount = amount;
        t.deducted = deducted;
        t.balance = balance - deducted;
        t.suki = "1".equals(r.s("is_suki"));
        t.debt = t.suki ? Math.max(0, amount - amount(r.s("actual_amount") == null ? "0" : r.s("actual_amount"))) : 0;
        t.at = System.currentTimeMillis();
        txs.add(t);
        if (t.suki && !sukis(a).keySet().stream().anyMatch(k -> last10(k).equals(last10(target)))) sukis(a).put(target, s.newId());
        return loadStatus(keyword, "00", "You have successfully loaded " + name + " (PHP " + money(amount) + ") to " + target + ". Ref. no. " + t.ref
                + ". Load wallet balance: PHP " + money(t.balance) + ".", null);
    }

    /** Sales and profit of recorded load by hour of a day (daily), day of a month (monthly) or month of a year (yearly). */
    private Object salesProfit(Req r) {
        Account a = r.user();
        String filter = r.q("filter_by") == null ? "daily" : r.q("filter_by");
        String date = r.q("date") == null ? day(System.currentTimeMillis()) : r.q("date");
        String scope = "yearly".equals(filter) ? "yyyy" : "monthly".equals(filter) ? "yyyy-MM" : "yyyy-MM-dd";
        String bucket = "yearly".equals(filter) ? "MMMM" : "monthly".equals(filter) ? "MMM dd" : "hh:00 a";
        Map<String, double[]> rows = new LinkedHashMap<>();
        double sales = 0, profit = 0;
        for (LoadTx t : mine(a)) {
            if (!format(t.at, scope).equals(date.substring(0, scope.length()))) continue;
            double[] row = rows.computeIfAbsent(format(t.at, bucket), k -> new double[2]);
            row[0] += t.amount;
            row[1] += t.amount - t.deducted;
            sales += t.amount;
            profit += t.amount - t.deducted;
        }
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, double[]> e : rows.entrySet()) {
            list.add(obj("attributes", obj("period", e.getKey(), "sales", grouped(e.getValue()[0]), "profit", grouped(e.getValue()[1]))));
        }
        return obj("total_sales", grouped(sales), "total_profit", grouped(profit), "data", list);
    }

    private JsonObject saveReplenish(Req r, JsonObject c) {
        String code = r.need("amount_code");
        JsonObject product = null;
        for (JsonElement e : s.data.getAsJsonArray("load_wallet_products")) if (code.equals(str(e.getAsJsonObject(), "product_id"))) product = e.getAsJsonObject();
        if (product == null) throw new ApiError(422, "The selected amount code is invalid.");
        c.addProperty("payment_provider", r.need("payment_provider"));
        c.addProperty("amount_code", code);
        c.addProperty("amount", (int) amount(str(product, "amount")));
        c.addProperty("is_enabled", r.flag("is_enabled"));
        c.addProperty("updated_at", iso(System.currentTimeMillis()));
        return obj("data", java.util.Arrays.asList(item("wallet-replenish", str(c, "id"), c)));
    }

    private static JsonObject loadStatus(String keyword, String code, String message, String error) {
        return obj("data", obj("keyword", keyword == null ? "" : keyword, "response_code", code, "message", message, "error", error));
    }

    /** The load wallet of the account's retailer SIM; the number given must be the account's. */
    private String walletOf(Account a, String mobile) {
        if (!last10(mobile).equals(last10(a.min())) && !last10(mobile).equals(last10(a.mobile()))) {
            throw new ApiError(422, "The mobile number does not belong to this account.");
        }
        return last10(a.min());
    }

    private JsonObject provider(String id) {
        for (JsonElement e : s.data.getAsJsonArray("providers")) if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        throw new ApiError(404, "Provider not found.");
    }

    private JsonObject category(String id) {
        return Content.find(s.data.getAsJsonArray("promo_categories"), id);
    }

    private List<LoadTx> mine(Account a) {
        List<LoadTx> list = new ArrayList<>();
        for (int i = txs.size() - 1; i >= 0; i--) if (txs.get(i).account.equals(a.id)) list.add(txs.get(i));
        return list;
    }

    private LoadTx tx(Account a, String id) {
        for (LoadTx t : mine(a)) if (t.id.equals(id)) return t;
        throw new ApiError(404, "Transaction not found.");
    }

    private Map<String, String> sukis(Account a) {
        return sukis.computeIfAbsent(a.id, k -> new LinkedHashMap<>());
    }

    private String sukiKey(Account a, String mobile) {
        for (String k : sukis(a).keySet()) if (last10(k).equals(last10(mobile))) return k;
        throw new ApiError(404, "Suki cannot be found.");
    }

    private String sukiNumber(Account a, String mobile, String except) {
        if (digits(mobile).length() < 10) throw new ApiError(422, "The target mobile must be a valid mobile number.");
        for (String k : sukis(a).keySet()) {
            if (!k.equals(except) && last10(k).equals(last10(mobile))) throw new ApiError(422, "The target mobile has already been taken.");
        }
        return mobile;
    }

    private JsonObject json(LoadTx t) {
        Account a = s.accounts.get(t.account);
        JsonObject d = obj("payment_channel", "Load Wallet", "payment_biller", t.provider, "account_number", t.target, "created_at", iso(t.at),
                "transaction_reference", t.ref, "transaction_type", "debit", "promo_name", t.promo, "promo_description", t.description,
                "amount_loaded", php(t.amount), "amount_deducted", php(t.deducted), "remaining_balance", php(t.balance),
                "transaction_timestamp", stamp(t.at), "target_mobile", t.target, "debt_remaining", php(t.debt), "retailer_name", name(a),
                "payment_status", t.debt > 0 ? "Unpaid" : "Paid", "payment_reference_number", t.ref, "provider", t.provider,
                "other_fees", "PHP 0.00", "amount", money(t.amount), "commission", money(t.amount - t.deducted), "total", money(t.amount),
                "status", "success", "logo", null, "customer_phone", t.target);
        return obj("id", t.id, "type", "transactions", "attributes", d);
    }

    static String name(Account a) {
        return str(a.p, "first_name") + " " + str(a.p, "last_name");
    }

    static double amount(String v) {
        try {
            return Double.parseDouble(v.replace("PHP", "").replace(",", "").trim());
        } catch (NumberFormatException e) {
            throw new ApiError(422, "The amount must be a number.");
        }
    }

    static String money(double v) { return String.format(Locale.US, "%.2f", v); }

    static String php(double v) { return "PHP " + money(v); }

    static String grouped(double v) { return String.format(Locale.US, "%,.2f", v); }

    static String format(long at, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(at));
    }

    static String day(long at) { return format(at, "yyyy-MM-dd"); }

    static String stamp(long at) { return format(at, "MMM d, yyyy hh:mm a"); }

    static String iso(long at) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(at));
    }

    /** Whether the day of a time lies within optional yyyy-MM-dd bounds. */
    static boolean inRange(long at, String from, String to) {
        String d = day(at);
        return (from == null || d.compareTo(from) >= 0) && (to == null || d.compareTo(to) <= 0);
    }
}

/*
 * Simulates a partner e-wallet service in memory: it seeds wallets, money-in codes and countries
 * from the server's data, then registers routes for login, one-time codes, balance, buying load
 * into the retailer's load wallet, money-in codes, QR, registration and a transaction report. Most
 * routes first resolve the caller's account from the request. Wallet operations also need a user
 * token, which only login issues, and login needs a device token, which is only added when a login
 * code is verified. Registration runs in order: check-register, verifying the mobile number and
 * email by code, uploads, submit, then status reads. The second status read after submission
 * settles the outcome, declining an ID whose expiry date is earlier than the current day and
 * otherwise creating the wallet.
 */
package server;

import static server.BackendServer.*;
import static server.Load.iso;
import static server.Load.money;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import server.BackendServer.Req;

/** The partner e-wallet: access tokens, login with a device code, balance, load-wallet purchase, money-in codes, merchant QR, registration with its uploads, and its history. */
final class Wallet {
    private static final String EXPIRED = "NEG60013";
    private final BackendServer s;
    private final Map<String, EWallet> wallets = new LinkedHashMap<>(), sessions = new HashMap<>(), resetTokens = new HashMap<>();
    private final Map<String, String[]> otpIds = new HashMap<>();
    private final Map<String, Application> apps = new LinkedHashMap<>();
    private final Map<String, Part> uploads = new HashMap<>();
    private final Map<String, JsonObject> codes = new HashMap<>(), reloads = new HashMap<>();
    private final List<JsonObject> history = new ArrayList<>();
    private final List<JsonObject> countries = new ArrayList<>();
    private int nextRef = 300000;

    static final class EWallet {
        String min, email, password, first, last, birth, accountId, firstLoginAt, profileId;
        double balance;
        JsonObject address = new JsonObject();
        final Set<String> devices = new HashSet<>();
    }

    private static final class Application {
        String id, accountId, status = "PENDING", first, last, mobile, email, password, kycRrn;
        final Set<String> verified = new HashSet<>();
        JsonObject details;
        int reads;
    }

    Wallet(BackendServer s) {
        this.s = s;
        for (JsonElement e : s.data.getAsJsonArray("ewallets")) {
            JsonObject w = e.getAsJsonObject();
            EWallet ew = new EWallet();
            ew.min = plus63(str(w, "min"));
            ew.email = str(w, "email");
            ew.password = str(w, "password");
            ew.first = str(w, "first_name");
            ew.last = str(w, "last_name");
            ew.birth = str(w, "birth_date");
            ew.accountId = str(w, "account_id");
            ew.firstLoginAt = str(w, "first_login_at");
            ew.balance = w.get("balance").getAsDouble();
            ew.address = w.getAsJsonObject("address");
            ew.profileId = "PF" + s.newId();
            wallets.put(last10(ew.min), ew);
        }
        for (JsonElement e : s.data.getAsJsonArray("money_in_codes")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("expiry_at", Long.MAX_VALUE);
            codes.put(str(c, "code"), c);
        }
        for (JsonElement e : s.data.getAsJsonArray("countries")) {
            String c = e.getAsString();
            countries.add(obj("code", c.substring(0, 2), "name", c.substring(3)));
        }
        String p = "/mobile/api/v1/paymaya/";
        s.route("GET", p + "access-token", r -> obj("user_token", "PAT" + r.user().id + Long.toHexString(RANDOM.nextLong())));
        s.route("POST", p + "login", this::login);
        s.route("POST", p + "send-otp", r -> {
            Account a = r.user();
            Application app = r.s("verification_id") == null ? null : app(a, r.s("verification_id"));
            if (app == null) return obj("otp_id", otp(own(a, r.need("min")).min, "login", null));
            String type = r.need("identity_type");
            String to = "email".equals(type) ? r.need("email") : r.need("min");
            if ("email".equals(type)) app.email = to;
            return obj("otp_id", otp(to, type, app.id));
        });
        s.route("POST", p + "resend-otp", r -> {
            String[] o = otpIds.get(r.need("otp_id"));
            if (o == null) throw new ApiError(422, "NEG0020", "The OTP request was not found.");
            return obj("otp_id", otp(o[0], o[1], o[2]));
        });
        s.route("POST", p + "verify-otp", this::verifyOtp);
        s.route("POST", p + "send-reset-otp", r -> {
            EWallet w = mine(r.user());
            return obj("otp_id", otp(w.email, "forgot", null), "identity", obj("type", "email", "value", w.email));
        });
        s.route("POST", p + "reset-password", r -> {
            EWallet w = resetTokens.remove(r.need("reset_password_token"));
            if (w == null || !last10(w.min).equals(last10(r.need("min")))) throw new ApiError(422, "NEG0021", "The reset token is invalid.");
            w.password = password(r.need("new_password"));
            w.devices.clear();
            return obj("message", "New password saved.");
        });
        s.route("POST", p + "wallet-balance", r -> {
            EWallet w = byToken(r);
            JsonObject bal = obj("currency", "PHP", "value", money(w.balance));
            return obj("available_balance", bal, "current_balance", bal);
        });
        s.route("GET", "/api/v1/retailers/{id}/check-paymaya-balance", r -> {
            EWallet w = mine(own(r));
            JsonObject bal = obj("currency", "PHP", "amount", w.balance);
            return obj("data", obj("balance", obj("available", bal, "current", bal)));
        });
        s.route("GET", p + "get-paymaya-products", r -> {
            r.user();
            return s.data.getAsJsonArray("load_wallet_products");
        });
        s.route("POST", p + "send-wallet", this::buyLoadWallet);
        s.route("POST", p + "generate-money-in-code", r -> {
            EWallet w = byToken(r);
            double amount = Load.amount(r.need("amount"));
            if (amount < 100 || amount > 50000) throw new ApiError(422, "NEG6010", "The amount must be from PHP 100 to PHP 50,000.");
            String code;
            do {
                code = String.format("%04d%04d%04d", RANDOM.nextInt(10000), RANDOM.nextInt(10000), RANDOM.nextInt(10000));
            } while (codes.containsKey(code));
            long expiry = System.currentTimeMillis() + 24L * 3600 * 1000;
            JsonObject c = obj("code", code, "min", w.min, "amount", amount, "expiry_at", expiry);
            codes.put(code, c);
            return obj("data", item("money-in-codes", s.newId(), obj("retailer_id", w.accountId, "min", w.min, "code", code,
                    "amount", amount, "expiry_date", iso(expiry))));
        });
        s.route("POST", p + "process-money-in-code", r -> {
            EWallet w = byToken(r);
            JsonObject c = codes.get(r.need("code").replaceAll("[^0-9A-Za-z]", ""));
            if (c == null || c.has("used") || c.get("expiry_at").getAsLong() < System.currentTimeMillis()) {
                throw new ApiError(422, "NEG6003", "Alias not found/ Invalid Money in code");
            }
            String reloadId = "RL" + s.newId();
            reloads.put(reloadId, obj("code", str(c, "code"), "wallet", last10(w.min), "ref", "MI" + (++nextRef)));
            return obj("data", reload(reloads.get(reloadId), reloadId, w, "PENDING"), "status_code", "200");
        });
        s.route("PUT", p + "execute-reload/{id}", r -> {
            EWallet w = byToken(r);
            JsonObject rl = reloads.get(r.p("id"));
            if (rl == null || !last10(w.min).equals(str(rl, "wallet"))) throw new ApiError(422, "NEG6003", "Alias not found/ Invalid Money in code");
            JsonObject c = codes.get(str(rl, "code"));
            if (c.has("used")) throw new ApiError(422, "NEG6004", "The money in code has already been used.");
            c.addProperty("used", true);
            w.balance += c.get("amount").getAsDouble() - fee();
            record(w, c.get("amount").getAsDouble(), "add_money_wallet", "SUCCESS", str(rl, "ref"));
            JsonObject out = reload(rl, r.p("id"), w, "SUCCESS");
            out.add("sender", obj("type", "CODE", "value", str(c, "code")));
            out.add("balance", obj("available_balance", obj("currency", "PHP", "value", w.balance)));
            return obj("data", out, "status_code", "200");
        });
        s.route("POST", p + "qr", r -> {
            EWallet w = byToken(r);
            String id = "QR" + last10(w.min);
            String place = str(w.address, "city") == null ? "" : str(w.address, "city");
            return obj("m", obj("v", id, "n", (w.first + " " + w.last).toUpperCase(Locale.US), "t", place));
        });
        s.route("GET", "/api/v1/retailers/{id}/add-money", r -> {
            own(r);
            JsonArray all = s.data.getAsJsonArray("add_money_partners");
            if (r.q("code") == null) return obj("data", all);
            JsonObject one = Content.find(all, r.q("code"));
            if (one == null) throw new ApiError(404, "Partner not found.");
            return obj("data", one);
        });
        s.route("POST", p + "check-register", r -> {
            Account a = r.user();
            String mobile = r.need("mobile");
            if (!last10(mobile).equals(last10(a.mobile())) && !last10(mobile).equals(last10(a.min()))) {
                throw new ApiError(422, "NEG0002", "The mobile number must be your retailer number.");
            }
            if (wallets.containsKey(last10(mobile))) throw new ApiError(422, "NEG0003", "An e-wallet account with this mobile number already exists.");
            Application app = new Application();
            app.id = "VR" + s.newId() + Long.toHexString(RANDOM.nextLong()).substring(0, 6);
            app.accountId = a.id;
            app.first = r.need("first_name");
            app.last = r.need("last_name");
            app.mobile = plus63(mobile);
            app.email = r.need("email");
            app.password = password(r.need("password"));
            apps.put(app.id, app);
            return obj("verification_id", app.id);
        });
        s.route("POST", p + "consent", r -> {
            latest(r.user());
            return obj("message", "Consent saved.");
        });
        s.route("GET", p + "country", r -> {
            r.user();
            return countries;
        });
        for (String[] list : new String[][] {{"source-fund", "source_funds"}, {"work-nature", "work_natures"}, {"identification-types", "identification_types"}}) {
            s.route("GET", p + list[0], r -> {
                r.user();
                return s.data.get(list[1]);
            });
        }
        s.route("POST", p + "upload-link", r -> {
            app(r.user(), r.need("verification_id"));
            JsonObject links = new JsonObject();
            for (String k : new String[] {"ID_FRONT_PRIMARY", "ID_BACK_PRIMARY", "ID_FRONT_SECONDARY", "ID_BACK_SECONDARY", "LIVENESS"}) {
                String url = s.baseUrl() + "uploads/" + s.newId();
                links.add(k, obj("resource_url", url, "upload_url", url, "content_type", k.equals("LIVENESS") ? "video/mp4" : "image/jpeg"));
            }
            return obj("uploadlinks", links);
        });
        s.route("POST", p + "upload-image", r -> {
            app(r.user(), r.need("verification_id"));
            return obj("front_id_resource_link", keep(r.files.get("image_front"), "image_front"), "back_id_resource_link", keep(r.files.get("image_back"), "image_back"));
        });
        s.route("POST", p + "upload-video", r -> {
            app(r.user(), r.need("verification_id"));
            return obj("video_upload_resource_link", keep(r.files.get("video"), "video"));
        });
        s.route("GET", "/uploads/{id}", r -> {
            if (!uploads.containsKey(r.p("id"))) throw new ApiError(404, "Not found.");
            return uploads.get(r.p("id"));
        });
        s.route("PUT", "/uploads/{id}", r -> {
            uploads.put(r.p("id"), r.raw);
            return obj("resource_url", s.baseUrl() + "uploads/" + r.p("id"));
        });
        s.route("POST", p + "register", this::submit);
        s.route("GET", p + "verify-registration", r -> {
            Account a = r.user();
            Application app = r.q("verification_id") != null ? app(a, r.q("verification_id")) : latest(a);
            if (app == null) {
                EWallet w = walletOf(a);
                if (w == null) throw new ApiError(422, "NEG0030", "No e-wallet registration found.");
                return obj("data", status(a, null, w));
            }
            review(app);
            return obj("data", status(a, app, walletOf(a)));
        });
        s.route("GET", p + "activation-inquiry", r -> {
            Account a = r.user();
            Application app = latest(a);
            if (app == null) throw new ApiError(422, "NEG0030", "No e-wallet registration found.");
            review(app);
            return obj("retailer_id", a.id, "verification_id", app.id, "status", app.status, "kyc_rrn", app.kycRrn == null ? "" : app.kycRrn);
        });
        s.route("DELETE", p + "registration-declined", r -> {
            Application app = latest(r.user());
            if (app == null || !"DECLINED".equals(app.status)) throw new ApiError(422, "NEG0031", "There is no declined registration.");
            apps.remove(app.id);
            return obj("message", "You can register again.");
        });
        s.route("POST", p + "add-consumer", r -> {
            Account a = r.user();
            EWallet w = wallets.get(last10(r.need("mobile")));
            if (w == null) throw new ApiError(404, "NEG0009", "No e-wallet account uses this mobile number.");
            if (w.accountId != null && !w.accountId.equals(a.id)) throw new ApiError(422, "NEG0032", "The e-wallet is linked to another retailer.");
            if (!w.first.equalsIgnoreCase(r.need("first_name")) || !w.last.equalsIgnoreCase(r.need("last_name"))) {
                throw new ApiError(422, "NEG0033", "The name does not match the e-wallet account.");
            }
            w.accountId = a.id;
            a.p.addProperty("is_paymaya_registered", true);
            return obj("message", "Your e-wallet account is now linked.");
        });
        s.route("GET", "/api/v1/reports/paymaya-evc-transactions", r -> {
            Account a = r.user();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject t : history) {
                JsonObject at = t.getAsJsonObject("attributes");
                if (a.id.equals(str(t, "account")) && (r.q("status") == null || r.q("status").equalsIgnoreCase(str(at, "status")))
                        && contains(str(at, "target_min") + " " + str(at, "transaction_reference_no") + " " + str(at, "transaction_type"), r.q("q"))
                        && Load.inRange(t.get("at").getAsLong(), r.q("date_from"), r.q("date_to"))) {
                    list.add(item("paymaya-evc-transactions", str(t, "id"), at));
                }
            }
            list.sort(Comparator.comparing((JsonObject t) -> Long.parseLong(str(t, "id"))).reversed());
            int per = r.q("per_page") == null ? 100 : Integer.parseInt(r.q("per_page"));
            return obj("data", list.subList(0, Math.min(per, list.size())));
        });
    }

    /** The details of the last registration submitted from this mobile number, or null. */
    JsonObject submitted(String mobile) {
        JsonObject last = null;
        for (Application app : apps.values()) if (app.details != null && last10(app.mobile).equals(last10(mobile))) last = app.details;
        return last;
    }

    /** The e-wallet of the account, or null. */
    EWallet walletOf(Account a) {
        for (EWallet w : wallets.values()) if (a.id.equals(w.accountId)) return w;
        return null;
    }

    /** The e-wallet signed in with this user token, which must belong to the caller. */
    EWallet byToken(Account a, String token) {
        EWallet w = sessions.get(token);
        if (w == null || !a.id.equals(w.accountId)) throw new ApiError(401, EXPIRED, "Your e-wallet session has expired. Please log in again.");
        return w;
    }

    private EWallet byToken(Req r) {
        return byToken(r.user(), r.need("user_token"));
    }

    private EWallet mine(Account a) {
        EWallet w = walletOf(a);
        if (w == null) throw new ApiError(404, "NEG0009", "You have no e-wallet account yet.");
        return w;
    }

    /** The caller's e-wallet, which must have this mobile number. */
    private EWallet own(Account a, String min) {
        EWallet w = wallets.get(last10(min));
        if (w == null || !a.id.equals(w.accountId)) throw new ApiError(401, "NEG0009", "This mobile number has no e-wallet account.");
        return w;
    }

    private static Account own(Req r) {
        Account a = r.user();
        if (!a.id.equals(r.p("id"))) throw new ApiError(403, "This action is unauthorized.");
        return a;
    }

    /** Password and a trusted device: a user token. An unknown device must first pass a code (NEG0019). */
    private Object login(Req r) {
        Account a = r.user();
        EWallet w = own(a, r.need("min"));
        if (!w.password.equals(r.s("password"))) throw new ApiError(401, "NEG0008", "Invalid mobile number or password.");
        if (!w.devices.contains(r.s("device_token"))) throw new ApiError(401, "NEG0019", "Verify this device with the one-time code we sent.");
        String token = "UT" + Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        sessions.put(token, w);
        if (w.firstLoginAt == null) w.firstLoginAt = iso(System.currentTimeMillis());
        a.p.addProperty("paymaya_token", token);
        JsonObject on = obj("enabled", true, "spiel", "");
        JsonObject services = new JsonObject();
        for (String k : new String[] {"qr", "top-up", "shop", "bills-pay", "padala-send", "add-money", "wu-claim", "padala-claim", "instapay", "card", "advance"}) {
            services.add(k, on);
        }
        return obj("profile_id", w.profileId, "profile", obj("first_name", w.first, "last_name", w.last, "birth_date", w.birth, "present_address", w.address),
                "backup_identity", obj("type", "email", "value", w.email),
                "identities", Arrays.asList(obj("type", "msisdn", "value", w.min, "verified", true, "registration_id", w.profileId),
                        obj("type", "email", "value", w.email, "verified", true, "registration_id", w.profileId)),
                "fund_sources", new JsonArray(), "status", "ACTIVE", "account_status", "ACTIVE", "kyc", "KYC1", "physical_card", null,
                "can_link_card", false, "privacy_policy", obj("version", "1", "status", "ACCEPTED"), "token", token,
                "device_token", r.s("device_token"), "profile_type", "CONSUMER", "services", services);
    }

    private Object verifyOtp(Req r) {
        String[] o = otpIds.get(r.need("otp_id"));
        if (o == null) throw new ApiError(422, "NEG0020", "The OTP request was not found.");
        s.checkOtp(o[0], r.need("otp_code"));
        otpIds.remove(r.s("otp_id"));
        String token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        if ("login".equals(o[1])) wallets.get(last10(o[0])).devices.add(token);
        if ("forgot".equals(o[1])) {
            for (EWallet w : wallets.values()) if (o[0].equalsIgnoreCase(w.email)) resetTokens.put(token, w);
            return obj("forgot_password_token", token);
        }
        if (o[2] != null) apps.get(o[2]).verified.add(o[1]);
        return obj("device_token", token);
    }

    /** Sends a code; returns its otp_id. purpose: login, forgot, or the identity type being verified. */
    private String otp(String to, String purpose, String verificationId) {
        s.sendOtp(to, "e-wallet " + purpose);
        String id = "OTP" + s.newId();
        otpIds.put(id, new String[] {to, purpose, verificationId});
        return id;
    }

    private Object buyLoadWallet(Req r) {
        Account a = r.user();
        EWallet w = byToken(a, r.need("user_token"));
        String min = r.need("min");
        if (!last10(min).equals(last10(a.min())) && !last10(min).equals(last10(a.mobile()))) {
            throw new ApiError(422, "NEG0101", "The load wallet number does not belong to this account.");
        }
        JsonObject product = null;
        for (JsonElement e : s.data.getAsJsonArray("load_wallet_products")) if (r.need("product_id").equals(str(e.getAsJsonObject(), "product_id"))) product = e.getAsJsonObject();
        if (product == null) throw new ApiError(422, "NEG0102", "The selected product is invalid.");
        double amount = Load.amount(str(product, "amount"));
        String ref = "BL" + (++nextRef);
        if (amount > w.balance) {
            record(w, amount, "buy_smart_load", "FAILED", ref);
            throw new ApiError(422, "NEG0100", "Insufficient e-wallet balance.");
        }
        w.balance -= amount;
        String key = last10(a.min());
        s.loadWallets.put(key, s.loadWallets.get(key) + amount);
        record(w, amount, "buy_smart_load", "SUCCESS", ref);
        return obj("data", obj("reference_no", ref, "amount", money(amount), "load_wallet_balance", money(s.loadWallets.get(key))));
    }

    /** Takes an amount from the e-wallet signed in with the token; false when the balance is short. */
    boolean debit(Account a, String token, double amount) {
        EWallet w = byToken(a, token);
        if (amount > w.balance) return false;
        w.balance -= amount;
        return true;
    }

    private void record(EWallet w, double amount, String type, String status, String ref) {
        long at = System.currentTimeMillis();
        history.add(obj("id", s.newId(), "account", w.accountId, "at", at, "attributes", obj("amount", money(amount), "paymaya_order_id", "PO" + ref,
                "transaction_reference_no", ref, "created_at", Load.stamp(at), "target_min", w.min, "status", status,
                "transaction_type", type, "paymaya_reference_no", "PM" + ref)));
    }

    private double fee() { return s.data.get("money_in_fee").getAsDouble(); }

    private JsonObject reload(JsonObject rl, String id, EWallet w, String status) {
        JsonObject c = codes.get(str(rl, "code"));
        return obj("status", status, "recipient", obj("type", "MSISDN", "value", w.min), "amount", obj("currency", "PHP", "value", c.get("amount").getAsDouble()),
                "fees", obj("currency", "PHP", "value", fee()), "reload_id", id, "request_reference_no", str(rl, "ref"));
    }

    private static String password(String p) {
        if (p.length() < 8 || !p.matches(".*[A-Za-z].*") || !p.matches(".*[0-9].*")) {
            throw new ApiError(422, "NEG0004", "The password must have at least 8 characters with letters and numbers.");
        }
        return p;
    }

    private Application app(Account a, String id) {
        Application app = apps.get(id);
        if (app == null || !app.accountId.equals(a.id)) throw new ApiError(422, "NEG0030", "The verification id is invalid.");
        return app;
    }

    private Application latest(Account a) {
        Application last = null;
        for (Application app : apps.values()) if (app.accountId.equals(a.id)) last = app;
        return last;
    }

    private String keep(Part part, String name) {
        if (part == null || part.bytes.length == 0) throw new ApiError(422, "The " + name.replace('_', ' ') + " file is required.");
        String id = s.newId();
        uploads.put(id, part);
        return s.baseUrl() + "uploads/" + id;
    }

    /** The review details: both identities verified, and the ID pictures and selfie video among the kept uploads. */
    private Object submit(Req r) {
        Account a = r.user();
        Application app = app(a, r.need("verification_id"));
        if (!app.verified.contains("msisdn") || !app.verified.contains("email")) throw new ApiError(422, "NEG0040", "Verify your mobile number and email first.");
        for (String k : new String[] {"first_name", "last_name", "birth_date", "nationality", "present_line1", "present_city", "present_country",
                "income_source", "work_nature", "id_type", "id_number", "id_front_url", "id_back_url", "liveness_video_url"}) r.need(k);
        for (String k : new String[] {"id_front_url", "id_back_url", "liveness_video_url"}) {
            String url = r.s(k);
            if (!url.startsWith(s.baseUrl() + "uploads/") || !uploads.containsKey(url.substring(url.lastIndexOf('/') + 1))) {
                throw new ApiError(422, "NEG0041", "The " + k.replace('_', ' ') + " is not an uploaded file.");
            }
        }
        app.details = r.body();
        app.status = "PROCESSING";
        app.reads = 0;
        return obj("id", app.id, "status", app.status);
    }

    /** The partner's review, done on the second status read after submission: an expired ID is declined, anything else opens the e-wallet. */
    private void review(Application app) {
        if (!"PROCESSING".equals(app.status) || ++app.reads < 2) return;
        String expiry = str(app.details, "id_expire_date");
        if (expiry != null && expiry.compareTo(Load.day(System.currentTimeMillis())) < 0) {
            app.status = "DECLINED";
            return;
        }
        app.status = "REGISTERED";
        app.kycRrn = "KYC" + s.newId();
        EWallet w = new EWallet();
        w.min = app.mobile;
        w.email = app.email;
        w.password = app.password;
        w.first = app.first;
        w.last = app.last;
        w.birth = str(app.details, "birth_date");
        w.accountId = app.accountId;
        w.profileId = "PF" + s.newId();
        w.address = obj("city", str(app.details, "present_city"), "country", str(app.details, "present_country"), "line1", str(app.details, "present_line1"),
                "line2", str(app.details, "present_line2"), "locality", str(app.details, "present_barangay"), "state", str(app.details, "present_state"),
                "zip_code", str(app.details, "present_zip_code"));
        wallets.put(last10(w.min), w);
        s.accounts.get(app.accountId).p.addProperty("is_paymaya_registered", true);
    }

    private JsonObject status(Account a, Application app, EWallet w) {
        String id = app == null ? "" : app.id;
        return obj("type", "registrations", "id", id, "attributes", obj("retailer_id", a.id, "verification_id", id,
                "status", app == null ? "REGISTERED" : app.status, "kyc_rrn", app == null || app.kycRrn == null ? "" : app.kycRrn,
                "is_activated", w != null, "first_login_at", w == null ? null : w.firstLoginAt, "is_kapp_registration", app != null),
                "links", obj("self", s.baseUrl() + "mobile/api/v1/paymaya/verify-registration/?verification_id=" + id));
    }
}

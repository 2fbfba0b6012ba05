package server;

import static server.BackendServer.*;
import static server.Load.money;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import server.BackendServer.Req;

/** Bills payment: enrolment, categories, billers and their forms, inquiry, payment from the e-wallet, its history, and the third-party sign-up link. */
final class Bills {
    private static final int PER_PAGE = 10;
    private final BackendServer s;
    private final List<JsonObject> txs = new ArrayList<>();
    private int nextRef = 200000;

    Bills(BackendServer s) {
        this.s = s;
        s.route("GET", "/api/v1/billers/registration-status", r -> {
            Account a = r.user();
            if (r.q("mobile") != null && !last10(r.q("mobile")).equals(last10(a.min()))) throw new ApiError(403, "This action is unauthorized.");
            if (!a.p.get("is_bc_registered").getAsBoolean()) throw new ApiError(400, "You are not enrolled in Pay Bills yet.");
            return obj("status", "approved", "message", "Your Pay Bills enrolment is approved.", "is_bc_registered", true);
        });
        s.route("POST", "/api/v1/billers/register", r -> {
            Account a = r.user();
            if (r.s("name") == null || r.s("business_address") == null) throw new ApiError(422, "BC0003", "The name and business address are required.");
            if (!last10(r.need("mobile")).equals(last10(a.min()))) throw new ApiError(422, "BC0001", "The mobile number must be your retailer number.");
            if (a.p.get("is_bc_registered").getAsBoolean()) throw new ApiError(422, "BC0002", "You are already enrolled in Pay Bills.");
            a.p.addProperty("is_bc_registered", true);
            return obj("message", Arrays.asList(obj("detail", "You are now enrolled in Pay Bills.")), "errors", null);
        });
        s.route("POST", "/api/v1/billers/optout", r -> {
            Account a = r.user();
            if (!a.p.get("is_bc_registered").getAsBoolean()) throw new ApiError(422, "You are not enrolled in Pay Bills.");
            a.p.addProperty("is_bc_registered", false);
            a.agreed.remove(s.data.get("data_sharing_consent").getAsString());
            return success("You have left Pay Bills.");
        });
        s.route("POST", "/api/v1/retailers/register-thirdparty", r -> {
            Account a = r.user();
            if (!r.flag("has_agreed_terms") && !"yes".equalsIgnoreCase(r.s("has_agreed_terms"))) throw new ApiError(422, "Please agree to the terms and conditions.");
            String app = r.need("app");
            String link = str(s.data, "partner_register_url") + "?app=" + app + "&ref=" + a.id + Long.toHexString(RANDOM.nextLong());
            return obj("data", obj("register_link", link), "app", app, "mobile", r.s("mobile"), "address", r.s("address"),
                    "birthday", r.s("birthday"), "first_name", r.s("first_name"), "last_name", r.s("last_name"), "has_agreed_terms", r.s("has_agreed_terms"));
        });
        s.route("GET", "/api/v1/billers/categories", r -> {
            r.user();
            return obj("data", s.data.getAsJsonArray("biller_categories"));
        });
        s.route("GET", "/api/v1/billers", r -> {
            r.user();
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : s.data.getAsJsonArray("billers")) {
                JsonObject b = e.getAsJsonObject().deepCopy();
                b.remove("commission");
                if ((r.q("category") == null || r.q("category").equalsIgnoreCase(str(b, "category"))) && contains(str(b, "name"), r.q("name"))) list.add(b);
            }
            return obj("data", obj("listings", obj("billers", list, "meta", obj("links", new ArrayList<>()))));
        });
        s.route("POST", "/api/v1/billers/inquire", r -> {
            r.user();
            JsonObject b = biller(r);
            double amount = check(b, r), fee = Load.amount(str(b, "fee"));
            return obj("data", obj("account_number", r.s("account_number"), "amount", money(amount), "biller", str(b, "name"),
                    "other_fees", money(fee), "total_amount", money(amount + fee)));
        });
        s.route("POST", "/api/v1/billers/process", this::pay);
        s.route("GET", "/api/v1/my/transactions", r -> history(r, true));
        s.route("GET", "/api/v1/my/transactions/fail", r -> history(r, false));
    }

    private Object pay(Req r) {
        Account a = r.user();
        if (!a.p.get("is_bc_registered").getAsBoolean()) throw new ApiError(400, "You are not enrolled in Pay Bills yet.");
        JsonObject b = biller(r);
        double amount = check(b, r), fee = Load.amount(str(b, "fee"));
        if (!"debit".equals(r.need("transaction_type"))) throw new ApiError(400, "The selected transaction type is invalid.");
        r.need("customer_phone");
        boolean paid = s.wallet.debit(a, r.need("paymaya_token"), amount + fee);
        long at = System.currentTimeMillis();
        String ref = "BP" + (++nextRef);
        txs.add(obj("account", a.id, "id", s.newId(), "at", at, "attributes", obj("payment_channel", "E-Wallet", "payment_biller", str(b, "name"),
                "account_number", r.s("account_number"), "created_at", Load.iso(at), "transaction_reference", ref, "transaction_type", "debit",
                "promo_name", "", "promo_description", "", "amount_loaded", "", "amount_deducted", money(amount + fee), "remaining_balance", "",
                "transaction_timestamp", Load.stamp(at), "target_mobile", r.s("customer_phone"), "debt_remaining", "", "retailer_name", Load.name(a),
                "payment_status", paid ? "paid" : "failed", "payment_reference_number", ref, "provider", str(b, "name"), "other_fees", money(fee),
                "amount", money(amount), "commission", paid ? str(b, "commission") : "0.00", "total", money(amount + fee),
                "status", paid ? "success" : "failed", "logo", str(b, "logo"), "customer_phone", r.s("customer_phone"))));
        if (!paid) throw new ApiError(400, "Insufficient e-wallet balance.");
        return obj("status", 200, "reason", "Payment successful. Reference no. " + ref);
    }

    private Object history(Req r, boolean success) {
        Account a = r.user();
        List<JsonObject> list = new ArrayList<>();
        for (int i = txs.size() - 1; i >= 0; i--) {
            JsonObject t = txs.get(i), at = t.getAsJsonObject("attributes");
            if (a.id.equals(str(t, "account")) && success == "success".equals(str(at, "status"))
                    && contains(str(at, "payment_biller") + " " + str(at, "account_number") + " " + str(at, "payment_reference_number"), r.q("search"))
                    && Load.inRange(t.get("at").getAsLong(), r.q("date_from"), r.q("date_to"))) {
                list.add(obj("id", str(t, "id"), "attributes", at));
            }
        }
        int page = r.q("page") == null ? 1 : Integer.parseInt(r.q("page")), pages = Math.max(1, (list.size() + PER_PAGE - 1) / PER_PAGE);
        List<JsonObject> slice = list.subList(Math.min(list.size(), (page - 1) * PER_PAGE), Math.min(list.size(), page * PER_PAGE));
        return obj("data", new ArrayList<>(slice), "meta", pagination(list.size(), slice.size(), PER_PAGE, page, pages));
    }

    private JsonObject biller(Req r) {
        JsonObject b = null;
        for (JsonElement e : s.data.getAsJsonArray("billers")) if (str(e.getAsJsonObject(), "code").equals(r.need("biller"))) b = e.getAsJsonObject();
        if (b == null) throw new ApiError(400, "The selected biller is invalid.");
        return b;
    }

    /** Checks the form against the biller's fields; returns the amount. */
    private static double check(JsonObject b, Req r) {
        for (JsonElement e : b.getAsJsonArray("meta")) {
            JsonObject m = e.getAsJsonObject();
            String v = r.s(str(m, "field"));
            if (!m.get("hidden").isJsonNull()) continue;
            if (v == null && m.get("is_required").getAsBoolean()) throw new ApiError(400, "The " + str(m, "label") + " field is required.");
            if (v != null && "Number".equals(str(m, "type")) && !v.replace(",", "").matches("\\d+(\\.\\d+)?")) {
                throw new ApiError(400, "The " + str(m, "label") + " must be a number.");
            }
            if (v != null && m.has("length") && v.length() != m.get("length").getAsInt()) {
                throw new ApiError(400, "The " + str(m, "label") + " must be " + m.get("length").getAsInt() + " digits.");
            }
        }
        double amount = Load.amount(r.s("amount") == null ? "0" : r.s("amount"));
        if (amount <= 0) throw new ApiError(400, "The amount must be more than zero.");
        return amount;
    }
}

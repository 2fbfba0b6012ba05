package server;

import static server.BackendServer.*;

import server.BackendServer.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Sign-in, one-time codes, registration, password and PIN, profile, address and the user's consents. */
final class Auth {
    private static final int PIN_TRIES = 3;
    private final BackendServer s;
    /** Email addresses proven by a one-time code. */
    private final Set<String> verifiedEmails = new HashSet<>();

    Auth(BackendServer s) {
        this.s = s;
        s.route("POST", "/api/v2/auth", this::login);
        s.route("POST", "/api/v1/external/users/logout", this::logout);
        s.route("POST", "/api/v1/external/users/validate-session", this::validateSession);
        s.route("POST", "/api/v1/external/users/my/validate-mpin", r -> {
            checkPin(r.user(), r.s("mpin"));
            return obj("success", java.util.Arrays.asList(obj("code", 200, "detail", "MPIN verified.")));
        });
        s.route("POST", "/external/api/v1/otp/send", this::sendOtp);
        s.route("POST", "/api/v1/external/otp", this::sendOtp);
        s.route("POST", "/api/v1/external/otp/verify", r -> {
            s.checkOtp(r.need("mobile"), r.need("otp"));
            return success("OTP verified.");
        });
        s.route("PUT", "/external/api/v1/otp/use", r -> {
            s.checkOtp(r.need("email"), r.need("otp"));
            verifiedEmails.add(identity(r.s("email")));
            return success("Email verified.");
        });
        s.route("PUT", "/external/api/v1/otp/is-email-validated", r -> {
            Account me = r.user();
            s.checkOtp(r.need("email"), r.need("otp"));
            verifiedEmails.add(identity(r.s("email")));
            if (identity(r.s("email")).equals(identity(str(me.p, "email")))) me.p.addProperty("is_email_validated", true);
            return success("Email verified.");
        });
        s.route("POST", "/mobile/api/v2/validate-sim", r -> {
            String min = r.need("mobile");
            if (!s.loadWallets.containsKey(last10(min))) throw new ApiError(422, "Not a Retailer SIM");
            if (s.accountByLogin(min) != null) throw new ApiError(422, "The mobile number is already registered.");
            return obj("walletBalance", String.format("%.2f", s.loadWallets.get(last10(min))), "response_code", "00", "is_retailer_sim", true);
        });
        s.route("POST", "/api/v1/retailers/register", this::register);
        s.route("POST", "/api/v1/retailers/forgot-password", r -> {
            forgotStart(r, "forgot-password");
            return success("We sent a one-time code to your mobile number.");
        });
        s.route("POST", "/api/v1/retailers/forgot-mpin", r -> {
            forgotStart(r, "forgot-mpin");
            return obj("success", java.util.Arrays.asList(obj("code", 200, "details", "We sent a one-time code to your mobile number.")));
        });
        s.route("POST", "/api/v1/retailers/forgot-verify-otp", r -> {
            s.checkOtp(r.need("mobile_identification_number"), r.need("code"));
            return success("OTP verified.");
        });
        s.route("POST", "/api/v1/retailers/verify-mpin-otp", r -> {
            s.checkOtp(r.need("mobile_identification_number"), r.need("otp"));
            return success("OTP verified.");
        });
        s.route("PUT", "/api/v1/retailers/forgot-password-change", r -> {
            Account a = forgotFinish(r, r.need("code"));
            a.password = newSecret(r, "new_password", "new_password_confirmation", false);
            s.useOtp(r.s("mobile_identification_number"), r.s("code"));
            return success("Your password has been changed.");
        });
        s.route("PUT", "/api/v1/retailers/forgot-change-mpin", r -> {
            Account a = forgotFinish(r, r.need("otp"));
            a.mpin = newSecret(r, "new_mpin", "new_mpin_confirmation", true);
            a.pinFails = 0;
            s.useOtp(r.s("mobile_identification_number"), r.s("otp"));
            return success("Your MPIN has been changed.");
        });
        s.route("POST", "/api/v1/external/users/change_password", r -> {
            Account a = r.user();
            if (!r.need("old_password").equals(a.password)) throw new ApiError(422, "The old password is incorrect.");
            a.password = newSecret(r, "new_password", "new_password_confirmation", false);
            return success("Your password has been changed.");
        });
        s.route("POST", "/api/v1/external/users/change_mpin", r -> {
            Account a = r.user();
            checkPin(a, r.need("old_mpin"));
            a.mpin = newSecret(r, "new_mpin", "new_mpin_confirmation", true);
            return success("Your MPIN has been changed.");
        });
        s.route("PUT", "/api/v1/external/users/my/pin-status", r -> {
            Account a = r.user();
            checkPin(a, r.s("mpin"));
            a.p.addProperty("is_pin_enabled", r.flag("is_pin_enabled"));
            return obj("data", item("retailers", a.id, s.profile(a)));
        });
        s.route("PUT", "/api/v1/external/users/my/profile", this::updateProfile);
        s.route("GET", "/retailer/api/v1/retailers/{id}/addresses", r -> {
            JsonObject a = own(r).p.get("address").isJsonNull() ? null : own(r).p.getAsJsonObject("address");
            if (a == null) throw new ApiError(404, "No address found.");
            return address(a);
        });
        s.route("POST", "/retailer/api/v1/retailers/{id}/addresses", r -> saveAddress(own(r), r, s.newId()));
        s.route("PUT", "/retailer/api/v1/retailers/{id}/addresses/{addressId}", r -> {
            Account a = own(r);
            JsonElement cur = a.p.get("address");
            if (cur.isJsonNull() || !r.p("addressId").equals(str(cur.getAsJsonObject(), "id"))) throw new ApiError(404, "No address found.");
            return saveAddress(a, r, r.p("addressId"));
        });
        s.route("GET", "/api/v1/external/users/consents", r -> {
            Account a = r.user();
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : s.data.getAsJsonArray("consents")) {
                JsonObject c = e.getAsJsonObject();
                if (r.q("group") == null || r.q("group").equals(str(c, "group"))) list.add(Content.consent(c, a.agreed.contains(str(c, "id"))));
            }
            return obj("jsonapi", obj("version", "1.0"), "data", list);
        });
        s.route("POST", "/api/v1/external/users/consents", r -> {
            Account a = r.user();
            if (!a.id.equals(r.need("user_id"))) throw new ApiError(403, "This action is unauthorized.");
            JsonArray list = r.body().getAsJsonArray("consents");
            if (list == null) throw new ApiError(422, "The consents field is required.");
            for (JsonElement e : list) {
                String id = str(e.getAsJsonObject(), "consent_id");
                if (Content.find(s.data.getAsJsonArray("consents"), id) == null) throw new ApiError(422, "The selected consent id is invalid.");
                if (e.getAsJsonObject().get("has_agreed").getAsBoolean()) a.agreed.add(id);
                else a.agreed.remove(id);
            }
            return obj("data", obj("user_id", a.id, "consent_has_agreed", s.profile(a).get("consent_has_agreed")));
        });
        s.route("PUT", "/api/v1/retailers/{id}/deregister", r -> {
            Account a = own(r);
            a.agreed.remove(s.data.get("data_sharing_consent").getAsString());
            a.p.addProperty("is_bc_registered", false);
            return success("You have opted out of data sharing.");
        });
    }

    /**
     * Password and code: a session token. A valid code while another session is live first answers with a JSON
     * array (the app then offers to log that session out), and the next valid code returns that session's token
     * for logging it out. Without a code: the array, unless a force logout by code has just been done.
     * A retailer is reported as first time at one sign-in only.
     */
    private Object login(Req r) {
        Account a = s.accountByLogin(r.s("username"));
        if (a == null || !a.password.equals(r.s("password"))) throw new ApiError(401, "Invalid credentials");
        String otp = r.s("otp");
        if (otp == null) {
            if (System.currentTimeMillis() > a.passwordLoginUntil) return new JsonArray();
            a.passwordLoginUntil = 0;
        } else {
            s.useOtp(r.s("username"), otp);
        }
        Session live = s.activeSession(a);
        if (live != null) {
            if (!a.logoutOffered) {
                a.logoutOffered = true;
                return new JsonArray();
            }
            a.logoutOffered = false;
            return s.signedIn(a, live.token, true);
        }
        a.logoutOffered = false;
        JsonObject out = s.signedIn(a, s.newSession(a).token, false).deepCopy();
        a.p.addProperty("is_first_time", false);
        return out;
    }

    /** Ends the caller's session; with a force-logout code, every session of the code's account. */
    private Object logout(Req r) {
        String otp = r.s("otp");
        if (otp == null) {
            Session cur = s.sessions.get(r.token());
            if (cur == null) throw new ApiError(401, "Unauthenticated.");
            cur.active = false;
        } else {
            String to = s.otpOwner("force-logout", otp);
            Account a = s.accountByLogin(to);
            s.useOtp(to, otp);
            s.endSessions(a);
            a.passwordLoginUntil = System.currentTimeMillis() + OTP_MILLIS;
        }
        return obj("code", "200", "details", "Successfully logged out.");
    }

    private Object validateSession(Req r) {
        Session cur = s.sessions.get(r.token());
        if (cur == null || !cur.active) throw new ApiError(401, "Your session has expired or you do not have an active session.");
        return obj("code", "200", "details", "Session is active.");
    }

    private Object sendOtp(Req r) {
        String email = r.s("email"), to = email != null ? email : r.need("mobile");
        String module = r.s("mobile_module") == null ? "verification" : r.s("mobile_module");
        Session cur = s.sessions.get(r.token());
        Account owner = s.accountByLogin(to);
        if ("registration".equals(module) && owner != null && (cur == null || cur.acc != owner)) {
            throw new ApiError(422, "The " + (email != null ? "email" : "mobile number") + " has already been taken.");
        }
        if (("login".equals(module) || "force-logout".equals(module)) && owner == null) {
            throw new ApiError(404, "The mobile number is not registered.");
        }
        s.sendOtp(to, module);
        return success("We sent a one-time code to " + to + ".");
    }

    private Object register(Req r) {
        String min = r.need("mobile_identification_number");
        for (String k : new String[] {"first_name", "last_name", "birth_date", "mobile", "retailer_type", "otp"}) r.need(k);
        if (!s.loadWallets.containsKey(last10(min))) throw new ApiError(422, "Not a Retailer SIM");
        if (s.accountByLogin(min) != null || s.accountByLogin(r.s("mobile")) != null) throw new ApiError(422, "The mobile number has already been taken.");
        if (r.s("email") != null && s.accountByLogin(r.s("email")) != null) throw new ApiError(422, "The email has already been taken.");
        if (!s.otpVerified(min, r.s("otp"))) throw new ApiError(422, "Invalid OTP.");
        String password = newSecret(r, "password", "password_confirmation", false);
        String mpin = r.s("mpin");
        if (mpin == null || !mpin.matches("\\d{6}")) throw new ApiError(422, "The mpin must be 6 digits.");
        JsonObject p = obj("id", s.newId(), "photo", null, "first_name", r.s("first_name"), "middle_name", r.s("middle_name"),
                "last_name", r.s("last_name"), "birth_date", r.s("birth_date"), "mobile_identification_number", plus63(min),
                "mobile", plus63(r.s("mobile")), "email", r.s("email"), "wallet", plus63(min), "retailer_type", r.s("retailer_type"),
                "is_pin_enabled", true, "is_verified", true, "is_first_time", true, "load_threshold", 0, "bsl_amount_threshold", 0,
                "consent_has_agreed", false, "is_paymaya_registered", false, "paymaya_token", null, "is_bc_registered", false,
                "address", null, "is_email_validated", verifiedEmails.contains(identity(r.s("email"))));
        Account a = new Account(str(p, "id"), p);
        a.password = password;
        a.mpin = mpin;
        s.accounts.put(a.id, a);
        if (r.s("line") != null) saveAddress(a, r, s.newId());
        s.useOtp(min, r.s("otp"));
        return s.signedIn(a, s.newSession(a).token, false);
    }

    private Object updateProfile(Req r) {
        Account a = r.user();
        JsonObject b = r.body();
        for (String k : new String[] {"first_name", "middle_name", "last_name", "retailer_type"}) {
            if (b.has(k)) a.p.addProperty(k, r.s(k));
        }
        if (r.s("mobile") != null) {
            Account other = s.accountByLogin(r.s("mobile"));
            if (other != null && other != a) throw new ApiError(422, "The mobile number has already been taken.");
            a.p.addProperty("mobile", plus63(r.s("mobile")));
        }
        if (r.s("email") != null && !identity(r.s("email")).equals(identity(str(a.p, "email")))) {
            Account other = s.accountByLogin(r.s("email"));
            if (other != null && other != a) throw new ApiError(422, "The email has already been taken.");
            a.p.addProperty("email", r.s("email"));
            a.p.addProperty("is_email_validated", verifiedEmails.contains(identity(r.s("email"))));
        } else if (r.s("email") != null) {
            a.p.addProperty("is_email_validated", a.p.get("is_email_validated").getAsBoolean() || verifiedEmails.contains(identity(r.s("email"))));
        }
        if (b.has("is_first_time")) a.p.addProperty("is_first_time", r.flag("is_first_time"));
        for (String k : new String[] {"load_threshold", "bsl_amount_threshold"}) {
            if (b.has(k)) {
                try {
                    a.p.addProperty(k, Integer.parseInt(r.need(k)));
                } catch (NumberFormatException e) {
                    throw new ApiError(422, "The " + k.replace('_', ' ') + " must be a number.");
                }
            }
        }
        return s.signedIn(a, r.token(), false);
    }

    /** The signed-in account, which must be the one named in the path. */
    private Account own(Req r) {
        Account a = r.user();
        if (!a.id.equals(r.p("id"))) throw new ApiError(403, "This action is unauthorized.");
        return a;
    }

    private JsonObject saveAddress(Account a, Req r, String id) {
        JsonObject ad = obj("id", id, "line", r.need("line"), "province", r.need("province"), "city_municipality", r.need("city_municipality"),
                "barangay", r.need("barangay"), "postal_code", r.s("postal_code"));
        StringBuilder full = new StringBuilder();
        for (String k : new String[] {"line", "barangay", "city_municipality", "province", "postal_code"}) {
            if (str(ad, k) != null) full.append(full.length() == 0 ? "" : ", ").append(str(ad, k));
        }
        ad.addProperty("full_address", full.toString());
        a.p.add("address", ad);
        return address(ad);
    }

    private static JsonObject address(JsonObject ad) {
        return obj("jsonapi", obj("version", "1.0"), "data", item("addresses", str(ad, "id"), ad));
    }

    private void forgotStart(Req r, String module) {
        Account a = s.accountByMin(r.need("mobile_identification_number"));
        if (!r.need("bdate").equals(str(a.p, "birth_date"))) throw new ApiError(422, "The birthdate does not match our records.");
        s.sendOtp(r.s("mobile_identification_number"), module);
    }

    private Account forgotFinish(Req r, String code) {
        Account a = s.accountByMin(r.need("mobile_identification_number"));
        if (!s.otpVerified(r.s("mobile_identification_number"), code)) throw new ApiError(422, "Invalid OTP.");
        return a;
    }

    private static String newSecret(Req r, String key, String confirmKey, boolean pin) {
        String v = r.need(key);
        if (!v.equals(r.s(confirmKey))) throw new ApiError(422, "The " + key.replace('_', ' ') + " confirmation does not match.");
        if (pin && !v.matches("\\d{6}")) throw new ApiError(422, "The MPIN must be 6 digits.");
        if (!pin && v.length() < 8) throw new ApiError(422, "The password must be at least 8 characters.");
        return v;
    }

    /** Checks a PIN; three wrong ones in a row lock it until it is reset with a code. */
    static void checkPin(Account a, String pin) {
        String locked = "You have reached the maximum invalid attempts. Please reset your MPIN.";
        if (a.pinFails >= PIN_TRIES) throw new ApiError(422, locked);
        if (a.mpin.equals(pin)) {
            a.pinFails = 0;
            return;
        }
        a.pinFails++;
        int left = PIN_TRIES - a.pinFails;
        throw new ApiError(422, left == 0 ? locked : "Invalid MPIN. You have " + left + " attempt" + (left == 1 ? "" : "s") + " left.");
    }
}

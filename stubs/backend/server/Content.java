package server;

import static server.BackendServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

/** CMS contents and consents, messages and announcements, locations, retailer types, rewards, KYC, the MIN-header lookup and the store's listing page. */
final class Content {
    private static final int CONTENTS_PER_PAGE = 10;
    private final BackendServer s;
    /** Per account: messages read, messages deleted; accounts that have opened the rewards site (signed on). */
    private final Map<String, Set<String>> read = new HashMap<>(), deleted = new HashMap<>();
    private final Set<String> rewards = new HashSet<>();

    Content(BackendServer s) {
        this.s = s;
        s.route("GET", "/cms/api/v1/consents", r -> {
            Session cur = s.sessions.get(r.token());
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : s.data.getAsJsonArray("consents")) {
                JsonObject c = e.getAsJsonObject();
                if (matches(c, "category", r.q("category")) && matches(c, "group", r.q("group"))) {
                    list.add(consent(c, cur != null && cur.acc.agreed.contains(str(c, "id"))));
                }
            }
            return obj("jsonapi", obj("version", "1.0"), "data", list);
        });
        s.route("GET", "/cms/api/v1/consents/{id}", r -> detail(s.data.getAsJsonArray("consents"), r.p("id")));
        s.route("GET", "/cms/api/v1/contents", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : contents(r.q("category"), false)) list.add(consent(c, false));
            return obj("jsonapi", obj("version", "1.0"), "data", list);
        });
        s.route("GET", "/api/v1/contents", r -> {
            r.user();
            List<JsonObject> all = contents(r.q("category"), "true".equals(r.q("is_active")));
            int pages = Math.max(1, (all.size() + CONTENTS_PER_PAGE - 1) / CONTENTS_PER_PAGE);
            int page = r.q("page") == null ? 1 : Integer.parseInt(r.q("page"));
            List<JsonObject> list = new ArrayList<>();
            for (int i = (page - 1) * CONTENTS_PER_PAGE; i >= 0 && i < Math.min(all.size(), page * CONTENTS_PER_PAGE); i++) {
                list.add(consent(all.get(i), false));
            }
            return obj("jsonapi", obj("version", "1.0"), "data", list,
                    "meta", obj("total", String.valueOf(all.size()), "page", page, "perPage", CONTENTS_PER_PAGE, "lastPage", pages));
        });
        s.route("GET", "/api/v1/contents/{id}", r -> {
            r.user();
            return detail(s.data.getAsJsonArray("contents"), r.p("id"));
        });
        s.route("GET", "/api/v1/non-paginated/provinces", r -> places(s.data.getAsJsonArray("provinces"), "provinces", r.q("q")));
        s.route("GET", "/api/v1/provinces/{p}/municipalities", r -> places(municipalities(r.p("p")), "municipalities", r.q("q")));
        s.route("GET", "/api/v1/provinces/{p}/municipalities/{m}/barangays", r -> {
            JsonObject m = place(municipalities(r.p("p")), r.p("m"));
            if (m == null) throw new ApiError(404, "Municipality not found.");
            return places(m.getAsJsonArray("barangays"), "barangays", r.q("q"));
        });
        s.route("GET", "/api/v1/retailers/types", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : s.data.getAsJsonArray("retailer_types")) {
                list.add(item("retailer-types", str(e.getAsJsonObject(), "id"), obj("title", str(e.getAsJsonObject(), "title"))));
            }
            return obj("data", list);
        });
        s.route("GET", "/retailer/api/v1/min-header-url", r -> obj("data", obj("url", s.baseUrl().replaceAll("/$", ""))));
        s.route("GET", "/api/v1/retailers/validate-min-headers", r -> {
            // the mobile network adds this header to requests made over mobile data
            String msisdn = r.headers.getFirst("x-nokia-msisdn");
            if (msisdn == null) throw new ApiError(404, "No mobile number found in the request headers.");
            return obj("x-nokia-msisdn", digits(msisdn));
        });
        s.route("GET", "/external/api/v1/users/my/messages", r -> {
            Account a = r.user();
            List<JsonObject> list = new ArrayList<>();
            int unread = 0;
            for (JsonElement e : s.data.getAsJsonArray("messages")) {
                JsonObject m = e.getAsJsonObject();
                if (deleted(a).contains(str(m, "id"))) continue;
                if (!read(a).contains(str(m, "id"))) unread++;
                if (r.q("category") == null || r.q("category").equals(str(m, "category"))) list.add(message(a, m));
            }
            JsonObject page = page(list, r.q("page"), 10);
            page.getAsJsonObject("meta").addProperty("total_unread", unread);
            return page;
        });
        s.route("GET", "/external/api/v1/users/my/messages/{id}", r -> {
            Account a = r.user();
            JsonObject m = find(s.data.getAsJsonArray("messages"), r.p("id"));
            if (m == null || deleted(a).contains(r.p("id"))) throw new ApiError(404, "Message not found.");
            read(a).add(r.p("id"));
            return obj("data", message(a, m));
        });
        s.route("DELETE", "/external/api/v1/users/my/messages/{id}", r -> {
            Account a = r.user();
            if (find(s.data.getAsJsonArray("messages"), r.p("id")) == null || !deleted(a).add(r.p("id"))) throw new ApiError(404, "Message not found.");
            return success("Message deleted.");
        });
        s.route("GET", "/external/api/v1/announcement/{user}/message", r -> {
            if (!r.user().id.equals(r.p("user"))) throw new ApiError(403, "This action is unauthorized.");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : contents(r.q("category"), "true".equals(r.q("is_active")))) list.add(consent(c, false));
            return obj("jsonapi", obj("version", "1.0"), "data", list);
        });
        s.route("GET", "/external/api/v1/announcement/{id}", r -> {
            r.user();
            return detail(s.data.getAsJsonArray("contents"), r.p("id"));
        });
        s.route("POST", "/api/v1/retailers/mvp-auth", r -> {
            Account a = r.user();
            // a retailer not yet signed on gets no login token: the app then asks for the consent and opens the site
            boolean registered = rewards.contains(a.id);
            return obj("data", obj("headers", obj("login-token", registered ? Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong()) : "",
                    "Bearer Token", r.token(), "firstname", str(a.p, "first_name"), "lastname", str(a.p, "last_name"),
                    "middlename", str(a.p, "middle_name")), "is_mvpr_registered", registered ? "1" : "0", "url", s.baseUrl() + "rewards"));
        });
        s.route("GET", "/rewards", r -> {
            // the rewards site: opening it with the app's headers signs the retailer on
            Account a = r.user();
            rewards.add(a.id);
            return new Html("<html><body><h1>Rewards</h1><p>Welcome, " + r.headers.getFirst("firstname") + ".</p></body></html>");
        });
        s.route("GET", "/images/{name}", r -> {
            if (!r.p("name").equals("suki-note.png")) throw new ApiError(404, "Not found.");
            BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0x1B5E20));
            g.fillRect(0, 0, 320, 180);
            g.setColor(Color.WHITE);
            g.fillRoundRect(40, 40, 240, 100, 24, 24);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return new Part(r.p("name"), "image/png", out.toByteArray());
        });
        s.route("GET", "/api/v1/retailers/kyc-ids", r -> {
            r.user();
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : s.data.getAsJsonArray("kyc_ids")) {
                list.add(item("kyc-ids", str(e.getAsJsonObject(), "id"), obj("title", str(e.getAsJsonObject(), "title"))));
            }
            return obj("data", list);
        });
        s.route("POST", "/api/v1/retailers/{id}/files", r -> {
            Account a = r.user();
            if (!a.id.equals(r.p("id"))) throw new ApiError(403, "This action is unauthorized.");
            if (find(s.data.getAsJsonArray("kyc_ids"), r.need("id_type")) == null) throw new ApiError(422, "The selected id type is invalid.");
            r.need("id_number");
            a.p.addProperty("is_verified", true);
            return obj("data", obj("type", "files", "id", s.newId()));
        });
        s.route("GET", "/store/apps/details", r -> {
            JsonObject app = s.data.getAsJsonObject("app");
            if (!str(app, "package").equals(r.q("id"))) throw new ApiError(404, "We're sorry, the requested URL was not found on this server.");
            return new Html("<html><head><title>" + str(app, "title") + "</title></head><body><h1>" + str(app, "title") + "</h1>"
                    + "<div class=\"info\"><div class=\"label\">Current Version</div><span class=\"value\">" + str(app, "version")
                    + "</span></div></body></html>");
        });
    }

    private Set<String> read(Account a) { return read.computeIfAbsent(a.id, k -> new HashSet<>()); }

    private Set<String> deleted(Account a) { return deleted.computeIfAbsent(a.id, k -> new HashSet<>()); }

    private JsonObject message(Account a, JsonObject m) {
        return item("messages", str(m, "id"), obj("subject", str(m, "subject"), "body", str(m, "body"), "is_active", true,
                "category", str(m, "category"), "created_by", false, "is_read", read(a).contains(str(m, "id")),
                "created_at", str(m, "created_at"), "updated_at", str(m, "created_at"), "image", m.get("image"), "link", m.get("link")));
    }

    /** A consent or a content as the app's ConsentData reads it. */
    static JsonObject consent(JsonObject c, boolean agreed) {
        boolean required = c.has("isRequired") && c.get("isRequired").getAsBoolean();
        return item("consents", str(c, "id"), obj("consent_id", str(c, "id"), "title", str(c, "title"), "slug", str(c, "slug"),
                "body", str(c, "body"), "has_agreed", agreed, "isRequired", required, "version", text(c, "version"),
                "image_src", text(c, "image_src"), "is_active", !c.has("is_active") || c.get("is_active").getAsBoolean()));
    }

    static JsonObject find(JsonArray list, String id) {
        if (list == null) return null;
        for (JsonElement e : list) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** One content or consent as the app's TopUpConsentsResponse reads it. */
    private JsonObject detail(JsonArray list, String id) {
        JsonObject c = find(list, id);
        if (c == null) throw new ApiError(404, "Content not found.");
        return obj("jsonapi", obj("version", "1.0"), "data", item("contents", id, obj("consent_id", id, "title", str(c, "title"),
                "slug", str(c, "slug"), "body", str(c, "body").replace("{host}", s.baseUrl()), "link", text(c, "link"),
                "is_active", !c.has("is_active") || c.get("is_active").getAsBoolean(), "image_src", text(c, "image_src"),
                "category_id", str(c, "category"))));
    }

    private static String text(JsonObject c, String key) {
        return str(c, key) == null ? "" : str(c, key);
    }

    private List<JsonObject> contents(String category, boolean activeOnly) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.data.getAsJsonArray("contents")) {
            JsonObject c = e.getAsJsonObject();
            if (matches(c, "category", category) && (!activeOnly || !c.has("is_active") || c.get("is_active").getAsBoolean())) list.add(c);
        }
        return list;
    }

    private static boolean matches(JsonObject c, String key, String want) {
        return want == null || want.equals(str(c, key));
    }

    private JsonArray municipalities(String provinceId) {
        JsonObject p = place(s.data.getAsJsonArray("provinces"), provinceId);
        if (p == null) throw new ApiError(404, "Province not found.");
        return p.getAsJsonArray("municipalities");
    }

    /** A province or municipality by its id or by its code (the screens send either). */
    private static JsonObject place(JsonArray list, String idOrCode) {
        for (JsonElement e : list) if (idOrCode.equals(str(e.getAsJsonObject(), "code"))) return e.getAsJsonObject();
        return find(list, idOrCode);
    }

    private static JsonObject places(JsonArray list, String type, String q) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject p = e.getAsJsonObject();
            if (contains(str(p, "name"), q)) {
                out.add(item(type, str(p, "id"), obj("name", str(p, "name"), "code", str(p, "code"), "zip", str(p, "zip"))));
            }
        }
        return obj("data", out);
    }
}

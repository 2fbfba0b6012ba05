package server;

import static server.BackendServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

/** CMS contents and consents, locations, retailer types, the MIN-header lookup and the store's listing page. */
final class Content {
    private static final int CONTENTS_PER_PAGE = 10;
    private final BackendServer s;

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
            JsonObject m = find(municipalities(r.p("p")), r.p("m"));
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
        s.route("GET", "/store/apps/details", r -> {
            JsonObject app = s.data.getAsJsonObject("app");
            if (!str(app, "package").equals(r.q("id"))) throw new ApiError(404, "We're sorry, the requested URL was not found on this server.");
            return new Html("<html><head><title>" + str(app, "title") + "</title></head><body><h1>" + str(app, "title") + "</h1>"
                    + "<div class=\"info\"><div class=\"label\">Current Version</div><span class=\"value\">" + str(app, "version")
                    + "</span></div></body></html>");
        });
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
    private static JsonObject detail(JsonArray list, String id) {
        JsonObject c = find(list, id);
        if (c == null) throw new ApiError(404, "Content not found.");
        return obj("jsonapi", obj("version", "1.0"), "data", item("contents", id, obj("consent_id", id, "title", str(c, "title"),
                "slug", str(c, "slug"), "body", str(c, "body"), "link", text(c, "link"),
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
        JsonObject p = find(s.data.getAsJsonArray("provinces"), provinceId);
        if (p == null) throw new ApiError(404, "Province not found.");
        return p.getAsJsonArray("municipalities");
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

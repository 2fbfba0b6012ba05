package server;

import static server.BackendServer.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import server.BackendServer.Req;

/** Product catalog: product types, brands, products, and each retailer's stock items (sell goods). */
final class Catalog {
    private static final List<String> STATUSES = Arrays.asList("Available", "Returned", "Defective", "Sold");
    private final BackendServer s;
    private final Map<String, JsonObject> items = new LinkedHashMap<>();
    private final Map<String, String> owners = new LinkedHashMap<>();

    Catalog(BackendServer s) {
        this.s = s;
        s.route("GET", "/retailer/api/v1/product-types", r -> {
            r.user();
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : s.data.getAsJsonArray("product_types")) list.add(item("product-types", e.getAsString(), obj("type", e.getAsString())));
            return page(list, r.q("page"), 20);
        });
        s.route("GET", "/retailer/api/v1/brands", r -> {
            r.user();
            return page(named("brands", null), r.q("page"), 50);
        });
        s.route("GET", "/retailer/api/v1/brands/{id}", r -> one("brands", r));
        s.route("GET", "/retailer/api/v1/products", r -> {
            r.user();
            return page(named("products", r.q("type")), r.q("page"), 20);
        });
        s.route("GET", "/retailer/api/v1/products/{id}", r -> one("products", r));
        s.route("GET", "/retailer/api/v1/stock-items", r -> {
            Account a = r.user();
            List<JsonObject> list = new ArrayList<>();
            for (Map.Entry<String, JsonObject> e : items.entrySet()) {
                JsonObject it = e.getValue();
                boolean match = (r.q("imei") == null || r.q("imei").equalsIgnoreCase(str(it, "imei")) || r.q("imei").equalsIgnoreCase(str(it, "serial_number")))
                        && (r.q("min") == null || last10(r.q("min")).equals(last10(str(it, "min"))));
                if (owners.get(e.getKey()).equals(a.id) && match) list.add(item("stock-items", e.getKey(), it));
            }
            if (list.isEmpty() && (r.q("imei") != null || r.q("min") != null)) throw new ApiError(404, "The item cannot be found in your catalog.");
            return page(list, r.q("page"), 20);
        });
        s.route("POST", "/retailer/api/v1/stock-items", r -> {
            String id = s.newId();
            JsonObject it = save(r, id);
            owners.put(id, r.user().id);
            items.put(id, it);
            return obj("data", item("stock-items", id, it));
        });
        s.route("PUT", "/retailer/api/v1/stock-items/{id}", r -> {
            mine(r);
            items.put(r.p("id"), save(r, r.p("id")));
            return obj("data", item("stock-items", r.p("id"), items.get(r.p("id"))));
        });
        s.route("DELETE", "/retailer/api/v1/items/{id}", r -> {
            mine(r);
            items.remove(r.p("id"));
            owners.remove(r.p("id"));
            return success("Item deleted.");
        });
    }

    private List<JsonObject> named(String kind, String type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.data.getAsJsonArray(kind)) {
            JsonObject p = e.getAsJsonObject();
            if (type == null || type.equalsIgnoreCase(str(p, "type"))) list.add(item(kind, str(p, "id"), obj("name", str(p, "name"))));
        }
        return list;
    }

    private Object one(String kind, Req r) {
        r.user();
        JsonObject p = Content.find(s.data.getAsJsonArray(kind), r.p("id"));
        if (p == null) throw new ApiError(404, "Not found.");
        return obj("data", item(kind, r.p("id"), obj("name", str(p, "name"))));
    }

    private void mine(Req r) {
        if (!r.user().id.equals(owners.get(r.p("id")))) throw new ApiError(404, "The item cannot be found in your catalog.");
    }

    /** A stock item from the request, checked against its product type's required fields. */
    private JsonObject save(Req r, String id) {
        Account a = r.user();
        JsonObject product = Content.find(s.data.getAsJsonArray("products"), r.need("product_id"));
        if (product == null) throw new ApiError(422, "The selected product id is invalid.");
        JsonObject brand = Content.find(s.data.getAsJsonArray("brands"), str(product, "brand_id"));
        String type = str(product, "type"), status = r.need("item_status");
        if (!STATUSES.contains(status)) throw new ApiError(422, "The selected item status is invalid.");
        if (!"Phone".equals(type)) {
            r.need("min");
            r.need("expiry_date");
        }
        if (!"SIM".equals(type)) r.need("imei");
        if ("Phone".equals(type)) r.need("serial_number");
        for (Map.Entry<String, JsonObject> e : items.entrySet()) {
            if (e.getKey().equals(id) || !owners.get(e.getKey()).equals(a.id)) continue;
            for (String k : new String[] {"min", "imei", "serial_number"}) {
                if (r.s(k) != null && r.s(k).equalsIgnoreCase(str(e.getValue(), k))) throw new ApiError(422, "The " + k.replace('_', ' ') + " has already been taken.");
            }
        }
        return obj("product_type", type, "brand_id", str(brand, "id"), "brand_name", str(brand, "name"), "product_id", str(product, "id"),
                "product_name", str(product, "name"), "serial_number", r.s("serial_number") == null ? "" : r.s("serial_number"),
                "min", r.s("min") == null ? "" : r.s("min"), "imei", r.s("imei"), "expiry_date", r.s("expiry_date") == null ? "" : r.s("expiry_date"),
                "item_status", status);
    }
}

package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's backend (api/DMSService.java, auth/MINHeader/MinHeaderService.java) and for the
 * app store's listing page. In-memory state; the catalogue comes from data.json beside this class.
 * In a test: {@code BackendServer s = BackendServer.start(0); System.setProperty("api.host", s.baseUrl());}
 */
public final class BackendServer implements AutoCloseable {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final SecureRandom RANDOM = new SecureRandom();
    static final long OTP_MILLIS = 5 * 60 * 1000;

    interface Handler { Object handle(Req r) throws Exception; }

    private static final class Route {
        final String method; final String[] parts; final Handler h;
        Route(String method, String path, Handler h) { this.method = method; this.parts = split(path); this.h = h; }
    }

    static final class ApiError extends RuntimeException {
        final int status; final String code;
        ApiError(int status, String detail) { this(status, null, detail); }
        /** An error with a string code (such as "NEG0019"), also given as data.error, and no top-level message. */
        ApiError(int status, String code, String detail) { super(detail); this.status = status; this.code = code; }
    }

    static final class Html { final String text; Html(String text) { this.text = text; } }

    static final class Part {
        final String filename, contentType; final byte[] bytes;
        Part(String filename, String contentType, byte[] bytes) { this.filename = filename; this.contentType = contentType; this.bytes = bytes; }
    }

    static final class Account {
        final String id; String password, mpin; int pinFails; boolean logoutOffered; long passwordLoginUntil;
        final JsonObject p;
        final Set<String> agreed = new LinkedHashSet<>();
        Account(String id, JsonObject p) { this.id = id; this.p = p; }
        String min() { return str(p, "mobile_identification_number"); }
        String mobile() { return str(p, "mobile"); }
    }

    static final class Session {
        final String token; final Account acc; boolean active = true;
        Session(String token, Account acc) { this.token = token; this.acc = acc; }
    }

    private static final class Otp {
        final String code, module; final long at; boolean verified;
        Otp(String code, String module) { this.code = code; this.module = module; this.at = System.currentTimeMillis(); }
    }

    final class Req {
        final Map<String, String> params = new HashMap<>(), query, form = new HashMap<>();
        final Map<String, Part> files = new HashMap<>();
        final Headers headers; final Part raw; JsonElement json = JsonNull.INSTANCE;

        Req(HttpExchange ex, byte[] body) {
            headers = ex.getRequestHeaders();
            query = decodeForm(ex.getRequestURI().getRawQuery());
            String type = headers.getFirst("Content-Type") == null ? "" : headers.getFirst("Content-Type");
            raw = new Part(null, type, body);
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (type.startsWith("multipart/form-data")) {
                for (Map.Entry<String, Part> e : multipart(body, type.substring(type.indexOf("boundary=") + 9)).entrySet()) {
                    if (e.getValue().filename == null) form.put(e.getKey(), new String(e.getValue().bytes, StandardCharsets.UTF_8));
                    else files.put(e.getKey(), e.getValue());
                }
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                form.putAll(decodeForm(text));
            } else if (!text.isEmpty() && (text.startsWith("{") || text.startsWith("["))) {
                json = JsonParser.parseString(text);
            }
        }

        String p(String name) { return params.get(name); }
        String q(String name) { String v = query.get(name); return v == null || v.isEmpty() ? null : v; }
        JsonObject body() { return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject(); }

        /** A field of the JSON or form body, null when absent or empty. */
        String s(String key) {
            String v = form.containsKey(key) ? form.get(key) : str(body(), key);
            return v == null || v.trim().isEmpty() ? null : v.trim();
        }

        String need(String key) {
            String v = s(key);
            if (v == null) throw new ApiError(422, "The " + key.replace('_', ' ') + " field is required.");
            return v;
        }

        boolean flag(String key) {
            String v = s(key);
            return "true".equalsIgnoreCase(v) || "1".equals(v);
        }

        String token() {
            String a = headers.getFirst("Authorization");
            return a != null && a.startsWith("Bearer ") ? a.substring(7).trim() : null;
        }

        /** The signed-in account: 401 without a known token, 503 once its session has ended. */
        Account user() {
            Session s = sessions.get(token());
            if (s == null) throw new ApiError(401, "Unauthenticated.");
            if (!s.active) throw new ApiError(503, "Your session has expired. Please log in again.");
            return s.acc;
        }
    }

    final HttpServer http;
    private final ExecutorService pool;
    final JsonObject data;
    private final List<Route> routes = new ArrayList<>();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Otp> otps = new HashMap<>();
    /** Load wallets of the retailer SIMs, by the last ten digits of the number. */
    final Map<String, Double> loadWallets = new LinkedHashMap<>();
    private int nextId = 5000;
    Wallet wallet;

    private BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonElement e : data.getAsJsonArray("retailer_sims")) {
            loadWallets.put(last10(str(e.getAsJsonObject(), "min")), e.getAsJsonObject().get("balance").getAsDouble());
        }
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            Account acc = new Account(str(a.getAsJsonObject("profile"), "id"), a.getAsJsonObject("profile").deepCopy());
            acc.password = str(a, "password");
            acc.mpin = str(a, "mpin");
            for (JsonElement c : a.getAsJsonArray("agreed_consents")) acc.agreed.add(c.getAsString());
            accounts.put(acc.id, acc);
        }
        new Auth(this);
        new Content(this);
        new Load(this);
        new Catalog(this);
        wallet = new Wallet(this);
        new Bills(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::dispatch);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
    }

    /** Binds 127.0.0.1:port (0 = a free port) and starts serving. */
    public static BackendServer start(int port) throws IOException { return new BackendServer(port); }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    @Override public void close() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The one-time code last sent to a mobile number (any format) or an email address, or null. */
    public synchronized String lastOtp(String mobileOrEmail) {
        Otp o = otps.get(identity(mobileOrEmail));
        return o == null ? null : o.code;
    }

    /** Sets the version that the store's listing page shows. */
    public synchronized void setStoreVersion(String version) {
        data.getAsJsonObject("app").addProperty("version", version);
    }

    /** Makes the account of a mobile number first time, as a newly registered retailer is. */
    public synchronized void setFirstTime(String mobile) {
        accountByLogin(mobile).p.addProperty("is_first_time", true);
    }

    /** The review details last submitted for an e-wallet registration of this mobile number (any format), or null. */
    public synchronized JsonObject ewalletApplication(String mobile) {
        return wallet.submitted(mobile);
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend serving at " + s.baseUrl());
    }

    void route(String method, String path, Handler h) { routes.add(new Route(method, path, h)); }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String[] parts = split(ex.getRequestURI().getPath());
            Object out;
            int status = 200;
            synchronized (this) {
                try {
                    out = null;
                    boolean pathKnown = false;
                    for (Route r : routes) {
                        Map<String, String> params = match(r.parts, parts);
                        if (params == null) continue;
                        pathKnown = true;
                        if (!r.method.equals(ex.getRequestMethod())) continue;
                        Req req = new Req(ex, body);
                        req.params.putAll(params);
                        out = r.h.handle(req);
                        break;
                    }
                    if (out == null) throw new ApiError(pathKnown ? 405 : 404, pathKnown ? "Method not allowed." : "Not found.");
                } catch (ApiError e) {
                    status = e.status;
                    out = errors(e);
                } catch (Exception e) {
                    e.printStackTrace();
                    status = 500;
                    out = errors(new ApiError(500, "Server error: " + e));
                }
            }
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
            byte[] bytes;
            if (out instanceof Html) {
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                bytes = ((Html) out).text.getBytes(StandardCharsets.UTF_8);
            } else if (out instanceof Part) {
                String type = ((Part) out).contentType;
                ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
                bytes = ((Part) out).bytes;
            } else {
                ex.getResponseHeaders().set("Content-Type", "application/json");
                bytes = GSON.toJson(json(out)).getBytes(StandardCharsets.UTF_8);
            }
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
        } finally {
            ex.close();
        }
    }

    // ---- shared state ----

    Account accountByLogin(String login) {
        String id = identity(login);
        if (id.isEmpty()) return null;
        for (Account a : accounts.values()) {
            if (id.equals(identity(a.min())) || id.equals(identity(a.mobile())) || id.equals(identity(str(a.p, "email")))) return a;
        }
        return null;
    }

    Account accountByMin(String min) {
        Account a = accountByLogin(min);
        if (a == null || min.contains("@")) throw new ApiError(404, "The mobile number is not registered.");
        return a;
    }

    Session activeSession(Account acc) {
        for (Session s : sessions.values()) if (s.acc == acc && s.active) return s;
        return null;
    }

    Session newSession(Account acc) {
        Session s = new Session(UUID.randomUUID().toString().replace("-", "") + Long.toHexString(RANDOM.nextLong()), acc);
        sessions.put(s.token, s);
        return s;
    }

    void endSessions(Account acc) {
        for (Session s : sessions.values()) if (s.acc == acc) s.active = false;
    }

    String newId() { return String.valueOf(++nextId); }

    /** Sends a new random six-digit code; the server log stands in for the SMS or email. */
    void sendOtp(String to, String module) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        otps.put(identity(to), new Otp(code, module));
        System.out.println("[" + (to.contains("@") ? "email" : "sms") + " to " + to + "] Your one-time code is " + code + " (" + module + ")");
    }

    /** Checks a code against the last one sent to that number or address; marks it verified. */
    void checkOtp(String to, String code) {
        Otp o = otps.get(identity(to));
        if (o == null) throw new ApiError(400, "The OTP does not exist.");
        if (System.currentTimeMillis() - o.at > OTP_MILLIS) throw new ApiError(400, "Expired OTP.");
        if (!o.code.equals(code == null ? "" : code.trim())) throw new ApiError(400, "Invalid OTP.");
        o.verified = true;
    }

    /** Like checkOtp, and the code can't be used again. */
    void useOtp(String to, String code) {
        checkOtp(to, code);
        otps.remove(identity(to));
    }

    /** The number or address whose last code, sent for that module, is this one. */
    String otpOwner(String module, String code) {
        for (Map.Entry<String, Otp> e : otps.entrySet()) {
            if (e.getValue().module.equals(module) && e.getValue().code.equals(code)) return e.getKey();
        }
        throw new ApiError(400, "Invalid OTP.");
    }

    boolean otpVerified(String to, String code) {
        Otp o = otps.get(identity(to));
        return o != null && o.verified && o.code.equals(code);
    }

    JsonObject profile(Account acc) {
        boolean agreed = true;
        for (JsonElement e : data.getAsJsonArray("consents")) {
            JsonObject c = e.getAsJsonObject();
            if ("registration".equals(str(c, "group")) && c.get("isRequired").getAsBoolean() && !acc.agreed.contains(str(c, "id"))) agreed = false;
        }
        acc.p.addProperty("consent_has_agreed", agreed);
        return acc.p;
    }

    /** RegistrationResponse: the account and a token. */
    JsonObject signedIn(Account acc, String token, boolean logoutOnly) {
        String m = last10(acc.mobile());
        return obj("data", obj("id", acc.id, "type", "retailers", "attributes", profile(acc)), "token", token,
                "is_for_logout_only", logoutOnly, "mobile_last_digits", m.substring(Math.max(0, m.length() - 4)));
    }

    // ---- helpers ----

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }

    static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof List) {
            JsonArray a = new JsonArray();
            for (Object o : (List<?>) v) a.add(json(o));
            return a;
        }
        return new JsonPrimitive(v.toString());
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject errors(ApiError e) {
        JsonObject body = obj("errors", Arrays.asList(obj("code", e.code == null ? (Object) e.status : e.code, "detail", e.getMessage(), "message", e.getMessage())));
        if (e.code != null) {
            body.add("data", obj("error", obj("code", e.code, "message", e.getMessage(), "spiel", e.getMessage())));
            body.addProperty("status_code", String.valueOf(e.status));
        } else {
            body.addProperty("status", e.status);
            body.addProperty("message", e.getMessage());
        }
        return body;
    }

    static JsonObject success(String detail) {
        return obj("success", Arrays.asList(obj("code", 200, "detail", detail, "message", detail)));
    }

    /** A page of a collection: {data:[...], meta:{pagination:{...}}}. */
    static JsonObject page(List<JsonObject> items, String pageParam, int perPage) {
        int total = items.size(), pages = Math.max(1, (total + perPage - 1) / perPage);
        int page = pageParam == null ? 1 : Math.max(1, Integer.parseInt(pageParam));
        List<JsonObject> slice = items.subList(Math.min(total, (page - 1) * perPage), Math.min(total, page * perPage));
        return obj("data", new ArrayList<>(slice), "meta", obj("pagination", pagination(total, slice.size(), perPage, page, pages)));
    }

    static JsonObject pagination(int total, int count, int perPage, int page, int pages) {
        return obj("total", total, "count", count, "per_page", perPage, "current_page", page, "last_page", pages, "total_pages", pages);
    }

    static JsonObject item(String type, String id, JsonObject attributes) {
        return obj("type", type, "id", id, "attributes", attributes);
    }

    static String digits(String s) { return s == null ? "" : s.replaceAll("[^0-9]", ""); }

    static String last10(String s) {
        String d = digits(s);
        return d.length() > 10 ? d.substring(d.length() - 10) : d;
    }

    /** "+63" and the last ten digits: the form the app reads a mobile number in. */
    static String plus63(String s) { return "+63" + last10(s); }

    static String identity(String s) {
        if (s == null) return "";
        return s.contains("@") ? s.trim().toLowerCase() : last10(s);
    }

    static boolean contains(String text, String q) {
        return q == null || (text != null && text.toLowerCase().contains(q.toLowerCase()));
    }

    private static String[] split(String path) {
        String p = path.replaceAll("^/+|/+$", "");
        return p.isEmpty() ? new String[0] : p.split("/");
    }

    private static Map<String, String> match(String[] pattern, String[] parts) {
        if (pattern.length != parts.length) return null;
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < parts.length; i++) {
            if (pattern[i].startsWith("{")) params.put(pattern[i].substring(1, pattern[i].length() - 1), decode(parts[i]));
            else if (!pattern[i].equals(parts[i])) return null;
        }
        return params;
    }

    private static Map<String, String> decodeForm(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i < 0) m.put(decode(kv), "");
            else m.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, Part> multipart(byte[] body, String boundary) {
        Map<String, Part> parts = new LinkedHashMap<>();
        byte[] delim = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int headEnd = indexOf(body, blank, start);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
            String name = headerParam(head, "name"), type = null;
            for (String line : head.split("\r\n")) if (line.toLowerCase().startsWith("content-type:")) type = line.substring(13).trim();
            parts.put(name, new Part(headerParam(head, "filename"), type, Arrays.copyOfRange(body, headEnd + 4, next - 2)));
            pos = next;
        }
        return parts;
    }

    private static String headerParam(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}

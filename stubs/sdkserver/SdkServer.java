/*
 * Stand-in for the SDK's servers (sign-in, pay, feature flags, tracking, location, customer
 * service, cloud archive, pages): one small HTTP server on this machine, answering from memory.
 */
package sdkserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class SdkServer {
    private static final Gson GSON = new Gson();
    private static SdkServer running;

    /** One request as the server received it. */
    public static final class Received {
        public final String path;
        public final Map<String, String> params;

        Received(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }
    }

    private static final class Account {
        final String uid;
        final String username;
        final List<String[]> messages = new ArrayList<>(); // text, read flag

        Account(String uid) {
            this.uid = uid;
            this.username = "guest_" + uid;
        }
    }

    private static final class Order {
        final String orderNo;
        final Account account;
        final Map<String, String> params;
        boolean paid;

        Order(String orderNo, Account account, Map<String, String> params) {
            this.orderNo = orderNo;
            this.account = account;
            this.params = params;
        }
    }

    /** Feature flags served to every device; tests and the example set them. */
    public final Map<String, String> flags = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Every request, in order. */
    public final List<Received> received = Collections.synchronizedList(new ArrayList<>());

    private final Map<String, Account> accountsByUdid = new HashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Set<String> verifiedTokens = new HashSet<>();
    private final Set<String> redeemedOrders = new HashSet<>();
    /** Play orders that the pay check found unused, by product id: the codes that can be received. */
    private final Map<String, List<String>> offeredOrders = new HashMap<>();
    /** Role id and product id of each product received. */
    private final Set<String> receivedProducts = new HashSet<>();
    private final Map<String, Map<String, String>> archives = new LinkedHashMap<>();
    private final Map<String, String> payAreas = Map.of("USD", "US", "JPY", "JP", "TWD", "TW");
    private int nextUid = 100001;
    private int nextOrder = 1;
    private int nextArchive = 1;
    private final HttpServer http;

    private SdkServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /**
     * Starts the server once, on the port of the gs.host setting that the SDK's Host reads.
     */
    public static synchronized SdkServer start() throws IOException {
        if (running == null) {
            // Only the port of gs.host is used (18765 by default); the host part is ignored and
            // the server always binds 127.0.0.1.
            running = new SdkServer(URI.create(System.getProperty("gs.host", "http://127.0.0.1:18765")).getPort());
        }
        return running;
    }

    /** Forgets accounts, orders, archives, flags and requests. */
    public synchronized void reset() {
        flags.clear();
        received.clear();
        accountsByUdid.clear();
        sessions.clear();
        orders.clear();
        verifiedTokens.clear();
        redeemedOrders.clear();
        offeredOrders.clear();
        receivedProducts.clear();
        archives.clear();
        nextUid = 100001;
        nextOrder = 1;
        nextArchive = 1;
    }

    /** A customer-service message for the account of that uid, unread until fetched. */
    public synchronized void addMessage(String uid, String text) {
        for (Account account : accountsByUdid.values()) {
            if (account.uid.equals(uid)) {
                account.messages.add(new String[]{text, "0"});
            }
        }
    }

    /** The requests made to a path, oldest first. */
    public List<Map<String, String>> requests(String path) {
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (received) {
            for (Received r : received) {
                if (r.path.equals(path)) {
                    found.add(r.params);
                }
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        received.add(new Received(path, params));
        try {
            if (path.startsWith("/page/") || path.equals("/cashier")) {
                send(exchange, 200, "text/html; charset=utf-8", page(path, params).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/img")) {
                send(exchange, 200, "image/png", image(params));
            } else {
                Object answer;
                synchronized (this) {
                    answer = answer(path, params);
                }
                if (answer == null) {
                    send(exchange, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object answer(String path, Map<String, String> p) {
        Account user = sessions.get(p.getOrDefault("access_key", ""));
        switch (path) {
            case "/account/login.guest": {
                String udid = p.getOrDefault("udid", "");
                if (udid.isEmpty()) {
                    return fail(-400, "udid missing");
                }
                // A udid seen before gets its earlier account back with a new token; new udids
                // take uids counting up from 100001.
                Account account = accountsByUdid.computeIfAbsent(udid, k -> new Account(String.valueOf(nextUid++)));
                String token = UUID.randomUUID().toString();
                sessions.put(token, account);
                return ok("uid", account.uid, "mid", "m" + account.uid, "username", account.username,
                        "access_token", token, "login_type", "guest");
            }
            case "/account/logout":
                sessions.remove(p.getOrDefault("access_key", ""));
                return ok();
            case "/account/user.info":
                return user == null ? notSignedIn() : ok("uid", user.uid, "username", user.username, "login_type", "guest");
            case "/account/bind.info":
                return user == null ? notSignedIn() : ok("uid", user.uid, "bound", false);
            case "/gapi/client/add.order": {
                if (user == null) {
                    return fail(-15, "the guest must sign in again before paying");
                }
                String orderNo = String.format(Locale.ROOT, "BS%08d", nextOrder++);
                orders.put(orderNo, new Order(orderNo, user, p));
                return ok("order_no", orderNo, "product_id", p.get("product_id"), "currency", p.get("pay_currency"),
                        "price", p.get("pay_money"), "obfuscated_account_id", user.uid, "obfuscated_profile_id", orderNo);
            }
            case "/gapi/client/google.pay.verify": {
                JsonObject purchase = JsonParser.parseString(p.getOrDefault("google_data", "{}")).getAsJsonObject();
                Order order = orders.get(text(purchase, "obfuscatedProfileId"));
                if (order == null || p.getOrDefault("google_sign", "").isEmpty()) {
                    return ok("check_result", 1);
                }
                order.paid = true;
                verifiedTokens.add(text(purchase, "purchaseToken"));
                return ok("check_result", 0);
            }
            case "/gapi/client/google.pay.check": {
                List<String> used = new ArrayList<>();
                List<String> unused = new ArrayList<>();
                List<String> invalid = new ArrayList<>();
                for (JsonElement item : JsonParser.parseString(p.getOrDefault("google_data", "[]")).getAsJsonArray()) {
                    JsonObject entry = item.getAsJsonObject();
                    JsonObject purchase = JsonParser.parseString(entry.get("googleData").getAsString()).getAsJsonObject();
                    String token = text(purchase, "purchaseToken");
                    // A token verified here, or a Play order already received, counts as used
                    // before the signature is looked at; each token is reported by its MD5 hex.
                    if (verifiedTokens.contains(token) || redeemedOrders.contains(text(purchase, "orderId"))) {
                        used.add(md5(token));
                    } else if (text(entry, "googleSign").isEmpty()) {
                        invalid.add(md5(token));
                    } else {
                        unused.add(md5(token));
                        // Only the first product id of a purchase is offered, and each Play order
                        // id is offered once per product.
                        List<String> offered = offeredOrders.computeIfAbsent(purchase.get("productIds").getAsJsonArray().get(0).getAsString(), k -> new ArrayList<>());
                        if (!offered.contains(text(purchase, "orderId"))) {
                            offered.add(text(purchase, "orderId"));
                        }
                    }
                }
                return ok("used", used, "unused", unused, "invalid", invalid);
            }
            case "/gapi/client/exchange.receive": {
                if (user == null) {
                    return notSignedIn();
                }
                String productId = p.getOrDefault("product_id", "");
                // One receipt per role and product: a second request for the same pair fails with
                // 1002, even if more codes are offered.
                String received = p.getOrDefault("role_id", "") + "|" + productId;
                if (receivedProducts.contains(received)) {
                    return fail(1002, "already received");
                }
                List<String> offered = offeredOrders.getOrDefault(productId, new ArrayList<>());
                if (offered.isEmpty()) {
                    return fail(1003, "no code to receive for " + productId);
                }
                receivedProducts.add(received);
                // Codes are handed out oldest first; the answer's order_no is the Play order id,
                // while bs_order_no is a new local number.
                String googleOrder = offered.remove(0);
                redeemedOrders.add(googleOrder);
                String orderNo = String.format(Locale.ROOT, "BS%08d", nextOrder++);
                Order order = new Order(orderNo, user, p);
                order.paid = true;
                orders.put(orderNo, order);
                return ok("product_id", productId, "order_no", googleOrder, "bs_order_no", orderNo);
            }
            case "/gapi/client/history.orders": {
                if (user == null) {
                    return notSignedIn();
                }
                List<Map<String, Object>> mine = new ArrayList<>();
                for (Order order : orders.values()) {
                    boolean typeMatches = !"1".equals(p.get("type")) || order.paid;
                    String productType = p.getOrDefault("product_type", "");
                    if (order.account == user && typeMatches && (productType.isEmpty() || productType.equals(order.params.get("product_type")))) {
                        Map<String, Object> row = new LinkedHashMap<>();
                        row.put("order_no", order.orderNo);
                        row.put("product_id", order.params.get("product_id"));
                        row.put("out_trade_no", order.params.get("out_trade_no"));
                        row.put("paid", order.paid);
                        mine.add(row);
                    }
                }
                // Pages hold ten rows: with 23 orders, page 2 gives rows 10 to 19 and page 5 an
                // empty list; a page that is not a number throws, and the request answers 500.
                int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
                int from = Math.min(mine.size(), (page - 1) * 10);
                return ok("orders", mine.subList(from, Math.min(mine.size(), from + 10)), "total", mine.size());
            }
            case "/papi/client/pay/info": {
                String currency = p.getOrDefault("currency", "");
                String area = payAreas.get(currency);
                return ok("pay_area", area == null ? "" : area, "currency", currency, "can_pay", area != null);
            }
            case "/sdk-hot-deploy/featureFlag/client/config":
                synchronized (flags) {
                    return ok(new LinkedHashMap<>(flags));
                }
            case "/cs/unread.count": {
                if (user == null) {
                    return notSignedIn();
                }
                int unread = 0;
                for (String[] message : user.messages) {
                    unread += "0".equals(message[1]) ? 1 : 0;
                }
                return ok("count", unread);
            }
            case "/cs/messages": {
                if (user == null) {
                    return notSignedIn();
                }
                List<String> texts = new ArrayList<>();
                for (String[] message : user.messages) {
                    texts.add(message[0]);
                    // Fetching the messages marks them all read, so the unread count drops to zero
                    // afterwards.
                    message[1] = "1";
                }
                return ok("messages", texts);
            }
            case "/location":
                return location(p.getOrDefault("lang", ""));
            case "/archive/upload": {
                if (user == null) {
                    return notSignedIn();
                }
                String id = "A" + nextArchive++ + "-" + user.uid;
                Map<String, String> archive = new LinkedHashMap<>(p);
                archive.put("uid", user.uid);
                archives.put(id, archive);
                return ok("archive_id", id);
            }
            case "/archive/info": {
                if (user == null) {
                    return notSignedIn();
                }
                JsonArray list = new JsonArray();
                archives.forEach((id, archive) -> {
                    if (archive.get("uid").equals(user.uid)) {
                        JsonObject row = new JsonObject();
                        row.addProperty("archive_id", id);
                        row.addProperty("parse_name", archive.get("parse_name"));
                        row.addProperty("user_id", archive.get("user_id"));
                        row.addProperty("save_threshold_time", archive.get("save_threshold_time"));
                        list.add(row);
                    }
                });
                return ok("archives", list.toString());
            }
            case "/archive/download": {
                if (user == null) {
                    return notSignedIn();
                }
                String id = p.getOrDefault("archive_id", "");
                Map<String, String> archive = archives.get(id);
                if (archive == null || !archive.get("uid").equals(user.uid)) {
                    return fail(404, "no archive " + id);
                }
                return ok("archive_id", id, "data", archive.get("data"));
            }
            case "/archive/delete": {
                if (user == null) {
                    return notSignedIn();
                }
                String userId = p.getOrDefault("user_id", "");
                List<String> deleted = new ArrayList<>();
                // Every archive of this account with the given user_id is removed; deleted.add
                // always returns true, so it only records the id.
                archives.entrySet().removeIf(e -> e.getValue().get("uid").equals(user.uid)
                        && userId.equals(e.getValue().get("user_id")) && deleted.add(e.getKey()));
                return deleted.isEmpty() ? fail(404, "no archive for user " + userId) : ok("archive_ids", String.join(",", deleted));
            }
            case "/track":
            case "/game/role.create":
            case "/game/zone.notify":
            case "/probe":
                return ok();
            default:
                return null;
        }
    }

    /** Hong Kong, Macao and Taiwan locales answer as such; other regions by their code. */
    private static Object location(String lang) {
        String region = Locale.forLanguageTag(lang).getCountry();
        if (region.isEmpty()) {
            return ok("code", "1", "country", "", "province", "");
        }
        Map<String, String> provinces = Map.of("HK", "香港", "MO", "澳门", "TW", "台湾");
        if (provinces.containsKey(region) || region.equals("CN")) {
            return ok("code", "0", "country", "中国", "province", provinces.getOrDefault(region, ""));
        }
        return ok("code", "0", "country", region, "province", "");
    }

    private static String page(String path, Map<String, String> params) {
        StringBuilder rows = new StringBuilder();
        params.forEach((k, v) -> rows.append("<li>").append(k).append(" = ").append(v).append("</li>"));
        return "<!doctype html><html><body><h1>" + path + "</h1><ul>" + rows + "</ul></body></html>";
    }

    /** A plain square of the colour asked for, e.g. /img?color=1E88E5&size=24. */
    private static byte[] image(Map<String, String> params) throws IOException {
        int size = Integer.parseInt(params.getOrDefault("size", "16"));
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(Integer.parseInt(params.getOrDefault("color", "808080"), 16)).getRGB();
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            data.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return ok(data);
    }

    private static Map<String, Object> ok(Map<String, ?> data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 0);
        answer.put("message", "ok");
        answer.put("data", data);
        return answer;
    }

    private static Map<String, Object> fail(int code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("message", message);
        return answer;
    }

    private static Map<String, Object> notSignedIn() {
        return fail(-101, "not signed in");
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

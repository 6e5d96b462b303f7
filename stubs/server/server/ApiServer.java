/*
 * Stand-in for the app's API server, which can't be had: a small working replacement with
 * in-memory state, answering every call that app.api.ApiClient makes (POST, form or multipart
 * body, JSON answer with snake_case keys). It keeps devices and users, likes, blocks, chat rooms
 * and messages, point packages, orders and purchases, push tokens and uploaded logs.
 * Run it with `main` (port from the first argument, default 8080), or in a test with start(0).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

public final class ApiServer {

    /** Items per page of every paged list. */
    public static final int PAGE_SIZE = 30;
    /** Points a message costs to send, by message type (1 text, 2 image, 3 location). */
    public static final int[] SEND_COST = {0, 10, 20, 10};
    /** Points a received message costs to open, by message type. */
    public static final int[] OPEN_COST = {0, 5, 10, 5};
    /** Level-limit indexes (the app's permission codes) open to every user: send and open text. */
    private static final int[] FREE_LIMITS = {2, 3};
    /** Level-limit indexes opened by a first purchase: image and location, send and open. */
    private static final int[] PAID_LIMITS = {4, 5, 10, 11};
    private static final String SUPPORT_NAME = "サポート";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm");

    /** A registered user. Tests may read and change the fields. */
    public static final class User {
        public int id;
        public String deviceId;
        public String token;
        public String key;
        public String nickname;
        public int genderId;
        public int bloodTypeId;
        public LocalDate birthday;
        public double latitude;
        public double longitude;
        public String address = "";
        public String work = "";
        public String message = "";
        /** Stored image name, or null. */
        public String image;
        public int points;
        /** True once a purchase was credited: opens the paid level limits. */
        public boolean paid;
        public String pushToken;
        /** Sent with the search results; the app opens the profile of an entry without a link. */
        public int status = 1;

        public int age() {
            return Period.between(birthday, LocalDate.now()).getYears();
        }
    }

    /** A chat room of two users, or of a user and the support (userB 0). */
    public static final class Room {
        public int id;
        public int userA;
        public int userB;

        int partner(int me) {
            return userA == me ? userB : userA;
        }
    }

    /** A chat message; senderId and receiverId 0 are the support. */
    public static final class Msg {
        public int id;
        public int roomId;
        public int senderId;
        public int receiverId;
        public int type;
        public String text = "";
        public String image;
        public LocalDateTime time = LocalDateTime.now();
        public boolean read;
        public boolean opened;
    }

    /** A point package on sale. */
    public static final class PointPackage {
        public int id;
        public String productId;
        public int points;
        public int bonus;
        /** Price in yen. */
        public int price;
    }

    /** A checkout: state 0 pending, 1 paid, 2 cancelled. */
    public static final class Order {
        public String payload;
        public int userId;
        public int pointId;
        public int state;
        public String orderId;
        public String purchaseToken;
    }

    private final Gson gson = new Gson();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    /** Likes and blocks as {from, to}, oldest first. */
    private final List<int[]> likes = new ArrayList<>();
    private final List<int[]> blocks = new ArrayList<>();
    private final Map<Integer, Room> rooms = new LinkedHashMap<>();
    private final List<Msg> messages = new ArrayList<>();
    private final Map<Integer, PointPackage> packages = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    /** Purchase tokens already credited, with the user credited. */
    private final Map<String, Integer> creditedTokens = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<String> logs = new ArrayList<>();
    private Map<String, Object> banner;
    private String supportVersion = "1.0.0";
    private int nextId = 1;
    private HttpServer http;

    public ApiServer() {
        addPackage(1, "club.soltatia.match.point100", 100, 0, 120);
        addPackage(2, "club.soltatia.match.point500", 500, 50, 600);
        addPackage(3, "club.soltatia.match.point1000", 1000, 150, 1200);
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API server stand-in at " + server.baseUrl());
    }

    /** Starts a server on 127.0.0.1 at the port (0: a free one). */
    public static ApiServer start(int port) throws IOException {
        ApiServer server = new ApiServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The base URL for the app's "api.base.url" setting, e.g. "http://127.0.0.1:8080/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    // ---- Test API: seed and inspect state ----

    public synchronized User addUser(String deviceId, String nickname, int genderId, LocalDate birthday) {
        User user = new User();
        user.id = nextId++;
        user.deviceId = deviceId;
        user.token = UUID.randomUUID().toString();
        user.key = UUID.randomUUID().toString();
        user.nickname = nickname;
        user.genderId = genderId;
        user.birthday = birthday;
        users.put(user.id, user);
        return user;
    }

    public synchronized User user(int id) {
        return users.get(id);
    }

    public synchronized User userByDevice(String deviceId) {
        return users.values().stream().filter(u -> u.deviceId.equals(deviceId)).findFirst().orElse(null);
    }

    public synchronized boolean likes(int from, int to) {
        return has(likes, from, to);
    }

    public synchronized boolean blocks(int from, int to) {
        return has(blocks, from, to);
    }

    public synchronized void addLike(int from, int to) {
        likes.add(new int[]{from, to});
    }

    public synchronized void addBlock(int from, int to) {
        blocks.add(new int[]{from, to});
    }

    /** Stores a message from one user (0: the support) to another, in their room. */
    public synchronized Msg addMessage(int from, int to, int type, String text) {
        return store(room(from, to), from, type, text, null);
    }

    /** Messages between two users (0: the support), oldest first. */
    public synchronized List<Msg> messages(int userA, int userB) {
        Room room = findRoom(userA, userB);
        return room == null ? new ArrayList<>() : roomMessages(room.id);
    }

    public synchronized byte[] image(String name) {
        return images.get(name);
    }

    public synchronized void setBanner(String imageName, String linkUrl) {
        banner = imageName == null && linkUrl == null ? null : map("image_name", imageName, "link_url", linkUrl);
    }

    public synchronized void setSupportVersion(String version) {
        supportVersion = version;
    }

    private void addPackage(int id, String productId, int points, int bonus, int price) {
        PointPackage pkg = new PointPackage();
        pkg.id = id;
        pkg.productId = productId;
        pkg.points = points;
        pkg.bonus = bonus;
        pkg.price = price;
        packages.put(id, pkg);
    }

    public synchronized List<Order> orders() {
        return new ArrayList<>(orders.values());
    }

    public synchronized Map<String, Integer> creditedTokens() {
        return new LinkedHashMap<>(creditedTokens);
    }

    public synchronized List<String> logs() {
        return new ArrayList<>(logs);
    }

    // ---- HTTP ----

    /** An answer other than 200, with its message. */
    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        Object answer;
        try {
            Map<String, String> p = parseBody(exchange);
            synchronized (this) {
                answer = dispatch(exchange.getRequestURI().getPath(), p);
            }
        } catch (Fail e) {
            code = e.code;
            answer = map("message", e.getMessage());
        } catch (RuntimeException e) {
            code = 400;
            answer = map("message", String.valueOf(e));
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object dispatch(String path, Map<String, String> p) {
        switch (path) {
            case "/api/auth": return auth(p);
            case "/api/register": return register(p);
            case "/api/push_token": return pushToken(p);
            case "/api/users": return search(p);
            case "/api/user": return map("status_code", 1, "profile", profile(user(p, "target_id"), user(p, "user_id").id));
            case "/api/account": return map("status_code", 1, "user", profile(user(p, "user_id"), num(p, "user_id")));
            case "/api/account/edit": return editAccount(p);
            case "/api/like": return toggle(likes, p);
            case "/api/likes": return likeList(p);
            case "/api/block": return toggle(blocks, p);
            case "/api/blocks": return blockList(p);
            case "/api/chats": return chatList(p);
            case "/api/messages": return messagePage(p);
            case "/api/message/send": return sendMessage(p);
            case "/api/message/open": return openMessage(p);
            case "/api/points": return map("status_code", 1, "points", page(new ArrayList<>(packages.values()), p)
                    .stream().map(k -> map("id", k.id, "product_id", k.productId,
                            "points", String.valueOf(k.points), "bonus", String.valueOf(k.bonus),
                            "price", String.valueOf(k.price)))
                    .collect(Collectors.toList()));
            case "/api/purchase": return purchase(p);
            case "/api/badge": return badge(p);
            case "/api/log":
                logs.add(required(p, "log"));
                return map("status_code", 1);
            default: throw new Fail(404, "no such call: " + path);
        }
    }

    // ---- Calls ----

    private Object auth(Map<String, String> p) {
        String deviceId = required(p, "device_id");
        User user = userByDevice(deviceId);
        if (user == null) {
            return map("status_code", 1, "auth_status", 0, "support_version", supportVersion);
        }
        return map("status_code", 1, "auth_status", 1, "support_version", supportVersion, "user_id", user.id,
                "access_token", user.token, "user_name", user.nickname, "session_registry", session(user));
    }

    private Object register(Map<String, String> p) {
        String deviceId = required(p, "device_id");
        if (userByDevice(deviceId) != null) {
            return map("status_code", 0, "message", "device already registered");
        }
        User user = addUser(deviceId, required(p, "nickname"), num(p, "gender_id"),
                LocalDate.of(num(p, "birthday_year"), num(p, "birthday_month"), num(p, "birthday_day")));
        user.bloodTypeId = num(p, "blood_type_id");
        user.latitude = Double.parseDouble(required(p, "latitude"));
        user.longitude = Double.parseDouble(required(p, "longitude"));
        user.address = p.getOrDefault("address", "");
        user.work = p.getOrDefault("work", "");
        user.message = p.getOrDefault("message", "");
        user.image = saveImage(p, "u" + user.id + "_");
        return map("status_code", 1, "user_id", user.id, "user_token", user.token, "user_key", user.key,
                "session_registry", session(user));
    }

    private Object pushToken(Map<String, String> p) {
        user(p, "user_id").pushToken = required(p, "registration_id");
        return map("status_code", 1);
    }

    /** Other users, newest first, by gender flags (none set: both) and age bounds (0: none). */
    private Object search(Map<String, String> p) {
        User me = user(p, "user_id");
        boolean man = num(p, "gender_man") == 1;
        boolean woman = num(p, "gender_woman") == 1;
        int ageMin = num(p, "age_min");
        int ageMax = num(p, "age_max");
        List<User> found = users.values().stream()
                .filter(u -> u.id != me.id && !has(blocks, me.id, u.id) && !has(blocks, u.id, me.id))
                .filter(u -> (!man && !woman) || (man && u.genderId == 1) || (woman && u.genderId == 2))
                .filter(u -> (ageMin <= 0 || u.age() >= ageMin) && (ageMax <= 0 || u.age() <= ageMax))
                .sorted(Comparator.comparingInt((User u) -> u.id).reversed())
                .collect(Collectors.toList());
        return map("status_code", 1, "users", page(found, p).stream()
                .map(u -> map("user_id", u.id, "nickname", u.nickname, "thumb_image", u.image, "status", u.status))
                .collect(Collectors.toList()));
    }

    private Map<String, Object> profile(User u, int viewer) {
        Map<String, Object> profile = map("id", u.id, "nickname", u.nickname,
                "gender", u.genderId == 1 ? "男性" : u.genderId == 2 ? "女性" : "未設定",
                "birthday", u.birthday.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")), "age", u.age(),
                "blood_type", u.bloodTypeId >= 1 && u.bloodTypeId <= 4
                        ? new String[]{"A", "B", "O", "AB"}[u.bloodTypeId - 1] : "未設定",
                "work", u.work, "place_name", u.address, "message", u.message,
                "image_path", u.image, "thumb_path", u.image,
                "liked_flag", has(likes, viewer, u.id) ? 1 : 0, "blocked_flag", has(blocks, viewer, u.id) ? 1 : 0);
        profile.put("banner", banner);
        return profile;
    }

    private Object editAccount(Map<String, String> p) {
        User user = user(p, "user_id");
        user.nickname = required(p, "nickname");
        user.work = p.getOrDefault("work", "");
        user.message = p.getOrDefault("message", "");
        String image = saveImage(p, "u" + user.id + "_");
        if (image != null) {
            user.image = image;
        }
        return map("status_code", 1, "count", 1);
    }

    /** Like or block toggle: state 1 when the edge now exists. */
    private Object toggle(List<int[]> edges, Map<String, String> p) {
        int from = user(p, "user_id").id;
        int to = user(p, "target_id").id;
        boolean had = edges.removeIf(e -> e[0] == from && e[1] == to);
        if (!had) {
            edges.add(new int[]{from, to});
        }
        return map("status_code", 1, "state", had ? 0 : 1);
    }

    /** Like type 1: received and not returned, 2: sent and not returned, 3: mutual. Newest first. */
    private Object likeList(Map<String, String> p) {
        int me = user(p, "user_id").id;
        int type = num(p, "like_type");
        List<Integer> ids = new ArrayList<>();
        for (int i = likes.size() - 1; i >= 0; i--) {
            int[] e = likes.get(i);
            int other = type == 1 ? (e[1] == me ? e[0] : -1) : (e[0] == me ? e[1] : -1);
            if (other < 0 || ids.contains(other) || has(blocks, me, other) || has(blocks, other, me)) {
                continue;
            }
            boolean back = type == 1 ? has(likes, me, other) : has(likes, other, me);
            if (type == 3 ? back : !back) {
                ids.add(other);
            }
        }
        return map("status_code", 1, "banner", banner, "likes", userRows(page(ids, p)));
    }

    private Object blockList(Map<String, String> p) {
        int me = user(p, "user_id").id;
        List<Integer> ids = new ArrayList<>();
        for (int i = blocks.size() - 1; i >= 0; i--) {
            if (blocks.get(i)[0] == me) {
                ids.add(blocks.get(i)[1]);
            }
        }
        return map("status_code", 1, "banner", banner, "blocks", userRows(page(ids, p)));
    }

    /** Rooms with messages, latest message first, with unread counts. */
    private Object chatList(Map<String, String> p) {
        int me = user(p, "user_id").id;
        List<Room> mine = rooms.values().stream()
                .filter(r -> (r.userA == me || r.userB == me) && !roomMessages(r.id).isEmpty())
                .sorted(Comparator.comparingInt((Room r) -> last(r).id).reversed())
                .collect(Collectors.toList());
        List<Object> chats = new ArrayList<>();
        for (Room r : page(mine, p)) {
            Msg last = last(r);
            int partner = r.partner(me);
            Map<String, Object> chat = room(r, me);
            chat.put("last_message", last.type == 2 ? "" : last.text);
            chat.put("last_message_type", last.type);
            chat.put("last_message_visible_flag", last.senderId == me || last.opened || partner == 0 ? 1 : 0);
            chat.put("not_yet_read_count", roomMessages(r.id).stream().filter(m -> m.receiverId == me && !m.read).count());
            chats.add(chat);
        }
        return map("status_code", 1, "banner", banner, "chats", chats);
    }

    /** A page of a room's messages, newest first; the user's unread ones become read. */
    private Object messagePage(Map<String, String> p) {
        int me = user(p, "user_id").id;
        Room r = num(p, "chat_id") > 0 ? memberRoom(num(p, "chat_id"), me) : room(me, partnerId(p));
        int partner = r.partner(me);
        List<Msg> all = roomMessages(r.id);
        List<Msg> newest = new ArrayList<>(all);
        newest.sort(Comparator.comparingInt((Msg m) -> m.id).reversed());
        List<Object> rows = page(newest, p).stream().map(m -> message(m, me)).collect(Collectors.toList());
        all.stream().filter(m -> m.receiverId == me).forEach(m -> m.read = true);
        User u = users.get(partner);
        Map<String, Object> partnerRow = partner == 0
                ? map("id", 0, "name", SUPPORT_NAME, "free_flag", 1)
                : map("id", u.id, "name", u.nickname, "image_path", u.image, "image_file_name", u.image, "free_flag", 0);
        return map("status_code", 1, "partners", List.of(partnerRow), "chat", room(r, me), "messages", rows);
    }

    /** Sends text or an image (Base64 in message, file name in extra_message), paying its cost. */
    private Object sendMessage(Map<String, String> p) {
        User me = user(p, "user_id");
        Room r = num(p, "chat_id") > 0 ? memberRoom(num(p, "chat_id"), me.id) : room(me.id, partnerId(p));
        int type = num(p, "message_type");
        if (type < 1 || type > 3) {
            throw new Fail(400, "bad message_type");
        }
        int cost = r.partner(me.id) == 0 ? 0 : SEND_COST[type];
        if (me.points < cost) {
            return map("status_code", 0, "message", "not enough points", "point", me.points);
        }
        me.points -= cost;
        String image = null;
        if (type == 2) {
            image = "m" + (messages.size() + 1) + "_" + p.getOrDefault("extra_message", "");
            images.put(image, Base64.getMimeDecoder().decode(required(p, "message")));
        }
        Msg m = store(r, me.id, type, type == 2 ? "" : required(p, "message"), image);
        return map("status_code", 1, "point", me.points, "sent_message", message(m, me.id));
    }

    /** Opens a received message, paying its cost once (nothing for the support's). */
    private Object openMessage(Map<String, String> p) {
        User me = user(p, "user_id");
        Msg m = messages.stream().filter(x -> x.id == num(p, "message_id") && x.receiverId == me.id)
                .findFirst().orElseThrow(() -> new Fail(404, "no such message"));
        if (!m.opened) {
            int cost = m.senderId == 0 ? 0 : OPEN_COST[m.type];
            if (me.points < cost) {
                return map("status_code", 0, "message", "not enough points", "point", me.points);
            }
            me.points -= cost;
            m.opened = true;
        }
        return map("status_code", 1, "point", me.points);
    }

    /** Action 1 checkout, 2 report, 3 cancel, 4 bulk report of owned purchases. */
    private Object purchase(Map<String, String> p) {
        User me = user(p, "user_id");
        Map<String, Object> data = map("hash", p.get("hash"));
        switch (num(p, "action_type")) {
            case 1: {
                PointPackage pkg = packages.get(num(p, "point_id"));
                if (pkg == null) {
                    throw new Fail(404, "no such point package");
                }
                Order order = new Order();
                order.payload = UUID.randomUUID().toString();
                order.userId = me.id;
                order.pointId = pkg.id;
                orders.put(order.payload, order);
                data.put("payload", order.payload);
                break;
            }
            case 2: {
                Order order = myOrder(p, me);
                order.orderId = p.get("order_id");
                order.purchaseToken = required(p, "purchase_token");
                order.state = 1;
                credit(me, packages.get(order.pointId), order.purchaseToken);
                break;
            }
            case 3:
                myOrder(p, me).state = 2;
                break;
            case 4: {
                List<String> tokens = new ArrayList<>();
                for (JsonElement e : JsonParser.parseString(required(p, "purchases_data_list")).getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    String token = o.has("purchaseToken") ? o.get("purchaseToken").getAsString() : null;
                    String productId = o.has("productId") ? o.get("productId").getAsString() : null;
                    PointPackage pkg = packages.values().stream()
                            .filter(k -> k.productId.equals(productId)).findFirst().orElse(null);
                    if (token != null && (pkg != null || creditedTokens.containsKey(token))) {
                        credit(me, pkg, token);
                        if (creditedTokens.get(token) == me.id) {
                            tokens.add(token);
                        }
                    }
                }
                data.put("tokens", tokens);
                break;
            }
            default:
                throw new Fail(400, "bad action_type");
        }
        return map("status_code", 1, "data", data);
    }

    private Object badge(Map<String, String> p) {
        User me = userByDevice(required(p, "device_id"));
        if (me == null) {
            throw new Fail(404, "no such device");
        }
        long chat = messages.stream().filter(m -> m.receiverId == me.id && !m.read && m.senderId != 0).count();
        long support = messages.stream().filter(m -> m.receiverId == me.id && !m.read && m.senderId == 0).count();
        return map("status_code", 1, "chat_count", chat, "support_count", support);
    }

    // ---- Helpers ----

    /** The session part of auth and register: gender, points and level limits (0 locked). */
    private Map<String, Object> session(User user) {
        int[] limits = new int[12];
        for (int i : FREE_LIMITS) {
            limits[i] = 1;
        }
        for (int i : PAID_LIMITS) {
            limits[i] = user.paid ? 1 : 0;
        }
        return map("gender", user.genderId, "points", user.points, "level_limits", limits);
    }

    /** Credits a package's points once per purchase token. */
    private void credit(User user, PointPackage pkg, String token) {
        if (pkg != null && !creditedTokens.containsKey(token)) {
            creditedTokens.put(token, user.id);
            user.points += pkg.points + pkg.bonus;
            user.paid = true;
        }
    }

    private Order myOrder(Map<String, String> p, User me) {
        Order order = orders.get(required(p, "payload"));
        if (order == null || order.userId != me.id) {
            throw new Fail(404, "no such order");
        }
        return order;
    }

    private List<Object> userRows(List<Integer> ids) {
        return ids.stream().map(users::get)
                .map(u -> map("user_id", u.id, "nickname", u.nickname, "thumb_image", u.image))
                .collect(Collectors.toList());
    }

    private Map<String, Object> room(Room r, int me) {
        int partner = r.partner(me);
        User u = users.get(partner);
        return map("chat_id", r.id, "target_id", partner,
                "room_name", partner == 0 ? SUPPORT_NAME : u.nickname, "room_image", partner == 0 ? null : u.image);
    }

    private Map<String, Object> message(Msg m, int viewer) {
        return map("message_id", m.id, "type", m.type, "sender_type", m.senderId == viewer ? 1 : 2,
                "text", m.text, "image_path", m.image, "image_file_name", m.image, "send_time", m.time.format(TIME),
                "read_count", m.senderId == viewer && m.read ? 1 : 0, "sent_flag", 1, "delivered_flag", 1,
                "opened_flag", m.opened || m.senderId == viewer ? 1 : 0, "failed_flag", 0,
                "hidden_flag", m.senderId == viewer || m.opened || m.senderId == 0 ? 0 : 1, "deleted_flag", 0);
    }

    private Msg store(Room r, int from, int type, String text, String image) {
        Msg m = new Msg();
        m.id = messages.size() + 1;
        m.roomId = r.id;
        m.senderId = from;
        m.receiverId = r.partner(from);
        m.type = type;
        m.text = text;
        m.image = image;
        messages.add(m);
        return m;
    }

    private Msg last(Room r) {
        List<Msg> all = roomMessages(r.id);
        return all.get(all.size() - 1);
    }

    private List<Msg> roomMessages(int roomId) {
        return messages.stream().filter(m -> m.roomId == roomId).collect(Collectors.toList());
    }

    private Room findRoom(int a, int b) {
        return rooms.values().stream().filter(r -> (r.userA == a && r.userB == b) || (r.userA == b && r.userB == a))
                .findFirst().orElse(null);
    }

    /** The room of two users (b 0: the support), made when missing. */
    private Room room(int a, int b) {
        Room r = findRoom(a, b);
        if (r == null) {
            r = new Room();
            r.id = rooms.size() + 1;
            r.userA = a;
            r.userB = b;
            rooms.put(r.id, r);
        }
        return r;
    }

    private Room memberRoom(int chatId, int me) {
        Room r = rooms.get(chatId);
        if (r == null || (r.userA != me && r.userB != me)) {
            throw new Fail(404, "no such chat");
        }
        return r;
    }

    /** target_id of a chat call: 0 (the support) or a user. */
    private int partnerId(Map<String, String> p) {
        return num(p, "target_id") == 0 ? 0 : user(p, "target_id").id;
    }

    private String saveImage(Map<String, String> p, String prefix) {
        String data = p.get("image_base64");
        if (data == null) {
            return null;
        }
        String name = prefix + p.getOrDefault("file_name", "");
        images.put(name, Base64.getMimeDecoder().decode(data));
        return name;
    }

    private static boolean has(List<int[]> edges, int from, int to) {
        return edges.stream().anyMatch(e -> e[0] == from && e[1] == to);
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int from = (Math.max(1, num(p, "page_num")) - 1) * PAGE_SIZE;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    private User user(Map<String, String> p, String name) {
        User user = users.get(num(p, name));
        if (user == null) {
            throw new Fail(404, "no such user: " + p.get(name));
        }
        return user;
    }

    private static String required(Map<String, String> p, String name) {
        String value = p.get(name);
        if (value == null) {
            throw new Fail(400, "missing " + name);
        }
        return value;
    }

    private static int num(Map<String, String> p, String name) {
        String value = p.get(name);
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value.trim());
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Fields of an application/x-www-form-urlencoded or multipart/form-data body (text parts). */
    private static Map<String, String> parseBody(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> fields = new HashMap<>();
        if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                int nameAt = part.indexOf("name=\"");
                if (split < 0 || nameAt < 0 || nameAt > split) {
                    continue;
                }
                String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
                String value = part.substring(split + 4);
                fields.put(name, value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
            }
        } else if (!body.isEmpty()) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}

/*
 * STAND-IN: a plain, in-memory replacement for the Galretor game server, for runs and tests on
 * this machine only. It serves the paths and form fields of com.galretor.app.api.ApiService on
 * 127.0.0.1 and answers in the models' snake_case JSON: users and bearer tokens, rooms seeded at
 * start, games with a 3x9 ticket per player, claims, chat, the wallet with UPI deposits (approved
 * when the UTR arrives, as no admin is here to check it) and withdrawals, and the app settings.
 * Nothing is stored on disk.
 */
package com.galretor.stub;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

public class GameServer {

    public static final String[] CLAIM_TYPES = {"quick_3", "quick_5", "corners", "first_row",
            "second_row", "third_row", "full_housie_1", "full_housie_2"};
    /** Percent of the prize pool paid for each claim type, in CLAIM_TYPES order. */
    private static final int[] PRIZE_SHARES = {5, 10, 10, 10, 10, 10, 30, 15};

    /** What GET app-settings answers; a test may change them. */
    public String appVersion;
    public boolean forceUpdate;
    public String upiId = "galretor@upi";
    public String payee = "Galretor Games";

    private static GameServer shared;

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Map<Integer, User> users = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final Map<Integer, Tx> transactions = new HashMap<>();
    private int nextId = 1;

    static class User {
        int id; String name, phone, password; double balance;
        final List<Tx> history = new ArrayList<>();
    }

    static class Tx {
        int id, userId; String type, status, method, utr, upiId, createdAt; double amount;
    }

    static class Room {
        int id; String code; double entryFee; int maxPlayers;
        final List<User> members = new ArrayList<>();
        User host;
        String status = "waiting";
        final List<Integer> called = new ArrayList<>();
        final Map<Integer, int[][]> tickets = new HashMap<>();
        final List<Map<String, Object>> claims = new ArrayList<>();
        final List<Map<String, Object>> chat = new ArrayList<>();
    }

    /** A failed request: its HTTP code and the {"message": ...} it answers. */
    static class Refusal extends RuntimeException {
        final int code;
        Refusal(int code, String message) { super(message); this.code = code; }
    }

    /** How many API requests it has answered. */
    public int requests;

    public GameServer(int port) throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", this::handle);
        http.start();
    }

    /** One server for the whole JVM, with galretor.base_url pointing the app at it. */
    public static synchronized GameServer forApp() throws IOException {
        if (shared == null) {
            shared = new GameServer(0);
            System.setProperty("galretor.base_url", shared.baseUrl());
        }
        return shared;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Forgets every user, token, game and transaction, and seeds the rooms again. */
    public synchronized void reset() {
        users.clear();
        tokens.clear();
        rooms.clear();
        transactions.clear();
        appVersion = "1.0";
        forceUpdate = false;
        requests = 0;
        addRoom("FREE01", 0, 10);
        addRoom("GOLD50", 50, 6);
    }

    private void addRoom(String code, double fee, int maxPlayers) {
        Room room = new Room();
        room.id = nextId++;
        room.code = code;
        room.entryFee = fee;
        room.maxPlayers = maxPlayers;
        rooms.put(code, room);
    }

    // ── HTTP ─────────────────────────────────────────────────
    private synchronized void handle(HttpExchange ex) throws IOException {
        requests++;
        int code = 200;
        Object body;
        try {
            String path = ex.getRequestURI().getPath().substring("/api/".length());
            if (path.matches("wallet/deposit/\\d+/qr\\.png")) {
                sendQr(ex, transactions.get(Integer.parseInt(path.split("/")[2])));
                return;
            }
            body = route(ex.getRequestMethod() + " " + path, path.split("/"), form(ex), ex);
        } catch (Refusal r) {
            code = r.code;
            body = Map.of("message", r.getMessage());
        }
        byte[] out = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private Object route(String request, String[] p, Map<String, String> f, HttpExchange ex) {
        switch (request) {
            case "POST auth/register": return register(f);
            case "POST auth/login":    return login(f);
            case "GET app-settings":
                return Map.of("app_version", appVersion, "force_update", forceUpdate,
                        "app_url", baseUrl() + "download");
        }
        String token = String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).replaceFirst("^Bearer ", "");
        User me = tokens.get(token);
        if (me == null) throw new Refusal(401, "Unauthenticated");
        if (request.equals("POST auth/logout")) {
            tokens.remove(token);
            return Map.of("message", "Logged out");
        }
        if (request.equals("GET rooms")) {
            List<Object> list = new ArrayList<>();
            for (Room r : rooms.values()) list.add(roomJson(r));
            return Map.of("rooms", list);
        }
        if (request.equals("POST rooms/join")) return join(me, room(f.get("code")));
        if (request.equals("GET wallet")) {
            List<Object> recent = new ArrayList<>();
            for (Tx t : me.history) recent.add(0, txJson(t));
            return Map.of("balance", me.balance, "recent", recent);
        }
        if (request.equals("GET wallet/settings")) return Map.of("upi_id", upiId, "payee", payee);
        if (request.equals("POST wallet/deposit")) return deposit(me, amount(f));
        if (request.equals("POST wallet/withdraw")) return withdraw(me, amount(f), f.get("upi_id"));
        if (p.length == 4 && request.startsWith("POST wallet/deposit/") && p[3].equals("utr"))
            return utr(me, p[2], f.get("utr"));
        if (p.length >= 2 && p[0].equals("rooms")) {
            Room room = room(p[1]);
            String action = request.substring(0, request.indexOf(' ') + 1)
                    + String.join("/", Arrays.copyOfRange(p, 2, p.length));
            switch (action) {
                case "GET ":                  return Map.of("room", roomJson(room));
                case "GET game/state":        return state(me, room);
                case "POST game/start":       return start(me, room);
                case "POST game/next":        return next(me, room);
                case "POST game/claim":       return claim(room, f.get("type"), f.get("user_name"));
                case "GET chat/messages":     return Map.of("messages", room.chat);
                case "POST chat/messages":    return chat(me, room, f.get("message"));
            }
        }
        throw new Refusal(404, "Not found");
    }

    // ── Auth ─────────────────────────────────────────────────
    private Object register(Map<String, String> f) {
        String name = f.get("name"), phone = f.get("phone"), password = f.get("password");
        if (blank(name) || blank(phone) || blank(password) || password.length() < 6)
            throw new Refusal(422, "Name, phone and a password of 6 or more characters are required");
        for (User u : users.values())
            if (u.phone.equals(phone)) throw new Refusal(422, "Phone number already registered");
        User u = new User();
        u.id = nextId++;
        u.name = name;
        u.phone = phone;
        u.password = password;
        users.put(u.id, u);
        return session(u);
    }

    private Object login(Map<String, String> f) {
        for (User u : users.values())
            if (u.phone.equals(f.get("phone")) && u.password.equals(f.get("password"))) return session(u);
        throw new Refusal(401, "Invalid phone number or password");
    }

    private Object session(User u) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, u);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", u.id);
        user.put("name", u.name);
        user.put("phone", u.phone);
        user.put("wallet_balance", u.balance);
        return Map.of("token", token, "user", user);
    }

    // ── Rooms ────────────────────────────────────────────────
    private Room room(String code) {
        Room room = code == null ? null : rooms.get(code.trim().toUpperCase());
        if (room == null) throw new Refusal(404, "Room not found");
        return room;
    }

    private Map<String, Object> roomJson(Room r) {
        List<Object> members = new ArrayList<>();
        for (User u : r.members)
            members.add(Map.of("user_id", u.id, "user_name", u.name, "is_host", u == r.host));
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", r.id);
        json.put("code", r.code);
        json.put("entry_fee", r.entryFee);
        json.put("max_players", r.maxPlayers);
        json.put("users", members);
        json.put("users_count", members.size());
        json.put("game_status", r.status);
        json.put("scheduled_at", null);
        json.put("prize_pool", pool(r));
        return json;
    }

    private Object join(User me, Room room) {
        if (!room.members.contains(me)) {
            if (room.members.size() >= room.maxPlayers) throw new Refusal(422, "Room is full");
            if (me.balance < room.entryFee) throw new Refusal(422, "Insufficient balance to join this room");
            if (room.entryFee > 0) {
                me.balance -= room.entryFee;
                record(me, "entry_fee", room.entryFee, "completed");
            }
            room.members.add(me);
            if (room.host == null) room.host = me;
            if (!room.status.equals("waiting")) room.tickets.put(me.id, ticket());
        }
        return Map.of("message", "Joined", "room", roomJson(room));
    }

    private double pool(Room r) {
        return r.entryFee * r.members.size();
    }

    // ── Game ─────────────────────────────────────────────────
    private Object state(User me, Room r) {
        Map<String, Object> prizes = new LinkedHashMap<>();
        for (int i = 0; i < CLAIM_TYPES.length; i++) prizes.put(CLAIM_TYPES[i], pool(r) * PRIZE_SHARES[i] / 100);
        int current = r.called.isEmpty() ? 0 : r.called.get(r.called.size() - 1);
        List<Object> tickets = new ArrayList<>();
        if (r.tickets.containsKey(me.id)) tickets.add(Map.of("numbers", r.tickets.get(me.id)));
        Map<String, Object> game = new LinkedHashMap<>();
        game.put("status", r.status);
        game.put("current_number", current);
        game.put("called_count", r.called.size());
        game.put("tickets", tickets);
        Map<String, Object> state = new LinkedHashMap<>(game);
        state.put("called_numbers", r.called);
        state.put("prize_amounts", prizes);
        state.put("claimed_prizes", r.claims);
        state.put("player_count", r.members.size());
        state.put("max_players", r.maxPlayers);
        state.put("entry_fee", r.entryFee);
        state.put("prize_pool", pool(r));
        state.put("game", game);
        return state;
    }

    private void hostOnly(User me, Room r) {
        if (me != r.host) throw new Refusal(403, "Only the host can do that");
    }

    private Object start(User me, Room r) {
        hostOnly(me, r);
        if (!r.status.equals("waiting")) throw new Refusal(422, "The game has already started");
        for (User u : r.members) r.tickets.put(u.id, ticket());
        r.status = "running";
        return Map.of("message", "Game started");
    }

    private Object next(User me, Room r) {
        hostOnly(me, r);
        if (!r.status.equals("running")) throw new Refusal(422, "The game is not running");
        List<Integer> left = new ArrayList<>();
        for (int n = 1; n <= 90; n++) if (!r.called.contains(n)) left.add(n);
        int number = left.get(random.nextInt(left.size()));
        r.called.add(number);
        if (r.called.size() == 90) r.status = "completed";
        return Map.of("number", number);
    }

    private Object claim(Room r, String type, String player) {
        if (!r.status.equals("running")) throw new Refusal(422, "The game is not running");
        if (!Arrays.asList(CLAIM_TYPES).contains(type)) throw new Refusal(422, "Unknown claim type");
        for (Map<String, Object> c : r.claims)
            if (c.get("type").equals(type)) throw new Refusal(422, "Already claimed");
        r.claims.add(Map.of("type", type, "player", String.valueOf(player)));
        if (r.claims.stream().filter(c -> c.get("type").toString().startsWith("full_housie")).count() == 2)
            r.status = "completed";
        return Map.of("message", "Claim approved");
    }

    /**
     * A 3x9 ticket: five numbers a row, every column used, column c holding numbers of its tens
     * (1-9, 10-19, ... 80-90) in rising order down the column; 0 is an empty cell.
     */
    int[][] ticket() {
        boolean[][] used;
        int[] perColumn;
        do {
            used = new boolean[3][9];
            perColumn = new int[9];
            for (int row = 0; row < 3; row++) {
                List<Integer> cols = new ArrayList<>(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8));
                Collections.shuffle(cols, random);
                for (int c : cols.subList(0, 5)) { used[row][c] = true; perColumn[c]++; }
            }
        } while (Arrays.stream(perColumn).anyMatch(n -> n == 0));
        int[][] numbers = new int[3][9];
        for (int c = 0; c < 9; c++) {
            List<Integer> pool = new ArrayList<>();
            for (int n = Math.max(1, c * 10); n <= (c == 8 ? 90 : c * 10 + 9); n++) pool.add(n);
            Collections.shuffle(pool, random);
            List<Integer> picked = new ArrayList<>(pool.subList(0, perColumn[c]));
            Collections.sort(picked);
            for (int row = 0, k = 0; row < 3; row++) if (used[row][c]) numbers[row][c] = picked.get(k++);
        }
        return numbers;
    }

    private Object chat(User me, Room r, String text) {
        if (blank(text)) throw new Refusal(422, "Empty message");
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("id", nextId++);
        msg.put("room_id", r.id);
        msg.put("user_name", me.name);
        msg.put("message", text);
        msg.put("created_at", now());
        r.chat.add(msg);
        return Map.of("chat_message", msg);
    }

    // ── Wallet ───────────────────────────────────────────────
    private double amount(Map<String, String> f) {
        try {
            double amount = Double.parseDouble(f.get("amount"));
            if (amount > 0) return amount;
        } catch (RuntimeException ignored) { }
        throw new Refusal(422, "Invalid amount");
    }

    private Tx record(User u, String type, double amount, String status) {
        Tx t = new Tx();
        t.id = nextId++;
        t.userId = u.id;
        t.type = type;
        t.amount = amount;
        t.status = status;
        t.createdAt = now();
        u.history.add(t);
        transactions.put(t.id, t);
        return t;
    }

    private Map<String, Object> txJson(Tx t) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", t.id);
        json.put("user_id", t.userId);
        json.put("type", t.type);
        json.put("amount", t.amount);
        json.put("status", t.status);
        json.put("method", t.method);
        json.put("utr", t.utr);
        json.put("created_at", t.createdAt);
        return json;
    }

    private Object deposit(User me, double amount) {
        Tx t = record(me, "deposit", amount, "pending");
        t.method = "UPI";
        return Map.of("transaction", txJson(t), "upi_id", upiId, "payee", payee,
                "qr_url", baseUrl() + "wallet/deposit/" + t.id + "/qr.png");
    }

    private Object utr(User me, String id, String utr) {
        Tx t = transactions.get(Integer.parseInt(id));
        if (t == null || t.userId != me.id || !t.type.equals("deposit")) throw new Refusal(404, "Deposit not found");
        if (!t.status.equals("pending")) throw new Refusal(422, "This deposit is already settled");
        if (blank(utr)) throw new Refusal(422, "UTR is required");
        t.utr = utr;
        t.status = "approved";
        me.balance += t.amount;
        return Map.of("message", "Deposit approved", "transaction", txJson(t));
    }

    private Object withdraw(User me, double amount, String upi) {
        if (blank(upi)) throw new Refusal(422, "UPI ID is required");
        if (amount > me.balance) throw new Refusal(422, "Insufficient balance for this withdrawal");
        me.balance -= amount;
        Tx t = record(me, "withdraw", amount, "pending");
        t.upiId = upi;
        return Map.of("message", "Withdrawal requested", "transaction", txJson(t));
    }

    /** The deposit's UPI payment link as a QR code PNG. */
    private void sendQr(HttpExchange ex, Tx t) throws IOException {
        if (t == null) { ex.sendResponseHeaders(404, -1); ex.close(); return; }
        String link = "upi://pay?pa=" + URLEncoder.encode(upiId, StandardCharsets.UTF_8)
                + "&pn=" + URLEncoder.encode(payee, StandardCharsets.UTF_8) + "&am=" + t.amount + "&tr=" + t.id;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            BitMatrix m = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++)
                for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            ImageIO.write(img, "png", png);
        } catch (Exception e) {
            throw new IOException(e);
        }
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream os = ex.getResponseBody()) { png.writeTo(os); }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
    }
}

package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the vendor's server, which can't be had. It serves what the app calls, on the JDK's
 * HTTP server: login, the latest version, the polling calls and the SignalR hub /hubs/sms (JSON hub
 * protocol over the LongPolling transport, which the SignalR Java client speaks). A run queues SMS
 * for the phone as the PC software would, and reads the phone's reports.
 *
 * HTTP calls take and give JSON {"ok":bool,"message":str,"data":...}; the token of a login goes in
 * "Authorization: Bearer <token>" (the hub also takes it as access_token in the query).
 */
public final class VendorServer {
    /** Ends each frame of the hub protocol. */
    public static final char RS = '\u001e';

    /** An SMS that the PC software asked for. */
    public static final class Sms {
        public final int id;
        public final String phone;
        public final String message;
        public final int sim;

        public Sms(int id, String phone, String message, int sim) {
            this.id = id;
            this.phone = phone;
            this.message = message;
            this.sim = sim;
        }

        public final JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("id", id);
            json.addProperty("phone", phone);
            json.addProperty("message", message);
            json.addProperty("sim", sim);
            return json;
        }
    }

    /** The phone's report on one SMS, by /api/report or the hub's "Report". */
    public static final class Report {
        public final int id;
        public final String status;
        public final String error;

        public Report(int id, String status, String error) {
            this.id = id;
            this.status = status;
            this.error = error;
        }

        @Override
        public final String toString() {
            return "Report " + id + " " + status + (error == null ? "" : " " + error);
        }
    }

    /** A hub connection: the frames waiting for its next long poll. */
    public static final class HubClient {
        public final String token;
        public final BlockingQueue<String> frames = new LinkedBlockingQueue<>();
        public boolean polled;
        public volatile boolean handshaken;
        public volatile boolean closed;
        public volatile boolean polling;
        /** When its last poll ended: a client that polls no more for 5 s is gone, as a hub server drops it. */
        public volatile long lastPoll = System.currentTimeMillis();
        /** The SMS in its last poll's answer; only its next poll shows that they arrived. */
        public final List<Sms> answered = Collections.synchronizedList(new ArrayList<>());

        public HubClient(String token) {
            this.token = token;
        }
    }

    /** Customer code (makh) to connection code (makh@1234). */
    public final Map<String, String> accounts = new ConcurrentHashMap<>();
    /** Token of a login to its makh. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Hub connections by their connection token. */
    public final Map<String, HubClient> hubClients = new ConcurrentHashMap<>();
    /** SMS that no hub connection has taken yet; /api/poll hands them out once. */
    public final Deque<Sms> pending = new ArrayDeque<>();
    public final List<Report> reports = Collections.synchronizedList(new ArrayList<>());
    public final AtomicInteger nextId = new AtomicInteger(1);
    public volatile boolean hubEnabled = true;
    public volatile String latestVersion = "2.1.0";
    public HttpServer server;
    public ExecutorService executor;

    public VendorServer() {
        addAccount("12345", "12345@6789");
    }

    public final void addAccount(String makh, String code) {
        accounts.put(makh, code);
    }

    public final void setHubEnabled(boolean enabled) {
        hubEnabled = enabled;
        // Without the hub its connections end too, so the clients come back to negotiate.
        if (!enabled) {
            for (HubClient client : hubClients.values()) {
                close(client);
            }
        }
    }

    public final void setLatestVersion(String version) {
        latestVersion = version;
    }

    public final List<Report> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    /** Starts listening on the port (0 = a free port). */
    public final VendorServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/api/login", this::login);
        server.createContext("/api/version", this::version);
        server.createContext("/api/poll", this::poll);
        server.createContext("/api/report", this::report);
        server.createContext("/hubs/sms", this::hub);
        server.start();
        return this;
    }

    public final String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public final void stop() {
        for (HubClient client : hubClients.values()) {
            close(client);
        }
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Queues an SMS as the PC software does: a hub connection gets it at once, otherwise it waits
     * for /api/poll. Returns its id, which the reports carry.
     */
    public final int queueSms(String phone, String message, int sim) {
        Sms sms = new Sms(nextId.getAndIncrement(), phone, message, sim);
        synchronized (pending) {
            pending.addLast(sms);
        }
        dispatch();
        return sms.id;
    }

    /**
     * Wakes the polls of the open hub connections, if the hub is on; the first to answer takes the
     * pending SMS. A gone connection is closed, and the SMS of its last answer are pending again.
     */
    public final void dispatch() {
        if (!hubEnabled) return;
        for (HubClient client : hubClients.values()) {
            if (!client.polling && System.currentTimeMillis() - client.lastPoll > 5000) {
                close(client);
                synchronized (pending) {
                    for (int i = client.answered.size() - 1; i >= 0; i--) pending.addFirst(client.answered.get(i));
                }
            } else if (client.handshaken) {
                client.frames.add("");
            }
        }
    }

    public final void close(HubClient client) {
        client.closed = true;
        hubClients.remove(client.token);
        // Wakes a waiting long poll, which then answers 204.
        client.frames.add("");
    }

    // ---- HTTP API ----

    public final void login(HttpExchange exchange) throws IOException {
        JsonObject body = readJson(exchange);
        String makh = string(body, "makh");
        String code = string(body, "code");
        String known = makh == null ? null : accounts.get(makh);
        if (known == null || !known.equals(code)) {
            answer(exchange, 200, false, "Sai mã kết nối", null);
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, makh);
        JsonObject data = new JsonObject();
        data.addProperty("Token", token);
        answer(exchange, 200, true, "Đăng nhập thành công", data);
    }

    public final void version(HttpExchange exchange) throws IOException {
        JsonObject data = new JsonObject();
        data.addProperty("version", latestVersion);
        answer(exchange, 200, true, "", data);
    }

    public final void poll(HttpExchange exchange) throws IOException {
        if (!authorized(exchange)) return;
        JsonArray data = new JsonArray();
        synchronized (pending) {
            while (!pending.isEmpty()) {
                data.add(pending.removeFirst().toJson());
            }
        }
        answer(exchange, 200, true, "", data);
    }

    public final void report(HttpExchange exchange) throws IOException {
        if (!authorized(exchange)) return;
        JsonObject body = readJson(exchange);
        reports.add(new Report(body.get("id").getAsInt(), string(body, "status"), string(body, "error")));
        answer(exchange, 200, true, "", null);
    }

    public final boolean authorized(HttpExchange exchange) throws IOException {
        if (tokenOf(exchange) != null) return true;
        exchange.getRequestBody().close();
        answer(exchange, 401, false, "Chưa đăng nhập", null);
        return false;
    }

    /** The known token that the request carries, or null. */
    public final String tokenOf(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String token = header != null && header.startsWith("Bearer ") ? header.substring(7).trim()
                : query(exchange, "access_token");
        return token != null && tokens.containsKey(token) ? token : null;
    }

    // ---- SignalR hub: negotiate, LongPolling transport, JSON hub protocol ----

    public final void hub(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (path.endsWith("/negotiate")) {
            exchange.getRequestBody().close();
            if (!hubEnabled) {
                send(exchange, 404, "");
            } else if (tokenOf(exchange) == null) {
                send(exchange, 401, "");
            } else {
                HubClient client = new HubClient(UUID.randomUUID().toString());
                hubClients.put(client.token, client);
                send(exchange, 200, "{\"connectionId\":\"" + UUID.randomUUID() + "\",\"connectionToken\":\""
                        + client.token + "\",\"negotiateVersion\":1,\"availableTransports\":"
                        + "[{\"transport\":\"LongPolling\",\"transferFormats\":[\"Text\"]}]}");
            }
            return;
        }
        String id = query(exchange, "id");
        HubClient client = id == null ? null : hubClients.get(id);
        if (client == null) {
            exchange.getRequestBody().close();
            send(exchange, 404, "");
        } else if (method.equals("GET")) {
            longPoll(exchange, client);
        } else if (method.equals("POST")) {
            String body = readBody(exchange);
            for (String frame : body.split(String.valueOf(RS))) {
                if (!frame.trim().isEmpty()) onFrame(client, frame);
            }
            send(exchange, 200, "");
        } else if (method.equals("DELETE")) {
            exchange.getRequestBody().close();
            close(client);
            send(exchange, 202, "");
        } else {
            send(exchange, 405, "");
        }
    }

    /**
     * The first poll answers at once (the transport starts on it); later ones wait up to 15 s for
     * frames, take the pending SMS once the handshake is done, and send a ping if there is nothing
     * else, so the client's server timeout never runs out. A closed connection answers 204.
     */
    public final void longPoll(HttpExchange exchange, HubClient client) throws IOException {
        exchange.getRequestBody().close();
        synchronized (client) {
            if (!client.polled) {
                client.polled = true;
                send(exchange, 200, "");
                return;
            }
        }
        client.answered.clear();
        client.polling = true;
        StringBuilder out = new StringBuilder();
        try {
            String frame = client.frames.poll(15, TimeUnit.SECONDS);
            if (frame != null) {
                out.append(frame);
                while ((frame = client.frames.poll()) != null) out.append(frame);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (pending) {
            while (hubEnabled && client.handshaken && !client.closed && !pending.isEmpty()) {
                Sms sms = pending.removeFirst();
                client.answered.add(sms);
                JsonObject frame = new JsonObject();
                frame.addProperty("type", 1);
                frame.addProperty("target", "SendSms");
                JsonArray arguments = new JsonArray();
                arguments.add(sms.toJson());
                frame.add("arguments", arguments);
                out.append(frame.toString()).append(RS);
            }
        }
        client.polling = false;
        client.lastPoll = System.currentTimeMillis();
        if (client.closed && out.length() == 0) {
            send(exchange, 204, "");
        } else {
            send(exchange, 200, out.length() == 0 ? "{\"type\":6}" + RS : out.toString());
        }
    }

    public final void onFrame(HubClient client, String text) {
        JsonObject frame = new JsonParser().parse(text).getAsJsonObject();
        if (!client.handshaken) {
            // {"protocol":"json","version":1}: only the JSON protocol is spoken here.
            boolean json = "json".equals(string(frame, "protocol"));
            client.frames.add((json ? "{}" : "{\"error\":\"Unsupported protocol\"}") + RS);
            if (!json) {
                close(client);
                return;
            }
            synchronized (client) {
                client.handshaken = true;
            }
            dispatch();
            return;
        }
        int type = frame.get("type").getAsInt();
        if (type == 7) {
            close(client);
        } else if (type == 1) {
            String invocationId = string(frame, "invocationId");
            String error = null;
            if ("Report".equals(string(frame, "target"))) {
                JsonArray arguments = frame.getAsJsonArray("arguments");
                JsonElement reason = arguments.size() > 2 ? arguments.get(2) : null;
                reports.add(new Report(arguments.get(0).getAsInt(), arguments.get(1).getAsString(),
                        reason == null || reason.isJsonNull() ? null : reason.getAsString()));
            } else {
                error = "Unknown hub method '" + string(frame, "target") + "'";
            }
            if (invocationId != null) {
                JsonObject completion = new JsonObject();
                completion.addProperty("type", 3);
                completion.addProperty("invocationId", invocationId);
                if (error != null) completion.addProperty("error", error);
                else completion.add("result", JsonNull.INSTANCE);
                client.frames.add(completion.toString() + RS);
            }
        }
        // Pings (type 6) only keep the connection alive.
    }

    // ---- plumbing ----

    public static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    public static String query(HttpExchange exchange, String key) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    public static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static JsonObject readJson(HttpExchange exchange) throws IOException {
        String body = readBody(exchange);
        JsonElement json = body.trim().isEmpty() ? null : new JsonParser().parse(body);
        return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    public static void answer(HttpExchange exchange, int status, boolean ok, String message,
                              JsonElement data) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("ok", ok);
        json.addProperty("message", message);
        json.add("data", data == null ? JsonNull.INSTANCE : data);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, json.toString());
    }

    public static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        boolean empty = bytes.length == 0 || status == 204;
        exchange.sendResponseHeaders(status, empty ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!empty) out.write(bytes);
        }
    }

    /**
     * Starts the server on the port given (default 8080) and queues an SMS for each input line
     * "phone|message|sim"; any other line lists the reports.
     */
    public static void main(String[] args) throws IOException {
        VendorServer vendor = new VendorServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server on " + vendor.baseUrl() + " (account 12345 / 12345@6789)."
                + " Type phone|message|sim to queue an SMS, an empty line to list the reports.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] parts = line.split("\\|", 3);
            if (parts.length < 2) {
                // Any other line lists the phone's reports so far.
                for (Report report : vendor.reports()) {
                    System.out.println(report);
                }
                continue;
            }
            int sim = parts.length > 2 ? Integer.parseInt(parts[2].trim()) : 0;
            System.out.println("Queued SMS " + vendor.queueSms(parts[0].trim(), parts[1], sim));
        }
        // Without input (or at its end) it goes on serving until the process is stopped.
    }
}

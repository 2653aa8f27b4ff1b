// Stand-in for the game server, the Wikipedia/MediaWiki APIs and Facebook's Graph API: one plain
// HTTP/1.1 server on 127.0.0.1 (free port), all state in memory, answers computed from the requests.
// It reads request lines itself because OkHttp sends "|" and "{" unescaped in query strings (the
// Wikipedia URLs), which com.sun.net.httpserver rejects with 400.
package com.brabevex.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Start with {@link #start()}, point the app at it with {@link #setSystemProperties()}.
 */
public final class StandInServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static StandInServer instance;

    private final ServerSocket socket;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private final ExecutorService pool;
    final String base;
    final Store store;
    private final GameApi game;
    private final WikiApi wiki;
    private final GraphApi graph;
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();

    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                instance = new StandInServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    private StandInServer() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        base = "http://127.0.0.1:" + socket.getLocalPort();
        store = new Store(base);
        game = new GameApi(store);
        wiki = new WikiApi(store);
        graph = new GraphApi(store);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        pool.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    pool.execute(() -> serve(client));
                } catch (IOException | RuntimeException ignored) {
                }
            }
        });
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        synchronized (StandInServer.class) {
            try {
                socket.close();
                for (Socket c : clients)
                    c.close();
            } catch (IOException ignored) {
            }
            pool.shutdownNow();
            if (instance == this)
                instance = null;
        }
    }

    /**
     * Points the app's hosts (game server, Wikipedia, mobile Wikipedia, MediaWiki, Graph) here.
     */
    public void setSystemProperties() {
        System.setProperty("quizking.api.url", base);
        System.setProperty("quizking.wikipedia.url", base + "/wiki/%s");
        System.setProperty("quizking.wikipedia.mobile.url", base + "/mwiki/%s");
        System.setProperty("quizking.mediawiki.url", base + "/mediawiki");
        System.setProperty("facebook.graph.url", base + "/graph");
    }

    /**
     * An e-mail account that can log in with this password; returns its uid.
     */
    public long createUser(String email, String password, String firstName, String lastName) {
        synchronized (store) {
            Store.User u = store.newUser(firstName, lastName, email, Store.EN);
            u.pwMd5 = Store.md5(password);
            return u.id;
        }
    }

    /**
     * The uid of the player with this e-mail (seeded ones: first.last@players.test), or -1.
     */
    public long userId(String email) {
        synchronized (store) {
            Store.User u = store.find("email", email);
            return u == null ? -1 : u.id;
        }
    }

    /**
     * The player as the server keeps them: the user JSON they get themself, plus "shares".
     */
    public JsonObject player(long uid) {
        synchronized (store) {
            Store.User u = store.users.get(uid);
            JsonObject j = game.user(u, true, null);
            j.addProperty("shares", u.shares);
            return j;
        }
    }

    /**
     * A Facebook account the Graph stand-in answers for and sign-up/token calls accept.
     */
    public void addFacebookAccount(String fbid, String accessToken, String firstName, String lastName, String email) {
        synchronized (store) {
            store.addFb(fbid, accessToken, firstName, lastName, email, null, null);
        }
    }

    /**
     * Makes every token of this user stale, so its next request gets 401 and refreshes.
     */
    public void expireTokens(long uid) {
        synchronized (store) {
            for (Store.Token t : store.tokens.values())
                if (t.user.id == uid)
                    t.expires = 0;
        }
    }

    /**
     * A battle of the player against a seeded one with this many rounds (5 ends it) chosen by the
     * player in the capitals category (flag images), answered right by the player and then by the
     * opponent; returns its id.
     */
    public long playedBattle(long uid, long oppUid, int rounds) {
        return playedBattle(uid, oppUid, rounds, Store.EN);
    }

    /**
     * The same in another battle language (lngid, e.g. 2910 Swedish), which its questions are in.
     */
    public long playedBattle(long uid, long oppUid, int rounds, int lngid) {
        synchronized (store) {
            Store.Battle b = store.newBattle(store.users.get(uid), store.users.get(oppUid), lngid);
            for (int k = 0; k < rounds; k++) {
                Store.Round r = store.newRound(b, b.a, 123);
                for (Store.Question q : r.qs)
                    store.answer(r, b.a, q, q.rightAid, 4f, null);
                store.botTurns(true);
            }
            return b.id;
        }
    }

    /**
     * A chat message from one player to another, as if sent now.
     */
    public void chat(long fromUid, long toUid, String text) {
        synchronized (store) {
            store.send(store.users.get(fromUid), store.users.get(toUid), text);
        }
    }

    /**
     * The push tokens registered for this player's devices.
     */
    public List<String> devices(long uid) {
        synchronized (store) {
            return new ArrayList<>(store.users.get(uid).devices);
        }
    }

    /**
     * A question as "text|category id|extra url|image|tag names", or null when unknown.
     */
    public String question(long qid) {
        synchronized (store) {
            Store.Question q = store.questions.get(qid);
            if (q == null)
                return null;
            List<String> tags = new ArrayList<>();
            for (Store.Tag t : q.tags)
                tags.add(t.name());
            return q.text + "|" + q.cid + "|" + q.extraUrl + "|" + q.img + "|" + String.join(",", tags);
        }
    }

    /**
     * Requests whose path contains this text are refused with status -1, at this HTTP code (200 for a
     * refusal in a good reply, 500 for a server error), until the same text is given code 0.
     */
    public void fail(String pathPart, int code) {
        if (code == 0)
            failures.remove(pathPart);
        else
            failures.put(pathPart, code);
    }

    /**
     * Seeded players take every turn they have now, without waiting for their delay.
     */
    public void playBotTurns() {
        synchronized (store) {
            store.botTurns(true);
        }
    }

    /**
     * Requests on one connection, kept alive until the client closes it; bodies by Content-Length.
     */
    private void serve(Socket client) {
        clients.add(client);
        try (Socket so = client) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(so.getInputStream()));
            OutputStream out = new BufferedOutputStream(so.getOutputStream());
            for (String line; (line = readLine(in)) != null && !line.isEmpty(); ) {
                Map<String, String> headers = new HashMap<>();
                for (String h; (h = readLine(in)) != null && !h.isEmpty(); )
                    headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
                byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
                in.readFully(body);
                String[] parts = line.split(" ");
                Reply reply = handle(new Req(parts[0], parts[1], headers, body, base));
                out.write(("HTTP/1.1 " + reply.code + " " + (reply.code < 300 ? "OK" : reply.code < 400 ? "Found" : "Error")
                        + "\r\nContent-Type: " + reply.type + "\r\nContent-Length: " + reply.body.length
                        + (reply.location == null ? "" : "\r\nLocation: " + reply.location) + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(reply.body);
                out.flush();
            }
        } catch (IOException | RuntimeException ignored) {
        } finally {
            clients.remove(client);
        }
    }

    private Reply handle(Req r) {
        for (Map.Entry<String, Integer> f : failures.entrySet())
            if (r.path.contains(f.getKey()))
                return Reply.json(f.getValue(), GameApi.env(-1, "refused", null, null));
        try {
            synchronized (store) {
                if (r.path.startsWith("/v2."))
                    return game.handle(r);
                if (r.path.startsWith("/graph/"))
                    return graph.handle(r);
                return wiki.handle(r);
            }
        } catch (Exception e) {
            return Reply.json(500, GameApi.env(-1, String.valueOf(e), null, null));
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0)
                return line.size() == 0 ? null : line.toString("UTF-8");
            if (c != '\r')
                line.write(c);
        }
        return line.toString("UTF-8");
    }

    /**
     * One request: the effective method (X-HTTP-Method-Override first), the path, the query and
     * form parameters, a JSON body, and the caller's token.
     */
    static final class Req {
        final String method, path, rawPath, token;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> params = new LinkedHashMap<>();
        final String base;
        JsonObject json;
        List<String> args = new ArrayList<>();
        Store.User user;

        Req(String method, String target, Map<String, String> headers, byte[] bytes, String base) {
            this.base = base;
            this.method = headers.getOrDefault("x-http-method-override", method).toUpperCase();
            int q = target.indexOf('?');
            rawPath = q < 0 ? target : target.substring(0, q);
            path = decode(rawPath);
            token = headers.get("token");
            parseForm(q < 0 ? null : target.substring(q + 1), query);
            params.putAll(query);
            String body = new String(bytes, StandardCharsets.UTF_8);
            String type = String.valueOf(headers.get("content-type"));
            if (type.contains("json") || body.trim().startsWith("{")) {
                // Raw line breaks (the avatar's base64) are never meaningful in JSON text.
                JsonReader reader = new JsonReader(new StringReader(body.replace("\r", "").replace("\n", "")));
                reader.setLenient(true);
                JsonElement e = JsonParser.parseReader(reader);
                if (e.isJsonObject())
                    json = e.getAsJsonObject();
            } else {
                parseForm(body, params);
            }
        }

        String p(String name) {
            String v = params.get(name);
            if (v == null && json != null && json.has(name) && json.get(name).isJsonPrimitive())
                v = json.get(name).getAsString();
            return v == null || v.isEmpty() || v.equals("null") ? null : v;
        }

        int i(String name, int def) {
            String v = p(name);
            try {
                return v == null ? def : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String arg(int k) {
            return k < args.size() ? args.get(k) : null;
        }

        long argId(int k) {
            try {
                return Long.parseLong(arg(k));
            } catch (RuntimeException e) {
                return -1;
            }
        }

        /**
         * This request's absolute URL with "page"/"since" replaced by key=value.
         */
        String link(String key, Object value) {
            StringBuilder sb = new StringBuilder(base).append(rawPath).append('?');
            for (Map.Entry<String, String> e : query.entrySet())
                if (!e.getKey().equals("page") && !e.getKey().equals("since"))
                    sb.append(enc(e.getKey())).append('=').append(enc(e.getValue())).append('&');
            return sb.append(key).append('=').append(enc(String.valueOf(value))).toString();
        }
    }

    /**
     * A response: status code, content type, body, and an optional redirect target.
     */
    static final class Reply {
        final int code;
        final String type;
        final byte[] body;
        String location;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Reply json(int code, JsonElement json) {
            return new Reply(code, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(int code, String type, String text) {
            return new Reply(code, type, text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply redirect(String to) {
            Reply r = text(302, "text/html; charset=utf-8", "");
            r.location = to;
            return r;
        }
    }

    /**
     * A JSON object from key/value pairs; null values are left out.
     */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2)
            if (kv[k + 1] != null)
                o.add((String) kv[k], kv[k + 1] instanceof JsonElement ? (JsonElement) kv[k + 1] : GSON.toJsonTree(kv[k + 1]));
        return o;
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return s;
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty())
            return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            into.put(formDecode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : formDecode(pair.substring(eq + 1)));
        }
    }

    private static String formDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return s;
        }
    }

    static List<String> segments(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/"))
            if (!s.isEmpty())
                out.add(decode(s));
        return out;
    }

}

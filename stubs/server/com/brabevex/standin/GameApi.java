// Stand-in for the game server: the AuthAPI, CommonAPI and ApiURL endpoints (under /v2.6/ and
// /v2.7/ alike), answering in the {head, data, more} envelope from the state in Store.
package com.brabevex.standin;

import com.brabevex.standin.StandInServer.Reply;
import com.brabevex.standin.StandInServer.Req;
import com.brabevex.standin.Store.Answer;
import com.brabevex.standin.Store.Battle;
import com.brabevex.standin.Store.Msg;
import com.brabevex.standin.Store.Question;
import com.brabevex.standin.Store.Round;
import com.brabevex.standin.Store.Tag;
import com.brabevex.standin.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static com.brabevex.standin.StandInServer.o;

/**
 * Each handler reads a request, reads or changes the shared Store and returns a {head, data, more}
 * envelope; handle picks the handler and checks the token before any of them runs.
 */
final class GameApi {

    /**
     * The calls that issue tokens; handle lets only these through without one, since a caller
     * cannot have a token before them.
     */
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("user/login", "user/signup", "user/signup/FB",
            "user/signup/Google", "user/token", "user/token/fb", "user/token/google"));
    /** Profile keys kept as sent and given back with the user. */
    private static final Set<String> EXTRA = new HashSet<>(Arrays.asList("gender", "birthDate", "school", "notes", "group",
            "installApp", "password_hint", "ww_quiz_limit", "ww_goal_daily"));
    /**
     * The one state that every handler reads and changes.
     */
    private final Store s;
    /**
     * Keyed by the path with its first segment dropped, e.g. "qk/battle/start"; filled once here
     * and only read afterwards.
     */
    private final Map<String, Function<Req, JsonObject>> routes = new HashMap<>();

    GameApi(Store s) {
        this.s = s;
        // Signup flag false: the hash must match an existing account, otherwise login fails.
        routes.put("user/login", r -> login(s.byHash(r.p("hash")), r, false));
        routes.put("user/signup", this::signUp);
        // Facebook ids are checked by the store; a Google sign-in only needs some ac value
        // present.
        routes.put("user/signup/FB", r -> social(r, "fbid", s.fbValid(r.p("fbid"), r.p("ac"))));
        routes.put("user/signup/Google", r -> social(r, "googleid", r.p("ac") != null));
        routes.put("user/token", r -> token(s.byHash(r.p("hash"))));
        routes.put("user/token/fb", r -> token(s.fbValid(r.p("fbid"), r.p("ac")) ? s.find("fbid", r.p("fbid")) : null));
        routes.put("user/token/google", r -> token(r.p("ac") != null ? s.find("googleid", r.p("googleid")) : null));
        // Adds the device token to the caller's set of devices.
        routes.put("QK/access/token", r -> done(() -> r.user.devices.add(r.p("device_token"))));
        // Each LANGS row is read as id, name, direction and abbreviation; every language is
        // reported as active.
        routes.put("tools/languages", r -> {
            JsonArray out = new JsonArray();
            for (String[] l : Store.LANGS)
                out.add(o("id", Integer.parseInt(l[0]), "language", l[1], "direction", l[2], "abbreviation", l[3], "active", 1));
            return ok(out);
        });
        // The first arg is the language of the names, the second goes into the icon file name.
        routes.put("ww/list/cats", r -> {
            JsonArray out = new JsonArray();
            for (int c : Store.CATS)
                out.add(o("id", c, "name", catName(c, (int) r.argId(0)), "icon", s.base + "/icons/" + c + "_" + r.arg(1) + ".png"));
            return ok(out);
        });
        routes.put("user", this::updateUser);
        routes.put("user/location", r -> ok(location(r.user)));
        routes.put("tools/places", this::places);
        // "1" makes the caller visible on the map; any other value hides them.
        routes.put("user/map", r -> done(() -> r.user.mapVis = "1".equals(r.arg(0)) ? 1 : 0));
        // The flag is inverted: "true" hides the caller from scoreboards (sbVis 0), and anything
        // else shows them.
        routes.put("user/scoreboard/hide", r -> done(() -> r.user.sbVis = "true".equals(r.arg(0)) ? 0 : 1));
        routes.put("user/update/pic/me", this::avatar);
        routes.put("Stats/share/me", r -> done(() -> r.user.shares++));
        // Negative counts add nothing: an arg of -3 adds 0.
        routes.put("Stats/invite/me", r -> done(() -> r.user.invites += Math.max(0, r.argId(0))));
        routes.put("qk/purchase", this::purchase);
        routes.put("user/category/wokbits", r -> {
            // With no arg this reports the caller's own wokbits; a category without any reports 0.
            // Names are always in the caller's language.
            User u = r.args.isEmpty() ? r.user : s.users.get(r.argId(0));
            if (u == null)
                return fail("Unknown player");
            JsonArray out = new JsonArray();
            for (int c : Store.CATS)
                out.add(o("id", c, "name", catName(c, r.user.lngid), "wokbits", u.catWb.getOrDefault(c, 0)));
            return ok(out);
        });
        // questions and tags
        routes.put("question", this::createQuestion);
        routes.put("question/update", this::updateQuestion);
        // One path for both: DELETE removes a tag, and any other method adds one.
        routes.put("ww/tag", r -> r.method.equals("DELETE") ? removeTag(r) : addTag(r, false));
        routes.put("qk/tag", r -> addTag(r, true));
        routes.put("question/graph/me", this::graph);
        routes.put("wf/graph", this::graph);
        // An unknown qid fails without touching any alert count.
        routes.put("question/alert/me", r -> s.questions.containsKey(parse(r.p("qid")))
                ? done(() -> s.questions.get(parse(r.p("qid"))).alerts++) : fail("Unknown question"));
        // battles
        routes.put("qk/home", this::home);
        routes.put("qk/battle/start", this::startBattle);
        routes.put("qk/battle/answer", this::submitAnswer);
        routes.put("qk/battle/giveup", this::giveUp);
        routes.put("qk/battle/review", this::battleReview);
        routes.put("qk/round/review", this::roundReview);
        routes.put("qk/battle/chart", this::chart);
        // players
        routes.put("user/profile", r -> profile(r.args.isEmpty() ? r.user : s.users.get(r.argId(0)), r.user));
        routes.put("user/profile/fb", r -> profile(r.args.isEmpty() ? r.user : s.find("fbid", r.arg(0)), r.user));
        // Needs at least one player besides the caller; with none, nextInt(0) throws.
        routes.put("user/profile/random", r -> {
            List<User> others = new ArrayList<>(s.users.values());
            others.remove(r.user);
            return profile(others.get(s.rnd.nextInt(others.size())), r.user);
        });
        routes.put("user/top/battles", this::topBattles);
        routes.put("user/friends/search", this::search);
        routes.put("user/nearby", this::nearby);
        // The second argument selects the scoreboard kind that scoreboard documents.
        routes.put("qk/scoreboard/master", r -> scoreboard(r, 0));
        routes.put("qk/scoreboard/me", r -> scoreboard(r, 1));
        routes.put("qk/scoreboard/wokers", r -> scoreboard(r, 2));
        routes.put("qk/scoreboard/battles", r -> scoreboard(r, 3));
        routes.put("chat", this::chat);
        routes.put("chat/send", this::chatSend);
        routes.put("chat/new", this::chatNew);
    }

    /**
     * Routes by the longest known path prefix; what follows is the url param (a leading "me"
     * dropped). Everything but log-in and token calls needs a live token: unknown 403, stale 401.
     */
    Reply handle(Req r) {
        // The first segment is dropped, so "/v2.6/user/login" and "/v2.7/user/login" both look up
        // "user/login".
        List<String> seg = StandInServer.segments(r.rawPath);
        seg = seg.subList(1, seg.size());
        // Tries the longest prefix first: "user/profile/fb/42" is tried whole and then as
        // "user/profile/fb", which matches with args ["42"], before the shorter "user/profile" is
        // reached.
        for (int k = seg.size(); k > 0; k--) {
            String key = String.join("/", seg.subList(0, k));
            Function<Req, JsonObject> h = routes.get(key);
            if (h == null)
                continue;
            r.args = new ArrayList<>(seg.subList(k, seg.size()));
            // "user/category/wokbits/me" leaves no args, so the handler falls back to the caller.
            if (!r.args.isEmpty() && r.args.get(0).equals("me"))
                r.args.remove(0);
            // An unknown token is reported as 403 before expiry is checked, so a stale token only
            // gets 401 if the store still holds it.
            if (!OPEN.contains(key)) {
                Store.Token t = r.token == null ? null : s.tokens.get(r.token);
                if (t == null)
                    return Reply.json(403, env(-1, "Unknown token", null, null));
                if (t.expires < System.currentTimeMillis())
                    return Reply.json(401, env(-1, "Token expired", null, null));
                r.user = t.user;
                // Read by nearby's online flag, which counts a player as online for five minutes
                // after any authenticated call.
                r.user.lastSeen = System.currentTimeMillis();
            }
            // The store gets to move bot players before every handled call, including the open
            // ones, so replies reflect their turns.
            s.botTurns(false);
            return Reply.json(200, h.apply(r));
        }
        // Reached only when no prefix of the path is a route, including a path with nothing after
        // its first segment.
        return Reply.json(404, env(-1, "No such endpoint: " + r.path, null, null));
    }

    /**
     * Status 1 is success, 0 an empty result, and -1 a failure. print stays false unless a handler
     * sets it, as the password check does.
     */
    static JsonObject env(int status, String msg, Object data, Object more) {
        return o("head", o("status", status, "msg", msg, "print", false), "data", data, "more", more);
    }

    private static JsonObject ok(Object data) {
        return env(1, "", data, null);
    }

    /**
     * The change runs before the reply is built, so an exception it throws propagates instead of
     * becoming an ok reply.
     */
    private static JsonObject done(Runnable change) {
        change.run();
        return ok(null);
    }

    private static JsonObject fail(String msg) {
        return env(-1, msg, null, null);
    }

    // ---- accounts

    private JsonObject login(User u, Req r, boolean signup) {
        // byHash and the social lookups yield null when nothing matches, and that becomes this
        // failure.
        if (u == null)
            return fail("Wrong e-mail or password");
        // The country is filled in only once: a user who already has one keeps it, whatever this
        // request sends.
        if (u.countryId == 0 && r.p("country_id") != null) {
            u.countryId = r.i("country_id", 0);
            u.continentId = r.i("continent_id", 0);
        }
        // record is called twice over the same battles; the token is added to head after the body
        // is built.
        return withToken(ok(o("user", user(u, true, signup), "info", o("last_fight_date", lastFight(u),
                "win", record(u, null)[0], "wokbits", u.wokbits, "battles_finished", record(u, null)[1], "nx", u.nx))), u);
    }

    private JsonObject signUp(Req r) {
        String email = r.p("email"), password = r.p("password");
        // A deliberately loose check: any e-mail containing "@" and any non-null password pass.
        if (email == null || !email.contains("@") || password == null)
            return fail("Please enter a valid e-mail address and a password");
        // Duplicate e-mails are refused, so find("email") yields at most one account made this
        // way.
        if (s.find("email", email) != null)
            return fail("This e-mail is already registered");
        // Missing lngid falls back to English.
        User u = s.newUser(r.p("first_name"), r.p("last_name"), email, r.i("lngid", Store.EN));
        u.pwMd5 = Store.md5(password);
        return login(u, r, true);
    }

    /** Facebook or Google: logs in the account with that id, links it to one with the same e-mail, or creates it. */
    private JsonObject social(Req r, String idKey, boolean valid) {
        String id = r.p(idKey);
        if (!valid || id == null)
            return fail("Sign-in failed");
        // Looks up the provider id first, then the e-mail. created is set before the e-mail
        // lookup, so an existing account linked by e-mail is still reported as a signup.
        User u = s.find(idKey, id);
        boolean created = u == null;
        if (created && (u = s.find("email", r.p("email"))) == null) {
            u = s.newUser(r.p("fn"), r.p("ln"), r.p("email"), r.i("lngid", Store.EN));
            // Names match case-insensitively; if several countries or cities share a name, the
            // last match wins.
            for (Map.Entry<Integer, String> c : Store.COUNTRIES.entrySet())
                if (c.getValue().equalsIgnoreCase(r.p("country")))
                    u.countryId = c.getKey();
            for (String[] c : Store.CITIES)
                if (c[1].equalsIgnoreCase(r.p("city")))
                    u.cityId = Integer.parseInt(c[0]);
        }
        // Links the id, replacing any earlier id of the same provider on this account.
        if (idKey.equals("fbid"))
            u.fbid = id;
        else
            u.googleid = id;
        return login(u, r, created);
    }

    /**
     * The user is null when the hash or social check failed, which gives the failure and no token.
     */
    private JsonObject token(User u) {
        return u == null ? fail("Can't refresh the token") : withToken(ok(null), u);
    }

    private JsonObject withToken(JsonObject e, User u) {
        e.getAsJsonObject("head").addProperty("token", s.issueToken(u));
        return e;
    }

    /** UserBase keys; the private ones only for the user themself. */
    JsonObject user(User u, boolean self, Boolean signup) {
        // Public keys only; absent country, state and city ids are sent as null instead of 0.
        JsonObject j = o("uid", u.id, "fn", u.fn, "ln", u.ln, "name", u.name(), "avatar", u.avatar, "wokbits", u.wokbits,
                "fbid", u.fbid, "cid", u.countryId == 0 ? null : u.countryId);
        // Private keys go in first; the public set from the recursive call is then copied on top,
        // so those values come last.
        if (self) {
            j = o("email", u.email, "alias", u.alias, "googleid", u.googleid, "lngid", u.lngid, "level", "user", "signup", signup,
                    "map_visibility", u.mapVis, "scoreboard_visibility", u.sbVis, "stid", u.stateId == 0 ? null : u.stateId,
                    "citid", u.cityId == 0 ? null : u.cityId, "location", u.countryId == 0 ? null : location(u));
            for (Map.Entry<String, JsonElement> e : u.extra.entrySet())
                j.add(e.getKey(), e.getValue());
            for (Map.Entry<String, JsonElement> e : user(u, false, null).entrySet())
                j.add(e.getKey(), e.getValue());
        }
        return j;
    }

    private JsonObject updateUser(Req r) {
        JsonObject j = r.json;
        User u = r.user;
        if (j == null)
            return fail("Nothing to update");
        if (j.has("pwdn")) {
            // With pwdo, its MD5 must match the stored one. Without it, the change is allowed only
            // when fbid equals the account's Facebook id, and never for an account without one.
            boolean allowed = j.has("pwdo") ? Store.md5(str(j, "pwdo")).equals(u.pwMd5) : u.fbid != null && u.fbid.equals(str(j, "fbid"));
            if (!allowed) {
                JsonObject e = fail("The old password is wrong");
                // print true asks the client to show the message to the user.
                e.getAsJsonObject("head").addProperty("print", true);
                return e;
            }
            u.pwMd5 = Store.md5(str(j, "pwdn"));
        }
        // Every known key is applied, pwdn excepted; keys neither listed nor in EXTRA are dropped.
        // getAsString and getAsInt throw on a value of the wrong JSON type.
        for (Map.Entry<String, JsonElement> e : j.entrySet()) {
            JsonElement v = e.getValue();
            switch (e.getKey()) {
                case "fn": u.fn = v.getAsString(); break;
                case "ln": u.ln = v.getAsString(); break;
                case "email": u.email = v.getAsString(); break;
                case "alias": u.alias = v.getAsString(); break;
                case "lngid": u.lngid = v.getAsInt(); break;
                case "cid": case "country_id": u.countryId = v.getAsInt(); break;
                case "stid": u.stateId = v.getAsInt(); break;
                case "citid": u.cityId = v.getAsInt(); break;
                case "map_visibility": u.mapVis = v.getAsInt(); break;
                case "scoreboard_visibility": u.sbVis = v.getAsInt(); break;
                default:
                    // Extras keep the raw JSON element, so user() gives them back exactly as sent.
                    if (EXTRA.contains(e.getKey()))
                        u.extra.add(e.getKey(), v);
            }
        }
        return ok(null);
    }

    private JsonObject location(User u) {
        // An unknown state yields null names and abbreviation, with its id still reported.
        String[] st = Store.state(u.stateId);
        return o("continentID", u.continentId, "cid", u.countryId, "countryName", Store.COUNTRIES.get(u.countryId),
                "stid", u.stateId, "stateName", st == null ? null : st[1], "abbreviation", st == null ? null : st[2],
                "citid", u.cityId, "cityName", Store.cityName(u.cityId));
    }

    /** /254: the states of 254; /countryId or /STATE: that one's cities. */
    private JsonObject places(Req r) {
        // A missing arg becomes the string "null", which matches no place.
        String x = String.valueOf(r.arg(0));
        JsonArray out = new JsonArray();
        // 254 lists states; any other value matches cities by their country id (column 2) or,
        // ignoring case, by state abbreviation (column 3).
        if (x.equals("254"))
            for (String[] st : Store.STATES)
                out.add(o("id", Integer.parseInt(st[0]), "name", st[1], "abbreviation", st[2]));
        else
            for (String[] c : Store.CITIES)
                if (c[2].equals(x) || c[3].equalsIgnoreCase(x))
                    out.add(o("id", Integer.parseInt(c[0]), "name", c[1]));
        // An empty list is status 0 with the empty array, not a failure.
        return out.size() == 0 ? env(0, "No places", out, null) : ok(out);
    }

    private JsonObject avatar(Req r) {
        String img = r.p("img");
        if (img == null)
            return fail("No image");
        // The MIME decoder accepts base64 that contains line breaks.
        r.user.avatarPng = Base64.getMimeDecoder().decode(img);
        // A fresh id on every upload gives each picture its own URL.
        r.user.avatar = s.base + "/avatar/" + r.user.id + "-" + s.nextId();
        return ok(o("avatar_url", r.user.avatar));
    }

    private JsonObject purchase(Req r) {
        // Package ids 1001, 1002 and 1003 give 1.99, 3.99 and 5.99.
        int k = Arrays.asList("1001", "1002", "1003").indexOf(r.p("subscription_package_id"));
        if (k < 0)
            return fail("Unknown package");
        // nx only grows: buying 1001 after 1003 keeps 5.99.
        r.user.nx = Math.max(r.user.nx, new float[]{1.99f, 3.99f, 5.99f}[k]);
        return ok(null);
    }

    // ---- questions and tags

    private JsonObject createQuestion(Req r) {
        JsonObject j = r.json;
        List<String> answers = strings(j == null ? null : j.get("ans"));
        // At least four answers are needed; the first four are kept and any extra ones are
        // dropped.
        if (j == null || str(j, "qtext") == null || answers.size() < 4)
            return fail("A question needs its text and four answers");
        // Defaults are the caller's language and category 121; the caller becomes the author.
        Question q = s.addQuestion(r.i("language_id", r.user.lngid), r.i("category_id", 121), str(j, "qtext"), null,
                r.user, null, answers.subList(0, 4));
        return ok(question(q));
    }

    /** The four bodies: question params, {uid,qid,extra_url}, {qid,extra_url}, {qid,uid,category_id,pic}. */
    private JsonObject updateQuestion(Req r) {
        // A body is required, so r.json is non-null from here on.
        Question q = r.json == null ? null : s.questions.get(parse(r.p("qid")));
        if (q == null)
            return fail("Unknown question");
        if (r.p("qtext") != null)
            q.text = r.p("qtext");
        // Answers overwrite the stored texts in order, never beyond the existing count; two sent
        // answers change only the first two.
        List<String> answers = strings(r.json.get("ans"));
        for (int k = 0; k < Math.min(answers.size(), q.texts.size()); k++)
            q.texts.set(k, answers.get(k));
        // Absent ids keep the current values.
        q.cid = r.i("category_id", q.cid);
        q.lngid = r.i("language_id", q.lngid);
        if (r.p("extra_url") != null)
            q.extraUrl = r.p("extra_url");
        if (r.p("pic") != null)
            q.img = r.p("pic");
        q.updated = System.currentTimeMillis();
        return ok(question(q));
    }

    private JsonObject question(Question q) {
        JsonArray tags = new JsonArray();
        for (Tag t : q.tags)
            tags.add(tag(t));
        return o("qid", q.id, "uid", q.author.id, "language_id", q.lngid, "lang_abbr", abbr(q.lngid), "qtext", q.text,
                "ans", q.texts, "category_id", q.cid, "extra_url", q.extraUrl, "tags", tags);
    }

    private JsonObject tag(Tag t) {
        return o("tid", t.id(), "tn", t.name(), "th", WikiApi.fileUrl(s.base, t.name() + ".png", 100), "lngid", t.lngid());
    }

    /** CommonAPI answers the raw {"data":{"tid"}}, ApiURL a QKTag. */
    private JsonObject addTag(Req r, boolean asTag) {
        Question q = s.questions.get(parse(r.p("qid")));
        if (q == null || r.p("tag_name") == null)
            return fail("Unknown question");
        // The language defaults to the question's own.
        Tag t = s.tag(r.p("tag_name"), r.i("lngid", q.lngid));
        // A tag already on the question is neither added again nor counted in createdTags, but it
        // is still returned.
        if (!q.tags.contains(t)) {
            q.tags.add(t);
            q.updated = System.currentTimeMillis();
            r.user.createdTags++;
        }
        return ok(asTag ? tag(t) : o("tid", t.id()));
    }

    /** /qid/tid or /tid/qid, whichever pair exists. */
    private JsonObject removeTag(Req r) {
        // Tries both orders: for /5/9, first question 5 without tag 9, then question 9 without tag
        // 5. The first pair that removes something wins.
        for (int k = 0; k < 2; k++) {
            Question q = s.questions.get(r.argId(k));
            long tid = r.argId(1 - k);
            if (q != null && q.tags.removeIf(t -> t.id() == tid)) {
                q.updated = System.currentTimeMillis();
                return ok(null);
            }
        }
        return fail("No such tag on this question");
    }

    /** Everyone's wokbits for the question, counted per value (ascending), the caller's bucket flagged. */
    private JsonObject graph(Req r) {
        Question q = s.questions.get(r.argId(0));
        if (q == null)
            return fail("Unknown question");
        // TreeMap keeps wokbits values ascending. Each bucket holds the count and whether the
        // caller is in it: takes worth 10, 10 and 30, with the caller's at 30, give {10: total 2,
        // user_score 0} and {30: total 1, user_score 1}.
        TreeMap<Integer, int[]> buckets = new TreeMap<>();
        for (Answer a : q.taken) {
            int[] b = buckets.computeIfAbsent(a.wokbits, x -> new int[2]);
            b[0]++;
            if (a.user == r.user)
                b[1] = 1;
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<Integer, int[]> e : buckets.entrySet())
            out.add(o("user_score", e.getValue()[1], "wokbits", e.getKey(), "total", e.getValue()[0]));
        return out.size() == 0 ? env(0, "Nobody answered yet", out, null) : ok(out);
    }

    // ---- battles

    /** My battles but those I gave up (the app deletes an unfinished battle by giving it up). */
    private JsonObject home(Req r) {
        User me = r.user, with = r.p("uid") == null ? null : s.users.get(parse(r.p("uid")));
        List<Battle> list = new ArrayList<>();
        // Negative statuses (forced_finished) are left out, as are battles the caller gave up;
        // with since, only battles whose seq is above it are kept.
        for (Battle b : s.battles)
            if (b.has(me) && (with == null || b.has(with)) && b.status >= 0 && b.gaveUp != me
                    && (r.p("since") == null || b.seq > parse(r.p("since"))))
                list.add(b);
        // Battles where it is the caller's turn come first, then other running ones, then finished
        // ones. Within each group the most recently updated comes first.
        list.sort(Comparator.comparingInt((Battle b) -> s.turn(b, me) ? 0 : b.status == 0 ? 1 : 2)
                .thenComparing(b -> -b.updated));
        // The updates link carries the store's current seq, so a later since call returns only
        // battles changed after this one.
        JsonObject page = o("updates", r.link("since", s.seq()));
        if (r.p("since") == null) {
            int p = Math.max(1, r.i("page", 1));
            // Paging applies only without since. Page numbers below 1 count as page 1.
            list = list.subList(Math.min(list.size(), (p - 1) * Store.PAGE), Math.min(list.size(), p * Store.PAGE));
            if (!list.isEmpty())
                page.addProperty("next", r.link("page", p + 1));
        }
        JsonArray out = new JsonArray();
        for (Battle b : list)
            out.add(battle(b, me));
        // An empty first page is still data (no battles yet); an empty later page or update is not.
        boolean none = list.isEmpty() && (r.p("since") != null || r.i("page", 1) > 1);
        return env(none ? 0 : 1, "", out, o("page", page));
    }

    private JsonObject battle(Battle b, User me) {
        User opp = b.other(me);
        // winner compares by identity, so it is false for both sides while no winner exists.
        return o("bid", b.id, "user", o("turn", s.turn(b, me), "winner", s.winner(b) == me, "wokbits", s.score(b, me)),
                "opp", o("uid", opp.id, "fn", opp.fn, "ln", opp.ln, "name", opp.name(), "avatar", opp.avatar, "wokbits", s.score(b, opp)),
                "update_date", date(b.updated, false), "lngid", b.lngid, "status", b.status, "chat", newChat(me, opp));
    }

    /** /opp/lng/category[/round]: finds or creates the running battle, then the round to play. */
    private JsonObject startBattle(Req r) {
        // Args: opponent, language, category and optionally a round id.
        User me = r.user, opp = s.users.get(r.argId(0));
        if (opp == null || opp == me)
            return fail("Unknown opponent");
        // The running battle is reused, in which case the language arg is ignored; a new battle
        // uses the arg only when it is positive, otherwise the caller's language.
        Battle b = s.running(me, opp);
        if (b == null)
            b = s.newBattle(me, opp, r.argId(1) > 0 ? (int) r.argId(1) : me.lngid);
        Round round = s.pending(b, me);
        // A fourth arg must name the caller's pending round, so a stale round id is refused.
        if (r.args.size() > 3 && (round == null || round.id != r.argId(3)))
            return fail("This round is not yours to play");
        if (round == null) {
            if (!s.turn(b, me))
                return fail("Please wait for your opponent's turn");
            // The category is checked against the English names; an id missing from CATS gives
            // null.
            if (catName((int) r.argId(2), Store.EN) == null)
                return fail("Unknown category");
            round = s.newRound(b, me, (int) r.argId(2));
        }
        JsonArray out = new JsonArray();
        for (Question q : round.qs) {
            JsonArray answers = new JsonArray();
            // Index 0 holds the correct answer; only the order sent is shuffled, and each answer
            // keeps its aid.
            List<Integer> order = new ArrayList<>(Arrays.asList(0, 1, 2, 3));
            Collections.shuffle(order, s.rnd);
            for (int k : order)
                answers.add(o("aid", q.aids.get(k), "atext", q.texts.get(k), "correct", k == 0));
            out.add(o("qid", q.id, "qtext", q.text, "img_url", q.img, "lngid", q.lngid, "ans", answers));
        }
        return env(1, "", out, o("bid", b.id, "rid", round.id));
    }

    private JsonObject submitAnswer(Req r) {
        Round round = r.json == null ? null : s.rounds.get(parse(r.p("rid")));
        Question q = s.questions.get(parse(r.p("qid")));
        if (round == null || !round.battle.has(r.user) || q == null || !round.qs.contains(q))
            return fail("Unknown round or question");
        // Answers are recorded only while the battle runs (status 0); after that the call still
        // succeeds and returns the battle unchanged.
        if (round.battle.status == 0) {
            // The round's creator plays first: the other player must wait until the creator has
            // answered all of it.
            if (round.creator != r.user && !round.done(round.creator))
                return fail("Please wait for your opponent's turn");
            // A missing time counts as 15, and a missing nx is passed on as null.
            s.answer(round, r.user, q, parse(r.p("aid")), r.p("t") == null ? 15f : Float.parseFloat(r.p("t")),
                    r.p("nx") == null ? null : Float.valueOf(r.p("nx")));
        }
        return ok(battle(round.battle, r.user));
    }

    private JsonObject giveUp(Req r) {
        Battle b = battleOf(r);
        if (b == null)
            return fail("Unknown battle");
        // A battle that is already over gives status 0 rather than a failure.
        if (b.status != 0)
            return env(0, "This battle is already over", null, null);
        // Status 2 is shown as "cancelled" in battleReview; gaveUp also hides the battle from the
        // quitter's home list.
        b.status = 2;
        b.gaveUp = r.user;
        s.touch(b);
        return ok(null);
    }

    /** The rounds with four bullets per side; the opponent's stay hidden until I have played that round. */
    private JsonObject battleReview(Req r) {
        Battle b = battleOf(r);
        if (b == null)
            return fail("Unknown battle");
        User me = r.user, opp = b.other(me);
        JsonObject more = o("page", o("updates", r.link("since", b.seq)));
        // When since is at or above the battle's seq, nothing has changed: status 0 with the same
        // updates link.
        if (r.p("since") != null && b.seq <= parse(r.p("since")))
            return env(0, "", null, more);
        Round pending = s.pending(b, me);
        JsonArray rounds = new JsonArray();
        for (Round round : b.rounds)
            rounds.add(o("rid", round.id, "mc", round.cid, "round_to_play", round == pending && round.creator != me ? round.id : -1,
                    "scores", o("user", bullets(round, me, true), "opponent", bullets(round, opp, round.done(me)))));
        // status + 1 indexes the names: -1 forced_finished, 0 ongoing, 1 finished, 2 cancelled.
        return env(1, "", o("user_score", s.score(b, me), "opp_score", s.score(b, opp), "lang", b.lngid, "rounds", rounds,
                "status", new String[]{"forced_finished", "ongoing", "finished", "cancelled"}[b.status + 1],
                "update_date", date(b.updated, true), "turn", s.turn(b, me)), more);
    }

    private JsonArray bullets(Round round, User u, boolean visible) {
        JsonArray out = new JsonArray();
        // A side with no answers yet gets an array of nulls, so it still shows one -1 bullet per
        // question.
        Answer[] given = round.answers.getOrDefault(u, new Answer[round.qs.size()]);
        for (Answer a : given)
            out.add(visible && a != null ? o("wokbits", a.wokbits, "status", a.status) : o("wokbits", -1, "status", -1));
        return out;
    }

    private JsonObject roundReview(Req r) {
        Round round = s.rounds.get(r.argId(0));
        if (round == null || !round.battle.has(r.user))
            return fail("Unknown round");
        User opp = round.battle.other(r.user);
        JsonArray out = new JsonArray();
        for (int k = 0; k < round.qs.size(); k++) {
            Question q = round.qs.get(k);
            JsonArray answers = new JsonArray(), tags = new JsonArray();
            for (int a = 0; a < q.aids.size(); a++) {
                long aid = q.aids.get(a);
                // cp is the percentage of takers who chose this answer, rounded: 3 of 8 takers
                // gives round(37.5) = 38, and no takers gives 0.
                long n = q.taken.stream().filter(x -> x.aid == aid).count();
                answers.add(o("aid", aid, "atext", q.texts.get(a), "cp", q.taken.isEmpty() ? 0 : Math.round(100f * n / q.taken.size())));
            }
            for (Tag t : q.tags)
                tags.add(tag(t));
            // The opponent's answer is revealed only after the caller has finished the round.
            out.add(o("qid", q.id, "qtext", q.text, "img_url", q.img, "cid", q.cid, "lngid", q.lngid, "ans", answers, "tags", tags,
                    "user", given(round, r.user, k), "opp", round.done(r.user) ? given(round, opp, k) : null,
                    "author", o("uid", q.author.id, "fn", q.author.fn, "ln", q.author.ln), "tk", q.taken.size(),
                    "create_date", date(q.created, true), "update_date", date(q.updated, true)));
        }
        return ok(out);
    }

    private JsonObject given(Round round, User u, int k) {
        Answer[] a = round.answers.get(u);
        return a == null || a[k] == null ? null
                : o("aid", a[k].aid, "t", a[k].time, "answer_date", date(a[k].at, true), "wokbits", a[k].wokbits);
    }

    private JsonObject chart(Req r) {
        Battle b = battleOf(r);
        if (b == null)
            return fail("Unknown battle");
        return ok(o("user", chartSide(b, r.user), "opp", chartSide(b, b.other(r.user))));
    }

    private JsonObject chartSide(Battle b, User u) {
        List<Integer> ans = new ArrayList<>();
        int correct = 0;
        for (Round round : b.rounds)
            for (Answer a : round.answers.getOrDefault(u, new Answer[0]))
                if (a != null) {
                    // One entry per answered question in round order: 1 for correct (status 1), 0
                    // otherwise.
                    ans.add(a.status == 1 ? 1 : 0);
                    correct += a.status == 1 ? 1 : 0;
                }
        // head is this side's wins against the other side.
        return o("ans", ans, "winner", s.winner(b) == u, "total", ans.size(), "wokbits", s.score(b, u), "correct", correct,
                "head", record(u, b.other(u))[0]);
    }

    /**
     * Only battles that include the caller are found, so another pair's battle id gives null.
     */
    private Battle battleOf(Req r) {
        for (Battle b : s.battles)
            if (b.id == r.argId(0) && b.has(r.user))
                return b;
        return null;
    }

    // ---- players

    private JsonObject profile(User u, User viewer) {
        if (u == null)
            return fail("This player is not playing yet");
        // The caller's own profile has an all-zero record against themself.
        int[] all = record(u, null), vs = u == viewer ? new int[4] : record(u, viewer);
        int correct = 0, total = 0, created = 0;
        for (Answer a : s.answers)
            if (a.user == u) {
                total++;
                correct += a.status == 1 ? 1 : 0;
            }
        for (Question q : s.questions.values())
            created += q.author == u ? 1 : 0;
        Battle running = u == viewer ? null : s.running(u, viewer);
        // Joins city, state abbreviation and country, skipping unknown ones; a user with only a
        // country gets just its name.
        String address = Stream.of(Store.cityName(u.cityId), Store.state(u.stateId) == null ? null : Store.state(u.stateId)[2],
                Store.COUNTRIES.get(u.countryId)).filter(Objects::nonNull).collect(Collectors.joining(", "));
        // nx goes out with two decimals (3.99 becomes "3.99"), or null when nothing was bought.
        return ok(o("uid", u.id, "fn", u.fn, "ln", u.ln, "avatar", u.avatar, "address", address,
                "wokbits", u.wokbits, "correct_answers", correct, "total_answers", total, "created_questions", created,
                "created_tags", u.createdTags, "win", all[0], "battles_finished", all[1], "win_me", vs[0], "played_me", vs[3],
                "gaveup", all[2], "nx", u.nx == 0 ? null : String.format(Locale.US, "%.2f", u.nx), "country_id", u.countryId,
                "bid", running == null ? 0 : running.id, "lngid", u.lngid));
    }

    /** won, finished, given up, played (running too) — against vs only when given. */
    private int[] record(User u, User vs) {
        // Indexes: 0 won, 1 finished, 2 given up, 3 played. Status 2 counts as finished, so a
        // battle someone gave up is also a finished battle.
        int[] out = new int[4];
        for (Battle b : s.battles)
            if (b.has(u) && (vs == null || b.has(vs)) && b.status >= 0) {
                out[3]++;
                if (b.status > 0) {
                    out[0] += s.winner(b) == u ? 1 : 0;
                    out[1]++;
                    out[2] += b.gaveUp == u ? 1 : 0;
                }
            }
        return out;
    }

    private String lastFight(User u) {
        long last = 0;
        for (Battle b : s.battles)
            if (b.has(u))
                last = Math.max(last, b.updated);
        return last == 0 ? null : date(last, false);
    }

    private JsonObject topBattles(Req r) {
        User u = r.args.isEmpty() ? r.user : s.users.get(r.argId(0));
        if (u == null)
            return fail("Unknown player");
        List<Battle> done = new ArrayList<>();
        for (Battle b : s.battles)
            if (b.has(u) && b.status > 0)
                done.add(b);
        // Highest score of this player first; cancelled battles count as well. At most ten are
        // sent.
        done.sort(Comparator.comparingInt(b -> -s.score(b, u)));
        JsonArray out = new JsonArray();
        for (Battle b : done.subList(0, Math.min(10, done.size())))
            out.add(o("won_battle", s.winner(b) == u ? 1 : 0, "username", b.other(u).name(), "creation_date", date(b.created, false),
                    "wokbits", s.score(b, u)));
        return ok(out);
    }

    private JsonObject search(Req r) {
        // An empty query matches nobody; otherwise the lower-cased text is searched for in name
        // and alias.
        String text = Store.lower(r.arg(0)).trim();
        List<User> hits = new ArrayList<>();
        for (User u : s.users.values())
            if (u != r.user && !text.isEmpty() && (Store.lower(u.name()).contains(text) || Store.lower(u.alias).contains(text)))
                hits.add(u);
        int p = Math.max(1, r.i("page", 1));
        JsonArray out = new JsonArray();
        for (User u : hits.subList(Math.min(hits.size(), (p - 1) * Store.PAGE), Math.min(hits.size(), p * Store.PAGE)))
            out.add(user(u, false, null));
        // next is offered for every non-empty page, including the last one.
        return env(out.size() == 0 ? 0 : 1, out.size() == 0 ? "No players found" : "", out,
                out.size() == 0 ? null : o("page", o("next", r.link("page", p + 1))));
    }

    /** Visible players with a known position, nearest first, a next link while more remain; the caller's position is stored. */
    private JsonObject nearby(Req r) {
        User me = r.user;
        // The caller's position is stored before the search; an arg that is not a number throws
        // here.
        me.lat = Double.parseDouble(r.arg(0));
        me.lng = Double.parseDouble(r.arg(1));
        List<User> near = new ArrayList<>();
        for (User u : s.users.values())
            if (u != me && u.mapVis == 1 && u.lat != null)
                near.add(u);
        // Flat distance in degrees, with the longitude difference shrunk by cos(latitude): at 60°
        // a degree of longitude counts as half of one.
        near.sort(Comparator.comparingDouble(u -> Math.hypot(u.lat - me.lat, (u.lng - me.lng) * Math.cos(Math.toRadians(me.lat)))));
        int p = Math.max(1, r.i("page", 1));
        JsonArray out = new JsonArray();
        for (User u : near.subList(Math.min(near.size(), (p - 1) * Store.PAGE), Math.min(near.size(), p * Store.PAGE)))
            out.add(o("lat", u.lat, "lng", u.lng, "uid", u.id, "name", u.name(), "wokbits", u.wokbits,
                    "woker", record(u, me)[3] > 0 ? 1 : 0, "online", u.bot || System.currentTimeMillis() - u.lastSeen < 300_000));
        // next appears only while players remain beyond this page, i.e. while p * PAGE is below
        // the count.
        return env(out.size() == 0 ? 0 : 1, "", out,
                p * Store.PAGE < near.size() ? o("page", o("next", r.link("page", p + 1))) : null);
    }

    /**
     * 0 all players, 1 the ten around me, 2 me and my opponents, 3 by battles won. Filters: category_id,
     * country_id/state_id/city_id, date (yyyy-MM-dd: count only what was earned since). Hidden players
     * appear without name (appear 0), a hidden caller not at all.
     */
    private JsonObject scoreboard(Req r, int kind) {
        User me = r.user;
        // Kind 3 ranks by wins, so the category filter is ignored for it.
        Integer cat = kind == 3 || r.p("category_id") == null ? null : r.i("category_id", 0);
        long since = 0;
        try {
            // An unparsable date is ignored and everything counts (since 0). The date is read in
            // the JVM's time zone.
            since = r.p("date") == null ? 0 : new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(r.p("date")).getTime();
        } catch (Exception ignored) {
        }
        Map<User, Integer> points = new HashMap<>();
        for (User u : s.users.values()) {
            boolean place = (r.p("country_id") == null || u.countryId == r.i("country_id", 0))
                    && (r.p("state_id") == null || u.stateId == r.i("state_id", 0))
                    && (r.p("city_id") == null || u.cityId == r.i("city_id", 0));
            // A hidden caller is left out entirely; kind 2 keeps only players who have played the
            // caller.
            if (!place || (u == me && u.sbVis == 0) || (kind == 2 && u != me && record(u, me)[3] == 0))
                continue;
            // Without filters this is the stored wokbits total; with a category or date, only
            // answers matching both are summed.
            int p = kind == 3 ? record(u, null)[0] : cat == null && since == 0 ? u.wokbits : 0;
            if (kind != 3 && (cat != null || since != 0))
                for (Answer a : s.answers)
                    if (a.user == u && (cat == null || a.q.cid == cat) && a.at >= since)
                        p += a.wokbits;
            points.put(u, p);
        }
        List<User> ranked = new ArrayList<>(points.keySet());
        // Most points first; ties go by ascending id, so equal scores keep a fixed order.
        ranked.sort(Comparator.comparingInt((User u) -> -points.get(u)).thenComparingLong(u -> u.id));
        int from = 0, at = ranked.indexOf(me);
        // Kind 1 starts five places above the caller: at index 12 it shows indexes 7 to 17. A
        // caller who is not ranked gets the top 11.
        if (kind == 1 && at >= 0)
            from = Math.max(0, at - 5);
        JsonArray out = new JsonArray();
        for (User u : ranked.subList(from, Math.min(ranked.size(), from + (kind == 1 ? 11 : 50)))) {
            boolean shown = u.sbVis == 1 || u == me;
            int[] rec = record(u, null);
            out.add(o("uid", u.id, "fn", shown ? u.fn : null, "ln", shown ? u.ln : null, "avatar", shown ? u.avatar : null,
                    "appear", shown ? 1 : 0, "win", rec[0], "total", rec[1], "wokbits", kind == 3 ? u.wokbits : points.get(u)));
        }
        return out.size() == 0 ? env(0, "Nobody is on this scoreboard yet", out, null) : ok(out);
    }

    // ---- chat

    /** /opp: the latest 20; /opp/mid: newer than mid; /opp/mid/1: the 20 before mid. Read messages become seen. */
    private JsonObject chat(Req r) {
        User opp = s.users.get(r.argId(0));
        if (opp == null)
            return fail("Unknown player");
        // -1 means no message id was given.
        long mid = r.args.size() > 1 ? r.argId(1) : -1;
        boolean older = r.args.size() > 2;
        List<Msg> conv = new ArrayList<>();
        for (Msg m : s.msgs)
            if ((m.from == r.user && m.to == opp || m.from == opp && m.to == r.user)
                    && (mid < 0 || (older ? m.mid < mid : m.mid > mid)))
                conv.add(m);
        // The latest or earlier list is capped at the last 20 in store order; newer-than lists are
        // not capped.
        if (mid < 0 || older)
            conv = conv.subList(Math.max(0, conv.size() - 20), conv.size());
        JsonArray out = new JsonArray();
        for (Msg m : conv) {
            // Only messages addressed to the caller become seen, so their sender's own sent
            // messages stay unread.
            if (m.to == r.user)
                m.seen = true;
            out.add(message(m));
        }
        return ok(out);
    }

    private JsonObject message(Msg m) {
        // uid goes out as a string, unlike the other ids.
        return o("mid", m.mid, "msg", m.text, "seen", m.seen ? 1 : 0, "date", date(m.at, true), "uid", String.valueOf(m.from.id));
    }

    private JsonObject chatSend(Req r) {
        User opp = s.users.get(r.argId(0));
        if (opp == null || r.p("msg") == null)
            return fail("The message could not be sent");
        return ok(message(s.send(r.user, opp, r.p("msg"))));
    }

    /** /opp: {"new_msg_count"}; none: one NewChat per player with unread messages. */
    private JsonObject chatNew(Req r) {
        if (!r.args.isEmpty()) {
            User opp = s.users.get(r.argId(0));
            // Only the count is sent when a player is given.
            return opp == null ? fail("Unknown player") : ok(o("new_msg_count", newChat(r.user, opp).get("new_msg_count")));
        }
        JsonArray out = new JsonArray();
        for (User u : s.users.values()) {
            JsonObject c = newChat(r.user, u);
            if (c.get("new_msg_count").getAsInt() > 0)
                out.add(c);
        }
        return ok(out);
    }

    private JsonObject newChat(User me, User from) {
        int n = 0;
        for (Msg m : s.msgs)
            n += m.from == from && m.to == me && !m.seen ? 1 : 0;
        return o("uid", from.id, "fn", from.fn, "ln", from.ln, "new_msg_count", n);
    }

    // ---- helpers

    private static String catName(int id, int lngid) {
        // binarySearch needs CATS sorted ascending; the name arrays are indexed in the same order.
        int c = Arrays.binarySearch(Store.CATS, id);
        return c < 0 ? null : Store.catNames(lngid)[c];
    }

    private static String abbr(int lngid) {
        for (String[] l : Store.LANGS)
            if (l[0].equals(String.valueOf(lngid)))
                return l[3];
        // Unknown language ids fall back to "en".
        return "en";
    }

    /** yyyy-MM-dd HH:mm:ss in UTC, or in the JVM's zone where the app reads it as local time. */
    static String date(long t, boolean utc) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        if (utc)
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(t));
    }

    private static long parse(String v) {
        try {
            // "12.0" gives 12; null or non-numeric text gives -1.
            return v == null ? -1 : (long) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String str(JsonObject j, String key) {
        // Missing keys, objects, arrays and JSON null all give null.
        return j.has(key) && j.get(key).isJsonPrimitive() ? j.get(key).getAsString() : null;
    }

    private static List<String> strings(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e != null && e.isJsonArray())
            for (JsonElement x : e.getAsJsonArray())
                out.add(x.getAsString());
        return out;
    }
}

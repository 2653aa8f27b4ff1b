// Stand-in for the game server: its in-memory state (players, tokens, battles and rounds,
// questions and tags, chat, Facebook accounts), the seed, and the battle rules.
package com.brabevex.standin;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

final class Store {

    static final int EN = 901, ROUNDS = 5, PAGE = 10;
    static final long TOKEN_LIFE = 30 * 60_000L, BOT_DELAY = 1500;
    /** id, name, direction, abbreviation; TEXT rows follow this order. */
    static final String[][] LANGS = {{"901", "English", "ltr", "en"}, {"2908", "Arabic", "rtl", "ar"},
            {"2911", "German", "ltr", "de"}, {"2910", "Swedish", "ltr", "sv"}, {"2913", "Portuguese", "ltr", "pt"}};
    static final int[] CATS = {121, 122, 123, 124};
    /** Per language: category names, then question templates (days, minutes, months, seconds, sum, capital, symbol). */
    private static final String[][] TEXT = {
            {"General Knowledge|Mathematics|Geography|Science", "How many days are in %s weeks?|How many minutes are in %s hours?|How many months are in %s years?|How many seconds are in %s minutes?|What is %s?|What is the capital of %s?|What is the chemical symbol of %s?"},
            {"ثقافة عامة|رياضيات|جغرافيا|علوم", "كم يومًا في %s أسابيع؟|كم دقيقة في %s ساعات؟|كم شهرًا في %s سنوات؟|كم ثانية في %s دقائق؟|كم يساوي %s؟|ما هي عاصمة %s؟|ما هو الرمز الكيميائي لـ %s؟"},
            {"Allgemeinwissen|Mathematik|Geografie|Naturwissenschaft", "Wie viele Tage haben %s Wochen?|Wie viele Minuten haben %s Stunden?|Wie viele Monate haben %s Jahre?|Wie viele Sekunden haben %s Minuten?|Was ist %s?|Was ist die Hauptstadt von %s?|Was ist das chemische Symbol von %s?"},
            {"Allmänbildning|Matematik|Geografi|Naturvetenskap", "Hur många dagar är %s veckor?|Hur många minuter är %s timmar?|Hur många månader är %s år?|Hur många sekunder är %s minuter?|Vad är %s?|Vad är huvudstaden i %s?|Vilken kemisk beteckning har %s?"},
            {"Conhecimentos gerais|Matemática|Geografia|Ciência", "Quantos dias há em %s semanas?|Quantos minutos há em %s horas?|Quantos meses há em %s anos?|Quantos segundos há em %s minutos?|Quanto é %s?|Qual é a capital de %s?|Qual é o símbolo químico de %s?"}};
    static final String[][] CAPITALS = pairs("Sweden:Stockholm,Germany:Berlin,France:Paris,Italy:Rome,Spain:Madrid,Portugal:Lisbon,Norway:Oslo,Denmark:Copenhagen,Finland:Helsinki,Egypt:Cairo,Japan:Tokyo,Brazil:Brasília,Canada:Ottawa,Australia:Canberra,Kenya:Nairobi,Argentina:Buenos Aires");
    static final String[][] ELEMENTS = pairs("Hydrogen:H,Helium:He,Carbon:C,Nitrogen:N,Oxygen:O,Sodium:Na,Magnesium:Mg,Aluminium:Al,Silicon:Si,Sulfur:S,Chlorine:Cl,Potassium:K,Calcium:Ca,Iron:Fe,Copper:Cu,Gold:Au,Silver:Ag,Zinc:Zn");
    /** Country id: name; states of country 254 (id, name, abbreviation); cities (id, name, country id, state abbreviation). */
    static final Map<Integer, String> COUNTRIES = new LinkedHashMap<>();
    static final String[][] STATES = pairs("1:California:CA,2:New York:NY,3:Texas:TX,4:Washington:WA");
    static final String[][] CITIES = pairs("101:San Francisco:254:CA,102:San Jose:254:CA,103:Los Angeles:254:CA,104:New York City:254:NY,105:Buffalo:254:NY,106:Austin:254:TX,107:Houston:254:TX,108:Seattle:254:WA,"
            + "109:Stockholm:218:,110:Uppsala:218:,111:Gothenburg:218:,112:Berlin:84:,113:Munich:84:,114:London:253:,115:Manchester:253:,116:Cairo:66:,117:São Paulo:31:,118:Lisbon:183:");
    /** first, last, country, city, lat, lng, wokbits, facebook id, language, skill. */
    private static final String[][] BOTS = pairs("Alice:Andersson:218:109:59.3293:18.0686:1250:100001:901:0.8,Erik:Lind:218:109:59.3340:18.0550:980::2910:0.7,"
            + "Sara:Berg:218:110:59.8586:17.6389:760:100002:2910:0.6,Omar:Haddad:218:109:59.3120:18.0800:640::2908:0.5,"
            + "John:Miller:254:101:37.7749:-122.4194:1500:100003:901:0.75,Maria:Silva:254:102:37.3382:-121.8863:870::2913:0.65");

    static {
        for (String[] c : pairs("254:United States,218:Sweden,84:Germany,253:United Kingdom,66:Egypt,31:Brazil,183:Portugal"))
            COUNTRIES.put(Integer.parseInt(c[0]), c[1]);
    }

    static final class User {
        long id, lastSeen;
        String fn, ln, email, alias, pwMd5, fbid, googleid, avatar;
        byte[] avatarPng;
        int lngid = EN, wokbits, countryId, continentId, stateId, cityId, mapVis = 1, sbVis = 1, createdTags, shares, invites;
        Double lat, lng;
        float nx;
        boolean bot;
        double skill;
        final JsonObject extra = new JsonObject();
        final Map<Integer, Integer> catWb = new HashMap<>();
        final List<String> devices = new ArrayList<>();

        String name() {
            return (fn == null ? "" : fn) + (ln == null ? "" : " " + ln);
        }
    }

    static final class Token {
        final User user;
        long expires;

        Token(User user, long expires) {
            this.user = user;
            this.expires = expires;
        }
    }

    static final class Question {
        long id, rightAid, created, updated;
        int lngid, cid, alerts;
        String text, img, extraUrl;
        User author;
        final List<Long> aids = new ArrayList<>();
        final List<String> texts = new ArrayList<>();
        final List<Tag> tags = new ArrayList<>();
        final List<Answer> taken = new ArrayList<>();
    }

    static final class Answer {
        User user;
        Question q;
        long aid, at;
        int status, wokbits;
        float time;
    }

    static final class Round {
        long id;
        Battle battle;
        User creator;
        int cid;
        final List<Question> qs = new ArrayList<>();
        final Map<User, Answer[]> answers = new HashMap<>();

        boolean done(User u) {
            Answer[] a = answers.get(u);
            if (a == null)
                return false;
            for (Answer x : a)
                if (x == null)
                    return false;
            return true;
        }
    }

    static final class Battle {
        long id, seq, created, updated;
        User a, b, gaveUp;
        int lngid, status;
        final List<Round> rounds = new ArrayList<>();

        User other(User u) {
            return u == a ? b : a;
        }

        boolean has(User u) {
            return u == a || u == b;
        }
    }

    record Tag(long id, String name, int lngid) {
    }

    static final class Msg {
        long mid, at;
        User from, to;
        String text;
        boolean seen;
    }

    record Fb(String id, String token, String fn, String ln, String email, String country, String city) {
    }

    final String base;
    final Random rnd = new Random(7);
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Token> tokens = new HashMap<>();
    final List<Battle> battles = new ArrayList<>();
    final Map<Long, Round> rounds = new HashMap<>();
    final Map<Long, Question> questions = new LinkedHashMap<>();
    final List<Tag> tags = new ArrayList<>();
    final List<Msg> msgs = new ArrayList<>();
    final List<Answer> answers = new ArrayList<>();
    final Map<String, Fb> fb = new LinkedHashMap<>();
    private long ids = 1000, seq;

    Store(String base) {
        this.base = base;
        List<User> bots = new ArrayList<>();
        for (String[] s : BOTS) {
            User u = newUser(s[0], s[1], s[0].toLowerCase() + "." + s[1].toLowerCase() + "@players.test", Integer.parseInt(s[8]));
            u.bot = true;
            u.countryId = Integer.parseInt(s[2]);
            u.cityId = Integer.parseInt(s[3]);
            for (String[] c : CITIES)
                for (String[] st : STATES)
                    if (c[0].equals(s[3]) && st[2].equals(c[3]))
                        u.stateId = Integer.parseInt(st[0]);
            u.lat = Double.parseDouble(s[4]);
            u.lng = Double.parseDouble(s[5]);
            u.wokbits = Integer.parseInt(s[6]);
            u.skill = Double.parseDouble(s[9]);
            u.avatar = base + "/avatar/" + u.id + "-0";
            if (!s[7].isEmpty()) {
                u.fbid = s[7];
                addFb(s[7], "token-" + s[7], s[0], s[1], u.email, COUNTRIES.get(u.countryId), cityName(u.cityId));
            }
            bots.add(u);
        }
        for (String[] s : pairs("200001:Liam:Walker,200002:Emma:Novak,200003:Noah:Berg"))
            addFb(s[0], "token-" + s[0], s[1], s[2], null, null, null);
        for (int li = 0; li < LANGS.length; li++)
            seedQuestions(li, bots);
        int[][] games = {{0, 1}, {0, 2}, {1, 3}, {4, 5}, {2, 4}, {3, 5}};
        for (int[] g : games) {
            Battle b = newBattle(bots.get(g[0]), bots.get(g[1]), EN);
            while (b.status == 0) {
                botPlay(b, b.a);
                botPlay(b, b.b);
            }
        }
    }

    long nextId() {
        return ++ids;
    }

    long touch(Battle b) {
        b.updated = System.currentTimeMillis();
        return b.seq = ++seq;
    }

    long seq() {
        return seq;
    }

    // ---- players and accounts

    User newUser(String fn, String ln, String email, int lngid) {
        User u = new User();
        u.id = nextId();
        u.fn = fn;
        u.ln = ln;
        u.email = email;
        u.lngid = lngid;
        users.put(u.id, u);
        return u;
    }

    void addFb(String id, String token, String fn, String ln, String email, String country, String city) {
        fb.put(id, new Fb(id, token, fn, ln, email, country, city));
    }

    String issueToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, new Token(u, System.currentTimeMillis() + TOKEN_LIFE));
        return t;
    }

    User byHash(String hash) {
        for (User u : users.values())
            if (u.pwMd5 != null && hash != null && (hash.equals(md5(lower(u.email) + u.pwMd5))
                    || u.alias != null && hash.equals(md5(lower(u.alias) + u.pwMd5))))
                return u;
        return null;
    }

    User find(String field, String value) {
        for (User u : users.values())
            if (value != null && value.equalsIgnoreCase(field.equals("email") ? u.email : field.equals("fbid") ? u.fbid : u.googleid))
                return u;
        return null;
    }

    boolean fbValid(String fbid, String token) {
        Fb f = fb.get(fbid);
        return f != null && f.token().equals(token);
    }

    static String cityName(int id) {
        for (String[] c : CITIES)
            if (c[0].equals(String.valueOf(id)))
                return c[1];
        return null;
    }

    static String[] state(int id) {
        for (String[] s : STATES)
            if (s[0].equals(String.valueOf(id)))
                return s;
        return null;
    }

    static String[] catNames(int lngid) {
        for (int li = 0; li < LANGS.length; li++)
            if (LANGS[li][0].equals(String.valueOf(lngid)))
                return TEXT[li][0].split("\\|");
        return TEXT[0][0].split("\\|");
    }

    // ---- questions and tags

    private void seedQuestions(int li, List<User> bots) {
        int lng = Integer.parseInt(LANGS[li][0]);
        String[] t = TEXT[li][1].split("\\|");
        int[] unit = {7, 60, 12, 60};
        for (int n = 2; n <= 7; n++)
            for (int k = 0; k < 4; k++)
                addQuestion(lng, 121, String.format(t[k], n), null, bots.get(n % bots.size()), "Units", near(n * unit[k], unit[k]));
        for (int k = 0; k < 30; k++) {
            int a = 2 + rnd.nextInt(40), b = 2 + rnd.nextInt(k % 3 == 1 ? 10 : 40);
            int v = k % 3 == 0 ? a + b : k % 3 == 1 ? a * b : a - b;
            String expr = a + (k % 3 == 0 ? " + " : k % 3 == 1 ? " × " : " − ") + b;
            addQuestion(lng, 122, String.format(t[4], expr), null, bots.get(k % bots.size()), "Arithmetic", near(v, 1 + rnd.nextInt(3)));
        }
        for (int k = 0; k < CAPITALS.length; k++)
            addQuestion(lng, 123, String.format(t[5], CAPITALS[k][0]), WikiApi.fileUrl(base, "Flag of " + CAPITALS[k][0] + ".png", 320),
                    bots.get(k % bots.size()), CAPITALS[k][0], choices(CAPITALS, k));
        for (int k = 0; k < ELEMENTS.length; k++)
            addQuestion(lng, 124, String.format(t[6], ELEMENTS[k][0]), null, bots.get(k % bots.size()), ELEMENTS[k][0], choices(ELEMENTS, k));
    }

    /** The right answer first, then the wrong ones. */
    Question addQuestion(int lngid, int cid, String text, String img, User author, String tag, List<String> answers) {
        Question q = new Question();
        q.id = nextId();
        q.lngid = lngid;
        q.cid = cid;
        q.text = text;
        q.img = img;
        q.author = author;
        q.created = q.updated = System.currentTimeMillis();
        for (String a : answers) {
            q.aids.add(nextId());
            q.texts.add(a);
        }
        q.rightAid = q.aids.get(0);
        if (tag != null)
            q.tags.add(tag(tag, lngid));
        questions.put(q.id, q);
        return q;
    }

    Tag tag(String name, int lngid) {
        for (Tag t : tags)
            if (t.name().equalsIgnoreCase(name) && t.lngid() == lngid)
                return t;
        Tag t = new Tag(nextId(), name, lngid);
        tags.add(t);
        return t;
    }

    private List<String> near(int v, int step) {
        Set<String> out = new LinkedHashSet<>();
        out.add(String.valueOf(v));
        while (out.size() < 4)
            out.add(String.valueOf(v + (rnd.nextInt(4) + 1) * step * (rnd.nextBoolean() ? 1 : -1)));
        return new ArrayList<>(out);
    }

    private List<String> choices(String[][] table, int right) {
        Set<String> out = new LinkedHashSet<>();
        out.add(table[right][1]);
        while (out.size() < 4)
            out.add(table[rnd.nextInt(table.length)][1]);
        return new ArrayList<>(out);
    }

    // ---- battles

    Battle running(User u, User v) {
        for (Battle b : battles)
            if (b.status == 0 && b.has(u) && b.has(v))
                return b;
        return null;
    }

    Battle newBattle(User a, User b, int lngid) {
        Battle x = new Battle();
        x.id = nextId();
        x.a = a;
        x.b = b;
        x.lngid = lngid;
        x.created = System.currentTimeMillis();
        touch(x);
        battles.add(x);
        return x;
    }

    /** The round u has still to answer: u's own unfinished one, or one the opponent finished. */
    Round pending(Battle b, User u) {
        for (Round r : b.rounds)
            if (!r.done(u) && (r.creator == u || r.done(r.creator)))
                return r;
        return null;
    }

    boolean complete(Battle b) {
        for (Round r : b.rounds)
            if (!r.done(b.a) || !r.done(b.b))
                return false;
        return true;
    }

    /** Players take turns choosing the category, but a seeded player leaves that to a person. */
    User nextCreator(Battle b) {
        if (b.rounds.isEmpty())
            return b.a;
        User n = b.other(b.rounds.get(b.rounds.size() - 1).creator);
        return n.bot ? b.other(n) : n;
    }

    boolean turn(Battle b, User u) {
        return b.status == 0 && (pending(b, u) != null
                || complete(b) && b.rounds.size() < ROUNDS && nextCreator(b) == u);
    }

    Round newRound(Battle b, User creator, int cid) {
        Set<Question> used = new LinkedHashSet<>();
        for (Round r : b.rounds)
            used.addAll(r.qs);
        List<Question> pool = new ArrayList<>();
        for (int pass = 0; pass < 4 && pool.size() < 4; pass++) {
            List<Question> more = new ArrayList<>();
            for (Question q : questions.values())
                if (q.cid == cid && q.lngid == (pass % 2 == 0 ? b.lngid : EN) && (pass > 1 || !used.contains(q)) && !pool.contains(q))
                    more.add(q);
            Collections.shuffle(more, rnd);
            pool.addAll(more);
        }
        if (pool.size() < 4)
            return null;
        Round r = new Round();
        r.id = nextId();
        r.battle = b;
        r.creator = creator;
        r.cid = cid;
        r.qs.addAll(pool.subList(0, 4));
        b.rounds.add(r);
        rounds.put(r.id, r);
        touch(b);
        return r;
    }

    /** Records u's answer (aid -1 = missed) unless already given; ends the battle after its last answer. */
    Answer answer(Round r, User u, Question q, long aid, float time, Float nx) {
        int k = r.qs.indexOf(q);
        Answer[] mine = r.answers.computeIfAbsent(u, x -> new Answer[r.qs.size()]);
        if (k < 0 || mine[k] != null)
            return null;
        Answer a = new Answer();
        a.user = u;
        a.q = q;
        a.aid = aid;
        a.at = System.currentTimeMillis();
        a.time = Math.max(0.5f, Math.min(15f, time));
        a.status = aid == -1 ? -1 : aid == q.rightAid ? 1 : 0;
        int mult = nx == null || nx > u.nx + 0.001f ? 1 : nx > 5 ? 4 : nx > 3 ? 3 : nx > 1 ? 2 : 1;
        int points = (int) (15f / a.time * 10 * mult);
        a.wokbits = a.status == 1 ? points : a.status == 0 && mult > 1 ? -points : 0;
        mine[k] = a;
        q.taken.add(a);
        answers.add(a);
        u.wokbits += a.wokbits;
        u.catWb.merge(q.cid, a.wokbits, Integer::sum);
        Battle b = r.battle;
        touch(b);
        if (b.rounds.size() == ROUNDS && complete(b))
            b.status = 1;
        return a;
    }

    int score(Battle b, User u) {
        int s = 0;
        for (Round r : b.rounds)
            for (Answer a : r.answers.getOrDefault(u, new Answer[0]))
                s += a == null ? 0 : a.wokbits;
        return s;
    }

    /** Null while running or on a draw. */
    User winner(Battle b) {
        if (b.status == 2)
            return b.other(b.gaveUp);
        int sa = score(b, b.a), sb = score(b, b.b);
        return b.status != 1 || sa == sb ? null : sa > sb ? b.a : b.b;
    }

    /** Seeded players take their turns once BOT_DELAY has passed since the battle last changed. */
    void botTurns(boolean force) {
        long now = System.currentTimeMillis();
        for (Battle b : new ArrayList<>(battles))
            for (User p : new User[]{b.a, b.b})
                if (p.bot && turn(b, p) && (force || now - b.updated >= BOT_DELAY))
                    botPlay(b, p);
    }

    private void botPlay(Battle b, User p) {
        while (turn(b, p)) {
            Round r = pending(b, p);
            if (r == null)
                r = newRound(b, p, CATS[rnd.nextInt(CATS.length)]);
            for (Question q : r.qs) {
                long aid = rnd.nextDouble() < p.skill ? q.rightAid : q.aids.get(1 + rnd.nextInt(q.aids.size() - 1));
                answer(r, p, q, aid, 2 + rnd.nextInt(100) / 10f, null);
            }
        }
    }

    Msg send(User from, User to, String text) {
        Msg m = new Msg();
        m.mid = nextId();
        m.at = System.currentTimeMillis();
        m.from = from;
        m.to = to;
        m.text = text;
        msgs.add(m);
        return m;
    }

    // ---- helpers

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String lower(String s) {
        return s == null ? "" : s.toLowerCase();
    }

    static String[][] pairs(String s) {
        String[] items = s.split(",");
        String[][] out = new String[items.length][];
        for (int k = 0; k < items.length; k++)
            out[k] = items[k].split(":", -1);
        return out;
    }
}

// Stand-in for Wikipedia (prefix search, page images, mobile article pages), MediaWiki (Commons
// image metadata) and the image files the server hands out (Wikimedia-style originals and
// thumbnails, category icons, avatars), all drawn in memory as PNGs.
package com.brabevex.standin;

import com.brabevex.standin.StandInServer.Reply;
import com.brabevex.standin.StandInServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static com.brabevex.standin.StandInServer.o;

final class WikiApi {

    private static final int PAGE_IMAGES = 3;
    private final Store s;
    private final List<String> articles = new ArrayList<>();
    private final Map<String, byte[]> pngs = new HashMap<>();

    WikiApi(Store s) {
        this.s = s;
        for (String[][] table : new String[][][]{Store.CAPITALS, Store.ELEMENTS})
            for (String[] row : table) {
                articles.add(row[0]);
                if (table == Store.CAPITALS)
                    articles.add(row[1]);
            }
        for (String a : Store.catNames(Store.EN))
            articles.add(a);
        articles.add("Arithmetic");
        articles.add("Chemistry");
        articles.add("Units of measurement");
        for (String[] row : Store.CAPITALS)
            articles.add("Flag of " + row[0]);
    }

    Reply handle(Req r) throws IOException {
        List<String> seg = StandInServer.segments(r.rawPath);
        String head = seg.isEmpty() ? "" : seg.get(0);
        if (head.equals("wiki") && r.p("generator") != null)
            return Reply.json(200, r.p("generator").equals("images") ? pageImages(r) : prefixSearch(r));
        if (head.equals("mediawiki"))
            return Reply.json(200, commonsInfo(r.p("titles")));
        if (head.equals("mwiki") && seg.size() > 3)
            return article(seg.get(1), seg.get(3));
        String last = seg.isEmpty() ? "" : seg.get(seg.size() - 1);
        if (head.equals("upload") && seg.size() > 5) {
            boolean thumb = seg.get(3).equals("thumb");
            String name = thumb ? seg.get(6) : seg.get(5);
            // Any thumbnail width is drawn, even one wider than the 400 or 135 pixel original, and
            // both sides are capped at 2000 pixels by png. Wikimedia's thumbnail service gives an
            // error rather than upscaling a raster image beyond its original width.
            int w = thumb ? Integer.parseInt(last.substring(0, last.indexOf("px-"))) : dims(name)[0];
            return png(name, w, w * dims(name)[1] / dims(name)[0]);
        }
        if (head.equals("icons") && last.matches(".+_\\d+\\.png")) {
            int size = Integer.parseInt(last.replaceAll(".*_(\\d+)\\.png", "$1"));
            return png(last, size, size);
        }
        if (head.equals("avatar")) {
            String id = last.replaceAll("_\\d+$", "");
            int size = last.equals(id) ? 256 : Integer.parseInt(last.substring(id.length() + 1));
            Store.User u = s.users.get(Long.parseLong(id.split("-")[0]));
            if (u != null && u.avatarPng != null && u.avatar.endsWith("/" + id))
                return new Reply(200, "image/png", u.avatarPng);
            return png("avatar " + id, size, size);
        }
        return Reply.json(404, o("error", "No such page: " + r.path));
    }

    /** Titles starting with the text (or with a word of it), gpslimit from gpsoffset on. */
    private JsonObject prefixSearch(Req r) {
        String text = Store.lower(r.p("gpssearch"));
        int offset = r.i("gpsoffset", 0), limit = r.i("gpslimit", 10);
        List<String> hits = new ArrayList<>();
        for (String a : articles)
            if (a.toLowerCase().startsWith(text) || a.toLowerCase().contains(" " + text))
                hits.add(a);
        JsonObject pages = new JsonObject();
        for (int k = offset; k < Math.min(hits.size(), offset + limit); k++) {
            String t = hits.get(k);
            int id = 1000 + articles.indexOf(t);
            pages.add(String.valueOf(id), o("pageid", id, "ns", 0, "title", t, "index", k - offset + 1,
                    "thumbnail", o("source", fileUrl(s.base, t + ".png", 50), "width", 50, "height", 37),
                    "pageimage", t.replace(' ', '_') + ".png"));
        }
        JsonObject out = o("batchcomplete", "");
        if (offset + limit < hits.size())
            out.add("continue", o("gpsoffset", offset + limit, "continue", "gpsoffset||"));
        if (pages.size() > 0)
            out.add("query", o("pages", pages));
        return out;
    }

    /** The files of an article, PAGE_IMAGES per page, continued by gimcontinue. */
    private JsonObject pageImages(Req r) {
        String title = String.valueOf(r.p("titles")).replace('_', ' ');
        List<String> files = new ArrayList<>();
        for (int k = 1; k <= 2 + Math.abs(title.hashCode() % 4); k++)
            files.add(title + " " + k + ".png");
        files.add("Wikipedia-logo-v2.png");
        String cont = r.p("gimcontinue");
        int from = cont == null ? 0 : Integer.parseInt(cont.substring(cont.indexOf('|') + 1));
        JsonObject pages = new JsonObject();
        for (int k = from; k < Math.min(files.size(), from + PAGE_IMAGES); k++) {
            String name = files.get(k);
            int[] d = dims(name);
            pages.add(String.valueOf(-k - 1), o("ns", 6, "title", "File:" + name, "missing", "", "known", "", "imagerepository", "shared",
                    "imageinfo", list(o("size", bytes(name, d[0], d[1]).length, "width", d[0], "height", d[1],
                            "url", fileUrl(s.base, name, 0), "descriptionurl", s.base + "/mwiki/en/wiki/File:" + name.replace(' ', '_')))));
        }
        JsonObject out = o("batchcomplete", "", "query", o("pages", pages));
        if (from + PAGE_IMAGES < files.size())
            out.add("continue", o("gimcontinue", (1000 + Math.abs(title.hashCode() % 1000)) + "|" + (from + PAGE_IMAGES), "continue", "gimcontinue||"));
        return out;
    }

    /** imageinfo with size and extmetadata for File:<name>, under page key "-1". */
    private JsonObject commonsInfo(String title) {
        String name = String.valueOf(title).replaceFirst("^File:", "").replace('_', ' ');
        int[] d = dims(name);
        int h = Math.abs(name.hashCode());
        String date = GameApi.date(1262304000000L + (h % 4000) * 86_400_000L, true);
        JsonObject meta = o("ObjectName", value(name.replaceAll("\\.[a-z]+$", "")), "DateTime", value(date),
                "DateTimeOriginal", value(date), "Artist", value("Photographer " + (h % 90 + 10)), "Credit", value("Own work"),
                "LicenseShortName", value("CC BY-SA 4.0"), "UsageTerms", value("Creative Commons Attribution-Share Alike 4.0"),
                "LicenseUrl", value("https://creativecommons.org/licenses/by-sa/4.0"));
        return o("batchcomplete", "", "query", o("pages", o("-1", o("ns", 6, "title", "File:" + name, "missing", "", "known", "",
                "imagerepository", "shared", "imageinfo", list(o("size", bytes(name, d[0], d[1]).length, "width", d[0], "height", d[1], "extmetadata", meta))))));
    }

    private static JsonObject value(String v) {
        return o("value", v, "source", "commons-desc-page");
    }

    /** Special:Random redirects to an article; an article is a small HTML page. */
    private Reply article(String lang, String title) {
        String path = s.base + "/mwiki/" + lang + "/wiki/";
        if (title.equals("Special:Random"))
            return Reply.redirect(path + StandInServer.enc(articles.get(s.rnd.nextInt(articles.size())).replace(' ', '_')));
        String t = title.replace('_', ' ');
        String other = articles.get(Math.abs(t.hashCode()) % articles.size());
        return Reply.text(200, "text/html; charset=utf-8", "<!DOCTYPE html><html lang=\"" + lang + "\"><head><meta charset=\"utf-8\"><title>"
                + t + " - Wikipedia</title></head><body><h1>" + t + "</h1><img src=\"" + fileUrl(s.base, t + ".png", 320) + "\"><p>"
                + t + " is an article of the stand-in Wikipedia.</p><p>See also <a href=\"" + path
                + StandInServer.enc(other.replace(' ', '_')) + "\">" + other + "</a>.</p></body></html>");
    }

    /** Wikimedia-style URL of a file: .../commons/a/ab/Name.png, or its thumbnail .../thumb/a/ab/Name.png/Wpx-Name.png. */
    static String fileUrl(String base, String name, int width) {
        String file = StandInServer.enc(name.replace(' ', '_'));
        String h = Store.md5(name.replace(' ', '_'));
        String dir = h.charAt(0) + "/" + h.substring(0, 2) + "/";
        return base + "/upload/wikipedia/commons/" + (width == 0 ? dir + file : "thumb/" + dir + file + "/" + width + "px-" + file);
    }

    private static int[] dims(String name) {
        return name.contains("logo") ? new int[]{135, 135} : new int[]{400, 300};
    }

    private Reply png(String name, int w, int h) throws IOException {
        return new Reply(200, "image/png", bytes(name.replace('_', ' '), Math.min(w, 2000), Math.min(h, 2000)));
    }

    /** An RGB PNG of 4-pixel tiles whose colours follow from the name. */
    private byte[] bytes(String name, int w, int h) {
        return pngs.computeIfAbsent(name + "@" + w + "x" + h, key -> {
            try {
                int seed = name.hashCode();
                ByteArrayOutputStream raw = new ByteArrayOutputStream();
                try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                    for (int y = 0; y < h; y++) {
                        z.write(0);
                        for (int x = 0; x < w; x++) {
                            int v = (x / 4 * 73856093) ^ (y / 4 * 19349663) ^ seed;
                            v ^= v >>> 13;
                            v *= 0x5bd1e995;
                            v ^= v >>> 15;
                            for (int c = 0; c < 3; c++)
                                z.write(((seed >> (8 * c)) & 0xff) / 2 + ((v >> (8 * c)) & 0x7f));
                        }
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                DataOutputStream d = new DataOutputStream(out);
                d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
                chunk(d, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
                chunk(d, "IDAT", raw.toByteArray());
                chunk(d, "IEND", new byte[0]);
                return out.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        d.writeInt(data.length);
        d.writeBytes(type);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    private static JsonArray list(JsonObject item) {
        JsonArray a = new JsonArray();
        a.add(item);
        return a;
    }
}

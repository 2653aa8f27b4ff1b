// Stand-in for Facebook's Graph API: "me" with the asked fields, and "me/friends" (friends who
// play) and "me/invitable_friends" (those who don't), paged, for the accounts the server knows.
package com.brabevex.standin;

import com.brabevex.standin.StandInServer.Reply;
import com.brabevex.standin.StandInServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.brabevex.standin.StandInServer.o;

final class GraphApi {

    private final Store s;

    GraphApi(Store s) {
        this.s = s;
    }

    Reply handle(Req r) {
        List<String> seg = StandInServer.segments(r.rawPath);
        seg = seg.subList(seg.size() > 1 && seg.get(1).matches("v\\d+\\.\\d+") ? 2 : 1, seg.size());
        Store.Fb me = null;
        for (Store.Fb f : s.fb.values())
            if (f.token().equals(r.p("access_token")))
                me = f;
        if (me == null)
            return Reply.json(400, o("error", o("message", "Invalid OAuth access token.", "type", "OAuthException", "code", 190)));
        String path = String.join("/", seg), fields = r.p("fields") == null ? "id,first_name,last_name" : r.p("fields");
        if (path.equals("me"))
            return Reply.json(200, person(me, fields));
        if (!path.equals("me/friends") && !path.equals("me/invitable_friends"))
            return Reply.json(404, o("error", o("message", "Unknown path " + path, "type", "GraphMethodException", "code", 100)));
        List<Store.Fb> friends = new ArrayList<>();
        for (Store.Fb f : s.fb.values())
            if (f != me && (s.find("fbid", f.id()) != null) == path.equals("me/friends"))
                friends.add(f);
        int limit = r.i("limit", 25), after = r.i("after", 0);
        JsonArray data = new JsonArray();
        for (Store.Fb f : friends.subList(Math.min(after, friends.size()), Math.min(friends.size(), after + limit)))
            data.add(person(f, fields));
        // The cursors here are plain list offsets, and "after" is read back as an integer; the
        // Graph API hands out opaque cursor strings instead.
        JsonObject paging = o("cursors", o("before", String.valueOf(after), "after", String.valueOf(after + limit)));
        if (after + limit < friends.size())
            paging.addProperty("next", s.base + r.rawPath + "?fields=" + StandInServer.enc(fields) + "&limit=" + limit
                    + "&after=" + (after + limit) + "&access_token=" + StandInServer.enc(me.token()));
        return Reply.json(200, o("data", data, "paging", paging, "summary", o("total_count", friends.size())));
    }

    /** Only the top-level fields asked for ("location{location}" and "picture.type(large)" included). */
    private JsonObject person(Store.Fb f, String fields) {
        JsonObject out = new JsonObject();
        for (String field : fields.replaceAll("\\{[^}]*}|\\.[a-z]+\\([^)]*\\)", "").split(",")) {
            Object v = switch (field.trim()) {
                case "id" -> f.id();
                case "first_name" -> f.fn();
                case "last_name" -> f.ln();
                case "name" -> f.fn() + " " + f.ln();
                case "email" -> f.email();
                case "token_for_business" -> "bt-" + f.id();
                case "picture" -> o("data", o("url", s.base + "/icons/fb" + f.id() + "_200.png", "is_silhouette", false));
                case "location" -> f.city() == null ? null : o("id", "1" + Math.abs((f.city() + f.country()).hashCode()),
                        "name", f.city() + ", " + f.country(), "location", o("city", f.city(), "country", f.country()));
                // An unknown field name is silently left out of the result in this stub; the Graph
                // API answers such a request with an error of code 100.
                default -> null;
            };
            if (v != null)
                out.add(field.trim(), StandInServer.GSON.toJsonTree(v));
        }
        return out;
    }
}

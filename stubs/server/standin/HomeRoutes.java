/*
 * Stand-in server: the home feed's requests (part of StandInServer).
 * Data: stubs/server/data/home.json. "{BASE}" in any stored answer becomes this server's address
 * (links the app follows as they are, such as a feed section's page_url). The video lists answer
 * the page of their stored list that pgstart (counted from the list's first page number) and
 * pgoffset (the page size) ask for, and an empty list past its end, so the app's paging ends.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Map;

public class HomeRoutes {

    /** List paths (answer {code, msg, data:[...]}) and the page number their first page has. */
    private static final String[][] PAGED = {
            {"/api/v2/home/recommend_page", "1"}, {"/api/v2/home/video_page", "1"},
            {"/api/v2/home/gold_page", "1"}, {"/api/v2/program/detail_page", "1"},
            {"/api/v2/video/hot", "0"}, {"/api/v2/video/new", "0"}, {"/api/v2/video/teach", "0"},
            {"/api/v2/video/classroom", "0"}, {"/api/v2/activity/list", "0"},
            {"/api/v2/teach/video", "0"}, {"/api/v2/teach/list", "0"},
    };

    /** Lists paged by "page" from 1 (answer {errno, msg, response:[...]}). */
    private static final String[] PAGED_ERRNO = {"/api/v2/video/album", "/api/v2/song/album", "/api/v2/song/songs"};

    public static void register(final StandInServer s) {
        for (Map.Entry<String, JsonElement> e : new ArrayList<>(s.store.entrySet())) {
            String json = e.getValue().toString();
            if (json.contains("{BASE}")) {
                s.store.put(e.getKey(), JsonParser.parseString(json.replace("{BASE}", StandInServer.BASE)));
            }
        }
        for (final String[] paged : PAGED) {
            s.route(paged[0], req -> {
                JsonElement stored = s.store.get(paged[0]);
                if (stored == null) {
                    return null;
                }
                JsonArray all = stored.getAsJsonObject().getAsJsonArray("data");
                int size = req.intParam("pgoffset", all.size());
                int from = (req.intParam("pgstart", 0) - Integer.parseInt(paged[1])) * size;
                JsonArray page = new JsonArray();
                for (int i = Math.max(from, 0); i < Math.min(all.size(), from + size); i++) {
                    page.add(all.get(i));
                }
                JsonObject answer = stored.getAsJsonObject().deepCopy();
                answer.add("data", page);
                return answer;
            });
        }
        for (String path : PAGED_ERRNO) {
            s.route(path, req -> {
                if (req.intParam("page", 1) == 1) {
                    return null;
                }
                JsonObject empty = new JsonObject();
                empty.addProperty("errno", "0");
                empty.addProperty("msg", "");
                empty.add("response", new JsonArray());
                return empty;
            });
        }
    }
}

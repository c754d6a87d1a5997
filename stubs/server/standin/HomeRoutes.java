/*
 * Stand-in server: the home feed's requests (part of StandInServer).
 * Data: stubs/server/data/home.json. "{BASE}" in any stored answer becomes this server's address
 * (links the app follows as they are, such as a feed section's page_url). The video lists (and
 * the programme and teacher lists) answer the page of their list that pgstart (counted from the
 * list's first page number) and pgoffset (the page size) ask for, and an empty list past its end,
 * so the app's paging ends. A list asked for one id (programme, gold column, teacher, video album)
 * answers that id's own rows: the stored rows with the id put before each row's id (a programme
 * also takes its title from the programme list); a video album's rows are sorted by orderby. A
 * topic (/special/info) is made from its entry in the topic list: seasons, episodes, and the
 * videos of the season and episode asked for. The rows made here are kept in {@link #videos}, so
 * the player answers their detail. Music: albums sorted by type (recommend: newest first, hot:
 * most viewed first), one album by album_id, an album's songs from the stored songs, the videos
 * danced to an album or a song (each row names that album or song), all paged by page and
 * pagesize, the stored songs' files (a few bytes each) and the web pages that the feed opens.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HomeRoutes {

    private static final String V2 = "/api/v2";
    /** The video rows made for an id's list or a topic, by video id. */
    public static final Map<String, JsonObject> videos = new ConcurrentHashMap<>();
    private static final String[] SEASONS = {"第一季", "第二季"};
    private static final int EPISODES = 3;

    /** List paths (answer {code, msg, data:[...]}) and the page number their first page has. */
    private static final String[][] PAGED = {
            {"/api/v2/home/recommend_page", "1"}, {"/api/v2/home/video_page", "1"},
            {"/api/v2/home/gold_page", "1"}, {"/api/v2/program/detail_page", "1"},
            {"/api/v2/video/hot", "0"}, {"/api/v2/video/new", "0"}, {"/api/v2/video/teach", "0"},
            {"/api/v2/video/classroom", "0"}, {"/api/v2/activity/list", "0"},
            {"/api/v2/teach/video", "0"}, {"/api/v2/teach/list", "0"}, {"/api/v2/program/list", "0"},
    };

    /** Lists paged by "page" from 1 (answer {errno, msg, response:[...]}). */
    private static final String[] PAGED_ERRNO = {"/api/v2/video/album"};

    /** Lists whose rows belong to the id the caller names, and the parameter that names it. */
    private static final Map<String, String> ID_PARAMS = new HashMap<>();

    static {
        for (String path : new String[]{"/program/detail", "/program/detail_page", "/home/gold", "/home/gold_page", "/video/album"}) {
            ID_PARAMS.put(V2 + path, "id");
        }
        ID_PARAMS.put(V2 + "/teach/video", "tid");
    }

    public static void register(final StandInServer s) {
        for (Map.Entry<String, JsonElement> e : new ArrayList<>(s.store.entrySet())) {
            String json = e.getValue().toString();
            if (json.contains("{BASE}")) {
                s.store.put(e.getKey(), JsonParser.parseString(json.replace("{BASE}", StandInServer.BASE)));
            }
        }
        for (final String[] paged : PAGED) {
            s.route(paged[0], req -> {
                JsonElement stored = byId(s, paged[0], req);
                if (stored == null) {
                    stored = s.store.get(paged[0]);
                }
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
        for (final String path : PAGED_ERRNO) {
            s.route(path, req -> {
                if (req.intParam("page", 1) != 1) {
                    return errno(new JsonArray());
                }
                // orderby: updatetime (the rows' datetime), play_count, like_count or comment_count, highest first
                JsonObject answer = byId(s, path, req);
                if (answer == null) {
                    return null;
                }
                final String key = "updatetime".equals(req.param("orderby", "")) ? "datetime" : req.param("orderby", "");
                List<JsonElement> rows = new ArrayList<>();
                answer.getAsJsonArray("response").forEach(rows::add);
                rows.sort((a, b) -> sortKey(b, key).compareTo(sortKey(a, key)));
                JsonArray sorted = new JsonArray();
                rows.forEach(sorted::add);
                answer.add("response", sorted);
                return answer;
            });
        }
        for (final String path : new String[]{V2 + "/program/detail", V2 + "/home/gold"}) {
            s.route(path, req -> byId(s, path, req));
        }
        s.route(V2 + "/special/info", req -> special(s, req.param("cid", ""), req.intParam("season", 1), req.intParam("episode", 1)));

        // music: albums by type, one album, an album's songs; the songs' files
        s.route(V2 + "/song/album", req -> {
            List<JsonElement> albums = new ArrayList<>();
            albums(s).forEach(albums::add);
            final String key = "hot".equals(req.param("type", "")) ? "view_count" : "addtime";
            albums.sort((a, b) -> b.getAsJsonObject().get(key).getAsInt() - a.getAsJsonObject().get(key).getAsInt());
            JsonArray sorted = new JsonArray();
            albums.forEach(sorted::add);
            return paged(sorted, req, 50);
        });
        s.route(V2 + "/song/list", req -> errno(where(albums(s), "id", req.param("album_id", ""))));
        s.route(V2 + "/song/songs", req -> {
            return paged(where(songs(s), "album_id", req.param("album_id", "")), req, 20);
        });
        JsonArray stored = songs(s).deepCopy(); // also the songs collected and found by search
        for (String key : new String[]{"me:collection:song", "me:search:song"}) {
            stored.addAll(s.store.get(key).getAsJsonArray());
        }
        for (JsonElement e : stored) {
            final JsonObject song = e.getAsJsonObject();
            // Each file answers only "ID3 " and the song's title, which is not audio a player can
            // decode.
            for (String field : new String[]{"play_url", "download_url"}) {
                s.route(URI.create(song.get(field).getAsString()).getPath(),
                        req -> ("ID3 " + song.get("title").getAsString()).getBytes(StandardCharsets.UTF_8));
            }
        }
        // the web pages that banners, discover and the icon grid open: the event, the ballroom dances
        s.page("/static/event.html", "舞蹈活动");
        s.page(V2 + "/app/dance/getList", "交谊舞大全");
    }

    /** The stored answer of path; for a list of one id, that id's own rows. */
    private static JsonObject byId(StandInServer s, String path, StandInServer.Request req) {
        String id = ID_PARAMS.containsKey(path) ? req.param(ID_PARAMS.get(path), "") : "";
        if (id.isEmpty() || !s.store.containsKey(path)) {
            return null;
        }
        JsonObject answer = s.store.get(path).getAsJsonObject().deepCopy();
        JsonElement data = answer.has("data") ? answer.get("data") : answer.get("response");
        for (JsonElement e : data.isJsonArray() ? data.getAsJsonArray() : data.getAsJsonObject().getAsJsonArray("list")) {
            JsonObject row = e.getAsJsonObject();
            String seed = row.get("id").getAsString();
            row.addProperty("id", id + seed);
            for (String field : new String[]{"title", "alias"}) {
                if (row.has(field)) {
                    row.addProperty(field, row.get(field).getAsString().replace(seed, id + seed));
                }
            }
            videos.put(id + seed, row);
        }
        JsonArray programs = where(s.store.get(V2 + "/program/list").getAsJsonObject().getAsJsonArray("data"), "id", id);
        if (path.equals(V2 + "/program/detail") && !programs.isEmpty()) {
            for (String field : new String[]{"img", "title", "desc"}) {
                data.getAsJsonObject().getAsJsonObject("desc").add(field, programs.get(0).getAsJsonObject().get(field));
            }
        }
        return answer;
    }

    /** A topic of the topic list: its seasons, the episodes of one season, and that episode's videos. */
    private static JsonObject special(StandInServer s, String cid, int season, int episode) {
        JsonArray found = where(s.store.get(V2 + "/special/list").getAsJsonObject().getAsJsonArray("response"), "cid", cid);
        if (found.isEmpty() || season < 1 || season > SEASONS.length || episode < 1 || episode > EPISODES) {
            JsonObject none = errno(null);
            none.addProperty("errno", "1");
            none.addProperty("msg", "专题不存在");
            return none;
        }
        JsonObject topic = found.get(0).getAsJsonObject().deepCopy();
        String url = StandInServer.BASE + V2 + "/special/info?cid=" + cid + "&season=";
        topic.addProperty("description", "");
        topic.addProperty("current_season", season);
        topic.addProperty("current_season_episode", episode);
        JsonArray seasons = new JsonArray();
        // Every topic here has the same two seasons of three episodes; its videos are built from
        // the topic's name and the numbers asked for, with durations worked out from the id, not
        // looked up.
        for (int n = 1; n <= SEASONS.length; n++) {
            JsonObject item = new JsonObject();
            item.addProperty("id", n);
            item.addProperty("season_name", SEASONS[n - 1]);
            item.add("icon", topic.get("icon"));
            item.addProperty("description", "");
            item.addProperty("season_api_url", url + n);
            seasons.add(item);
        }
        JsonArray episodes = new JsonArray();
        JsonArray list = new JsonArray();
        for (int n = 1; n <= EPISODES; n++) {
            JsonObject item = new JsonObject();
            item.addProperty("episode_name", "第" + n + "集");
            item.addProperty("episode", n);
            item.addProperty("episode_api_url", url + season + "&episode=" + n);
            episodes.add(item);

            String id = cid + season + episode + n;
            JsonObject video = new JsonObject();
            video.addProperty("id", Integer.parseInt(id));
            video.addProperty("title", topic.get("name").getAsString() + " " + SEASONS[season - 1] + "第" + episode + "集 " + n);
            video.add("alias", video.get("title"));
            video.addProperty("play_count", 100 + n);
            video.addProperty("duration", 120 + Integer.parseInt(id) * 37 % 150);
            video.addProperty("thumb", StandInServer.BASE + "/static/img/v" + id + ".png");
            video.add("img", video.get("thumb"));
            videos.put(id, video);
            list.add(video);
        }
        topic.add("season_list", seasons);
        topic.add("season_episode_list", episodes);
        topic.add("video_list", list);
        JsonObject answer = errno(topic);
        answer.addProperty("version", "2");
        return answer;
    }

    /** The videos danced to an album's (album_id) or a song's (song_id, also a searched song) music, as the video albums' rows. */
    public static JsonObject musicVideos(StandInServer s, StandInServer.Request req) {
        String album = req.param("album_id", "");
        JsonArray music = album.isEmpty() ? where(songs(s), "id", req.param("song_id", "")) : where(albums(s), "id", album);
        if (music.isEmpty() && album.isEmpty() && s.store.containsKey("me:search:song")) {
            music = where(s.store.get("me:search:song").getAsJsonArray(), "id", req.param("song_id", ""));
        }
        JsonArray rows = new JsonArray();
        if (!music.isEmpty()) {
            String prefix = album.isEmpty() ? "9" + req.param("song_id", "") : "8" + album;
            JsonObject named = music.get(0).getAsJsonObject();
            int n = 0;
            for (JsonElement e : s.store.get(V2 + "/video/album").getAsJsonObject().getAsJsonArray("response")) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                row.addProperty("id", prefix + row.get("id").getAsString());
                row.addProperty("title", named.get("title").getAsString() + " 舞蹈" + (++n));
                row.add("alias", row.get("title"));
                // the music it is danced to: the song, or the album
                row.add(album.isEmpty() ? "song_id" : "album_id", named.get("id"));
                row.add(album.isEmpty() ? "song_name" : "album_name", named.get("title"));
                videos.put(row.get("id").getAsString(), row);
                rows.add(row);
            }
        }
        return paged(rows, req, 20);
    }

    private static JsonArray albums(StandInServer s) {
        return s.store.get(V2 + "/song/album").getAsJsonObject().getAsJsonArray("response");
    }

    static JsonArray songs(StandInServer s) {
        return s.store.get(V2 + "/song/songs").getAsJsonObject().getAsJsonArray("response");
    }

    /** The rows whose field is value (all rows for an empty value). */
    private static JsonArray where(JsonArray rows, String field, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement e : rows) {
            if (value.isEmpty() || e.getAsJsonObject().get(field).getAsString().equals(value)) {
                found.add(e);
            }
        }
        return found;
    }

    private static JsonObject errno(JsonElement response) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errno", "0");
        answer.addProperty("msg", "");
        if (response != null) {
            answer.add("response", response);
        }
        return answer;
    }

    /** {errno, page, response}: the page of rows that page (from 1) and pagesize ask for. */
    private static JsonObject paged(JsonArray rows, StandInServer.Request req, int pagesize) {
        int size = Math.max(1, req.intParam("pagesize", pagesize));
        int number = req.intParam("page", 1);
        JsonArray part = new JsonArray();
        for (int i = Math.max(0, (number - 1) * size); i < Math.min(rows.size(), number * size); i++) {
            part.add(rows.get(i));
        }
        JsonObject answer = errno(part);
        JsonObject page = new JsonObject();
        page.addProperty("pagesize", size);
        page.addProperty("page", number);
        page.addProperty("total", rows.size());
        page.addProperty("pagecount", (rows.size() + size - 1) / size);
        answer.add("page", page);
        return answer;
    }

    /** A row's value of field for sorting: a number as a zero-padded string, else the text ("" when absent). */
    private static String sortKey(JsonElement row, String field) {
        JsonElement v = row.getAsJsonObject().get(field);
        String text = v == null || !v.isJsonPrimitive() ? "" : v.getAsString();
        return text.matches("\\d{1,18}") ? String.format("%018d", Long.parseLong(text)) : text;
    }
}

/*
 * Stand-in server: the video player's requests (part of StandInServer).
 * Data: stubs/server/data/player.json. A video's detail is its stored row: one that HomeRoutes
 * made, else the first row of that id in the stored video lists, searched in a fixed order (the
 * home feed's sections and lists, my videos, collected and searched videos, then the teams'
 * videos and study lists). The row gives the title, cover, team, counts, duration and song (its
 * song, song_id or song_name, looked up in the stored songs; none when the row names none);
 * likes, favourites, downloads and comments are counted; "player:video" gives what no row has:
 * the streams, named by the video's id, and the status flags. An id in no list has no detail.
 * The recommendations of a video are the other rows of the list it was found in (the stored
 * recommend list when none), paged by pgstart and pgoffset. A like answers both errno (the
 * player reads it) and code (a team's video list reads that). State kept here: likes, downloads,
 * favourites (through the collection list of MeRoutes), team follows and their count, comments
 * (signed with the asker's name) and replies (a reply sent from a comment message marks that
 * message replied), comment likes, shares, videos added to the asking user's team's study list.
 * The download-URL request (the app's fixed host sample.example, or the setting that replaces
 * it) answers a file URL on the host it was asked on.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class PlayerRoutes {

    private static final String V2 = "/api/v2";
    /** Comments per video id, newest first. */
    public static final Map<String, JsonArray> comments = new HashMap<>();
    public static final Set<String> liked = new HashSet<>();
    public static final Map<String, Integer> followers = new HashMap<>();
    public static final Map<String, Integer> shares = new HashMap<>();
    /** Downloads reported, by type and id ("video112"). */
    public static final Map<String, Integer> downloads = new HashMap<>();
    /** The stored video lists, in the order they are searched; a key ending in ':' names every list under that prefix. */
    private static final String[] LISTS = {V2 + "/home/list", V2 + "/home/recommend_page", V2 + "/home/video_page",
            V2 + "/video/hot", V2 + "/video/new", V2 + "/video/teach", V2 + "/video/classroom", V2 + "/activity/list",
            V2 + "/teach/video", V2 + "/home/gold", V2 + "/home/gold_page", V2 + "/program/detail", V2 + "/program/detail_page",
            V2 + "/video/album", V2 + "/video/recommend", "me:videos", "me:collection:video", "me:search:video", "videos:", "study:"};
    private static int nextComment = 100;

    public static void register(final StandInServer s) {
        for (String key : new String[]{"player:video", "/api/v2/video/recommend", "/api/v2/ad/our"}) {
            s.store.put(key, JsonParser.parseString(s.store.get(key).toString().replace("{BASE}", StandInServer.BASE)));
        }
        s.route(V2 + "/video/info", req -> {
            String id = req.param("id", "");
            if (!id.matches("\\d+")) {
                return "{\"data\":null}";
            }
            JsonObject answer = new JsonObject();
            answer.add("data", video(s, id));
            return answer;
        });
        s.route(V2 + "/video/recommend", req -> {
            String id = req.param("id", "");
            JsonArray list = listOf(s, id);
            if (list == null) {
                list = rows(s.store.get(V2 + "/video/recommend"));
            }
            JsonArray others = new JsonArray();
            for (JsonElement e : list) {
                if (!e.getAsJsonObject().get("id").getAsString().equals(id)) {
                    JsonObject row = e.getAsJsonObject().deepCopy();
                    if (!row.has("img")) {
                        row.add("img", cover(row));
                    }
                    others.add(row);
                }
            }
            int size = req.intParam("pgoffset", 8);
            int start = req.intParam("pgstart", 0) * size;
            JsonArray page = new JsonArray();
            for (int i = start; i < Math.min(others.size(), start + size); i++) {
                page.add(others.get(i));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 0);
            answer.addProperty("msg", "");
            answer.add("data", page);
            return answer;
        });
        s.route(V2 + "/user/download", req -> {
            downloads.merge(req.param("type", "") + req.param("typeid", ""), 1, Integer::sum);
            return result("0", "");
        });
        s.route(V2 + "/user/like", req -> {
            // the player reads errno, a team's video list code
            JsonObject answer = liked.add(req.param("typeid", "")) ? result("0", "点赞成功") : result("1", "已经点过赞了");
            answer.add("code", answer.get("errno"));
            return answer;
        });
        s.route(V2 + "/follow/add", req -> {
            String id = req.param("typeid", "");
            String refused = MeRoutes.follow(s, req);
            if (refused != null) {
                return result("1", refused);
            }
            followers.put(id, 1);
            return result("0", "关注成功");
        });
        s.route(V2 + "/team/study_add", req -> {
            String team = TeamRoutes.team(s, req);
            if (team == null) {
                return result("1", "您还没有舞队");
            }
            String id = req.param("video_id", "");
            JsonObject row = row(s, id);
            if (row == null) {
                return result("1", "视频不存在");
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.add("title", row.get("title"));
            item.addProperty("add_time", "刚刚");
            item.add("img", cover(row));
            JsonElement list = s.store.get("study:" + team);
            if (list == null) {
                list = new JsonArray();
                s.store.put("study:" + team, list);
            }
            list.getAsJsonArray().add(item);
            return result("0", "已添加到舞队学跳列表");
        });
        s.route(V2 + "/comment/list", req -> {
            JsonArray all = comments(s, req.param("typeid", ""));
            int size = req.intParam("pgoffset", 20);
            int start = req.intParam("pgstart", 0) * size;
            JsonArray page = new JsonArray();
            for (int i = start; i < Math.min(all.size(), start + size); i++) {
                page.add(all.get(i));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 0);
            answer.addProperty("msg", "");
            answer.add("data", page);
            return answer;
        });
        s.route(V2 + "/comment/add", req -> {
            String content = req.param("content", "").trim();
            if (content.isEmpty()) {
                return result("1", "评论内容不能为空");
            }
            JsonArray all = comments(s, req.param("typeid", ""));
            JsonObject comment = new JsonObject();
            comment.addProperty("id", String.valueOf(nextComment++));
            comment.addProperty("typeid", req.param("typeid", ""));
            comment.addProperty("avatar", "");
            comment.addProperty("username", TeamRoutes.name(s, req));
            comment.addProperty("content", content);
            comment.addProperty("chstime", "刚刚");
            comment.addProperty("like_count", 0);
            JsonArray quotes = new JsonArray();
            JsonObject parent = byId(all, req.param("parent", ""));
            if (parent != null) {
                JsonObject quote = new JsonObject();
                quote.add("username", parent.get("username"));
                quote.add("content", parent.get("content"));
                quote.add("chstime", parent.get("chstime"));
                quotes.add(quote);
            }
            comment.add("quotes", quotes);
            JsonArray updated = new JsonArray();
            updated.add(comment);
            updated.addAll(all);
            comments.put(req.param("typeid", ""), updated);
            JsonObject msg = byId(s.store.get("me:reply").getAsJsonArray(), req.param("msg_id", ""));
            if (msg != null) {
                msg.addProperty("is_reply", "1");
            }
            JsonObject answer = result("0", "评论成功");
            JsonObject response = new JsonObject();
            response.addProperty("msg", "评论成功");
            response.addProperty("status", false);
            answer.add("response", response);
            return answer;
        });
        s.route(V2 + "/comment/like", req -> {
            for (JsonArray list : comments.values()) {
                JsonObject c = byId(list, req.param("comment_id", ""));
                if (c != null) {
                    c.addProperty("like_count", c.get("like_count").getAsInt() + 1);
                    return result("0", "点赞成功");
                }
            }
            return result("1", "评论不存在");
        });
        s.route(V2 + "/share/count", req -> {
            String id = req.param("video_id", req.param("team_id", ""));
            shares.merge(id, 1, Integer::sum);
            JsonObject answer = result("0", "");
            JsonObject response = new JsonObject();
            response.addProperty("status", false);
            response.addProperty("msg", "分享成功");
            answer.add("response", response);
            return answer;
        });
        // the download-URL request: http://sample.example/api/?m=get_mobile_down_url&type=video&id=&quality=
        s.route("/api/", req -> {
            if (!"get_mobile_down_url".equals(req.param("m", ""))) {
                return null;
            }
            JsonObject answer = result("0", "");
            JsonObject response = new JsonObject();
            response.addProperty("url", "http://" + req.headers.get("host") + V2 + "/media/file?name="
                    + req.param("type", "video") + req.param("id", "") + ".mp4");
            answer.add("response", response);
            return answer;
        });
        // a media file (video or song): a few bytes stand for it
        s.route(V2 + "/media/file", req -> "stand-in media " + req.param("name", ""));
    }

    private static JsonArray comments(StandInServer s, String videoId) {
        return comments.computeIfAbsent(videoId, k -> {
            JsonArray seed = s.store.get("player:comments").getAsJsonArray().deepCopy();
            for (JsonElement c : seed) {
                c.getAsJsonObject().addProperty("typeid", k);
            }
            return seed;
        });
    }

    /**
     * The detail of video id from its stored row (made by HomeRoutes, else found in the video
     * lists): title, cover, team, counts, duration and song where the row has them; "player:video"
     * gives the streams. Likes, favourites and downloads are the row's plus those counted here;
     * null for an id in no list.
     */
    public static JsonObject video(StandInServer s, String id) {
        JsonObject row = row(s, id);
        if (row == null) {
            return null;
        }
        JsonObject video = JsonParser.parseString(s.store.get("player:video").toString().replace("{ID}", id)).getAsJsonObject();
        video.addProperty("id", Integer.parseInt(id));
        for (String k : new String[]{"title", "remark", "play_count", "duration", "datetime", "album_id", "album_name"}) {
            if (row.has(k)) {
                video.add(k, row.get(k));
            }
        }
        for (String size : new String[]{"normal", "medium", "large"}) {
            video.getAsJsonObject("thumb").add(size, cover(row));
        }
        String team = row.has("team_id") ? row.get("team_id").getAsString() : null;
        String name = row.has("team_name") ? row.get("team_name").getAsString() : "";
        for (Map.Entry<String, JsonElement> e : new TreeMap<>(s.store).entrySet()) {
            if (team == null && !name.isEmpty() && e.getKey().startsWith("team:") && e.getValue().getAsJsonObject().get("name").getAsString().equals(name)) {
                team = e.getValue().getAsJsonObject().get("id").getAsString();
            }
        }
        video.addProperty("uid", team == null ? 0 : Integer.parseInt(team));
        video.addProperty("team_id", team == null ? 0 : Integer.parseInt(team));
        JsonElement stored = team == null ? null : s.store.get("team:" + team);
        video.add("publisher", stored != null ? stored.getAsJsonObject().get("name") : new JsonPrimitive(!name.isEmpty() ? name
                : row.has("publisher") ? row.get("publisher").getAsString() : ""));
        video.add("user_avatar", stored != null ? stored.getAsJsonObject().get("portrait") : new JsonPrimitive(""));
        // its song: the row's own, else the stored song of its song_id or song_name
        JsonObject song = row.has("song") && row.get("song").isJsonObject() ? row.getAsJsonObject("song") : new JsonObject();
        if (!row.has("song")) {
            JsonArray songs = new JsonArray();
            songs.addAll(HomeRoutes.songs(s));
            if (s.store.containsKey("me:search:song")) {
                songs.addAll(s.store.get("me:search:song").getAsJsonArray());
            }
            JsonObject found = null;
            for (JsonElement e : songs) {
                JsonObject o = e.getAsJsonObject();
                if (found == null && (row.has("song_id") ? o.get("id").getAsString().equals(row.get("song_id").getAsString())
                        : row.has("song_name") && o.get("title").getAsString().equals(row.get("song_name").getAsString()))) {
                    found = o;
                }
            }
            song.addProperty("title", row.has("song_name") ? row.get("song_name").getAsString() : "");
            song.addProperty("download_url", "");
            if (found != null) {
                for (String k : new String[]{"id", "cid", "title", "singer", "thumb", "download_url"}) {
                    if (found.has(k)) {
                        song.addProperty(k, found.get(k).getAsString());
                    }
                }
                song.addProperty("relationVideoUrl", StandInServer.BASE + V2 + "/video/music?song_id=" + found.get("id").getAsString());
                song.addProperty("api_songlist_url", StandInServer.BASE + V2 + "/song/songs?album_id=" + found.get("album_id").getAsString());
                video.add("song_id", found.get("id"));
                video.add("album_id", found.get("album_id"));
            }
        }
        video.add("song", song);
        video.add("song_name", song.get("title"));
        video.add("alias", video.get("title"));
        JsonElement favs = s.store.get("me:collection:video");
        boolean favorite = favs != null && byId(favs.getAsJsonArray(), id) != null;
        video.addProperty("comment_total", String.valueOf(comments(s, id).size()));
        video.add("comment_count", video.get("comment_total"));
        video.addProperty("like_count", String.valueOf(count(row, "like_count") + (liked.contains(id) ? 1 : 0)));
        video.addProperty("fav_count", String.valueOf(count(row, "fav_count") + (favorite ? 1 : 0)));
        video.addProperty("download_count", String.valueOf(count(row, "download_count") + downloads.getOrDefault("video" + id, 0)));
        video.addProperty("is_like", liked.contains(id));
        video.addProperty("is_follow", followers.containsKey(video.get("uid").getAsString()));
        video.addProperty("is_favorite", favorite);
        return video;
    }

    /** A row's count field as a number (0 when it has none). */
    private static int count(JsonObject row, String field) {
        try {
            return Integer.parseInt(row.get(field).getAsString());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A row's cover: its img, else its thumb (a URL, or the normal size of a thumb object). */
    private static JsonElement cover(JsonObject row) {
        JsonElement img = row.has("img") ? row.get("img") : row.get("thumb");
        if (img != null && img.isJsonObject()) {
            img = img.getAsJsonObject().get("normal");
        }
        return img != null ? img : new JsonPrimitive("");
    }

    private static JsonObject result(String errno, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errno", errno);
        answer.addProperty("msg", msg);
        answer.addProperty("response", "0".equals(errno));
        return answer;
    }

    private static JsonObject byId(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (e.isJsonObject() && e.getAsJsonObject().has("id") && e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The stored row of video id: one that HomeRoutes made, else its row in the first video list that has it. */
    private static JsonObject row(StandInServer s, String id) {
        if (HomeRoutes.videos.containsKey(id)) {
            return HomeRoutes.videos.get(id);
        }
        JsonArray list = listOf(s, id);
        return list == null ? null : byId(list, id);
    }

    /** The first stored video list (in the order of LISTS) with a row of this id and a title. */
    private static JsonArray listOf(StandInServer s, String id) {
        for (String key : LISTS) {
            List<JsonArray> lists = new ArrayList<>();
            if (key.equals(V2 + "/home/list") && s.store.containsKey(key)) {
                // the feed's sections: each holds its rows under data<tpl>.list
                for (JsonElement section : s.store.get(key).getAsJsonObject().getAsJsonArray("data")) {
                    for (Map.Entry<String, JsonElement> e : section.getAsJsonObject().entrySet()) {
                        if (e.getValue().isJsonObject() && e.getValue().getAsJsonObject().has("list")) {
                            lists.add(e.getValue().getAsJsonObject().getAsJsonArray("list"));
                        }
                    }
                }
            } else if (key.endsWith(":")) {
                for (Map.Entry<String, JsonElement> e : new TreeMap<>(s.store).entrySet()) {
                    if (e.getKey().startsWith(key)) {
                        lists.add(rows(e.getValue()));
                    }
                }
            } else if (s.store.containsKey(key)) {
                lists.add(rows(s.store.get(key)));
            }
            for (JsonArray list : lists) {
                JsonObject row = byId(list, id);
                if (row != null && row.has("title")) {
                    return list;
                }
            }
        }
        return null;
    }

    /** The rows of a stored list: the list itself, or its answer's data/response (or their list). */
    private static JsonArray rows(JsonElement stored) {
        if (stored.isJsonArray()) {
            return stored.getAsJsonArray();
        }
        JsonElement data = stored.getAsJsonObject().has("data") ? stored.getAsJsonObject().get("data") : stored.getAsJsonObject().get("response");
        return data.isJsonArray() ? data.getAsJsonArray() : data.getAsJsonObject().getAsJsonArray("list");
    }
}

/*
 * Stand-in server: the video player's requests (part of StandInServer).
 * Data: stubs/server/data/player.json. A video's detail is the stored row of its id (a row that
 * HomeRoutes made, else the list row found in the stored answers): its title, cover, team and
 * counts, with likes counted; "player:video" gives the fields a row has not (streams, song).
 * "player:comments" seeds each video's comments. State kept here: likes, favourites (through the
 * collection list of MeRoutes), team follows and their count, comments and replies (a reply sent
 * from a comment message marks that message replied), comment likes, shares, videos added to a
 * team's study list. The download-URL request (the app's fixed host
 * sample.example, or the setting that replaces it) answers a file URL on the host it was asked on.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PlayerRoutes {

    private static final String V2 = "/api/v2";
    /** Comments per video id, newest first. */
    public static final Map<String, JsonArray> comments = new HashMap<>();
    public static final Set<String> liked = new HashSet<>();
    public static final Map<String, Integer> followers = new HashMap<>();
    public static final Map<String, Integer> shares = new HashMap<>();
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
        s.route(V2 + "/user/like", req -> {
            String id = req.param("typeid", "");
            if (!liked.add(id)) {
                return result("1", "已经点过赞了");
            }
            return result("0", "点赞成功");
        });
        s.route(V2 + "/follow/add", req -> {
            String id = req.param("typeid", "");
            if (!MeRoutes.follow(s, req)) {
                return result("1", "已经关注过了");
            }
            followers.put(id, 1);
            return result("0", "关注成功");
        });
        s.route(V2 + "/team/study_add", req -> {
            String team = TeamRoutes.myTeam;
            if (team == null) {
                return result("1", "您还没有舞队");
            }
            String id = req.param("video_id", "");
            JsonObject row = row(s, id);
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("title", row != null && row.has("title") ? row.get("title").getAsString() : "视频 " + id);
            item.addProperty("add_time", "刚刚");
            item.addProperty("img", row != null && row.has("img") ? row.get("img").getAsString() : "");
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
            comment.addProperty("username", TeamRoutes.MY_NAME);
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
     * The detail of video id: the stored row of that id (made by HomeRoutes, else found in the
     * stored answers) gives the title, cover, team and counts; "player:video" the rest. Likes are
     * the row's plus this user's.
     */
    public static JsonObject video(StandInServer s, String id) {
        JsonObject row = row(s, id);
        JsonObject video = s.store.get("player:video").getAsJsonObject().deepCopy();
        video.addProperty("id", Integer.parseInt(id));
        int likes = 0;
        if (row != null) {
            for (String k : new String[]{"title", "play_count", "fav_count", "download_count", "duration"}) {
                if (row.has(k)) {
                    video.add(k, row.get(k));
                }
            }
            likes = row.has("like_count") ? row.get("like_count").getAsInt() : 0;
            JsonElement img = row.has("img") ? row.get("img") : row.get("thumb");
            if (img != null && img.isJsonObject()) {
                img = img.getAsJsonObject().get("normal");
            }
            if (img != null) {
                for (String size : new String[]{"normal", "medium", "large"}) {
                    video.getAsJsonObject("thumb").add(size, img);
                }
            }
            String team = row.has("team_id") ? row.get("team_id").getAsString() : null;
            String name = row.has("team_name") ? row.get("team_name").getAsString() : "";
            for (Map.Entry<String, JsonElement> e : s.store.entrySet()) {
                if (team == null && !name.isEmpty() && e.getKey().startsWith("team:") && e.getValue().getAsJsonObject().get("name").getAsString().equals(name)) {
                    team = e.getValue().getAsJsonObject().get("id").getAsString();
                }
            }
            if (team != null) {
                JsonElement stored = s.store.get("team:" + team);
                video.addProperty("uid", Integer.parseInt(team));
                video.addProperty("team_id", Integer.parseInt(team));
                video.add("publisher", stored != null ? stored.getAsJsonObject().get("name") : new JsonPrimitive(name));
                if (stored != null) {
                    video.add("user_avatar", stored.getAsJsonObject().get("portrait"));
                }
            }
        }
        video.add("alias", video.get("title"));
        video.addProperty("comment_total", String.valueOf(comments(s, id).size()));
        video.addProperty("like_count", String.valueOf(likes + (liked.contains(id) ? 1 : 0)));
        video.addProperty("is_like", liked.contains(id));
        video.addProperty("is_follow", followers.containsKey(video.get("uid").getAsString()));
        JsonElement favs = s.store.get("me:collection:video");
        video.addProperty("is_favorite", favs != null && byId(favs.getAsJsonArray(), id) != null);
        return video;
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

    /** The stored row of video id: one that HomeRoutes made, else the list row found in the stored answers. */
    private static JsonObject row(StandInServer s, String id) {
        return HomeRoutes.videos.containsKey(id) ? HomeRoutes.videos.get(id) : findRow(pathAnswers(s), id);
    }

    /** The stored answers of request paths (not the areas' own state). */
    private static java.util.List<JsonElement> pathAnswers(StandInServer s) {
        java.util.List<JsonElement> answers = new java.util.ArrayList<>();
        for (Map.Entry<String, JsonElement> e : s.store.entrySet()) {
            if (e.getKey().startsWith("/")) {
                answers.add(e.getValue());
            }
        }
        return answers;
    }

    /** The first list row (searched depth-first through the store) with this id and a title. */
    private static JsonObject findRow(Iterable<JsonElement> elements, String id) {
        for (JsonElement e : elements) {
            if (e.isJsonObject()) {
                JsonObject o = e.getAsJsonObject();
                if (o.has("id") && o.get("id").isJsonPrimitive() && o.get("id").getAsString().equals(id) && o.has("title")) {
                    return o;
                }
                JsonObject found = findRow(o.entrySet().stream().map(Map.Entry::getValue)::iterator, id);
                if (found != null) {
                    return found;
                }
            } else if (e.isJsonArray()) {
                JsonObject found = findRow(e.getAsJsonArray(), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

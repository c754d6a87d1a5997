/*
 * Stand-in server: the "discover" and "me" tabs (part of StandInServer).
 * Data: stubs/server/data/me.json; keys starting with "me:" are this area's seed lists, not paths.
 * Keeps the users ("me:user" and "me:users"): one per phone (login with SMS code 1234) or
 * third-party openid, made on its first sign-in from what the app sends; the request's user is the
 * one whose _uauth the cookie carries. Per user: the daily sign-in, profile edits, phone binding,
 * follows (rows of "me:follow:team"/"me:follow:user" with the follower's uid in "fan"; PlayerRoutes
 * adds through follow()), published videos ("me:videos" plus the uploads in "media:uploads") and
 * photos ("me:photos"), with their deletes, and collections (rows of "me:collection:video"/"song"
 * with the collector's uid in "fan"). /team/info answers the user, else the team, of the uid asked
 * (no such uid: the asking user; fans counted from the follows, flowers from /user/flower). Also each user's device
 * (/user/device) and feedback (rows with the sender's uid). Messages (rows with "to", the
 * addressee's uid, else for everyone) page by lastid, each user with their own read marks; search
 * answers by keyword (teams also by their number, sn). The releases' package files are served.
 * My playable videos shared with my team (/video/sync) are among its videos until withdrawn.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

public class MeRoutes {

    /** The SMS code the stand-in "sends". */
    public static final String SMS_CODE = "1234";
    private static final String V2 = "/api/v2";

    public static void register(final StandInServer s) {
        final JsonObject user = s.store.get("me:user").getAsJsonObject();
        final JsonArray users = new JsonArray();
        users.add(user);
        users.addAll(s.store.get("me:users").getAsJsonArray());
        s.store.put("me:users", users);

        // sign-in
        s.route(V2 + "/appUser/sendsms", req -> {
            if (req.param("mobile", "").length() < 11) {
                return answer(1, "手机号输入错误");
            }
            JsonObject a = answer(0, "验证码已发送");
            JsonObject data = new JsonObject();
            data.addProperty("show_invite", false);
            a.add("data", data);
            return a;
        });
        s.route(V2 + "/appUser/login", req -> {
            String type = req.param("user_type", "");
            if ("phone".equals(type) && !SMS_CODE.equals(req.param("smscode", ""))) {
                return answer(1, "验证码错误");
            }
            if ("third_party".equals(type) && req.param("usid", "").isEmpty()) {
                return answer(1, "授权信息无效");
            }
            boolean phone = "phone".equals(type);
            String key = phone ? req.param("mobile", "") : req.param("usid", "");
            JsonObject u = find(users, phone ? "mobile" : "openid", key);
            if (u == null) {
                // a new user, made from what the app sent, with nothing counted yet
                u = user.deepCopy();
                for (Map.Entry<String, JsonElement> e : u.entrySet()) {
                    if (e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isNumber()) {
                        e.setValue(new JsonPrimitive(0));
                    }
                }
                int uid = users.size() + 1;
                u.addProperty("uid", uid);
                u.addProperty("_uauth", "standin-uauth-" + uid);
                u.addProperty("user_access_token", "standin-access-token-" + uid);
                u.addProperty(phone ? "mobile" : "openid", key);
                u.addProperty("username", key);
                u.addProperty("nickname", phone ? "舞友" + key.substring(Math.max(0, key.length() - 4)) : req.param("userName", key));
                u.addProperty("avatar_l", req.param("iconURL", ""));
                u.addProperty("intro", "");
                u.addProperty("sign_on", false);
                u.addProperty("is_bind_phone", phone);
                users.add(u);
            }
            JsonObject a = answer(0, "登录成功");
            a.add("data", counted(s, u));
            return a;
        });
        s.route(V2 + "/appUser/bindPhone", req -> {
            if (!SMS_CODE.equals(req.param("smscode", ""))) {
                return answer(1, "验证码错误");
            }
            JsonObject u = me(s, req);
            if (u == null) {
                return answer(1, "请先登录");
            }
            u.addProperty("mobile", req.param("mobile", ""));
            u.addProperty("is_bind_phone", true);
            return answer(0, "绑定成功");
        });

        // profile, daily sign-in
        s.route(V2 + "/user/get_detail", req -> {
            JsonObject u = me(s, req);
            if (u == null) {
                return answer(1, "请先登录");
            }
            JsonObject a = answer(0, "");
            a.add("data", counted(s, u));
            return a;
        });
        s.route(V2 + "/user/update_detail", req -> {
            JsonObject u = me(s, req);
            if (u == null) {
                return answer(1, "请先登录");
            }
            u.addProperty("nickname", req.param("nickname", ""));
            u.addProperty("intro", req.param("intro", ""));
            return answer(0, "保存成功");
        });
        s.route("/api/v1/sign_on", req -> {
            JsonObject u = me(s, req);
            if (u == null) {
                return answer(1, "请先登录");
            }
            // Unlike a daily sign-in, sign_on is never cleared here, so once a user has signed in,
            // every later call on any day gets 201.
            if (u.get("sign_on").getAsBoolean()) {
                JsonObject a = answer(201, "今天已经签到过了");
                a.addProperty("point", 0);
                return a;
            }
            u.addProperty("sign_on", true);
            u.addProperty("points", u.get("points").getAsInt() + 5);
            JsonObject a = answer(200, "签到成功，明天继续哦");
            a.addProperty("point", 5);
            return a;
        });

        // messages: newest first, the next page is what comes after lastid ("0" = from the start)
        lastidList(s, V2 + "/msg/system", "me:system");
        lastidList(s, V2 + "/msg/good", "me:good");
        lastidList(s, V2 + "/comment/reply_list", "me:reply");

        // feedback
        s.route(V2 + "/feedback/list", req -> {
            JsonObject a = answer(0, "");
            a.add("data", req.intParam("pgstart", 0) == 0 ? where(s.store.get("me:feedback"), "uid", uid(s, req)) : new JsonArray());
            return a;
        });
        s.route(V2 + "/feedback/add", req -> {
            String content = req.param("content", "");
            if (content.trim().isEmpty()) {
                return answer(1, "请输入反馈内容");
            }
            if (me(s, req) == null) {
                return answer(1, "请先登录");
            }
            JsonObject item = new JsonObject();
            item.addProperty("uid", uid(s, req));
            item.addProperty("username", me(s, req).get("nickname").getAsString());
            // The feedback time is always 刚刚 (just now), however old the row becomes.
            item.addProperty("chstime", "刚刚");
            item.addProperty("content", content);
            item.add("quotes", new JsonObject());
            s.store.get("me:feedback").getAsJsonArray().add(item);
            return answer(0, "提交成功，感谢您的反馈");
        });

        // the device string (push id) the app puts after _uauth in its cookie, kept on the user
        s.route(V2 + "/user/device", req -> {
            JsonObject u = me(s, req);
            if (u == null) {
                return answer(1, "请先登录");
            }
            u.addProperty("device", req.headers.get("cookie").replaceFirst("^.*?_uauth=[^;]*;?", ""));
            return answer(0, "");
        });

        // discover: a message entry counts the user's messages newer than their last read of its type
        final String[][] kinds = {{"message_system", "me:system", "sysmsg"}, {"message_video_comment", "me:reply", "comment"}, {"message_video_praise", "me:good", "good"}};
        final java.util.Map<String, Long> readUpTo = new java.util.HashMap<>();
        s.route(V2 + "/discovery/list", req -> {
            JsonObject a = s.store.get(V2 + "/discovery/list").getAsJsonObject().deepCopy();
            for (JsonElement e : a.getAsJsonArray("data")) {
                for (String[] kind : kinds) {
                    if (e.getAsJsonObject().get("link").getAsString().endsWith(kind[0])) {
                        int num = 0;
                        for (JsonElement m : mine(s, req, kind[1])) {
                            num += m.getAsJsonObject().get("id").getAsLong() > readUpTo.getOrDefault(uid(s, req) + kind[2], 0L) ? 1 : 0;
                        }
                        e.getAsJsonObject().addProperty("num", num);
                    }
                }
            }
            return a;
        });
        s.route(V2 + "/msg/read", req -> {
            for (String[] kind : kinds) {
                if (kind[2].equals(req.param("type", ""))) {
                    for (JsonElement m : mine(s, req, kind[1])) {
                        readUpTo.merge(uid(s, req) + kind[2], m.getAsJsonObject().get("id").getAsLong(), Math::max);
                    }
                    return answer(0, "");
                }
            }
            return answer(1, "消息类型错误");
        });

        // update check: the newest release
        s.route(V2 + "/app/version", req -> {
            JsonObject newest = null;
            for (JsonElement e : s.store.get("me:releases").getAsJsonArray()) {
                if (newest == null || e.getAsJsonObject().get("version").getAsInt() > newest.get("version").getAsInt()) {
                    newest = e.getAsJsonObject();
                }
            }
            JsonObject a = errno("0", "");
            a.add("response", newest);
            return a;
        });
        // each release's package file: a few bytes stand for it
        for (JsonElement e : s.store.get("me:releases").getAsJsonArray()) {
            String pack = e.getAsJsonObject().get("pack").getAsString();
            if (!pack.isEmpty()) {
                s.route(java.net.URI.create(pack).getPath(), req -> ("APK " + pack).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
        }

        // collections (type=video|song; each row with its collector's uid in "fan") and follows (type=team, else user)
        s.route(V2 + "/collection/list", req -> paged(where(s.store.get("me:collection:" + req.param("type", "video")), "fan", uid(s, req)), req.intParam("page", 1)));
        s.route(V2 + "/collection/add", req -> {
            String type = req.param("type", "video");
            JsonArray list = s.store.get("me:collection:" + type).getAsJsonArray();
            String id = req.param("typeid", "");
            if (find(where(list, "fan", uid(s, req)), "id", id) != null) {
                return errno("1", "已经收藏过了");
            }
            // the collected item as its list shows it: a song of the stored songs, a video's detail
            JsonObject item = "song".equals(type) ? find(s.store.get(V2 + "/song/songs").getAsJsonObject().getAsJsonArray("response"), "id", id)
                    : id.matches("\\d+") ? PlayerRoutes.video(s, id) : null;
            if (item == null && "song".equals(type)) {
                item = find(s.store.get("me:search:song").getAsJsonArray(), "id", id);
            }
            if (item == null) {
                return errno("1", "收藏失败");
            }
            item = item.deepCopy();
            item.addProperty("fan", uid(s, req));
            list.add(item);
            return errno("0", "收藏成功");
        });
        s.route(V2 + "/collection/delete", req -> {
            JsonArray list = s.store.get("me:collection:" + req.param("type", "video")).getAsJsonArray();
            JsonObject item = find(where(list, "fan", uid(s, req)), "id", req.param("typeid", ""));
            if (item == null) {
                return errno("1", "没有找到");
            }
            list.remove(item);
            return errno("0", "已取消");
        });
        s.route(V2 + "/follow/list", req -> paged(where(follows(s, req), "fan", uid(s, req)), req.intParam("page", 1)));
        s.route(V2 + "/follow/delete", req -> {
            JsonObject row = followed(s, req, req.param("typeid", ""));
            if (row == null) {
                return errno("1", "没有找到");
            }
            follows(s, req).remove(row);
            PlayerRoutes.followers.remove(req.param("typeid", ""));
            return errno("0", "已取消");
        });
        s.route(V2 + "/user/flower", req -> {
            if (me(s, req) == null) {
                return errno("1", "请先登录");
            }
            JsonObject to = find(users, "uid", req.param("uid", ""));
            if (to == null && s.store.get("team:" + req.param("uid", "")) != null) {
                to = s.store.get("team:" + req.param("uid", "")).getAsJsonObject();
            }
            if (to == null) {
                return errno("1", "用户不存在");
            }
            to.addProperty("flowers", (to.has("flowers") ? to.get("flowers").getAsInt() : 0) + 1);
            return errno("0", "送花成功");
        });

        // my published videos (stored ones and my uploads) and photo groups; pgstart/page from 0/1
        s.route(V2 + "/user/videos", req -> {
            JsonObject me = me(s, req);
            if (me == null) {
                return answer(1, "请先登录");
            }
            JsonArray all = new JsonArray();
            JsonArray uploads = s.store.get("media:uploads").getAsJsonArray();
            for (int i = uploads.size() - 1; i >= 0; i--) {
                JsonObject up = uploads.get(i).getAsJsonObject();
                if (me.get("uid").getAsString().equals(up.has("uid") ? up.get("uid").getAsString() : "") && !up.has("deleted")) {
                    JsonObject v = new JsonObject();
                    v.addProperty("id", up.get("video_id").getAsString());
                    v.add("title", up.get("title"));
                    v.addProperty("is_icon", false);
                    v.addProperty("is_play", false);
                    // Uploads stay under review (审核中) and unplayable for good, since nothing here
                    // reviews them; they never enter me:videos, so /video/sync cannot share them.
                    v.addProperty("cause", "审核中");
                    v.addProperty("comment_count", "0");
                    v.addProperty("play_count", "0");
                    v.addProperty("thumb", "");
                    all.add(v);
                }
            }
            all.addAll(where(s.store.get("me:videos"), "uid", me.get("uid").getAsString()));
            int size = Math.max(1, req.intParam("pgoffset", 20));
            JsonArray page = new JsonArray();
            String team = TeamRoutes.team(s, req);
            for (int i = req.intParam("pgstart", 0) * size; i < Math.min(all.size(), (req.intParam("pgstart", 0) + 1) * size); i++) {
                JsonObject v = all.get(i).getAsJsonObject().deepCopy();
                v.addProperty("show_sync_team", team != null && v.get("is_play").getAsBoolean() && teamVideo(s, req, v.get("id").getAsString()) == null);
                page.add(v);
            }
            JsonObject data = new JsonObject();
            data.add("video", page);
            data.addProperty("join_team", team != null);
            data.addProperty("join_team_msg", team == null ? "" : "同步到" + s.store.get("team:" + team).getAsJsonObject().get("name").getAsString());
            JsonObject a = answer(0, "");
            a.add("data", data);
            return a;
        });
        // my playable videos shared with my team (同步到) join its videos; withdrawn (撤销) they leave them
        s.route(V2 + "/video/sync", req -> share(s, req, true));
        s.route(V2 + "/video/revocation", req -> share(s, req, false));
        s.route(V2 + "/user/video_delete", req -> {
            String uid = uid(s, req);
            String id = req.param("video_id", "");
            for (JsonElement e : s.store.get("media:uploads").getAsJsonArray()) {
                JsonObject up = e.getAsJsonObject();
                if (up.get("video_id").getAsString().equals(id) && up.has("uid") && up.get("uid").getAsString().equals(uid)) {
                    // the upload record stays (its number is taken); the video leaves my list
                    up.addProperty("deleted", true);
                    return errno("0", "删除成功");
                }
            }
            JsonObject v = find(where(s.store.get("me:videos"), "uid", uid), "id", id);
            if (v == null) {
                return errno("1", "视频不存在");
            }
            s.store.get("me:videos").getAsJsonArray().remove(v);
            return errno("0", "删除成功");
        });
        s.route(V2 + "/user/photos", req -> {
            JsonObject a = paged(where(s.store.get("me:photos"), "uid", uid(s, req)), req.intParam("page", 1));
            return a;
        });
        s.route(V2 + "/user/photo_delete", req -> {
            JsonObject p = find(where(s.store.get("me:photos"), "uid", uid(s, req)), "id", req.param("photo_id", ""));
            if (p == null) {
                return errno("1", "照片不存在");
            }
            s.store.get("me:photos").getAsJsonArray().remove(p);
            return errno("0", "删除成功");
        });

        // search: keyword in the title (videos, songs) or name (teams)
        s.route(V2 + "/search/list", req -> {
            JsonObject a = answer(0, "");
            a.add("data", req.intParam("pgstart", 0) == 0 ? match(s.store.get("me:search:video"), "title", req.param("keyword", "")) : new JsonArray());
            return a;
        });
        s.route(V2 + "/search/team", req -> {
            JsonObject a = answer(0, "");
            String keyword = req.param("keyword", "");
            JsonArray found = new JsonArray();
            for (JsonElement e : s.store.get("me:search:team").getAsJsonArray()) {
                JsonElement sn = e.getAsJsonObject().get("sn");
                if (!keyword.isEmpty() && (e.getAsJsonObject().get("name").getAsString().contains(keyword) || sn != null && !sn.isJsonNull() && sn.getAsString().equals(keyword))) {
                    found.add(e);
                }
            }
            a.add("data", req.intParam("pgstart", 0) == 0 ? found : new JsonArray());
            return a;
        });
        s.route(V2 + "/search/song", req -> {
            JsonObject a = answer(0, "");
            a.add("data", req.intParam("pgstart", 0) == 0 ? match(s.store.get("me:search:song"), "title", req.param("keyword", "")) : new JsonArray());
            return a;
        });
        // a user's or team's space (UserCenterActivity, DanceTeamDetialActivity): uid is a user's, else a team's id
        s.route(V2 + "/team/info", req -> {
            JsonObject p = profile(s, req.param("uid", ""), uid(s, req));
            if (p == null && me(s, req) != null) { // no such user (a push opens it with uid -1): the asking user's own
                p = profile(s, uid(s, req), uid(s, req));
            }
            JsonObject a = errno(p == null ? "1" : "0", p == null ? "用户不存在" : "");
            a.add("response", p);
            return a;
        });

        // search tags: /home/promote?type=keywords (other types: the stored answer)
        s.route(V2 + "/home/promote", req -> "keywords".equals(req.param("type", "")) ? s.store.get("me:keywords") : null);
    }

    private static boolean loggedIn(StandInServer.Request req) {
        String cookie = req.headers.get("cookie");
        return cookie != null && cookie.contains("_uauth=standin-uauth");
    }

    /** The user whose _uauth the request's cookie carries; null when signed out. */
    public static JsonObject me(StandInServer s, StandInServer.Request req) {
        String cookie = req.headers.get("cookie");
        int i = cookie == null ? -1 : cookie.indexOf("_uauth=");
        if (i < 0) {
            return null;
        }
        int end = cookie.indexOf(';', i);
        String auth = cookie.substring(i + 7, end < 0 ? cookie.length() : end);
        return auth.isEmpty() ? null : find(s.store.get("me:users").getAsJsonArray(), "_uauth", auth);
    }

    /** The request's user's uid ("0" when signed out). */
    public static String uid(StandInServer s, StandInServer.Request req) {
        JsonObject me = me(s, req);
        return me == null ? "0" : me.get("uid").getAsString();
    }

    /** The follow list of the request's type: teams for type=team, else users. */
    private static JsonArray follows(StandInServer s, StandInServer.Request req) {
        return s.store.get("team".equals(req.param("type", "")) ? "me:follow:team" : "me:follow:user").getAsJsonArray();
    }

    private static JsonObject followed(StandInServer s, StandInServer.Request req, String id) {
        return find(where(follows(s, req), "fan", uid(s, req)), "uid", id);
    }

    /** /follow/add (PlayerRoutes): the request's user follows typeid; the refusal's words, or null when followed. */
    public static String follow(StandInServer s, StandInServer.Request req) {
        String id = req.param("typeid", "");
        if (followed(s, req, id) != null) {
            return "已经关注过了";
        }
        JsonObject p = profile(s, id, "0");
        if (p == null) { // no such user or team (a video without a publisher answers uid 0)
            return "关注对象不存在";
        }
        String name = p.get("username").getAsString();
        String avatar = p.get("avatar_l").getAsString();
        JsonObject row = new JsonObject();
        if ("team".equals(req.param("type", ""))) {
            row.addProperty("team_id", id);
            row.addProperty("team_avatar", avatar);
            row.addProperty("team_name", name);
        } else {
            row.addProperty("avatar", avatar);
            row.addProperty("username", name);
            row.addProperty("type", "user");
        }
        row.addProperty("uid", id);
        row.addProperty("fan", uid(s, req));
        follows(s, req).add(row);
        return null;
    }

    /** The space of a user (by uid) or else a team (by id), as NetTeamInfo reads it; null if neither. */
    private static JsonObject profile(StandInServer s, String id, String viewer) {
        JsonObject u = find(s.store.get("me:users").getAsJsonArray(), "uid", id);
        JsonElement team = s.store.get("team:" + id);
        if (u == null && team == null) {
            return null;
        }
        boolean isUser = u != null;
        JsonArray fans = s.store.get(isUser ? "me:follow:user" : "me:follow:team").getAsJsonArray();
        JsonObject p = new JsonObject();
        p.addProperty("uid", Integer.parseInt(id));
        if (isUser) {
            p.add("username", u.get("nickname"));
            p.add("hanor", u.get("hanor"));
            p.add("intro", u.get("intro"));
            p.add("avatar_l", u.get("avatar_l"));
            p.addProperty("flowers", u.get("flowers").getAsInt());
            counted(s, u);
            p.add("follow_user_count", u.get("follow_user_count"));
            p.add("follow_team_count", u.get("follow_team_count"));
        } else {
            JsonObject t = team.getAsJsonObject();
            p.add("username", t.get("name"));
            p.addProperty("hanor", "舞队编号 " + t.get("sn").getAsString());
            p.add("avatar_l", t.get("portrait"));
            p.addProperty("flowers", t.has("flowers") ? t.get("flowers").getAsInt() : 0);
        }
        p.addProperty("follow_me_count", where(fans, "uid", id).size());
        p.addProperty("is_follow", find(where(fans, "uid", id), "fan", viewer) != null);
        return p;
    }

    /** The user with its follow counts taken from the follow lists. */
    private static JsonObject counted(StandInServer s, JsonObject u) {
        String uid = u.get("uid").getAsString();
        u.addProperty("follow_team_count", where(s.store.get("me:follow:team"), "fan", uid).size());
        u.addProperty("follow_user_count", where(s.store.get("me:follow:user"), "fan", uid).size());
        u.addProperty("follow_me_count", where(s.store.get("me:follow:user"), "uid", uid).size());
        return u;
    }

    /** My video of that id among my team's videos; null when not there (or in no team). */
    private static JsonObject teamVideo(StandInServer s, StandInServer.Request req, String id) {
        String team = TeamRoutes.team(s, req);
        return team == null || !s.store.containsKey("videos:" + team) ? null
                : find(where(s.store.get("videos:" + team), "uid", uid(s, req)), "id", id);
    }

    /** Shares my videos (video_ids) with my team, or withdraws them. */
    private static JsonObject share(StandInServer s, StandInServer.Request req, boolean add) {
        String team = TeamRoutes.team(s, req);
        if (team == null) {
            return answer(1, "请先加入舞队");
        }
        JsonArray videos = s.store.computeIfAbsent("videos:" + team, k -> new JsonArray()).getAsJsonArray();
        for (String id : req.param("video_ids", "").split(",")) {
            JsonObject mine = find(where(s.store.get("me:videos"), "uid", uid(s, req)), "id", id);
            JsonObject shared = teamVideo(s, req, id);
            if (mine == null || !mine.get("is_play").getAsBoolean() || add == (shared != null)) {
                return answer(1, add ? "视频不能同步" : "视频未同步");
            }
            if (!add) {
                videos.remove(shared);
                continue;
            }
            JsonObject me = me(s, req);
            JsonObject row = new JsonObject(); // as the team's videos are held
            row.addProperty("id", id);
            row.addProperty("uid", uid(s, req));
            row.addProperty("team_id", team);
            row.add("publisher", me.get("nickname"));
            row.add("avatar_m", me.get("avatar_l"));
            row.add("title", mine.get("title"));
            row.add("thumb", mine.get("thumb"));
            row.addProperty("like_count", "0");
            row.addProperty("is_like", "false");
            row.add("comment_count", mine.get("comment_count"));
            row.add("play_count", mine.get("play_count"));
            row.addProperty("remark", "");
            java.util.Date now = new java.util.Date();
            row.addProperty("chstime", new java.text.SimpleDateFormat("MM-dd").format(now));
            row.addProperty("datetime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
            row.add("guestbook", new JsonArray());
            videos.add(row);
        }
        return answer(0, add ? "同步成功" : "撤销成功");
    }

    private static JsonObject answer(int code, String msg) {
        JsonObject a = new JsonObject();
        a.addProperty("code", code);
        a.addProperty("msg", msg);
        return a;
    }

    private static JsonObject errno(String errno, String msg) {
        JsonObject a = new JsonObject();
        a.addProperty("errno", errno);
        a.addProperty("msg", msg);
        a.addProperty("response", "0".equals(errno));
        return a;
    }

    /** A message list of the request's user. */
    private static void lastidList(final StandInServer s, String path, final String key) {
        s.route(path, req -> {
            String lastid = req.param("lastid", "0");
            JsonArray page = new JsonArray();
            for (JsonElement e : mine(s, req, key)) {
                String id = e.getAsJsonObject().get("id").getAsString();
                if ("0".equals(lastid) || Long.parseLong(id) < Long.parseLong(lastid)) {
                    page.add(e);
                }
            }
            JsonObject a = answer(0, "");
            a.add("data", page);
            return a;
        });
    }

    /** The messages of a list (key) for the request's user: those sent to everyone (no "to") and to them. */
    private static JsonArray mine(StandInServer s, StandInServer.Request req, String key) {
        JsonArray found = new JsonArray();
        for (JsonElement e : s.store.get(key).getAsJsonArray()) {
            JsonElement to = e.getAsJsonObject().get("to");
            if (to == null || to.getAsString().equals(uid(s, req))) {
                found.add(e);
            }
        }
        return found;
    }

    /** {errno, page, response}: all items on page 1, none after. */
    private static JsonObject paged(JsonElement list, int page) {
        JsonObject a = errno("0", "");
        JsonObject p = new JsonObject();
        int total = list.getAsJsonArray().size();
        p.addProperty("pagesize", 20);
        p.addProperty("page", page);
        p.addProperty("total", total);
        p.addProperty("pagecount", 1);
        a.add("page", p);
        a.add("response", page <= 1 ? list.deepCopy() : new JsonArray());
        return a;
    }

    private static JsonObject find(JsonArray list, String field, String value) {
        for (JsonElement e : list) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && v.getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The rows whose field equals value. */
    private static JsonArray where(JsonElement list, String field, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && v.getAsString().equals(value)) {
                found.add(e);
            }
        }
        return found;
    }

    private static JsonArray match(JsonElement list, String field, String keyword) {
        JsonArray found = new JsonArray();
        for (JsonElement e : list.getAsJsonArray()) {
            if (!keyword.isEmpty() && e.getAsJsonObject().get(field).getAsString().contains(keyword)) {
                found.add(e);
            }
        }
        return found;
    }
}

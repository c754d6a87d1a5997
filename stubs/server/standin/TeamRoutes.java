/*
 * Stand-in server: the dance-team requests (part of StandInServer).
 * Data: stubs/server/data/team.json. Keys "team:<id>", "users:<id>", "feed:<id>", "feed_more:<id>",
 * "videos:<id>", "photos:<id>", "study:<id>" hold each team's parts; the rest are paths answered
 * as they are. State kept here: the user's team (MY_TEAM; none at the start), teams created,
 * join applications and their approval (the applicant becomes a member), role handover, leaving
 * and dissolving, and photo comments. A page asked beyond the first is empty, so paging ends.
 * The teams are also added to the team search data of MeRoutes (key "me:search:team").
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Map;

public class TeamRoutes {

    /** The signed-in user of the stand-in (uid and name as the members list shows them). */
    public static final String MY_UID = "900";
    public static final String MY_NAME = "舞友小美";

    /** The user's team id and role (30 captain, 20 member); null = in no team. */
    public static String myTeam;
    public static int myRole;
    private static int nextTeam = 2001;
    private static int nextApply = 1;

    public static void register(final StandInServer s) {
        for (Map.Entry<String, JsonElement> e : new ArrayList<>(s.store.entrySet())) {
            String json = e.getValue().toString();
            if (json.contains("{BASE}")) {
                s.store.put(e.getKey(), JsonParser.parseString(json.replace("{BASE}", StandInServer.BASE)));
            }
        }
        // the team search (MeRoutes' /search/team, by name) also finds these teams
        for (String id : new String[]{"1001", "1002"}) {
            searchable(s, s.store.get("team:" + id).getAsJsonObject());
        }
        s.route("/api/v2/team/my", req -> {
            JsonObject data = new JsonObject();
            JsonObject team = myTeam == null ? null : s.store.get("team:" + myTeam).getAsJsonObject();
            data.add("id", team == null ? null : team.get("id"));
            if (team != null) {
                data.add("name", team.get("name"));
                data.addProperty("role_id", myRole);
            }
            return ok("", data);
        });
        s.route("/api/v2/team/detail", req -> {
            String id = req.param("id", "");
            JsonElement team = s.store.get("team:" + id);
            if (team == null) {
                return fail("舞队不存在");
            }
            JsonObject data = new JsonObject();
            data.add("team", team);
            data.add("feed", list(s, "feed:" + id));
            data.addProperty("unread", applies(s, id, "0").size());
            return ok("", data);
        });
        s.route("/api/v2/team/feed", req ->
                ok("", req.intParam("pgstart", 0) == 1 ? list(s, "feed_more:" + req.param("team_id", "")) : new JsonArray()));
        s.route("/api/v2/team/list", req -> {
            if (req.intParam("page", 1) <= 1) {
                return null;
            }
            JsonObject empty = new JsonObject();
            empty.addProperty("errno", "0");
            empty.add("response", new JsonArray());
            return empty;
        });
        s.route("/api/v2/team/video_list", req -> page(s, req, "videos:"));
        s.route("/api/v2/team/album_list", req -> page(s, req, "photos:"));
        s.route("/api/v2/team/study", req -> page(s, req, "study:"));
        s.route("/api/v2/team/album_detail", req -> {
            for (JsonElement p : list(s, "photos:" + myTeamOr(req))) {
                if (p.getAsJsonObject().get("id").getAsString().equals(req.param("photo_id", ""))) {
                    return ok("", p);
                }
            }
            return fail("照片不存在");
        });
        s.route("/api/v2/team/album_comment", req -> {
            if (req.intParam("pgstart", 0) > 1) {
                return ok("", new JsonArray());
            }
            for (JsonElement p : list(s, "photos:" + myTeamOr(req))) {
                if (p.getAsJsonObject().get("id").getAsString().equals(req.param("typeid", ""))) {
                    return ok("", p.getAsJsonObject().get("guestbook"));
                }
            }
            return ok("", new JsonArray());
        });
        s.route("/api/v2/team/photo_comment", req -> {
            for (JsonElement p : list(s, "photos:" + myTeamOr(req))) {
                JsonObject photo = p.getAsJsonObject();
                if (photo.get("id").getAsString().equals(req.param("typeid", ""))) {
                    JsonObject c = new JsonObject();
                    c.addProperty("username", MY_NAME);
                    c.addProperty("content", req.param("content", ""));
                    JsonArray book = new JsonArray();
                    book.add(c);
                    book.addAll(photo.getAsJsonArray("guestbook"));
                    photo.add("guestbook", book);
                    photo.addProperty("comment_count", String.valueOf(book.size()));
                    return ok("评论成功", null);
                }
            }
            return fail("照片不存在");
        });
        s.route("/api/v2/team/photo_like", req -> ok("点赞成功", null));
        s.route("/api/v2/team/users", req -> {
            JsonObject data = new JsonObject();
            data.add("list", list(s, "users:" + req.param("team_id", "")));
            data.add("share", s.store.get("/api/v2/team/invite_share").getAsJsonObject().get("data"));
            return ok("", data);
        });
        s.route("/api/v2/team/create", req -> {
            String name = req.param("name", "");
            if (name.isEmpty()) {
                return fail("请填写舞队名称");
            }
            String id = String.valueOf(nextTeam++);
            JsonObject team = s.store.get("team:1002").deepCopy().getAsJsonObject();
            team.addProperty("id", id);
            team.addProperty("sn", "8" + id);
            team.addProperty("name", name);
            team.addProperty("user_count", "1");
            s.store.put("team:" + id, team);
            searchable(s, team);
            JsonArray users = new JsonArray();
            users.add(member(MY_UID, req.param("leader_name", MY_NAME), "30"));
            s.store.put("users:" + id, users);
            myTeam = id;
            myRole = 30;
            JsonObject data = new JsonObject();
            data.addProperty("team_id", id);
            data.addProperty("wx_qrcode", StandInServer.BASE + "/img/qr" + id + ".png");
            data.addProperty("head_desc", "恭喜，舞队创建成功");
            data.addProperty("foot_desc", "邀请队员扫码加入");
            return ok("创建成功", data);
        });
        s.route("/api/v2/team/apply_join", req -> {
            String teamId = req.param("team_id", "");
            if (s.store.get("team:" + teamId) == null) {
                return fail("舞队不存在");
            }
            JsonObject apply = member(MY_UID, MY_NAME, "20");
            apply.addProperty("id", String.valueOf(nextApply++));
            apply.addProperty("remark", req.param("remark", ""));
            apply.addProperty("status", "0");
            list(s, "applies:" + teamId).add(apply);
            return ok("申请已提交，请等待队长审核", null);
        });
        s.route("/api/v2/team/apply_list", req -> ok("", list(s, "applies:" + myTeamOr(req))));
        s.route("/api/v2/team/apply_agree", req -> {
            String teamId = myTeamOr(req);
            for (JsonElement a : list(s, "applies:" + teamId)) {
                JsonObject apply = a.getAsJsonObject();
                if (apply.get("id").getAsString().equals(req.param("id", "")) && "0".equals(apply.get("status").getAsString())) {
                    apply.addProperty("status", "1");
                    list(s, "users:" + teamId).add(member(apply.get("uid").getAsString(), apply.get("name").getAsString(), "20"));
                    if (MY_UID.equals(apply.get("uid").getAsString())) {
                        myTeam = teamId;
                        myRole = 20;
                    }
                    return ok("已同意", null);
                }
            }
            return fail("申请不存在");
        });
        s.route("/api/v2/team/makeover", req -> {
            for (JsonElement u : list(s, "users:" + req.param("team_id", ""))) {
                JsonObject user = u.getAsJsonObject();
                String uid = user.get("uid").getAsString();
                if (uid.equals(req.param("old_captain_uid", ""))) {
                    user.addProperty("role", "20");
                } else if (uid.equals(req.param("new_captain_uid", ""))) {
                    user.addProperty("role", "30");
                }
            }
            myRole = 20;
            return ok("操作成功", null);
        });
        s.route("/api/v2/team/out", req -> {
            myTeam = null;
            return ok("已退出舞队", null);
        });
        s.route("/api/v2/team/dissolve", req -> {
            if (myTeam != null) {
                s.store.remove("team:" + myTeam);
            }
            myTeam = null;
            return ok("舞队已解散", null);
        });
    }

    /** Back to the start: the user is in no team. */
    public static void reset() {
        myTeam = null;
        myRole = 0;
    }

    private static String myTeamOr(StandInServer.Request req) {
        return req.param("team_id", myTeam == null ? "" : myTeam);
    }

    private static JsonObject page(StandInServer s, StandInServer.Request req, String key) {
        return ok("", req.intParam("pgstart", 0) <= 1 ? list(s, key + myTeamOr(req)) : new JsonArray());
    }

    /** The stored array under key, created empty when absent. */
    private static JsonArray list(StandInServer s, String key) {
        JsonElement e = s.store.get(key);
        if (e == null) {
            e = new JsonArray();
            s.store.put(key, e);
        }
        return e.getAsJsonArray();
    }

    private static JsonArray applies(StandInServer s, String teamId, String status) {
        JsonArray open = new JsonArray();
        for (JsonElement a : list(s, "applies:" + teamId)) {
            if (status.equals(a.getAsJsonObject().get("status").getAsString())) {
                open.add(a);
            }
        }
        return open;
    }

    private static void searchable(StandInServer s, JsonObject team) {
        JsonObject row = new JsonObject();
        row.add("id", team.get("id"));
        row.add("uid", team.get("id"));
        row.add("sn", team.get("sn"));
        row.add("name", team.get("name"));
        row.add("img", team.get("portrait"));
        row.addProperty("is_old", "0");
        row.addProperty("apply_active", "false");
        list(s, "me:search:team").add(row);
    }

    private static JsonObject member(String uid, String name, String role) {
        JsonObject m = new JsonObject();
        m.addProperty("uid", uid);
        m.addProperty("name", name);
        m.addProperty("faceurl", StandInServer.BASE + "/img/u" + uid + ".png");
        m.addProperty("role", role);
        return m;
    }

    private static JsonObject ok(String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    private static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.addProperty("msg", msg);
        return o;
    }
}

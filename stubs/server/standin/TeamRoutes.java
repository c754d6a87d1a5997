/*
 * Stand-in server: the dance-team requests (part of StandInServer).
 * Data: stubs/server/data/team.json. Keys "team:<id>", "users:<id>", "feed:<id>", "feed_more:<id>",
 * "videos:<id>", "photos:<id>", "study:<id>", "guests:<id>", "wechat:<id>" (its WeChat group) hold
 * each team's parts; the rest are paths answered as they are. The asking user is the one whose
 * _uauth the cookie carries (MeRoutes.me). State kept here: each user's team and role by uid
 * (teamOf, roleOf; none at the start), teams created by a user (who becomes their captain) and
 * their settings (/team/my, /team/update), join applications and their approval (the applicant
 * becomes a member), member, video, study, album and WeChat-group deletes, album photos saved after
 * their Qiniu upload (token in Qiniu's ak:sign:policy form; MediaRoutes keeps and serves the
 * files), role handover, leaving and dissolving (after the SMS code MeRoutes.SMS_CODE), the
 * certification service a team saved (/team/qrcode_add), and photo likes and comments; a member
 * joining and a photo post also head the team's feed, and a visit from outside the team
 * (/team/detail) its guests. Invitations name the team asked. Team lists by type, achievements and
 * counts are computed from the teams; QR-code images are served as a small PNG, the tutorials as plain
 * pages. A page asked beyond the first is empty, so paging ends.
 * The teams are also added to the team search data of MeRoutes (key "me:search:team").
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers the dance-team request handlers on a StandInServer. Their data lives as JSON values in
 * the server's shared store under per-team keys, and each user's team and role live in the static
 * teamOf and roleOf maps, so every answer depends on both. register expects the store to be loaded
 * already with the team data and "media:png". It first rewrites every stored value that contains
 * {BASE}, so later copies, such as a new team copied from team 1002, carry the real base address.
 * The uid that MeRoutes reads from the request picks the asking user's team and role in most
 * handlers. reset clears only the two maps and leaves the store and the id counters as they are.
 */
public class TeamRoutes {

    /** Each user's team id and role (30 captain, 20 member), by uid; a user not here is in no team. */
    public static final Map<String, String> teamOf = new HashMap<>();
    public static final Map<String, Integer> roleOf = new HashMap<>();
    private static int nextTeam = 2001;
    private static int nextApply = 1;
    private static int nextPhoto = 401;

    public static void register(final StandInServer s) {
        for (Map.Entry<String, JsonElement> e : new ArrayList<>(s.store.entrySet())) {
            String json = e.getValue().toString();
            if (json.contains("{BASE}")) {
                s.store.put(e.getKey(), JsonParser.parseString(json.replace("{BASE}", StandInServer.BASE)));
            }
        }
        final byte[] png = Base64.getDecoder().decode(s.store.get("media:png").getAsJsonObject().get("blue").getAsString());
        // the team search (MeRoutes' /search/team, by name) also finds these teams
        for (String id : new String[]{"1001", "1002"}) {
            searchable(s, s.store.get("team:" + id).getAsJsonObject());
        }
        s.route("/api/v2/team/my", req -> {
            JsonObject data = new JsonObject();
            String teamId = team(s, req);
            JsonObject team = teamId == null ? null : s.store.get("team:" + teamId).getAsJsonObject();
            data.add("id", team == null ? null : team.get("id"));
            if (team != null) {
                for (String k : new String[]{"name", "portrait", "province", "city", "area", "leader_name", "init_years", "init_members"}) {
                    data.add(k, team.get(k));
                }
                data.addProperty("role_id", roleOf.get(MeRoutes.uid(s, req)));
            }
            return ok("", data);
        });
        s.route("/api/v2/team/update", req -> {
            JsonElement team = s.store.get("team:" + req.param("team_id", ""));
            if (team == null || !req.param("team_id", "").equals(team(s, req)) || !captain(s, req)) {
                return fail("只有队长可以修改舞队资料");
            }
            settings(team.getAsJsonObject(), req);
            for (JsonElement row : list(s, "me:search:team")) {
                if (row.getAsJsonObject().get("id").getAsString().equals(team(s, req))) {
                    searchRow(s, team.getAsJsonObject(), row.getAsJsonObject());
                }
            }
            return ok("保存成功", null);
        });
        s.route("/api/v2/team/detail", req -> {
            String id = req.param("id", "");
            JsonElement team = s.store.get("team:" + id);
            if (team == null) {
                return fail("舞队不存在");
            }
            recount(s, id);
            JsonObject me = MeRoutes.me(s, req);
            if (me != null && !id.equals(team(s, req))) {
                // a visitor from outside the team: its newest visit heads the team's guests
                JsonObject guest = new JsonObject();
                guest.add("uid", me.get("uid"));
                guest.addProperty("addtime", new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date()));
                guest.add("publisher", me.get("nickname"));
                guest.add("avatar_l", me.get("avatar_l"));
                JsonArray visits = new JsonArray();
                visits.add(guest);
                for (JsonElement g : list(s, "guests:" + id)) {
                    if (!me.get("uid").equals(g.getAsJsonObject().get("uid"))) {
                        visits.add(g);
                    }
                }
                s.store.put("guests:" + id, visits);
            }
            JsonObject data = new JsonObject();
            data.add("team", team);
            data.add("feed", list(s, "feed:" + id));
            data.addProperty("unread", applies(s, id, "0").size());
            return ok("", data);
        });
        s.route("/api/v2/team/feed", req ->
                ok("", req.intParam("pgstart", 0) == 1 ? list(s, "feed_more:" + req.param("team_id", "")) : new JsonArray()));
        // type=star: the certified teams; type=hot: all teams, most comments first
        s.route("/api/v2/team/list", req -> {
            java.util.List<JsonObject> teams = teams(s);
            if ("hot".equals(req.param("type", ""))) {
                teams.sort((a, b) -> b.get("comment_count").getAsInt() - a.get("comment_count").getAsInt());
            }
            JsonArray rows = new JsonArray();
            for (JsonObject t : teams) {
                if (req.intParam("page", 1) <= 1 && (!"star".equals(req.param("type", "")) || "1".equals(t.get("is_auth").getAsString()))) {
                    JsonObject row = new JsonObject();
                    row.addProperty("uid", t.get("id").getAsInt());
                    row.add("title", t.get("name"));
                    row.add("thumb", t.get("portrait"));
                    rows.add(row);
                }
            }
            JsonObject a = new JsonObject();
            a.addProperty("errno", "0");
            a.addProperty("msg", "");
            a.add("response", rows);
            return a;
        });
        s.route("/api/v2/team/guest", req -> ok("", list(s, "guests:" + myTeamOr(s, req))));
        s.route("/api/v2/team/success", req -> {
            String id = myTeamOr(s, req);
            JsonElement team = s.store.get("team:" + id);
            if (team == null) {
                return fail("舞队不存在");
            }
            recount(s, id);
            JsonObject t = team.getAsJsonObject();
            JsonObject base = new JsonObject();
            base.add("id", t.get("id"));
            base.add("title", t.get("name"));
            base.add("portrait", t.get("portrait"));
            JsonObject active = score(s, t, activeScore(s, id), "active");
            int likes = 0;
            int comments = 0;
            for (JsonElement v : list(s, "videos:" + id)) {
                likes += v.getAsJsonObject().get("like_count").getAsInt();
                comments += v.getAsJsonObject().get("comment_count").getAsInt();
            }
            active.add("video_count", t.get("video_count"));
            active.add("play_count", t.get("play_count"));
            active.addProperty("like_count", String.valueOf(likes + comments));
            active.addProperty("comment_count", String.valueOf(comments));
            active.addProperty("share_count", String.valueOf(PlayerRoutes.shares.getOrDefault(id, 0)));
            JsonObject data = new JsonObject();
            data.addProperty("visitor", String.valueOf(list(s, "guests:" + id).size()));
            data.add("base", base);
            data.add("active", active);
            data.add("effect", score(s, t, effectScore(s, id), "effect"));
            data.addProperty("qrcode", StandInServer.BASE + "/img/qr" + id + ".png");
            data.add("member", list(s, "users:" + id));
            return ok("", data);
        });
        // a team's space (DanceTeamDetialActivity): its videos and photo groups
        s.route("/api/v2/video/list", req -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : list(s, "videos:" + req.param("uid", ""))) {
                JsonObject v = e.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("id", v.get("id").getAsInt());
                row.addProperty("uid", v.get("uid").getAsInt());
                row.add("title", v.get("title"));
                row.add("alias", v.get("title"));
                row.add("datetime", v.get("datetime"));
                row.add("remark", v.get("remark"));
                JsonObject thumb = new JsonObject();
                thumb.add("normal", v.get("thumb"));
                thumb.add("medium", v.get("thumb"));
                row.add("thumb", thumb);
                row.add("like_count", v.get("like_count"));
                row.add("comment_count", v.get("comment_count"));
                row.addProperty("play_count", v.has("play_count") ? v.get("play_count").getAsString() : "0");
                rows.add(row);
            }
            return errnoPage(rows, req.intParam("page", 1));
        });
        s.route("/api/v2/team/photos", req -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : list(s, "photos:" + req.param("team_id", ""))) {
                JsonObject p = e.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("id", p.get("id").getAsInt());
                row.add("title", p.get("remark"));
                row.add("remark", p.get("remark"));
                row.addProperty("uid", p.get("uid").getAsInt());
                row.add("publisher", p.get("publisher"));
                row.add("photos", p.get("s_img"));
                rows.add(row);
            }
            return errnoPage(rows, req.intParam("page", 1));
        });
        s.route("/api/v2/team/video_list", req -> page(s, req, "videos:"));
        s.route("/api/v2/team/album_list", req -> page(s, req, "photos:"));
        s.route("/api/v2/team/study", req -> page(s, req, "study:"));
        s.route("/api/v2/team/album_detail", req -> {
            for (JsonElement p : list(s, "photos:" + myTeamOr(s, req))) {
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
            for (JsonElement p : list(s, "photos:" + myTeamOr(s, req))) {
                if (p.getAsJsonObject().get("id").getAsString().equals(req.param("typeid", ""))) {
                    return ok("", p.getAsJsonObject().get("guestbook"));
                }
            }
            return ok("", new JsonArray());
        });
        s.route("/api/v2/team/photo_comment", req -> {
            for (JsonElement p : list(s, "photos:" + myTeamOr(s, req))) {
                JsonObject photo = p.getAsJsonObject();
                if (photo.get("id").getAsString().equals(req.param("typeid", ""))) {
                    JsonObject c = new JsonObject();
                    c.addProperty("username", name(s, req));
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
        // a like on a photo of the user's team, once per user (its likers kept on the photo)
        s.route("/api/v2/team/photo_like", req -> {
            for (JsonElement p : list(s, "photos:" + myTeamOr(s, req))) {
                JsonObject photo = p.getAsJsonObject();
                if (photo.get("id").getAsString().equals(req.param("typeid", ""))) {
                    JsonArray likers = photo.has("likers") ? photo.getAsJsonArray("likers") : new JsonArray();
                    if (likers.contains(new JsonPrimitive(MeRoutes.uid(s, req)))) {
                        return fail("您已经点过赞了");
                    }
                    likers.add(MeRoutes.uid(s, req));
                    photo.add("likers", likers);
                    photo.addProperty("like_count", String.valueOf(photo.get("like_count").getAsInt() + 1));
                    return ok("点赞成功", null);
                }
            }
            return fail("照片不存在");
        });
        s.route("/api/v2/team/users", req -> {
            JsonObject data = new JsonObject();
            data.add("list", list(s, "users:" + req.param("team_id", "")));
            data.add("share", invite(s, req.param("team_id", "")));
            return ok("", data);
        });
        s.route("/api/v2/team/invite_share", req -> s.store.get("team:" + req.param("team_id", "")) == null ? fail("舞队不存在") : ok("", invite(s, req.param("team_id", ""))));
        // the team's WeChat group (WechatUserActivity): its members, and deletes by the captain (uid=ids)
        s.route("/api/v2/team/wechat_list", req -> ok("", req.intParam("pgstart", 0) == 0 ? list(s, "wechat:" + req.param("team_id", "")) : new JsonArray()));
        s.route("/api/v2/team/wechat_delete", req -> !captain(s, req) ? fail("只有队长可以删除成员") : removeIds(s, req, "wechat:", "id", req.param("uid", "")));
        // certification (QualificationSaveMaActivity): the service whose QR code the team saved is kept on the team
        s.route("/api/v2/team/qrcode_add", req -> {
            JsonElement team = s.store.get("team:" + req.param("team_id", ""));
            if (team == null) {
                return fail("舞队不存在");
            }
            team.getAsJsonObject().addProperty("service_id", req.param("service_id", ""));
            return ok("已提交", null);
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
            team.addProperty("portrait", "");
            // a new team starts with its counts and their changes at zero
            for (String k : new String[]{"sort", "sort_change", "play_count", "play_count_change", "comment_count", "comment_count_change", "join_days"}) {
                team.addProperty(k, "0");
            }
            team.remove("flowers");
            settings(team, req);
            s.store.put("team:" + id, team);
            searchable(s, team);
            s.route("/img/qr" + id + ".png", qr -> png);
            JsonArray users = new JsonArray();
            users.add(member(MeRoutes.uid(s, req), req.param("leader_name", name(s, req)), "30"));
            s.store.put("users:" + id, users);
            teamOf.put(MeRoutes.uid(s, req), id);
            roleOf.put(MeRoutes.uid(s, req), 30);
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
            JsonObject apply = member(MeRoutes.uid(s, req), name(s, req), "20");
            apply.addProperty("id", String.valueOf(nextApply++));
            apply.addProperty("remark", req.param("remark", ""));
            apply.addProperty("status", "0");
            list(s, "applies:" + teamId).add(apply);
            return ok("申请已提交，请等待队长审核", null);
        });
        s.route("/api/v2/team/apply_list", req -> ok("", list(s, "applies:" + myTeamOr(s, req))));
        s.route("/api/v2/team/apply_agree", req -> {
            String teamId = myTeamOr(s, req);
            for (JsonElement a : list(s, "applies:" + teamId)) {
                JsonObject apply = a.getAsJsonObject();
                if (apply.get("id").getAsString().equals(req.param("id", "")) && "0".equals(apply.get("status").getAsString())) {
                    apply.addProperty("status", "1");
                    JsonObject joined = member(apply.get("uid").getAsString(), apply.get("name").getAsString(), "20");
                    list(s, "users:" + teamId).add(joined);
                    JsonObject notice = new JsonObject();
                    notice.add("avatar_l", joined.get("faceurl"));
                    notice.add("publisher", joined.get("name"));
                    notice.addProperty("content", joined.get("name").getAsString() + " 加入了舞队");
                    feed(s, teamId, 1, notice);
                    teamOf.put(apply.get("uid").getAsString(), teamId);
                    roleOf.put(apply.get("uid").getAsString(), 20);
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
                    roleOf.put(uid, 20);
                } else if (uid.equals(req.param("new_captain_uid", ""))) {
                    user.addProperty("role", "30");
                    roleOf.put(uid, 30);
                }
            }
            return ok("操作成功", null);
        });
        s.route("/api/v2/team/out", req -> {
            removeIds(s, req, "users:", "uid", MeRoutes.uid(s, req)); // off the member list
            teamOf.remove(MeRoutes.uid(s, req));
            return ok("已退出舞队", null);
        });
        // dissolving (DissolveTeamActivity): an SMS code to a phone number, checked before the dissolve
        s.route("/api/v2/team/dissolve_sms", req -> req.param("mobile", "").length() < 11 ? fail("手机号输入错误") : ok("验证码已发送", null));
        s.route("/api/v2/team/dissolve_verify", req -> !captain(s, req) ? fail("只有队长可以解散舞队")
                : MeRoutes.SMS_CODE.equals(req.param("sms_code", "")) ? ok("验证成功", null) : fail("验证码错误"));
        s.route("/api/v2/team/dissolve", req -> {
            if (team(s, req) != null) {
                dissolve(s, team(s, req));
            }
            return ok("舞队已解散", null);
        });
        // the switch sheet's 解散舞队 (SettingActivity)
        s.route("/api/v2/app/tmp/deleteMyTeam", req -> {
            if (team(s, req) == null || !captain(s, req)) {
                return fail("只有队长可以解散舞队");
            }
            dissolve(s, team(s, req));
            return ok("舞队已解散", null);
        });
        // deletes by the captain: members (uid=ids), videos, study videos (video_ids=ids), a photo post
        s.route("/api/v2/team/delete_users", req -> !captain(s, req) ? fail("只有队长可以删除成员") : removeIds(s, req, "users:", "uid", req.param("uid", "")));
        s.route("/api/v2/team/video_delete", req -> removeIds(s, req, "videos:", "id", req.param("video_ids", "")));
        s.route("/api/v2/team/study_delete", req -> removeIds(s, req, "study:", "id", req.param("video_ids", "")));
        s.route("/api/v2/team/album_delete", req -> {
            for (JsonElement p : list(s, "photos:" + myTeamOr(s, req))) {
                if (p.getAsJsonObject().get("id").getAsString().equals(req.param("id", ""))) {
                    list(s, "photos:" + myTeamOr(s, req)).remove(p);
                    return ok("删除成功", null);
                }
            }
            return fail("照片不存在");
        });
        // album upload: the Qiniu token, then the uploaded keys are saved as one post of the user's team
        s.route("/upload_token_img.php", req -> {
            if (MeRoutes.me(s, req) == null) {
                return fail("请先登录");
            }
            String policy = "{\"scope\":\"jalvinia-img\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
            JsonObject a = new JsonObject();
            // The token keeps Qiniu's access-key:sign:encoded-policy shape, but the key and the
            // sign are fixed strings here. Qiniu instead signs the URL-safe Base64 policy with
            // HMAC-SHA1 under the account's secret key and refuses an upload whose sign does not
            // match.
            a.addProperty("token", "standin-ak:standin-sign:" + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8)));
            return a;
        });
        s.route("/api/v2/team/photo_save", req -> {
            String teamId = team(s, req);
            if (teamId == null) {
                return fail("您还没有舞队");
            }
            if (req.param("photos_url", "").isEmpty()) {
                return fail("请选择照片");
            }
            JsonArray urls = new JsonArray();
            for (String key : req.param("photos_url", "").split(",")) {
                urls.add(StandInServer.BASE + "/" + key);
            }
            JsonObject photo = new JsonObject();
            photo.addProperty("id", String.valueOf(nextPhoto++));
            photo.addProperty("uid", MeRoutes.uid(s, req));
            photo.addProperty("publisher", name(s, req));
            photo.add("avatar_m", MeRoutes.me(s, req).get("avatar_l"));
            photo.addProperty("remark", req.param("remark", ""));
            photo.addProperty("is_like", "false");
            photo.addProperty("like_count", "0");
            photo.addProperty("comment_count", "0");
            photo.addProperty("add_time", "刚刚");
            photo.add("t_img", urls);
            photo.add("s_img", urls);
            photo.add("guestbook", new JsonArray());
            JsonObject post = new JsonObject();
            post.add("avatar_l", photo.get("avatar_m"));
            post.add("publisher", photo.get("publisher"));
            post.add("photo_id", photo.get("id"));
            JsonArray imgs = new JsonArray();
            for (JsonElement url : urls) {
                JsonObject img = new JsonObject();
                img.add("t_img", url);
                img.add("s_img", url);
                imgs.add(img);
            }
            post.add("img", imgs);
            feed(s, teamId, 2, post);
            JsonArray album = new JsonArray();
            album.add(photo);
            album.addAll(list(s, "photos:" + teamId));
            s.store.put("photos:" + teamId, album);
            return ok("上传成功", null);
        });
        // the tutorial pages the team tab opens in a web view: the captain's, the member's, creating a team
        s.page("/api/v2/app/team/leaderMsg", "队长教程");
        s.page("/api/v2/user/msg", "队员教程");
        s.page("/api/v2/app/team/teach", "舞队创建教程");
        // the QR-code images named in the answers (/team/qrcode, /team/create, /team/success)
        s.route("/img/service_qr.png", req -> png);
        for (JsonObject t : teams(s)) {
            s.route("/img/qr" + t.get("id").getAsString() + ".png", req -> png);
        }
    }

    /** Back to the start: no user is in a team. */
    public static void reset() {
        teamOf.clear();
        roleOf.clear();
    }

    /** The asking user's team id; null when in none (or signed out). */
    public static String team(StandInServer s, StandInServer.Request req) {
        return teamOf.get(MeRoutes.uid(s, req));
    }

    private static boolean captain(StandInServer s, StandInServer.Request req) {
        return roleOf.getOrDefault(MeRoutes.uid(s, req), 0) == 30;
    }

    /** The asking user's name ("" when signed out). */
    static String name(StandInServer s, StandInServer.Request req) {
        JsonObject me = MeRoutes.me(s, req);
        return me == null ? "" : me.get("nickname").getAsString();
    }

    private static String myTeamOr(StandInServer s, StandInServer.Request req) {
        String teamId = team(s, req);
        return req.param("team_id", teamId == null ? "" : teamId);
    }

    private static JsonObject page(StandInServer s, StandInServer.Request req, String key) {
        return ok("", req.intParam("pgstart", 0) <= 1 ? list(s, key + myTeamOr(s, req)) : new JsonArray());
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
        row.addProperty("is_old", "0");
        row.addProperty("apply_active", "false");
        list(s, "me:search:team").add(searchRow(s, team, row));
    }

    private static JsonObject searchRow(StandInServer s, JsonObject team, JsonObject row) {
        row.add("id", team.get("id"));
        row.add("uid", team.get("id"));
        row.add("sn", team.get("sn"));
        row.add("name", team.get("name"));
        row.add("img", team.get("portrait"));
        row.add("province", team.get("province"));
        row.add("publisher", team.get("leader_name"));
        row.addProperty("active", String.valueOf(activeScore(s, team.get("id").getAsString())));
        row.addProperty("effect", String.valueOf(effectScore(s, team.get("id").getAsString())));
        return row;
    }

    /** A row at the top of the team's feed (FeedEntity): model_type n with its message<n>.data. */
    private static void feed(StandInServer s, String teamId, int type, JsonObject data) {
        JsonObject message = new JsonObject();
        message.add("data", data);
        JsonObject row = new JsonObject();
        row.addProperty("model_type", type);
        row.addProperty("send_time", new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date()));
        row.add("message" + type, message);
        JsonArray rows = new JsonArray();
        rows.add(row);
        rows.addAll(list(s, "feed:" + teamId));
        s.store.put("feed:" + teamId, rows);
    }

    /** The invitation to a team that the share sheets send: its name, number and picture. */
    private static JsonObject invite(StandInServer s, String teamId) {
        JsonElement team = s.store.get("team:" + teamId);
        if (team == null) {
            return null;
        }
        JsonObject t = team.getAsJsonObject();
        JsonObject d = new JsonObject();
        d.addProperty("title", "邀请你加入" + t.get("name").getAsString());
        d.addProperty("content", "一起来跳广场舞，舞队编号 " + t.get("sn").getAsString());
        d.add("img", t.get("portrait"));
        d.addProperty("url", StandInServer.BASE + "/share/team?id=" + teamId);
        return d;
    }

    /** The team is gone, for its members and from the team search too. */
    private static void dissolve(StandInServer s, String id) {
        s.store.remove("team:" + id);
        teamOf.values().removeIf(id::equals);
        for (JsonElement row : list(s, "me:search:team")) {
            if (row.getAsJsonObject().get("id").getAsString().equals(id)) {
                list(s, "me:search:team").remove(row);
                return;
            }
        }
    }

    /** The settings the create and settings forms send; portrait "0" keeps the picture. */
    private static void settings(JsonObject team, StandInServer.Request req) {
        for (String k : new String[]{"name", "province", "city", "area", "leader_name", "lat", "lng"}) {
            team.addProperty(k, req.param(k, ""));
        }
        team.addProperty("init_years", req.param("init_years", "").replaceAll("\\D", ""));
        team.addProperty("init_members", req.param("init_members", "").replaceAll("\\D", ""));
        if (!"0".equals(req.param("portrait", "0"))) {
            team.addProperty("portrait", StandInServer.BASE + "/" + req.param("portrait", ""));
        }
    }

    /** The team's counts, from its lists. */
    private static void recount(StandInServer s, String id) {
        JsonObject team = s.store.get("team:" + id).getAsJsonObject();
        team.addProperty("user_count", String.valueOf(list(s, "users:" + id).size()));
        team.addProperty("video_count", String.valueOf(list(s, "videos:" + id).size()));
        team.addProperty("photo_count", String.valueOf(list(s, "photos:" + id).size()));
        team.addProperty("instruct_count", String.valueOf(list(s, "study:" + id).size()));
    }

    private static java.util.List<JsonObject> teams(StandInServer s) {
        java.util.List<JsonObject> teams = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : s.store.entrySet()) {
            if (e.getKey().startsWith("team:")) {
                teams.add(e.getValue().getAsJsonObject());
            }
        }
        teams.sort((a, b) -> a.get("id").getAsString().compareTo(b.get("id").getAsString()));
        return teams;
    }

    /** Activity: 10 a video, plus its likes and comments, plus the team's shares. */
    private static int activeScore(StandInServer s, String id) {
        int score = PlayerRoutes.shares.getOrDefault(id, 0);
        for (JsonElement v : list(s, "videos:" + id)) {
            score += 10 + v.getAsJsonObject().get("like_count").getAsInt() + v.getAsJsonObject().get("comment_count").getAsInt();
        }
        return score;
    }

    /** Influence: 10 a member, plus the team's fans and flowers. */
    private static int effectScore(StandInServer s, String id) {
        int fans = 0;
        for (JsonElement f : list(s, "me:follow:team")) {
            fans += f.getAsJsonObject().get("uid").getAsString().equals(id) ? 1 : 0;
        }
        JsonObject team = s.store.get("team:" + id).getAsJsonObject();
        return 10 * list(s, "users:" + id).size() + fans + (team.has("flowers") ? team.get("flowers").getAsInt() : 0);
    }

    /** A score with its rank among all teams and among the teams of the same province. */
    private static JsonObject score(StandInServer s, JsonObject team, int value, String kind) {
        int rank = 1;
        int provinceRank = 1;
        int teams = 0;
        for (JsonObject t : teams(s)) {
            String id = t.get("id").getAsString();
            int other = "active".equals(kind) ? activeScore(s, id) : effectScore(s, id);
            teams++;
            if (other > value) {
                rank++;
                provinceRank += t.get("province").equals(team.get("province")) ? 1 : 0;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("standard_score", value);
        o.addProperty("rank", String.valueOf(rank));
        o.add("province", team.get("province"));
        o.addProperty("province_rank", String.valueOf(provinceRank));
        o.addProperty("beat_team", String.valueOf(teams - rank));
        o.addProperty("beat_rate", (teams - rank) * 100 / teams + "%");
        o.addProperty("active_text", ("active".equals(kind) ? "活跃度" : "影响力") + "超过" + (teams - rank) * 100 / teams + "%的舞队");
        return o;
    }

    /** Removes the rows of the user's team list (key prefix) whose field is one of the comma-joined ids. */
    private static JsonObject removeIds(StandInServer s, StandInServer.Request req, String prefix, String field, String ids) {
        String teamId = team(s, req);
        if (teamId == null) {
            return fail("您还没有舞队");
        }
        JsonArray rows = list(s, prefix + teamId);
        int before = rows.size();
        for (String id : ids.split(",")) {
            for (JsonElement row : rows) {
                if (row.getAsJsonObject().get(field).getAsString().equals(id)) {
                    rows.remove(row);
                    break;
                }
            }
        }
        return rows.size() < before ? ok("删除成功", null) : fail("没有找到");
    }

    /** {errno, page, response}: all rows on page 1, none after. */
    private static JsonObject errnoPage(JsonArray rows, int page) {
        JsonObject p = new JsonObject();
        p.addProperty("pagesize", 20);
        p.addProperty("page", page);
        p.addProperty("total", rows.size());
        p.addProperty("pagecount", 1);
        JsonObject a = new JsonObject();
        a.addProperty("errno", "0");
        a.addProperty("msg", "");
        a.add("page", p);
        a.add("response", page <= 1 ? rows : new JsonArray());
        return a;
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

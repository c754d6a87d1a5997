/*
 * Stand-in server: the "discover" and "me" tabs (part of StandInServer).
 * Data: stubs/server/data/me.json; keys starting with "me:" are this area's seed lists, not paths.
 * Keeps the signed-in user (phone login with SMS code 1234, or a third-party login), the daily
 * sign-in, profile edits and phone binding, the feedback list, and collections and follows that
 * keep what is added or deleted. Messages page by lastid; search answers by keyword.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class MeRoutes {

    /** The SMS code the stand-in "sends". */
    public static final String SMS_CODE = "1234";
    private static final String V2 = "/api/v2";

    public static void register(final StandInServer s) {
        final JsonObject user = s.store.get("me:user").getAsJsonObject();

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
            JsonObject a = answer(0, "登录成功");
            a.add("data", user);
            return a;
        });
        s.route(V2 + "/appUser/bindPhone", req -> {
            if (!SMS_CODE.equals(req.param("smscode", ""))) {
                return answer(1, "验证码错误");
            }
            user.addProperty("is_bind_phone", true);
            return answer(0, "绑定成功");
        });

        // profile, daily sign-in
        s.route(V2 + "/user/get_detail", req -> {
            if (!loggedIn(req)) {
                return answer(1, "请先登录");
            }
            JsonObject a = answer(0, "");
            a.add("data", user);
            return a;
        });
        s.route(V2 + "/user/update_detail", req -> {
            if (!loggedIn(req)) {
                return answer(1, "请先登录");
            }
            user.addProperty("nickname", req.param("nickname", ""));
            user.addProperty("intro", req.param("intro", ""));
            return answer(0, "保存成功");
        });
        s.route("/api/v1/sign_on", req -> {
            if (!loggedIn(req)) {
                return answer(1, "请先登录");
            }
            if (user.get("sign_on").getAsBoolean()) {
                JsonObject a = answer(201, "今天已经签到过了");
                a.addProperty("point", 0);
                return a;
            }
            user.addProperty("sign_on", true);
            user.addProperty("points", user.get("points").getAsInt() + 5);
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
            a.add("data", req.intParam("pgstart", 0) == 0 ? s.store.get("me:feedback") : new JsonArray());
            return a;
        });
        s.route(V2 + "/feedback/add", req -> {
            String content = req.param("content", "");
            if (content.trim().isEmpty()) {
                return answer(1, "请输入反馈内容");
            }
            JsonObject item = new JsonObject();
            item.addProperty("username", user.get("nickname").getAsString());
            item.addProperty("chstime", "刚刚");
            item.addProperty("content", content);
            item.add("quotes", new JsonObject());
            s.store.get("me:feedback").getAsJsonArray().add(item);
            return answer(0, "提交成功，感谢您的反馈");
        });

        // discover: a message entry counts its messages newer than the last read of its type
        final String[][] kinds = {{"message_system", "me:system", "sysmsg"}, {"message_video_comment", "me:reply", "comment"}, {"message_video_praise", "me:good", "good"}};
        final java.util.Map<String, Long> readUpTo = new java.util.HashMap<>();
        s.route(V2 + "/discovery/list", req -> {
            JsonObject a = s.store.get(V2 + "/discovery/list").getAsJsonObject().deepCopy();
            for (JsonElement e : a.getAsJsonArray("data")) {
                for (String[] kind : kinds) {
                    if (e.getAsJsonObject().get("link").getAsString().endsWith(kind[0])) {
                        int num = 0;
                        for (JsonElement m : s.store.get(kind[1]).getAsJsonArray()) {
                            num += m.getAsJsonObject().get("id").getAsLong() > readUpTo.getOrDefault(kind[2], 0L) ? 1 : 0;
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
                    for (JsonElement m : s.store.get(kind[1]).getAsJsonArray()) {
                        readUpTo.merge(kind[2], m.getAsJsonObject().get("id").getAsLong(), Math::max);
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

        // collections (type=video|song) and follows (type=team, else user)
        s.route(V2 + "/collection/list", req -> paged(s.store.get("me:collection:" + req.param("type", "video")), req.intParam("page", 1)));
        s.route(V2 + "/collection/add", req -> {
            String type = req.param("type", "video");
            JsonArray list = s.store.get("me:collection:" + type).getAsJsonArray();
            String id = req.param("typeid", "");
            if (find(list, "id", id) != null) {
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
            list.add(item.deepCopy());
            return errno("0", "收藏成功");
        });
        s.route(V2 + "/collection/delete", req -> remove(s.store.get("me:collection:" + req.param("type", "video")), "id", req.param("typeid", "")));
        s.route(V2 + "/follow/list", req -> paged(s.store.get("team".equals(req.param("type", "")) ? "me:follow:team" : "me:follow:user"), req.intParam("page", 1)));
        s.route(V2 + "/follow/delete", req -> "team".equals(req.param("type", ""))
                ? remove(s.store.get("me:follow:team"), "team_id", req.param("typeid", ""))
                : remove(s.store.get("me:follow:user"), "uid", req.param("typeid", "")));

        // search: keyword in the title (videos, songs) or name (teams)
        s.route(V2 + "/search/list", req -> {
            JsonObject a = answer(0, "");
            a.add("data", req.intParam("pgstart", 0) == 0 ? match(s.store.get("me:search:video"), "title", req.param("keyword", "")) : new JsonArray());
            return a;
        });
        s.route(V2 + "/search/team", req -> {
            JsonObject a = answer(0, "");
            a.add("data", req.intParam("pgstart", 0) == 0 ? match(s.store.get("me:search:team"), "name", req.param("keyword", "")) : new JsonArray());
            return a;
        });
        s.route(V2 + "/search/song", req -> {
            JsonObject a = answer(0, "");
            a.add("data", req.intParam("pgstart", 0) == 0 ? match(s.store.get("me:search:song"), "title", req.param("keyword", "")) : new JsonArray());
            return a;
        });
        // my space (UserCenterActivity) when no other area answers the user/team info
        s.store.putIfAbsent(V2 + "/team/info", s.store.get("me:space"));

        // search tags: /home/promote?type=keywords (other types: the stored answer)
        s.route(V2 + "/home/promote", req -> "keywords".equals(req.param("type", "")) ? s.store.get("me:keywords") : null);
    }

    private static boolean loggedIn(StandInServer.Request req) {
        String cookie = req.headers.get("cookie");
        return cookie != null && cookie.contains("_uauth=standin-uauth");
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

    private static void lastidList(final StandInServer s, String path, final String key) {
        s.route(path, req -> {
            String lastid = req.param("lastid", "0");
            JsonArray page = new JsonArray();
            for (JsonElement e : s.store.get(key).getAsJsonArray()) {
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

    private static JsonObject remove(JsonElement list, String field, String value) {
        JsonObject item = find(list.getAsJsonArray(), field, value);
        if (item == null) {
            return errno("1", "没有找到");
        }
        list.getAsJsonArray().remove(item);
        return errno("0", "已取消");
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

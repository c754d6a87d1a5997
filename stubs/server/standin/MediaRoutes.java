/*
 * Stand-in server: video creation (part of StandInServer). Data: stubs/server/data/media.json.
 * Music to record to (paged), camera backgrounds and intros, the files they point at, the upload
 * token for a signed-in user (MeRoutes.me; its policy's saveKey puts videos under video/), Qiniu's form upload (POST / on the upload
 * host, which the app's UPLOAD_URL setting points here: every screen's uploads, the team album's
 * photos too), which keeps each file under its key and serves it at BASE/key, and the upload
 * record, which is kept in "media:uploads" with the uploader's uid (MeRoutes lists it among the
 * user's videos). /video/music with album_id or song_id answers the videos
 * danced to that music (HomeRoutes.musicVideos).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class MediaRoutes {

    private static final String V2 = "/api/v2";

    public static void register(final StandInServer s) {
        for (String key : new String[]{"media:music", "media:bg", "media:head"}) {
            s.store.put(key, JsonParser.parseString(s.store.get(key).toString().replace("{BASE}", StandInServer.BASE)));
        }
        // the files the lists point at: images are small PNGs, music and intros a few bytes
        JsonObject png = s.store.get("media:png").getAsJsonObject();
        for (JsonElement e : s.store.get("media:bg").getAsJsonArray()) {
            file(s, e, "img_a", Base64.getDecoder().decode(png.get("blue").getAsString()));
            file(s, e, "img_b", Base64.getDecoder().decode(png.get("orange").getAsString()));
        }
        for (JsonElement e : s.store.get("media:head").getAsJsonArray()) {
            file(s, e, "video_url", "intro".getBytes(StandardCharsets.UTF_8));
        }
        for (JsonElement e : s.store.get("media:music").getAsJsonArray()) {
            file(s, e, "download_url", ("ID3 " + e.getAsJsonObject().get("title").getAsString()).getBytes(StandardCharsets.UTF_8));
        }

        // music for recording: pgstart is the page index, pgoffset the page size; with album_id or
        // song_id (a song album's or song's api_videolist_url) the videos danced to that music
        s.route(V2 + "/video/music", req -> {
            if (req.params.containsKey("album_id") || req.params.containsKey("song_id")) {
                return HomeRoutes.musicVideos(s, req);
            }
            JsonArray all = s.store.get("media:music").getAsJsonArray();
            int size = Math.max(1, req.intParam("pgoffset", 20));
            int from = req.intParam("pgstart", 0) * size;
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(all.size(), from + size); i++) {
                page.add(all.get(i));
            }
            return answer(0, "", page);
        });
        // type=2: camera backgrounds / frames; type=1: intros
        s.route(V2 + "/video/bg_head", req -> answer(0, "", s.store.get("1".equals(req.param("type", "2")) ? "media:head" : "media:bg")));
        s.route(V2 + "/video/upload_token", req -> {
            JsonObject a = answer(loggedIn(s, req) ? 0 : 1, loggedIn(s, req) ? "" : "请先登录", null);
            if (loggedIn(s, req)) {
                // Qiniu's token form: access key, signature, URL-safe base64 of the put policy
                String policy = "{\"scope\":\"jalvinia-video\",\"saveKey\":\"video/$(etag)$(ext)\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
                // The middle part is a fixed string that the upload route never checks, unlike
                // Qiniu, which rejects a token whose signature was not made with the access key's
                // secret.
                a.addProperty("token", "standin-ak:standin-sign:" + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8)));
            }
            return a;
        });
        // Qiniu form upload: multipart with token, key (optional) and file. The file is kept under
        // the key sent, else the token policy's saveKey ($(etag), $(ext) filled in), else its hash
        // (Qiniu's etag of a file up to 4 MB, the size the client sends in one form), and served
        // at BASE/key, where the album's URLs and the upload records point
        s.route("/", req -> {
            if (!"POST".equals(req.method)) {
                return null;
            }
            Map<String, String> fields = new HashMap<>();
            byte[] file = null;
            String fileName = "";
            String body = new String(req.body, StandardCharsets.ISO_8859_1);
            String boundary = "--" + req.headers.getOrDefault("content-type", "").replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
                if (head < 0 || !name.find() || name.start() > head) {
                    continue;
                }
                String value = part.substring(head + 4, part.length() - 2);
                if ("file".equals(name.group(1))) {
                    file = value.getBytes(StandardCharsets.ISO_8859_1);
                    fileName = name.group(3) == null ? "" : name.group(3);
                } else {
                    fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
            if (!fields.containsKey("token")) {
                return "{\"error\":\"token not specified\"}";
            }
            if (file == null) {
                return "{\"error\":\"file not specified\"}";
            }
            // The hash is always the single-block form, so files over 4 MB get a different hash
            // from Qiniu's, which for larger files hashes each 4 MB block and prefixes 0x96
            // instead of 0x16.
            byte[] sha1 = java.security.MessageDigest.getInstance("SHA-1").digest(file);
            byte[] tag = new byte[21];
            tag[0] = 0x16;
            System.arraycopy(sha1, 0, tag, 1, 20);
            String hash = Base64.getUrlEncoder().encodeToString(tag);
            String[] token = fields.get("token").split(":");
            // Only saveKey is read from the policy, and scope and deadline are ignored, so a token
            // past its deadline still uploads here, unlike Qiniu, which refuses an expired token.
            JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(token[token.length - 1]), StandardCharsets.UTF_8)).getAsJsonObject();
            String key = fields.get("key");
            if (key == null) {
                key = policy.has("saveKey") ? policy.get("saveKey").getAsString().replace("$(etag)", hash)
                        .replace("$(ext)", fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "") : hash;
            }
            final byte[] bytes = file;
            // A key that is already taken is simply served with the new bytes, whereas Qiniu,
            // under a bucket-only scope like this one, refuses to overwrite an existing key
            // holding different content.
            s.route("/" + key, r -> bytes);
            JsonObject a = new JsonObject();
            a.addProperty("key", key);
            a.addProperty("hash", hash);
            return a;
        });
        // the upload record: the uploaded key with its title and music
        s.route(V2 + "/video/upload", req -> {
            JsonObject a = new JsonObject();
            if (!loggedIn(s, req) || req.param("key", "").isEmpty() || req.param("title", "").isEmpty()) {
                a.addProperty("errno", "1");
                a.addProperty("msg", loggedIn(s, req) ? "上传失败，请重试" : "请先登录");
                return a;
            }
            JsonArray uploads = s.store.get("media:uploads").getAsJsonArray();
            JsonObject video = new JsonObject();
            int videoId = 9001 + uploads.size(); // apart from the stored videos' ids
            video.addProperty("video_id", videoId);
            video.addProperty("key", req.param("key", ""));
            video.addProperty("title", req.param("title", ""));
            video.addProperty("music_name", req.param("music_name", ""));
            video.addProperty("album_id", req.param("album_id", ""));
            video.addProperty("uid", MeRoutes.uid(s, req));
            uploads.add(video);
            JsonObject response = new JsonObject();
            response.addProperty("video_id", videoId);
            response.addProperty("video_status", "TRANSCODING");
            response.addProperty("video_status_msg", "");
            a.addProperty("errno", "0");
            a.addProperty("msg", "发布成功，审核通过后展示");
            a.add("response", response);
            return a;
        });
    }

    private static void file(StandInServer s, JsonElement row, String field, byte[] bytes) {
        s.route(URI.create(row.getAsJsonObject().get(field).getAsString()).getPath(), req -> bytes);
    }

    /** A user whose _uauth the cookie carries. */
    private static boolean loggedIn(StandInServer s, StandInServer.Request req) {
        return MeRoutes.me(s, req) != null;
    }

    private static JsonObject answer(int code, String msg, JsonElement data) {
        JsonObject a = new JsonObject();
        a.addProperty("code", code);
        a.addProperty("msg", msg);
        if (data != null) {
            a.add("data", data);
        }
        return a;
    }
}

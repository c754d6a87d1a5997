/*
 * Thin wrappers around one shared Gson instance. fromJson returns null for a null string.
 * parseFrom goes through the object's text form and needs a non-null json. Gson exceptions on
 * malformed input are passed on to the caller.
 */
package cn.valvorix.ad.sdk.util;

import com.google.gson.Gson;

import org.json.JSONObject;

public class JSONUtils {
    private static final Gson GSON = new Gson();

    public static <T> T parseFrom(JSONObject json, Class<T> cls) {
        return GSON.fromJson(json.toString(), cls);
    }

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return json == null ? null : GSON.fromJson(json, cls);
    }
}

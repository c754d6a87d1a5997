/*
 * Turns JSON text into lists of flat String maps and back, and reads asset files as text.
 * getListMapByJson accepts a top-level array or object and flattens each object through toMap, so
 * every value becomes its toString text. Parse errors are logged, and whatever was built so far is
 * returned, never null. list2Json goes the other way, and getJson joins an asset file's lines into
 * one string.
 */
package com.jalvinia.utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.HashMap;

/**
 * Reads JSON text into lists of String maps: an object gives one map, an array one map per
 * element; nested objects and arrays are kept as their JSON text.
 */
public class JsonUtils {

    public static ArrayList<Map<String, String>> getListMapByJson(String json) {
        ArrayList<Map<String, String>> list = new ArrayList<>();
        // Null input gives an empty list rather than an exception.
        if (json == null) {
            return list;
        }
        try {
            String text = json.trim();
            // Text that starts with neither bracket, including empty text, also gives an empty
            // list.
            if (text.startsWith("[")) {
                JSONArray array = new JSONArray(text);
                for (int i = 0; i < array.length(); i++) {
                    Object item = array.get(i);
                    if (item instanceof JSONObject) {
                        list.add(toMap((JSONObject) item));
                    } else if (item != null && item != JSONObject.NULL) {
                        // a plain value (e.g. an image URL in t_img/s_img) sits under the key ""
                        Map<String, String> value = new HashMap<>();
                        value.put("", item.toString());
                        list.add(value);
                    }
                }
            } else if (text.startsWith("{")) {
                list.add(toMap(new JSONObject(text)));
            }
        } catch (Exception e) {
            // A parse failure stops the loop, but maps added before the bad element stay in the
            // returned list.
            LogUtil.e("JsonUtils: " + e.getMessage());
        }
        return list;
    }

    private static Map<String, String> toMap(JSONObject object) {
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.opt(key);
            // A JSON null becomes "", and numbers and booleans become their text; e.g. 3 gives "3"
            // and true gives "true".
            map.put(key, value == null || value == JSONObject.NULL ? "" : value.toString());
        }
        return map;
    }

    public static String list2Json(List<Map<String, String>> list) {
        JSONArray array = new JSONArray();
        for (Map<String, String> map : list) {
            // Values go back as strings, so a "3" read earlier comes back as "3", not 3, and
            // nested JSON text becomes a quoted string.
            array.put(new JSONObject(map));
        }
        return array.toString();
    }

    /** Reads a JSON file from the app's assets. */
    public static String getJson(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops the line breaks, which JSON does not need between its tokens.
                sb.append(line);
            }
            reader.close();
        } catch (Exception e) {
            // On failure, the text read so far is returned, often "".
            LogUtil.e("JsonUtils: " + e.getMessage());
        }
        return sb.toString();
    }
}

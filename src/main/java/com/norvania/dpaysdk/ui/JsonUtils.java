package com.norvania.dpaysdk.ui;

import org.json.JSONObject;

/**
 * Reads one value of a JSON object, or the fallback when the key is missing, null or of the wrong
 * kind. Numbers given as strings are read too.
 */
public class JsonUtils {

    public static int optInt(JSONObject json, String key, int fallback) {
        return json.optInt(key, fallback);
    }

    public static float optFloat(JSONObject json, String key, float fallback) {
        return (float) json.optDouble(key, fallback);
    }

    public static String optString(JSONObject json, String key, String fallback) {
        return json.isNull(key) ? fallback : json.optString(key, fallback);
    }
}

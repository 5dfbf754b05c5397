/*
 * Holds a single org.json object behind typed put and get calls. The constructors and puts turn
 * JSONException into IllegalArgumentException, while reads use the opt methods and fall back to
 * defaults. A nested object comes back wrapped around the same JSONObject that the parent holds,
 * so writes through either wrapper show in both. getContentValues flattens the top-level keys into
 * text columns.
 */
package com.teltavex.muzaffarnagar_news.utils;

import android.content.ContentValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Wraps one JSON object so that callers need no try/catch. A missing key reads as "" or false,
 * or as null for an object or array; text that is not a JSON object, or an index with no object,
 * throws an unchecked exception.
 */
public class JSONUtils {

    private JSONObject jsonObject;

    public JSONUtils() {
        // Starts empty; getJSONObject(String) replaces this object on the new wrapper right after
        // construction.
        jsonObject = new JSONObject();
    }

    public JSONUtils(String json) {
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public JSONUtils(JSONArray array, int index) {
        try {
            // Fails when the index is out of range or the element there is not an object, and both
            // cases surface as IllegalArgumentException.
            jsonObject = array.getJSONObject(index);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void put(String key, String value) {
        set(key, value);
    }

    public void put(String key, long value) {
        set(key, value);
    }

    public void put(String key, boolean value) {
        set(key, value);
    }

    private void set(String key, Object value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getString(String key) {
        return jsonObject.optString(key);
    }

    public boolean getBoolean(String key) {
        return jsonObject.optBoolean(key);
    }

    public JSONUtils getJSONObject(String key) {
        JSONObject object = jsonObject.optJSONObject(key);
        // A missing key, or a value that is not an object, gives null rather than an empty
        // wrapper.
        if (object == null) return null;
        JSONUtils jsonUtils = new JSONUtils();
        jsonUtils.jsonObject = object;
        return jsonUtils;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public JSONArray getJSONArray(String key) {
        return jsonObject.optJSONArray(key);
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        for (Iterator<String> keys = jsonObject.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Every value, including numbers, booleans and nested objects, is stored as its
            // optString text; for example {"id":134} gives the column id the text "134".
            values.put(key, jsonObject.optString(key));
        }
        return values;
    }
}

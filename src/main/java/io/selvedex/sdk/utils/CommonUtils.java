/*
 * Static helpers for the event pipeline: type-prefixing parameter values, copying and trimming
 * JSON parameter objects, turning JSON into maps, UTC timestamps, time-ordered ids and the device
 * language. Both parseValueWithDataType overloads and truncate build new containers and leave
 * their input unchanged; withDataType is the single rule the two overloads apply to each value.
 */
package io.selvedex.sdk.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {
    /**
     * PREFIX writes each value with its type in front, as the event API expects: "string:abc",
     * "long:3", "double:1.5", "boolean:true". Nulls, nested objects and already prefixed strings
     * stay as they are.
     */
    public enum FixType { PREFIX }

    /**
     * Measured in UTF-16 chars, as String.length counts them.
     */
    public static final int MAX_VALUE_LENGTH = 1024;

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Only the exact text "null" becomes null; "NULL", "" and every other string pass through
     * unchanged.
     */
    public static String convertNullStringToNull(String s) {
        return "null".equals(s) ? null : s;
    }

    public static Object withDataType(Object value) {
        if (value instanceof String) {
            String s = (String) value;
            // [\s\S]* matches any tail, newlines included, so a string already starting with one
            // of the four prefixes is kept as is: "long:3" stays, while "3" becomes "string:3".
            return s.matches("^(string|long|double|boolean):[\\s\\S]*") ? s : "string:" + s;
        }
        // All integral boxes share the long prefix, e.g. Integer 7 gives "long:7", and Float 1.5f
        // gives "double:1.5" on the next line.
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) return "long:" + value;
        if (value instanceof Float || value instanceof Double) return "double:" + value;
        if (value instanceof Boolean) return "boolean:" + value;
        // Null, maps, JSONObject values and JSONObject.NULL come back unchanged.
        return value;
    }

    public static HashMap<String, Object> parseValueWithDataType(Map<String, Object> params, FixType type) {
        HashMap<String, Object> result = new HashMap<>();
        // A null map gives an empty map, not null.
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) result.put(entry.getKey(), withDataType(entry.getValue()));
        }
        return result;
    }

    public static JSONObject parseValueWithDataType(JSONObject params, FixType type) {
        JSONObject result = new JSONObject();
        // A null input gives an empty object, not null.
        if (params == null) return result;
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                result.put(key, withDataType(params.get(key)));
            } catch (JSONException ignored) {
            }
        }
        return result;
    }

    /**
     * Returns null for null, so events without parameters keep a null parameter map.
     */
    public static Map<String, Object> getMapFromJSONObject(JSONObject json) {
        if (json == null) return null;
        HashMap<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // opt returns the JSONObject.NULL sentinel for an explicit null; it is stored as Java
            // null so callers never see the sentinel, while nested objects stay JSONObject.
            Object value = json.opt(key);
            map.put(key, value == JSONObject.NULL ? null : value);
        }
        return map;
    }

    /**
     * A copy whose string values are cut to MAX_VALUE_LENGTH characters.
     */
    public static JSONObject truncate(JSONObject params) {
        JSONObject result = new JSONObject();
        if (params == null) return result;
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = params.opt(key);
            // A 1500-char string keeps its first 1024 chars; non-string values, and strings inside
            // nested objects, are copied untouched.
            if (value instanceof String && ((String) value).length() > MAX_VALUE_LENGTH) value = ((String) value).substring(0, MAX_VALUE_LENGTH);
            try {
                result.put(key, value);
            } catch (JSONException ignored) {
            }
        }
        return result;
    }

    public static String getCurrentUTCInDBFormat() {
        return getCurrentUTCInDBFormat(System.currentTimeMillis());
    }

    /**
     * A new formatter per call, because SimpleDateFormat is not thread-safe; Locale.US keeps the
     * digits ASCII, so 0 gives "1970-01-01 00:00:00.000".
     */
    public static String getCurrentUTCInDBFormat(long timeMillis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(timeMillis));
    }

    public static String randomUUIDWithCurrentTime() {
        return randomUUIDWithCurrentTime(System.currentTimeMillis());
    }

    /**
     * A random UUID whose high bits carry the time, so ids sort by creation time.
     */
    public static String randomUUIDWithCurrentTime(long timeMillis) {
        // timeMillis << 16 moves the time into the upper 48 bits and the low 16 come from a random
        // UUID, keeping its version nibble; e.g. timeMillis 1 gives high bits 0x10000 plus random
        // bits. Ordering holds only while the time fits in 48 bits, since higher bits are shifted
        // out.
        return new UUID(timeMillis << 16 | (UUID.randomUUID().getMostSignificantBits() & 0xFFFF), UUID.randomUUID().getLeastSignificantBits()).toString();
    }

    /**
     * Language with country, for example "ko-KR"; callers fall back to the first two letters.
     */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        // With an empty country only the language is returned, e.g. "ko".
        return isNullOrEmpty(locale.getCountry()) ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry();
    }

}

package com.velsavio.utils;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;

/**
 * Turns Bundles, maps and collections into org.json values, nested ones included.
 */
public class JSONUtils {

    public static Object wrap(Object o) {
        if (o == null) {
            return JSONObject.NULL;
        }
        if (o instanceof JSONObject || o instanceof JSONArray) {
            return o;
        }
        try {
            if (o instanceof Bundle) {
                Bundle bundle = (Bundle) o;
                JSONObject json = new JSONObject();
                for (String key : bundle.keySet()) {
                    json.put(key, wrap(bundle.get(key)));
                }
                return json;
            }
            if (o instanceof Map) {
                JSONObject json = new JSONObject();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet()) {
                    json.put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
                }
                return json;
            }
            if (o instanceof Collection) {
                JSONArray json = new JSONArray();
                for (Object item : (Collection<?>) o) {
                    json.put(wrap(item));
                }
                return json;
            }
        } catch (Exception e) {
            return null;
        }
        return JSONObject.wrap(o);
    }
}

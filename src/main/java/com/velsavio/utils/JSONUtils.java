package com.velsavio.utils;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns Bundles into org.json values, nested ones included; other values as JSONObject.wrap does.
 */
public class JSONUtils {

    public static Object wrap(Object o) {
        if (o instanceof Bundle) {
            Bundle bundle = (Bundle) o;
            JSONObject json = new JSONObject();
            try {
                for (String key : bundle.keySet()) {
                    // Nested Bundles recurse. Other values go through JSONObject.wrap, and a null
                    // result makes put drop the key.
                    json.put(key, wrap(bundle.get(key)));
                }
            } catch (JSONException e) {
                // put throws for a non-finite number; the whole Bundle then becomes null rather
                // than a partial object.
                return null;
            }
            return json;
        }
        return JSONObject.wrap(o);
    }
}

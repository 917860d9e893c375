// Stand-in for the Facebook SDK's GraphResponse: the body of a Graph API response as a JSON
// object or array (a body that is neither gives neither), and its error when the body holds one
// ({"error": {"code", "error_subcode", "message"}}) or the request failed.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GraphResponse {

    private final JSONObject jsonObject;
    private final JSONArray jsonArray;
    private final FacebookRequestError error;

    GraphResponse(JSONObject jsonObject, JSONArray jsonArray, FacebookRequestError error) {
        this.jsonObject = jsonObject;
        this.jsonArray = jsonArray;
        this.error = error;
    }

    /** An HTTP error status without a Graph API error in the body is an error too (code -1). */
    static GraphResponse fromBody(int status, String body) {
        Object value;
        try {
            value = new JSONTokener(body).nextValue();
        } catch (JSONException e) {
            value = null;
        }
        if (value instanceof JSONArray) {
            return new GraphResponse(null, (JSONArray) value, null);
        }
        JSONObject object = value instanceof JSONObject ? (JSONObject) value : null;
        JSONObject error = object == null ? null : object.optJSONObject("error");
        if (error != null) {
            return new GraphResponse(object, null, new FacebookRequestError(
                    error.optInt("code", -1), error.optInt("error_subcode", -1), error.optString("message")));
        }
        return new GraphResponse(object, null, status >= 400 ? new FacebookRequestError(-1, -1, "HTTP " + status) : null);
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public JSONArray getJSONArray() {
        return jsonArray;
    }

    public FacebookRequestError getError() {
        return error;
    }
}

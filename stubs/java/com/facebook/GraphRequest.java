// Stand-in for the Facebook SDK's GraphRequest: one Graph API call, made over HTTP to
// <host>/<version>/<path> (FacebookSdk's host and Graph API version) with its parameters and the
// access token, as a query for GET and DELETE and as a form body for POST. executeAsync runs it
// on a background thread and hands the response to the callback on the main looper.
package com.facebook;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, new Bundle(), HttpMethod.GET, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void setHttpMethod(HttpMethod httpMethod) {
        this.httpMethod = httpMethod;
    }

    /**
     * Nothing is returned here, while the SDK's executeAsync returns the GraphRequestAsyncTask
     * that runs the request.
     */
    public void executeAsync() {
        GraphRequestBatch batch = new GraphRequestBatch();
        batch.add(this);
        batch.executeAsync();
    }

    Callback getCallback() {
        return callback;
    }

    /** Makes the request on the calling thread. */
    GraphResponse executeAndWait() {
        // Only the request's parameters and the access token are sent, where the SDK's requests
        // also carry format=json and sdk=android.
        Bundle params = new Bundle(parameters);
        if (accessToken != null) {
            params.putString("access_token", accessToken.getToken());
        }
        StringBuilder query = new StringBuilder();
        for (String key : params.keySet()) {
            query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(key, StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(String.valueOf(params.get(key)), StandardCharsets.UTF_8));
        }
        String version = FacebookSdk.getGraphApiVersion();
        String url = FacebookSdk.getGraphApiHost() + (version == null ? "" : "/" + version)
                + (graphPath.startsWith("/") ? "" : "/") + graphPath;
        boolean post = httpMethod == HttpMethod.POST;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(post || query.length() == 0 ? url : url + "?" + query).openConnection();
            connection.setRequestMethod(httpMethod.name());
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(query.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    stream.transferTo(body);
                }
            }
            connection.disconnect();
            return GraphResponse.fromBody(status, body.toString(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return new GraphResponse(null, null, new FacebookRequestError(-1, -1, e.toString()));
        }
    }
}

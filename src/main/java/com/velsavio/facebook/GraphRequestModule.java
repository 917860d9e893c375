/*
 * Builds Facebook graph requests from path, parameter and method values and runs them
 * asynchronously, either singly or as a batch. Each response is routed to native code by an
 * integer callback id. Every built request gets its own callback object, which is stored in a map
 * together with the caller's id. When the response arrives, that callback queues work onto the
 * Main context, removes its own map entry and calls the success or failure native method with the
 * id. Requests use the LoginModule access token that is current when they are built.
 */
package com.velsavio.facebook;

import android.os.Bundle;

import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

import java.util.HashMap;
import java.util.Map;

public class GraphRequestModule {

    private static volatile GraphRequestModule _instance;
    /**
     * Maps each pending request's callback object to the caller's id. An entry is added when the
     * request is built and removed when its response is delivered.
     */
    private HashMap<GraphRequest.Callback, Integer> _callbackSolver = new HashMap<>();

    //Singelton
    public static GraphRequestModule getInstance()
    {
        // Double-checked locking on the volatile field creates the instance at most once, even if
        // several threads call this at the same time.
        if(_instance == null)
        {
            synchronized (GraphRequestModule.class)
            {
                if(_instance == null)
                {
                    _instance = new GraphRequestModule();
                }
            }
        }

        return _instance;
    }

    //public Interface
    public static void graphRequest(String graphPath, HashMap<String, String> params, String httpMethod, int callbackId)
    {
        //Create request
        GraphRequest request = GraphRequestModule.getInstance().buildFacebookGraphRequest(graphPath, params, httpMethod, callbackId);
        request.executeAsync();
    }

    public static void graphRequest(GraphRequestConfig config)
    {
        graphRequest(config.getGraphPath(), config.getParams(), config.getHttpMethod(), config.getCallbackId());
    }

    /**
     * All configs are built first, each one storing its callback id, and then sent together in one
     * asynchronous batch. Each request in the batch still reports through its own callback.
     */
    public static void graphRequestBatch(GraphRequestBatchConfig batchRequest)
    {
        GraphRequestBatch batch = new GraphRequestBatch();
        for(GraphRequestConfig config: batchRequest.getGraphRequests())
        {
            batch.add(GraphRequestModule.getInstance().buildFacebookGraphRequest(config));
        }
        batch.executeAsync();
    }

    //Private stuff
    private GraphRequest buildFacebookGraphRequest(GraphRequestConfig config)
    {
        return buildFacebookGraphRequest(config.getGraphPath(), config.getParams(), config.getHttpMethod(), config.getCallbackId());
    }

    /**
     * Prefers the JSON object body and falls back to the JSON array. If the response has neither,
     * it yields "{}", so native code always receives a non-null string.
     */
    private String getValidJSONResponse(GraphResponse graphResponse) {
        return graphResponse.getJSONObject() != null ? graphResponse.getJSONObject().toString() :
                graphResponse.getJSONArray() != null ? graphResponse.getJSONArray().toString() : "{}";
    }

    private GraphRequest buildFacebookGraphRequest(String graphPath, HashMap<String, String> params, String httpMethod, int callbackId)
    {
        //Create callback
        final GraphRequest.Callback callback = new GraphRequest.Callback() {
            @Override
            public void onCompleted(final GraphResponse graphResponse) {
                final String jsonResponseString = getValidJSONResponse(graphResponse);
                // The callback is captured here because inside the Runnable below, this refers to
                // the Runnable, while the map is keyed by the callback.
                final GraphRequest.Callback requestCallback = this;

                Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
                    @Override
                    public void run() {
                        //search the callback
                        Integer callBackId = _callbackSolver.remove(requestCallback);
                        // A missing entry means the id was already consumed or never stored, and
                        // then nothing is reported; this way each stored id is delivered at most
                        // once.
                        if(callBackId != null)
                        {
                            if(graphResponse.getError() == null)
                            {
                                GraphRequestModule.nativeOnGraphRequestResponseSuccess(jsonResponseString, callBackId);
                            }
                            else
                            {
                                FacebookRequestError error = graphResponse.getError();
                                GraphRequestModule.nativeOnGraphRequestResponseFailure(jsonResponseString,
                                        error.getCategory().toString(),
                                        error.getErrorCode(),
                                        error.getSubErrorCode(),
                                        error.getErrorMessage(),
                                        callBackId);
                            }
                        }
                    }
                });
            }
        };

        //Save the callback identifier
        _callbackSolver.put(callback, callbackId);

        //Create request
        GraphRequest request = GraphRequest.newGraphPathRequest(LoginModule.currentAccessToken(), graphPath, callback);

        //add params
        Bundle parameters = new Bundle();
        // Every entry becomes a string parameter. params must be non-null, because entrySet is
        // called on it.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            parameters.putString(entry.getKey(), entry.getValue());
        }
        // After the parameters are set, the method name goes through HttpMethod.valueOf, which is
        // case-sensitive. "POST" matches, while "post" or an unknown name throws
        // IllegalArgumentException, and by then the callback entry has already been stored.
        request.setParameters(parameters);

        //set the HTTP Method
        request.setHttpMethod(HttpMethod.valueOf(httpMethod));

        //return
        return request;
    }

    public static native void nativeOnGraphRequestResponseSuccess(String jsonResponse, int callbackId);

    public static native void nativeOnGraphRequestResponseFailure(String jsonResponse, String category, int errorCode, int subErrorCode, String errorMessage, int callbackId);
}

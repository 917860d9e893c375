/*
 * Holds the path, parameters, HTTP method name and callback id of one graph request;
 * GraphRequestModule reads these back when it builds the request.
 */
package com.velsavio.facebook;

import java.util.HashMap;

public class GraphRequestConfig {

    //Properties
    private String _graphPath;
    private HashMap<String, String> _params;
    private String _httpMethod;
    private int _callbackId;

    /**
     * Creates a request configuration
     */
    public GraphRequestConfig(String graphPath, HashMap<String, String> params, String httpMethod, int callbackId)
    {
        _graphPath = graphPath;
        // The params map is kept by reference, so changes the caller makes to it show up in any
        // request built afterwards.
        _params = params;
        _httpMethod = httpMethod;
        _callbackId = callbackId;
    }

    /**
     * Returns the graphpath
     */
    public final String getGraphPath()
    {
        return _graphPath;
    }

    /**
     * Returns the params list
     */
    public final HashMap<String, String>  getParams()
    {
        return _params;
    }

    public final String getHttpMethod()
    {
        return _httpMethod;
    }

    public int getCallbackId() {
        return _callbackId;
    }
}

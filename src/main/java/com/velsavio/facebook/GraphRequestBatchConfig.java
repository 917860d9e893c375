/*
 * Collects graph request configurations in insertion order, duplicates included, so that
 * GraphRequestModule can send them together as one batch.
 */
package com.velsavio.facebook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GraphRequestBatchConfig {

    //Properties
    private List<GraphRequestConfig> _graphRequests = new ArrayList<>();

    /**
     * Adds request to the Batch
     */
    public void addRequest(String graphPath, HashMap<String, String> params, String httpMethod, int callbackId)
    {
        _graphRequests.add(new GraphRequestConfig(graphPath, params, httpMethod, callbackId));
    }

    /**
     * Returns the request list
     */
    public List<GraphRequestConfig> getGraphRequests()
    {
        // Returns the live list rather than a copy, so changes made through it alter the batch.
        return _graphRequests;
    }
}

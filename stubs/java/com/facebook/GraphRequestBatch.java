// Stand-in for the Facebook SDK's GraphRequestBatch: executeAsync makes its requests one after
// another on a background thread, and hands each response to its request's callback on the main
// looper, in the order of the batch.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GraphRequestBatch {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "GraphRequestBatch");
        thread.setDaemon(true);
        return thread;
    });

    private final List<GraphRequest> requests = new ArrayList<>();

    public boolean add(GraphRequest request) {
        return requests.add(request);
    }

    /**
     * Returns nothing here, while the SDK's version returns a GraphRequestAsyncTask.
     */
    public void executeAsync() {
        final List<GraphRequest> batch = new ArrayList<>(requests);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            for (GraphRequest request : batch) {
                GraphResponse response = request.executeAndWait();
                mainHandler.post(() -> request.getCallback().onCompleted(response));
            }
        });
    }
}

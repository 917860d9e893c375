/* Stand-in for Google Play services' PendingResult (com.google.android.gms.common.api): the
 * answer of a service call. The stand-in services answer at once, so await() never waits. */
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * This stub returns at once even on the main thread; the real await refuses the UI thread and
     * throws.
     */
    public R await() {
        return result;
    }
}

/* Stand-in for Google Play services' Status (com.google.android.gms.common.api): the outcome of
 * a call to a service; code 0 is success, others are ConnectionResult codes. */
package com.google.android.gms.common.api;

public final class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Only 0 counts as success here; the real Status also treats negative codes as success.
     */
    public boolean isSuccess() {
        return statusCode == 0;
    }
}

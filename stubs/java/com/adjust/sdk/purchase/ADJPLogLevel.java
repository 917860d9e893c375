/* Stand-in for the Adjust purchase SDK's ADJPLogLevel (the levels the app sets). */
package com.adjust.sdk.purchase;

public enum ADJPLogLevel {
    VERBOSE, INFO
}

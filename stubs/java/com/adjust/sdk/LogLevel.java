/* Stand-in for the Adjust SDK's LogLevel (the levels the app sets). */
package com.adjust.sdk;

/**
 * Only two levels here; the SDK's enum also has DEBUG and WARN.
 */
public enum LogLevel {
    VERBOSE, INFO
}

/* Stand-in for Google Play services' Scope (com.google.android.gms.common.api): one OAuth scope
 * that a GoogleApiClient asks for. */
package com.google.android.gms.common.api;

public final class Scope {
    public Scope(String scopeUri) {
    }
}

/* Stand-in for Google Play services' Scopes (com.google.android.gms.common): names of the
 * OAuth scopes that a GoogleApiClient asks for. */
package com.google.android.gms.common;

public final class Scopes {
    public static final String PROFILE = "profile";
    public static final String EMAIL = "email";

    private Scopes() {
    }
}

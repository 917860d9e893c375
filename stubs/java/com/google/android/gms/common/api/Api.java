/* Stand-in for Google Play services' Api (com.google.android.gms.common.api): names a service
 * that a GoogleApiClient is built for; O is the type of that service's options. */
package com.google.android.gms.common.api;

public final class Api<O> {
    public Api(String name) {
    }
}

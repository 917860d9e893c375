// Stand-in for the Facebook SDK's FacebookAuthorizationException: the login was refused or failed.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}

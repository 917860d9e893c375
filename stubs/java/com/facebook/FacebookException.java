// Stand-in for the Facebook SDK's FacebookException: any failure of a login, dialog or share.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}

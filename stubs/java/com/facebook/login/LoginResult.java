// Stand-in for the Facebook SDK's LoginResult: the new token, and which of the requested
// permissions were granted and which were declined.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public class LoginResult {

    private final AccessToken accessToken;
    private final Set<String> recentlyGrantedPermissions;
    private final Set<String> recentlyDeniedPermissions;

    LoginResult(AccessToken accessToken, Set<String> recentlyGrantedPermissions, Set<String> recentlyDeniedPermissions) {
        this.accessToken = accessToken;
        this.recentlyGrantedPermissions = recentlyGrantedPermissions;
        this.recentlyDeniedPermissions = recentlyDeniedPermissions;
    }

    @Override
    public String toString() {
        return "LoginResult{" + accessToken + " granted:" + recentlyGrantedPermissions
                + " denied:" + recentlyDeniedPermissions + "}";
    }
}

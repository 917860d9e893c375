// Stand-in for the Facebook SDK's LoginManager. A login starts the Facebook login screen (Intent
// action com.facebook.login.LOGIN, extras "permissions", "permission_type" read or publish,
// "login_behavior", "app_id") for result with request code 0xface, and the result comes back
// through the CallbackManager: an "error" extra is an authorization error; otherwise RESULT_OK
// with "access_token", "user_id" and the comma-separated "granted_scopes" makes that token the
// current one, and any other result code is a cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";

    private static LoginManager instance;

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private Set<String> requestedPermissions = new HashSet<>();

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                (resultCode, extras) -> onResult(resultCode, extras, callback));
    }

    private void onResult(int resultCode, Bundle extras, FacebookCallback<LoginResult> callback) {
        String token = extras.getString("access_token");
        if (extras.containsKey(CallbackManagerImpl.EXTRA_ERROR)) {
            callback.onError(new FacebookAuthorizationException(extras.getString(CallbackManagerImpl.EXTRA_ERROR)));
        } else if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
        } else if (token == null) {
            callback.onError(new FacebookException("The login result holds no access token"));
        } else {
            String scopes = extras.getString("granted_scopes", "");
            Set<String> granted = new HashSet<>(Arrays.asList(scopes.isEmpty() ? new String[0] : scopes.split(",")));
            AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), extras.getString("user_id"), granted);
            AccessToken.setCurrentAccessToken(accessToken);
            Set<String> recentlyGranted = new HashSet<>(requestedPermissions);
            recentlyGranted.retainAll(granted);
            Set<String> recentlyDenied = new HashSet<>(requestedPermissions);
            recentlyDenied.removeAll(granted);
            callback.onSuccess(new LoginResult(accessToken, recentlyGranted, recentlyDenied));
        }
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // The permissions go out unchecked, where the SDK's logInWithReadPermissions throws a
        // FacebookException when a publish permission is among them.
        logIn(activity, permissions, "read");
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        // The permissions go out unchecked, where the SDK's logInWithPublishPermissions throws a
        // FacebookException when a read permission is among them.
        logIn(activity, permissions, "publish");
    }

    private void logIn(Activity activity, Collection<String> permissions, String permissionType) {
        requestedPermissions = new HashSet<>(permissions);
        Intent intent = new Intent(ACTION_LOGIN)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions))
                .putExtra("permission_type", permissionType)
                .putExtra("login_behavior", loginBehavior.name())
                .putExtra("app_id", FacebookSdk.getApplicationId());
        activity.startActivityForResult(intent, CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        // Only the current access token is cleared, where the SDK's logOut also clears the current
        // Profile.
        AccessToken.setCurrentAccessToken(null);
    }
}

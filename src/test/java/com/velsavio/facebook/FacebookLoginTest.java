/*
 * Starts Facebook login through LoginModule, answers the login activity with chosen results and
 * checks both the engine callback line and the current access token. A result with a token
 * succeeds and reports the permissions that were granted and denied. A cancel with no data reports
 * nativeOnCancel. The two error cases differ in whether the current token survives.
 */
package com.velsavio.facebook;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.velsavio.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    /** Returns the login screen's Intent after checking its action and permission type. */
    private static Intent loginStarted(ShadowActivity activity, String permissionType) {
        // Login must be started for a result with the LoginManager action; the permission type
        // reads "read" or "publish".
        Intent intent = activity.getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.ACTION_LOGIN, intent.getAction());
        assertEquals(permissionType, intent.getStringExtra("permission_type"));
        return intent;
    }

    /**
     * Newest engine line from LoginModule; get(-1) throws if there is none.
     */
    private static String lastLine() {
        List<String> lines = GameHost.engine();
        lines.removeIf(line -> !line.startsWith("LoginModule."));
        return lines.get(lines.size() - 1);
    }

    @Test
    public void readLoginSucceedsWithTheResultsToken() {
        ShadowActivity activity = shadowOf(GameHost.start());
        // The app id set here shows up as applicationId 42 in the resulting token.
        Manager.setAppId("42");
        GameHost.idle();
        LoginModule.loginWithReadPermissions(Set.of("email", "user_friends"), LoginBehavior.WEB_ONLY);
        Intent intent = loginStarted(activity, "read");
        // The login behavior travels as its enum name.
        assertEquals("WEB_ONLY", intent.getStringExtra("login_behavior"));
        activity.receiveResult(intent, RESULT_OK, new Intent()
                .putExtra("access_token", "tok").putExtra("user_id", "7").putExtra("granted_scopes", "email"));
        GameHost.frame();
        // The denied list is the requested set minus granted_scopes: user_friends was asked for
        // but not granted.
        assertEquals("LoginModule.nativeOnSuccess(LoginResult{{AccessToken token:tok applicationId:42 userId:7"
                + " permissions:[email]} granted:[email] denied:[user_friends]})", lastLine());
        assertEquals("tok", LoginModule.currentAccessToken().getToken());
    }

    @Test
    public void loginCancelAndErrors() {
        ShadowActivity activity = shadowOf(GameHost.start());
        AccessToken token = new AccessToken("old", "42", "7", Set.of("email"));
        LoginModule.setAccessToken(token);
        LoginModule.loginWithPublishPermissions(Set.of("publish_actions"), LoginBehavior.NATIVE_ONLY);
        // A publish login that is canceled with null data reports nativeOnCancel, not an error.
        activity.receiveResult(loginStarted(activity, "publish"), RESULT_CANCELED, null);
        GameHost.frame();
        assertEquals("LoginModule.nativeOnCancel()", lastLine());

        // an OK without a token is not an authorization error: the current token stays
        LoginModule.loginWithReadPermissions(Set.of("email"), LoginBehavior.NATIVE_WITH_FALLBACK);
        activity.receiveResult(loginStarted(activity, "read"), RESULT_OK, new Intent());
        GameHost.frame();
        assertEquals("LoginModule.nativeOnError(\"The login result holds no access token\")", lastLine());
        assertSame(token, LoginModule.currentAccessToken());

        // an authorization error logs the current token out first
        LoginModule.loginWithReadPermissions(Set.of("email"), LoginBehavior.NATIVE_WITH_FALLBACK);
        // A cancel that carries an "error" extra is reported as an error, not as a cancel.
        activity.receiveResult(loginStarted(activity, "read"), RESULT_CANCELED,
                new Intent().putExtra("error", "Permission denied"));
        GameHost.frame();
        assertEquals("LoginModule.nativeOnError(\"Permission denied\")", lastLine());
        assertNull(LoginModule.currentAccessToken());
    }
}

/*
 * Starts Facebook login with read or publish permissions and forwards the result to native code.
 * Both public login methods go through one private routine. That routine sets the login behaviour
 * on the shared LoginManager, registers a callback on Manager's CallbackManager, and then starts
 * the matching login flow on the current activity. Outcomes are queued onto the Main context. The
 * remaining methods read, set or clear the SDK's current access token.
 */
package com.velsavio.facebook;

import com.facebook.AccessToken;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

import java.util.Set;

public class LoginModule extends AbstractActivityListener {

    //Permission type
    private enum PermissionType
    {
        Read,
        Publish
    }

    /**
     * The callback is registered on every call, before the login flow starts, so it is in place
     * when the result comes back through Manager's activity result forwarding.
     */
    private static void login(final Set<String> requestedPermissions, final LoginBehavior authType, final PermissionType permissionType)
    {
        //Set the login behaviour
        LoginManager.getInstance().setLoginBehavior(authType);

        //Register the callback
        LoginManager.getInstance().registerCallback(Manager.getCallbackManager(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
                    @Override
                    public void run() {
                        nativeOnSuccess(loginResult);
                    }
                });
            }

            @Override
            public void onCancel() {
                Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
                    @Override
                    public void run() {
                        nativeOnCancel();
                    }
                });
            }

            @Override
            public void onError(final FacebookException exception) {
                Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
                    @Override
                    public void run() {
                        //In case there is an error. Clean tokens
                        if((exception instanceof FacebookAuthorizationException) &&
                                AccessToken.getCurrentAccessToken() != null) {
                            // Logout runs only for an authorization failure while a token is
                            // present, so a stale token is cleared before the error is reported;
                            // other errors leave the session as it is.
                            LoginManager.getInstance().logOut();
                        }

                        //return
                        nativeOnError(exception.getMessage());
                    }
                });
            }
        });

        //According to the permission Type, do login
        if(permissionType == PermissionType.Read)
            LoginManager.getInstance().logInWithReadPermissions(Velsavio.getActivity(), requestedPermissions);
        else if(permissionType == PermissionType.Publish)
            LoginManager.getInstance().logInWithPublishPermissions(Velsavio.getActivity(), requestedPermissions);
    }

    /**
     * Start the login flow
     * @param requestedPermissions The permission for the logint
     * @param authType Auth mode
     */
    public static void loginWithReadPermissions(final Set<String> requestedPermissions, final LoginBehavior authType)
    {
        // The read and publish methods differ only in the enum value they pass on, which picks
        // logInWithReadPermissions or logInWithPublishPermissions.
        login(requestedPermissions, authType, PermissionType.Read);
    }

    public static void loginWithPublishPermissions(final Set<String> requestedPermissions, final LoginBehavior authType)
    {
        login(requestedPermissions, authType, PermissionType.Publish);
    }


    /**
     * GraphRequestModule attaches the token returned here to each graph request it builds.
     */
    public static AccessToken currentAccessToken()
    {
        return AccessToken.getCurrentAccessToken();
    }

    public static void setAccessToken(AccessToken token)
    {
        AccessToken.setCurrentAccessToken(token);
    }

    public static void logout()
    {
        LoginManager.getInstance().logOut();
    }

    /**
     * These methods are declared native, so the results are handled outside Java, on the Main
     * context where the callbacks queue them.
     */
    public static native void nativeOnSuccess(LoginResult loginResult);

    public static native void nativeOnCancel();

    public static native void nativeOnError(String errorMessage);
}

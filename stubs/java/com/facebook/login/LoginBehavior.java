// Stand-in for the Facebook SDK's LoginBehavior: where the login screen is shown. The login Intent
// carries it as the extra "login_behavior".
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK,
    NATIVE_ONLY,
    WEB_ONLY
}

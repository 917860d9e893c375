/* Stand-in for the MoPub SDK's PersonalInfoManager: it keeps the consent that grantConsent and
 * revokeConsent give in the SDK's preferences ("MoPubPrivacy", key "consent"). */
package com.mopub.common.privacy;

import android.content.Context;
import android.content.SharedPreferences;

import com.mopub.common.logging.MoPubLog;

import java.util.logging.Level;

public class PersonalInfoManager {
    private final SharedPreferences preferences;

    public PersonalInfoManager(Context context) {
        preferences = context.getSharedPreferences("MoPubPrivacy", Context.MODE_PRIVATE);
    }

    public void grantConsent() {
        setConsent(true);
    }

    public void revokeConsent() {
        setConsent(false);
    }

    private void setConsent(boolean consent) {
        preferences.edit().putBoolean("consent", consent).apply();
        MoPubLog.log(Level.FINE, "Consent " + (consent ? "granted" : "revoked"));
    }
}

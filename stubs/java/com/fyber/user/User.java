/* Stand-in for the Fyber SDK's User: it keeps the GDPR consent in the SDK's preferences
 * ("FyberPreferences", key "gdpr_consent"), as ad requests would send it. */
package com.fyber.user;

import android.content.Context;

public class User {
    public static void setGdprConsent(boolean consent, Context context) {
        context.getSharedPreferences("FyberPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("gdpr_consent", consent).apply();
    }
}

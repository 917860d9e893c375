/* Stand-in for Amazon Device Messaging's client: the device has no registration id until
 * startRegister, which makes one and hands it, later on the main looper, to the app's handler
 * service (the service that takes ADMMessageHandlerBase.REGISTRATION_ACTION). */
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class ADM
{
    private static String registrationId;

    private final Context context;

    public ADM(Context context)
    {
        this.context = context.getApplicationContext();
    }

    public String getRegistrationId()
    {
        return registrationId;
    }

    public void startRegister()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                registrationId = "adm-" + UUID.randomUUID();
                Intent intent = new Intent(ADMMessageHandlerBase.REGISTRATION_ACTION).setPackage(context.getPackageName());
                for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, 0)) {
                    context.startService(new Intent(intent).setClassName(context, info.serviceInfo.name)
                            .putExtra(ADMMessageHandlerBase.EXTRA_REGISTRATION_ID, registrationId));
                }
            }
        });
    }
}

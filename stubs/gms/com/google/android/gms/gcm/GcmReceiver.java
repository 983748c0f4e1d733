/*
 * Stand-in for Google Cloud Messaging's GcmReceiver (play-services-gcm is not served): hands a
 * received com.google.android.c2dm.intent.RECEIVE broadcast on to the app's service that declares
 * that action.
 */
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class GcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(intent.getAction()).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services.isEmpty()) {
            return;
        }
        ResolveInfo service = services.get(0);
        serviceIntent.setComponent(new ComponentName(service.serviceInfo.packageName, service.serviceInfo.name));
        if (intent.getExtras() != null) {
            serviceIntent.putExtras(intent.getExtras());
        }
        context.startService(serviceIntent);
    }
}

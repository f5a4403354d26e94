/*
 * When a package broadcast arrives that is not a replacement, this receiver compares the package
 * named in the intent data with the "last_notification_package" string in the app's private
 * preferences. If they match, it logs a Firebase Analytics "notification_app_installed" event
 * carrying that package name.
 */
package com.miveza.happyholiwishmaker.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AppBroadcastReceiver extends BroadcastReceiver {
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    @Override
    public void onReceive(Context context, Intent intent) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        editor = preferences.edit();
        // Skip package replacements
        if (intent.getExtras() == null || !intent.getExtras().containsKey(Intent.EXTRA_REPLACING) || !intent.getExtras().getBoolean(Intent.EXTRA_REPLACING, false)) {
            // The anchored pattern strips only a leading prefix, so "package:com.example.app"
            // becomes "com.example.app".
            String packageName = intent.getDataString().replaceFirst("^package:", "");
            // Send app installed push notification to analytics
            String lastNotificationPackage = preferences.getString("last_notification_package", null);
            // With no stored value no event is logged, and the two names must match exactly.
            if(lastNotificationPackage != null && lastNotificationPackage.equals(packageName)) {
                // Any analytics failure is swallowed so that onReceive still returns normally.
                try {
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                    Bundle bundle = new Bundle();
                    bundle.putString("item_name", packageName);
                    mFirebaseAnalytics.logEvent("notification_app_installed", bundle);

                } catch (Exception e) {
                }
            }
        }
    }
}

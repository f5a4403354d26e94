package com.miveza.happyholiwishmaker.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    @Override
    public void onNewToken(String token) {
        preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        editor = preferences.edit();
        // A null or empty token is not saved, so an earlier FCM_TOKEN is kept. The
        // "registrationComplete" intent below is sent either way, with the token as received.
        if (!TextUtils.isEmpty(token) && token != null) {
            editor.putString("FCM_TOKEN", token);
            editor.commit();
        }
        // Notify UI when token is generated
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}

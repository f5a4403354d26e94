/*
 * Incoming Firebase Cloud Messaging messages are routed here, and the token callback is inherited
 * from MyFirebaseInstanceIDService. A notification payload's body goes to notifyPushMessage. A
 * data payload is parsed into JSON and handed to handleDataPayload, which logs a
 * "notification_received" analytics event. In the foreground both paths send a local
 * "pushNotification" broadcast and play a sound. In the background only data payloads reach the
 * tray, through showNotification or showNotificationWithImage, as a notification that opens
 * MainActivity.
 */
package com.miveza.happyholiwishmaker.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;
import com.miveza.happyholiwishmaker.MainActivity;
import com.miveza.happyholiwishmaker.utils.NotificationHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends MyFirebaseInstanceIDService {
    private static final String TAG = "MyFirebaseMessagingService";
    private NotificationHelper notificationHelper;

    /**
     * Each call builds a new NotificationHelper and keeps it in the field. NEW_TASK with
     * CLEAR_TASK makes a tap start MainActivity in a fresh task, clearing any existing one.
     */
    private void showNotification(Context context, String title, String message, String description, String timeStamp, Intent intent) {
        notificationHelper = new NotificationHelper(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.sendNotification(title, message, description, timeStamp, intent);
    }

    /**
     * Same as showNotification, except that imageUrl is passed on for the notification image.
     */
    private void showNotificationWithImage(Context context, String title, String message, String description, String timeStamp, Intent intent, String imageUrl) {
        notificationHelper = new NotificationHelper(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.sendNotificationWithImage(title, message, description, timeStamp, intent, imageUrl);
    }

    /**
     * The JSON must hold an object "data" with title, message, is_background, image, timestamp and
     * an object payload. Any missing key throws a JSONException, which is logged at 145, and
     * nothing is broadcast or shown.
     */
    private void handleDataPayload(JSONObject pushJson) {
        Log.e(TAG, "push json: " + pushJson.toString());
        try {
            JSONObject data = pushJson.getJSONObject("data");
            String title = data.getString("title");
            String message = data.getString("message");
            data.getBoolean("is_background");
            // The "image" key must be present. An empty string selects the plain notification at
            // 138.
            String imageUrl = data.getString("image");
            String timestamp = data.getString("timestamp");
            JSONObject payload = data.getJSONObject("payload");

            // Send app notification received push notification to analytics
            try {
                // Analytics errors are swallowed so that the broadcast or notification below still
                // happens.
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                Bundle bundle = new Bundle();
                bundle.putString("item_name", message);
                mFirebaseAnalytics.logEvent("notification_received", bundle);
            } catch (Exception e){
            }

            // When the app is in the foreground, no tray notification is shown; the message goes
            // to any local "pushNotification" listener, and a sound plays.
            if (!NotificationHelper.isAppInBackground(getApplicationContext())) {
                // app is in foreground
                // broadcast the message to the UI
                Intent pushNotification = new Intent("pushNotification");
                pushNotification.putExtra("notification_message", message);
                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
                NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
                notificationHelper.playSound();
            } else {
                // app is in background,
                // show notification in the tray
                Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
                resultIntent.putExtra("notification_message", message);
                // TextUtils.isEmpty picks the plain notification for an empty image URL. payload's
                // "description" is read only in this branch, so a missing description stops the
                // tray notification with a JSONException.
                if (TextUtils.isEmpty(imageUrl)) {
                    showNotification(getApplicationContext(), title, message, payload.getString("description"), timestamp, resultIntent);
                } else {
                    showNotificationWithImage(getApplicationContext(), title, message, payload.getString("description"), timestamp, resultIntent, imageUrl);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * When the app is in the background, this method does nothing at all.
     */
    private void notifyPushMessage(String message) {
        // app is in foreground
        // broadcast the message to the UI
        if (!NotificationHelper.isAppInBackground(getApplicationContext())) {
            Intent pushNotification = new Intent("pushNotification");
            pushNotification.putExtra("notification_message", message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
            NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
            notificationHelper.playSound();
        }
    }

    /**
     * One message can carry both kinds of payload, and each kind is handled independently, in this
     * order.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());
        if (remoteMessage == null)
            return;
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
            notifyPushMessage(remoteMessage.getNotification().getBody());
        }
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());
            try {
                // The data map's string form is what gets parsed, so handleDataPayload needs a
                // top-level "data" entry whose value is itself an object. Parse errors are caught
                // and logged at 180.
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                handleDataPayload(json);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }
}

/*
 * Gathers the app's sharing, store, file and push-topic actions around one context and one private
 * preferences file named after the package. The constructor reads the package name and the
 * device's Android ID and builds the app's store link once, and later calls reuse them.
 * registerReceiver subscribes to messaging topics and listens for local push broadcasts; a push,
 * or a launch intent carrying notification_message, is stored by onNotificationClicked and then
 * passed to openStorePage. For images, getImageFile supplies a path on external storage, copyImage
 * writes a file there, and shareImage sends it.
 */
package com.miveza.happyholiwishmaker.utils;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.miveza.happyholiwishmaker.PrivacyPolicyActivity;
import com.miveza.happyholiwishmaker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class ShareHelper {

    /**
     * Developer listing opened by openStore.
     */
    String storeUrl = "https://play.google.com/store/apps/developer?id=Example+Developer";
    BroadcastReceiver receiver;
    private Context context;
    private String packageName = "";
    private String androidId = "";
    private String appUrl = "";
    /**
     * Opened in the constructor by package name in private mode; ShayariFragment opens the same
     * file.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    public ShareHelper(Context context) {
        this.context = context;
        packageName = context.getPackageName();
        androidId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        appUrl = "https://play.google.com/store/apps/details?id=" + packageName;
        prefs = context.getSharedPreferences(
                getPackageName(), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    /**
     * Stores the extra as last_notification_package for AppBroadcastReceiver, logs the click with
     * it as item_name, then always tries the store page. Any analytics exception is swallowed so
     * the page still opens.
     */
    private void onNotificationClicked(Intent intent) {
        // The extra is treated as a package name; openStorePage only acts on values that start
        // with com.
        String appPackage = intent.getStringExtra("notification_message");
        prefsEditor.putString("last_notification_package", appPackage);
        // commit writes synchronously, so the value is stored before the store page opens.
        prefsEditor.commit();
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString("item_name", appPackage);
            firebaseAnalytics.logEvent("notification_click", bundle);
        } catch (Exception e) {

        } finally {
            openStorePage(appPackage);
        }
    }

    public Context getContext() {
        return context;
    }

    public File getImageFile(boolean tmp) {
        // A folder named after the app, directly under the external storage root, created if it is
        // absent.
        File sdcard = new File(Environment.getExternalStorageDirectory()
                + File.separator + context.getString(R.string.app_name));
        if (!sdcard.exists()) {
            sdcard.mkdir();
        }
        // Every tmp request gets the same name, so each one points at the same file and overwrites
        // it; otherwise the name is the current time in milliseconds, so two calls in the same
        // millisecond share a name.
        String fileName = (tmp) ? ".tmp.jpeg" : System.currentTimeMillis()  + ".jpeg";
        return new File(sdcard, fileName);
    }

    public void registerReceiver(Intent intent) {

        // Topic subscriptions are requested on every call, before the receiver is set up.
        FirebaseMessaging.getInstance().subscribeToTopic("mayin");
        FirebaseMessaging.getInstance().subscribeToTopic(packageName);

        // Register a broadcast receiver for push notification broadcasts, in place of the one an
        // earlier call registered
        unregisterReceiver();
        // The filter below holds only pushNotification, so each such local broadcast runs
        // onNotificationClicked with that broadcast's intent.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for broadcast type
                if (intent.getAction().equals("registrationComplete")) {

                } else if (intent.getAction().equals("pushNotification")) {

                    // new push notification is received
                    onNotificationClicked(intent);
                }
            }
        };

        // register the receiver
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("pushNotification"));
        // Handle a notification message delivered with the launch intent
        if (intent != null && intent.getStringExtra("notification_message") != null && !intent.getStringExtra("notification_message").equals("")) {
            // A launch intent with a non-empty notification_message is handled at once, as if its
            // push had been clicked.
            onNotificationClicked(intent);
        }
    }

    /** Removes the receiver that registerReceiver registered, if any. */
    public void unregisterReceiver() {
        // Clearing the field makes a second call do nothing, so registerReceiver can call this
        // before every registration.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public void openStorePage(String appPackage) {

        // Only packages that start with com. open anything; for example, org.example returns at
        // once.
        if (!appPackage.startsWith("com.")) {
            return;
        }

        String browserUrl = "https://play.google.com/store/apps/details?id=" + appPackage;

        // The market scheme opens an installed store app; if no activity handles it, the
        // ActivityNotFoundException path opens the https page for the same id. NO_HISTORY keeps
        // the store out of the back stack, and NEW_DOCUMENT with MULTIPLE_TASK opens it as a task
        // of its own.
        Uri uri = Uri.parse("market://details?id=" + appPackage);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(browserUrl)));
        }
    }

    /**
     * Returns whether the whole copy was written; an empty path or a missing source returns
     * false, and a failed copy removes its partial destination. The destination is overwritten
     * if it exists.
     */
    public boolean copyImage(String src, String dest) {

        if (src.equals("") || dest.equals("")) {
            return false;
        }

        File oldLocation = new File(src);
        File newLocation = new File(dest);

        if (!oldLocation.exists()) {
            return false;
        }

        FileChannel inChannel = null;
        FileChannel outChannel = null;
        boolean copied = false;
        try {
            inChannel = new FileInputStream(oldLocation).getChannel();
            outChannel = new FileOutputStream(newLocation).getChannel();


            if(outChannel!=null && inChannel!=null) {
                // True only if the bytes moved equal the source size; a 0-byte source moves 0
                // bytes and still counts as copied.
                copied = outChannel.transferFrom(inChannel, 0, inChannel.size()) == inChannel.size();
            }

            // Asks the media scanner to index the destination path as image/jpeg.
            MediaScannerConnection.scanFile(context,
                    new String[]{newLocation.getPath()},
                    new String[]{"image/jpeg"}, null);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inChannel != null) {
                    inChannel.close();
                }

                if (outChannel != null) {
                    outChannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failing close also counts as a failed copy, so the destination is deleted
                // below.
                copied = false;
            }
        }
        if (!copied) {
            newLocation.delete();
        }
        return copied;
    }

    public void shareImage(String path, boolean isWhatsApp) {

        File pictureFile = new File(path);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        // getUriForFile needs this authority to match the app's declared FileProvider and the file
        // to lie under one of its configured paths; otherwise it throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, "com.miveza.happyholiwishmaker.provider", pictureFile);
        if (isWhatsApp) {
            // isWhatsApp limits the share to that single package instead of every app that accepts
            // images.
            share.setPackage("com.whatsapp");
        }
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // The caption sent with the image: the app name in quotes between asterisks, then appUrl.
        share.putExtra(Intent.EXTRA_TEXT,
                "Hey check out " + "\u2764" + " *\"" + context.getString(R.string.app_name) + "\"*" + " "+"\u2764" + " app at: \n"
                        + appUrl);
        context.startActivity(Intent.createChooser(share,
                "Share Image via"));
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Read once in the constructor from Settings.Secure.ANDROID_ID.
     */
    public String getAndroidId() {
        return androidId;
    }

    public void openPrivacyPolicy() {
        Intent prvPage = new Intent(context,
                PrivacyPolicyActivity.class);
        // Passes fromMenu set to true to the privacy policy screen.
        prvPage.putExtra("fromMenu", true);
        context.startActivity(prvPage);
    }

    public void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // A plain-text share with no package set, so the chooser lists every app that accepts
        // text.
        sendIntent.putExtra(
                Intent.EXTRA_TEXT,
                "Hey check out " + "*\"" + context.getString(R.string.app_name) + "\"*"
                        + " app at: \n\n" + appUrl);
        sendIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sendIntent,
                "Share App using"));
    } // end of shareApp()

    public void rateApp() {
        Toast.makeText(
                context,
                "Please Rate 5 star to "
                        + context.getString(R.string.app_name), Toast.LENGTH_SHORT)
                .show();
        // Goes through openStorePage, so the same com. prefix check applies to this app's own
        // package name.
        openStorePage(packageName);

    } // end of rateApp()

    public void openStore() {

        // Unlike openStorePage there is no market-scheme form: the first try and the fallback both
        // open storeUrl, and the fallback drops the task flags.
        Uri uri = Uri.parse(storeUrl);

        Intent goToStore = new Intent(Intent.ACTION_VIEW, uri);
        goToStore.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(goToStore);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(storeUrl)));
        }
    } // end of openStore()

}

/*
 * Posts app notifications on a single channel whose id is held in channelId, and the constructor
 * creates that channel before anything can be posted. sendNotification delegates to
 * sendNotificationWithImage, which drops calls with an empty body, builds a pending intent and a
 * sound URI, and then passes the builder to one of two private methods that add a big-picture or a
 * big-text style and post it. isAppInBackground and parseDate are static helpers that need no
 * instance.
 */
package com.miveza.happyholiwishmaker.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.miveza.happyholiwishmaker.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class NotificationHelper {

    /**
     * The same id is used by createChannel and by every builder in sendNotificationWithImage, so
     * on Android 8 and above posts land on the channel created here.
     */
    String channelId = "Notification";

    private Context context;

    public NotificationHelper(Context context) {
        this.context = context;
        createChannel(context);
    }

    private void showBigPictureNotification(Bitmap bitmap, NotificationCompat.Builder builder, int icon, String title, String message, String timeStamp, PendingIntent resultPendingIntent, Uri defaultSoundUri, int UNIQUE_INT_PER_CALL) {
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        // The summary is the message with any HTML markup rendered and flattened to plain text,
        // while setContentText below gets the raw message.
        bigPictureStyle.setSummaryText(Html.fromHtml(message).toString());
        bigPictureStyle.bigPicture(bitmap);
        Notification notification;
        // The second setWhen overrides the first, so the time shown is parsed from timeStamp, and
        // a timestamp that does not parse gives 0. The bitmap serves as both the large icon and
        // the expanded picture.
        notification = builder.setSmallIcon(R.drawable.ic_notification)
                .setTicker(title).setWhen(System.currentTimeMillis())
                .setAutoCancel(true)

                // Set Title
                .setContentTitle(title)

                // Set Intent to open when clicked
                .setContentIntent(resultPendingIntent)

                // Set Sound
                .setSound(defaultSoundUri)

                // Set Time
                .setWhen(parseDate(timeStamp))
                .setContentText(message)
                .setStyle(bigPictureStyle)
                .setColor(ContextCompat.getColor(context,R.color.colorPrimary))
                .setLargeIcon(bitmap).build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id that is already showing replaces that notification instead of adding
        // another.
        notificationManager.notify(UNIQUE_INT_PER_CALL, notification);
    }

    private void showNotification(NotificationCompat.Builder builder, int icon, String title, String message, String timeStamp, PendingIntent resultPendingIntent, Uri defaultSoundUri, int UNIQUE_INT_PER_CALL) {
        // Build Styles If Any
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle()
                .bigText(message);
        // Build Notification
        Notification notification;
        // Same chain as the big-picture path, but the large icon is decoded from the icon resource
        // and the expanded view shows the full message text; here too the later setWhen wins over
        // the current time.
        notification = builder.setSmallIcon(R.drawable.ic_notification)
                .setTicker(title).setWhen(System.currentTimeMillis())
                .setAutoCancel(true)

                // Set Title
                .setContentTitle(title)

                // Set Intent to open when clicked
                .setContentIntent(resultPendingIntent)

                // Set Sound
                .setSound(defaultSoundUri)
                .setColor(ContextCompat.getColor(context,R.color.colorPrimary))

                // Set Time
                .setWhen(parseDate(timeStamp))

                // Set Large Icon
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon))
                .setContentText(message)
                .setStyle(bigStyle)
                .build();

        // Retrive the notification service
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(UNIQUE_INT_PER_CALL, notification);
    }

    /**
     * Starts at true and flips to false only when this package is found in the foreground. On
     * Lollipop and later it scans running processes for one at foreground importance whose package
     * list holds this package name; earlier versions ask for the single top task and compare the
     * package of its top activity.
     */
    public static boolean isAppInBackground(final Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (ActivityManager.RunningAppProcessInfo runningProcess : am.getRunningAppProcesses()) {
                if (runningProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : runningProcess.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(context.getPackageName())) {
                isInBackground = false;
            }
        }

        return isInBackground;
    }

    /**
     * Parses with the device's default time zone and the pattern yyyy-MM-dd HH:mm:ss, reading from
     * the start of the string, so trailing text after a valid date is ignored. A string that does
     * not match is logged and yields 0, the epoch.
     */
    public static long parseDate(String dateStr) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        try {
            Date date = dateFormat.parse(dateStr);
            return date.getTime();
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return 0;
    }

    /**
     * Fetches the URL synchronously on the calling thread and decodes the response body as an
     * image. Returns null when the request fails or the bytes do not decode; an opened connection
     * is disconnected in every case.
     */
    public Bitmap downloadBitmap(String urlString) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitmap;
    }

    public void playSound() {
        try {
            // Plays the raw resource named notification from this app's package as a Ringtone; any
            // exception is printed and ignored.
            Uri alarmSound = Uri.parse("android.resource://" + context.getPackageName() +"/raw/notification");
            Ringtone r = RingtoneManager.getRingtone(context, alarmSound);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Text-only form: a null image URL sends the call down the no-image branch.
     */
    public void sendNotification(String title,String body,String message,String timeStamp,Intent intent){
        sendNotificationWithImage(title,body,message,timeStamp,intent,null);
    }

    public void sendNotificationWithImage(String title,String body,String message,String timeStamp,Intent intent,String imageUrl) {

        // A null or empty body posts nothing.
        if(TextUtils.isEmpty(body)){
            return;
        }

        // Generate Unique Notification ID
        int UNIQUE_INT_PER_CALL = new Random().nextInt(1000) + 1;

        // The random id, from 1 to 1000, serves as the notification id, the pending intent's
        // request code and the UID extra on the intent that opens. Two calls that draw the same
        // number replace each other's notification, and FLAG_CANCEL_CURRENT cancels the earlier
        // pending intent. CLEAR_TOP with SINGLE_TOP reuses an instance of the target activity
        // already on top instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("UID", UNIQUE_INT_PER_CALL);

        // Generate Pending Intent To Open When Notification Is Clicked
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
                UNIQUE_INT_PER_CALL, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,channelId);

        // Notification sound
        Uri path = Uri.parse("android.resource://" + context.getPackageName() + "/raw/notification");

        // A web URL whose download succeeds gets the big picture; a failed download, or a
        // non-empty string that is not a web URL, falls back to big text. Only the branch with no
        // image URL also calls playSound.
        if (!TextUtils.isEmpty(imageUrl)) {
            if (imageUrl != null && imageUrl.length() > 4 && Patterns.WEB_URL.matcher(imageUrl).matches()) {
                Bitmap bitmap = downloadBitmap(imageUrl);
                if(bitmap!=null) {
                    showBigPictureNotification(bitmap, builder, R.mipmap.ic_launcher, title, body, timeStamp, resultPendingIntent, path, UNIQUE_INT_PER_CALL);
                }else{
                    showNotification(builder, R.mipmap.ic_launcher, title, body, timeStamp, resultPendingIntent, path, UNIQUE_INT_PER_CALL);
                }
            } else {
                // A link that is not a web URL gets the plain style too.
                showNotification(builder, R.mipmap.ic_launcher, title, body, timeStamp, resultPendingIntent, path, UNIQUE_INT_PER_CALL);
            }
        } else {
            showNotification(builder, R.mipmap.ic_launcher, title, body, timeStamp, resultPendingIntent, path, UNIQUE_INT_PER_CALL);
            playSound();
        }

    }

    /**
     * Returns early below API 26, where channels do not exist. Otherwise it registers channelId
     * with the app name as both name and description, at default importance; repeating this with
     * the same id keeps the existing channel.
     */
    public void createChannel(Context context) {
        // Create channel to show notifications.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O){
            return;
        }
        String channelName  = this.context.getString(R.string.app_name);
        String channelDescription = this.context.getString(R.string.app_name);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;

        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
        notificationChannel.setDescription(channelDescription);
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(notificationChannel);
    }

}

/*
 * Tests how the app handles push messages and new tokens, feeding them straight into whichever
 * FirebaseMessagingService the manifest resolves for the messaging event. Each effect is caught in
 * shared state: local broadcasts go into a list, MediaPlayer shadows are recorded to see whether a
 * sound started, posted notifications are read from the shadow NotificationManager, and
 * preferences and analytics events are read through Host. Tests that do not call inBackground see
 * the app act as if it were in the foreground: it broadcasts and posts nothing. Host.start opens
 * every test, and Host.stop closes it with the catalog process, which is null unless the test
 * started one.
 */
package com.miveza.happyholiwishmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.miveza.happyholiwishmaker.service.AppBroadcastReceiver;
import com.miveza.happyholiwishmaker.utils.NotificationHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Push messages, the token, and the app-installed receiver, each started as the host starts them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The Robolectric application that every system-service and preference lookup below goes
     * through.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Holds every local broadcast of either action in arrival order; tests index into it, so order
     * matters.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    /**
     * Filled by the create listener with a shadow for each MediaPlayer the app makes during a
     * test.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private FirebaseMessagingService service;
    /**
     * Stays null unless a test starts the catalog server; tearDown passes it to Host.stop either
     * way.
     */
    private Process catalog;

    @Before
    public void setUp() throws Exception {
        Host.start();
        // Firebase hands messages and tokens to the one service that MESSAGING_EVENT resolves to in this package.
        String name = app.getPackageManager().resolveService(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(Host.PACKAGE), 0).serviceInfo.name;
        // setupService creates the service and runs its onCreate; asSubclass throws
        // ClassCastException if the resolved class is not a FirebaseMessagingService, so setup
        // fails early.
        service = Robolectric.setupService(Class.forName(name).asSubclass(FirebaseMessagingService.class));
        // The receiver only records intents; all checks on them happen later in the tests.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        };
        IntentFilter filter = new IntentFilter("pushNotification");
        filter.addAction("registrationComplete");
        // Registered with LocalBroadcastManager, so only in-app broadcasts of these two actions
        // are seen, not system ones.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        // The device plays the app's sound file at its ring volume; here a player needs to be told its length.
        ((android.media.AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(android.media.AudioManager.STREAM_RING, 5, 0);
        // Gives the raw notification resource's URI a duration of 300 ms and a preparation delay
        // of 0, so a player made for it can be prepared and started at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://" + Host.PACKAGE + "/raw/notification")),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        // The listener fires for each MediaPlayer created after this point; soundPlayed scans what
        // it collects.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() throws InterruptedException {
        Host.stop(catalog);
    }

    /**
     * Replaces the whole running-process list with this single entry, so the app sees its own
     * process and nothing in front.
     */
    private void inBackground() {
        // The app's process runs for the messaging service, with no activity in the foreground.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                Host.PACKAGE, android.os.Process.myPid(), new String[]{Host.PACKAGE});
        // The importance is SERVICE, not FOREGROUND; with this entry the app posts a notification
        // instead of broadcasting, as backgroundDataPayloadPostsBigTextNotification asserts.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    private void receive(Bundle message) {
        // Firebase is bypassed: the bundle goes straight to the service as a RemoteMessage.
        service.onMessageReceived(new RemoteMessage(message));
        // LocalBroadcastManager delivers on the main looper, so without this idle the broadcasts
        // and the sound would not have happened yet when the asserts run.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /**
     * Builds a data-only message whose single "data" key holds JSON; "message" carries a package
     * name, which becomes the notification text and the click target. An empty image means no
     * picture, and withPayload false drops the payload object, which
     * payloadMissingAKeyShowsNothing relies on.
     */
    private static Bundle data(String image, boolean withPayload) {
        Bundle message = new Bundle();
        message.putString("data", "{\"title\":\"Holi offer\",\"message\":\"com.publisher.rakhicards\",\"is_background\":false,"
                + "\"image\":\"" + image + "\",\"timestamp\":\"2027-03-14 09:30:00\""
                + (withPayload ? ",\"payload\":{\"description\":\"New cards\"}" : "") + "}");
        return message;
    }

    private List<Notification> tray() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Counts a sound only if some player reached STARTED; a player that was created but never
     * started does not count.
     */
    private boolean soundPlayed() {
        for (ShadowMediaPlayer player : players) {
            if (player.getState() == ShadowMediaPlayer.State.STARTED) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void foregroundNotificationBroadcastsPlaysSoundAndOpenFormTakesItAsClick() {
        // The form is open in front; the asserts below show it treats the broadcast as a click,
        // saving last_notification_package and opening that package's store page.
        MainActivity form = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bundle message = new Bundle();
        // With gcm.n.e set to 1, the bundle counts as a notification message, whose body is read
        // from gcm.notification.body.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.notification.body", "com.publisher.diwaligreetings");
        receive(message);

        assertEquals(1, broadcasts.size());
        assertEquals("com.publisher.diwaligreetings", broadcasts.get(0).getStringExtra("notification_message"));
        assertTrue(soundPlayed());
        assertEquals("com.publisher.diwaligreetings", Host.prefs().getString("last_notification_package", null));
        assertEquals("market://details?id=com.publisher.diwaligreetings", Host.nextStarted(form).getDataString());
        // In the foreground, nothing goes into the tray even though a sound plays.
        assertTrue(tray().isEmpty());
    }

    @Test
    public void foregroundDataPayloadBroadcastsAndLogsReceived() throws Exception {
        // No activity is built here, yet the message is still broadcast and not posted, because no
        // process list was set.
        receive(data("", true));
        assertEquals("com.publisher.rakhicards", broadcasts.get(0).getStringExtra("notification_message"));
        assertTrue(soundPlayed());
        assertTrue(tray().isEmpty());
        List<String> received = Host.analyticsEvents("notification_received");
        assertEquals(1, received.size());
        // startsWith is used because the logged bundle has more keys after item_name, whose values
        // are not pinned here.
        assertTrue(received.get(0).startsWith("Bundle[{item_name=com.publisher.rakhicards,"));
    }

    @Test
    public void backgroundDataPayloadPostsBigTextNotification() {
        inBackground();
        receive(data("", true));
        assertTrue(broadcasts.isEmpty());
        assertEquals(1, tray().size());
        Notification notification = tray().get(0);
        // The expected time is NotificationHelper.parseDate applied to the same timestamp string
        // the JSON carries, so the test does not depend on how that string is parsed.
        assertEquals("Notification", notification.getChannelId());
        assertEquals("Holi offer", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("com.publisher.rakhicards", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(NotificationHelper.parseDate("2027-03-14 09:30:00"), notification.when);
        assertEquals(app.getColor(R.color.colorPrimary), notification.color);
        // An empty image gives the big-text style.
        assertEquals("android.app.Notification$BigTextStyle", notification.extras.getString(Notification.EXTRA_TEMPLATE));
        // getSavedIntent reads the Intent wrapped by the PendingIntent without firing it.
        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), click.getComponent().getClassName());
        assertEquals("com.publisher.rakhicards", click.getStringExtra("notification_message"));
    }

    @Test
    public void backgroundImagePayloadPostsBigPictureAndFailedDownloadOrBadLinkFallsBack() throws Exception {
        inBackground();
        // The catalog server serves the icon files; holi.png exists there, and missing.png gets a
        // 404.
        catalog = Host.startCatalog(new File("stubs/catalog/data"));
        receive(data("https://api.catalog.example/icons/holi.png", true));
        Notification picture = tray().get(0);
        assertEquals("android.app.Notification$BigPictureStyle", picture.extras.getString(Notification.EXTRA_TEMPLATE));
        // The pixel is checked against the colour of the served icon file, which shows the
        // downloaded bitmap became the big picture.
        assertEquals(0xFFD81B60, ((android.graphics.Bitmap) picture.extras.getParcelable(Notification.EXTRA_PICTURE)).getPixel(5, 5));

        receive(data("https://api.catalog.example/icons/missing.png", true));
        receive(data("not a link", true));
        // The 404 and the unparseable link still post a notification each, giving 3 in all.
        assertEquals(3, tray().size());
        for (Notification notification : tray()) {
            // Comparing by identity picks out the picture notification whatever order tray()
            // returns them in.
            if (notification != picture) {
                assertEquals("android.app.Notification$BigTextStyle", notification.extras.getString(Notification.EXTRA_TEMPLATE));
            }
        }
    }

    @Test
    public void payloadMissingAKeyShowsNothing() throws Exception {
        inBackground();
        // Without the payload object, no notification is posted.
        receive(data("", false));
        assertTrue(tray().isEmpty());
        Bundle noTimestamp = data("", true);
        // Only the key is renamed and its value stays, so what is tested is the absence of
        // "timestamp".
        noTimestamp.putString("data", noTimestamp.getString("data").replace("\"timestamp\"", "\"time\""));
        receive(noTimestamp);
        assertTrue(tray().isEmpty());
        // No analytics event either, so a message with a missing key is rejected before anything
        // is logged.
        assertTrue(Host.analyticsEvents("notification_received").isEmpty());
    }

    @Test
    public void newTokenIsSavedUnlessEmptyAndBroadcast() {
        service.onNewToken("token-1");
        service.onNewToken("");
        // onNewToken is called directly rather than through receive, so the looper has to be idled
        // here before the broadcasts arrive.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The empty token did not overwrite the saved one, yet both calls broadcast, which makes
        // 2.
        assertEquals("token-1", Host.prefs().getString("FCM_TOKEN", null));
        assertEquals(2, broadcasts.size());
        assertEquals("registrationComplete", broadcasts.get(0).getAction());
        assertEquals("token-1", broadcasts.get(0).getStringExtra("token"));
    }

    @Test
    public void installOfTheClickedPackageIsLoggedButNotReplacementsOrOthers() throws Exception {
        // Opening the form with notification_message set is what makes this package the clicked
        // one for the install receiver.
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("notification_message", "com.publisher.rakhicards")).setup();
        AppBroadcastReceiver receiver = new AppBroadcastReceiver();
        // With EXTRA_REPLACING true, this is an update of an app already installed, and the app
        // does not log it.
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.publisher.rakhicards"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other.app")));
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.publisher.rakhicards")));

        List<String> installs = Host.analyticsEvents("notification_app_installed");
        // Out of three package events, only the fresh install of the clicked package is logged.
        assertEquals(1, installs.size());
        assertTrue(installs.get(0).startsWith("Bundle[{item_name=com.publisher.rakhicards,"));
    }
}

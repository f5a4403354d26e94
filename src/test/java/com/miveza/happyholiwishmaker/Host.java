/*
 * Supplies the setup the tests share. start prepares the Application before each test, prefs opens
 * the app's preference file, and nextStarted and click read and drive the Robolectric shadows.
 * idleUntil and analyticsEvents wait for work on the main looper. analyticsEvents depends on start
 * having made the FA tag loggable at debug level, because it reads events back from the captured
 * log. startCatalog launches an external Java process, which the caller must end with stop.
 */
package com.miveza.happyholiwishmaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * What the host does for the app under Robolectric: the content provider that Android would install
 * (Firebase's), the device's Android ID, and the stand-in catalog server of stubs/catalog.
 */
final class Host {

    static final String PACKAGE = "com.miveza.happyholiwishmaker";

    private Host() {
    }

    static void start() {
        // Android grants a manifest's normal permissions at install; analytics logs its events at debug level.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        ShadowLog.setLoggable("FA", android.util.Log.DEBUG);
        // Each test has a new Application, as each start of the app has; analytics keeps its instance
        // (and the old Application) in static fields, so these are cleared, as a new process would be.
        clearStaticInstance(com.google.firebase.analytics.FirebaseAnalytics.class);
        clearStaticInstance(com.google.android.gms.measurement.internal.zzfj.class);
        // The init provider runs only when no FirebaseApp exists yet for this Application, so a
        // second call in one test does not initialise it twice.
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class, PACKAGE + ".firebaseinitprovider");
        }
        // A fixed ANDROID_ID value is set, as a real device would have one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    /**
     * The bundles of the analytics events of that name logged so far. A marker event is logged and
     * awaited first, so that every event logged before this call has been handled.
     */
    static java.util.List<String> analyticsEvents(String name) throws InterruptedException {
        com.google.firebase.analytics.FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication())
                .logEvent("test_marker", null);
        java.util.List<String> events = new java.util.ArrayList<>();
        // Each poll rebuilds the list from the whole log, so no event is counted twice between
        // polls; polling stops once the marker's line appears or idleUntil runs out of rounds.
        idleUntil(() -> {
            events.clear();
            boolean handled = false;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA")) {
                handled |= item.msg.startsWith("Logging event (FE): test_marker, ");
                if (item.msg.startsWith("Logging event (FE): " + name + ", ")) {
                    // Only the text after the event-name prefix is kept, such as the
                    // "Bundle[{item_name=..." string that FormTest matches.
                    events.add(item.msg.substring(("Logging event (FE): " + name + ", ").length()));
                }
            }
            return handled;
        });
        return events;
    }

    private static void clearStaticInstance(Class<?> type) {
        try {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                // Only static fields of the class's own type are cleared; any other statics keep
                // their values.
                if (field.getType() == type && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the tests read and seed the app's choices through this file
        // named after the package.
        return RuntimeEnvironment.getApplication().getSharedPreferences(PACKAGE, 0);
    }

    /** Starts the catalog stand-in on the API's port, serving the given data folder. */
    static Process startCatalog(File dataDir) throws Exception {
        // Runs the single-file Java source with the same JVM as the tests, passing port 443, the
        // data folder, the trust store path and its password; stderr is merged into stdout so that
        // an error also shows as the first line.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/catalog/CatalogServer.java", "443", dataDir.getPath(),
                System.getProperty("javax.net.ssl.trustStore"), "changeit").redirectErrorStream(true).start();
        // Reading the first line blocks until the process prints it. End of stream, or a line
        // without listening, means it did not start, so the process is destroyed before throwing.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        if (line == null || !line.contains("listening")) {
            server.destroy();
            throw new IllegalStateException("catalog stand-in did not start: " + line);
        }
        return server;
    }

    /**
     * null is accepted so cleanup can call stop even when startCatalog threw; waitFor waits until
     * the process has exited.
     */
    static void stop(Process server) throws InterruptedException {
        if (server != null) {
            server.destroy();
            server.waitFor();
        }
    }

    /** Runs the main looper until the condition holds, as the device would while a request is out. */
    static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds of both real time and looper time, so
        // background work and posted tasks both advance. It returns quietly when time runs out, so
        // callers assert the condition afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
        }
    }

    /** A tap: dialog buttons hand their click on through the main looper. */
    static void click(android.view.View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent nextStarted(Activity activity) {
        // Each call removes and returns one started intent from the shadow's record, or null when
        // none is left.
        return shadowOf(activity).getNextStartedActivity();
    }
}

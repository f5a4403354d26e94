/*
 * Runs the app as a device would launch it and saves what its final screen shows. Starting from
 * the manifest's launcher activity, it builds each activity with the intent it was given, and
 * moves on to the next one while the current activity finishes itself and has started another. On
 * first run this stops at the privacy gate, which stays open. After idling, it writes the visible
 * texts and a PNG of the decor view under target/start, and it stops the catalog server even if a
 * step throws.
 */
package com.miveza.happyholiwishmaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The start example (README): Robolectric is the app's host here. It does the host's part (Firebase's
 * init provider, the device's Android ID, the catalog stand-in server), starts the activity that the
 * manifest names as launcher, follows the activities that the app starts in its place, and writes what
 * the screen then shows under target/start: its visible texts (screen.txt) and its window (screen.png).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.start();
        Process catalog = Host.startCatalog(new File("stubs/catalog/data"));
        try {
            Context app = RuntimeEnvironment.getApplication();
            // Resolves the manifest's MAIN/LAUNCHER activity; a manifest without one gives null,
            // and the loop then fails at getComponent.
            Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity;
            // The do-while always builds the launcher once, and ends at the first activity that
            // stays open or starts nothing.
            do {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                next = Host.nextStarted(activity);
            } while (activity.isFinishing() && next != null);
            // The condition never holds, so the wait lasts as long as Host.idleUntil allows, which
            // gives queued work such as the fetch and the icon loads time to finish.
            Host.idleUntil(() -> false);

            View window = activity.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
            collectTexts(window, texts);
            File out = new File("target/start");
            out.mkdirs();
            Files.write(new File(out, "screen.txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
            // The bitmap takes the decor view's laid-out size; a width or height of 0 would make
            // createBitmap throw IllegalArgumentException.
            Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(picture));
            try (FileOutputStream png = new FileOutputStream(new File(out, "screen.png"))) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                picture.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            System.out.print(texts);
            System.out.println("written: target/start/screen.txt, target/start/screen.png");
        } finally {
            Host.stop(catalog);
        }
    }

    /**
     * Walks the views depth-first in child order. isShown also checks ancestors, so hidden views
     * and their subtrees are skipped. A TextView with empty text adds nothing, buttons are listed
     * by their label, and a WebView is listed by its last loaded URL instead of its content.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof WebView) {
            texts.append("[page ").append(shadowOf((WebView) view).getLastLoadedUrl()).append("]\n");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

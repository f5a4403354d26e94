/*
 * Tests the launcher flow. On first run, StartActivity finishes and hands over to
 * PrivacyPolicyActivity, whose Accept clears isFirstRun and restarts StartActivity in a new task;
 * later launches fill a grid with apps fetched from the catalog server, caching the list and the
 * fetch date in preferences so that a second launch on the same day makes no request. launch
 * clears the first-run flag and waits until the progress bar is gone, so the code after it sees
 * the fetch either done or failed. serve writes one JSON answer into a folder of the test's own,
 * and withInfo builds answers whose app_info drives the removal and update dialogs.
 */
package com.miveza.happyholiwishmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.toolbox.NetworkImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Date;

/** The launcher: the first-run gate, the catalog grid and its cache, the update dialogs, Start and Rate. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * Gives each test a fresh folder that is deleted afterwards, so an answer served by one test
     * never reaches another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Stays null unless a test starts the catalog server; tearDown passes it to Host.stop either
     * way.
     */
    private Process catalog;

    @Before
    public void setUp() {
        Host.start();
    }

    @After
    public void tearDown() throws InterruptedException {
        Host.stop(catalog);
    }

    private StartActivity launch() throws InterruptedException {
        // commit writes synchronously, so the flag is already false when onCreate reads it below.
        Host.prefs().edit().putBoolean("isFirstRun", false).commit();
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The bar goes to GONE after success and after failure alike (see the fail and
        // network-error tests), so this wait ends in both cases.
        Host.idleUntil(() -> activity.progressBar.getVisibility() == View.GONE);
        return activity;
    }

    /** Serves one answer for this app's package from a data folder of the test's own. */
    private void serve(String json) throws Exception {
        File data = folder.newFolder();
        // The file is named after the app's package, the path part the catalog server turns into a
        // file name, so every request from this app gets this answer.
        Files.write(new File(data, Host.PACKAGE + ".json").toPath(), json.getBytes("UTF-8"));
        catalog = Host.startCatalog(data);
    }

    /**
     * Builds an answer with one app, "One", plus app_info; alternativePackage is inserted raw, so
     * pass a quoted JSON string or the word null.
     */
    private static String withInfo(String versionCode, String alternativePackage) {
        return "{\"status\":\"success\",\"apps\":[{\"Application\":{\"name\":\"One\",\"icon\":\"\",\"package_name\":\"com.one\"}}],"
                + "\"app_info\":{\"current_version_code\":\"" + versionCode + "\",\"alternative_package\":"
                + alternativePackage + ",\"alternative_message\":\"Get the new one\",\"extra_settings\":{"
                + "\"app_removal_title\":\"Moved\",\"app_update_title\":\"Update\",\"app_update_message\":\"New version\"}}}";
    }

    private static AlertDialog shownDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Gives null when no dialog was made or when the latest one has been closed.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void firstRunOpensPrivacyGateAndAcceptOpensCatalog() throws Exception {
        // No flag has been written, so this is a first run: the launcher finishes at once and
        // starts the gate.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(start.isFinishing());
        Intent gate = Host.nextStarted(start);
        assertEquals(PrivacyPolicyActivity.class.getName(), gate.getComponent().getClassName());

        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class, gate).setup().get();
        assertEquals("file:///android_asset/privacy.html", shadowOf(privacy.<android.webkit.WebView>findViewById(R.id.policy)).getLastLoadedUrl());
        privacy.findViewById(R.id.accept).performClick();
        assertFalse(Host.prefs().getBoolean("isFirstRun", true));
        Intent next = Host.nextStarted(privacy);
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK together with NEW_TASK removes the gate and the old launcher from the back
        // stack.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());

        // Built from the intent that Accept started; with the flag now false, this launcher stays
        // and shows the grid.
        StartActivity catalogScreen = Robolectric.buildActivity(StartActivity.class, next).setup().get();
        assertFalse(catalogScreen.isFinishing());
        assertNotNull(catalogScreen.findViewById(R.id.app_list));
    }

    @Test
    public void cancelAsksAndNoStays() {
        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        privacy.findViewById(R.id.cancel).performClick();
        AlertDialog dialog = shownDialog();
        assertNotNull(dialog);
        // The negative button only closes the dialog: the gate stays open and the first-run flag
        // keeps its default.
        Host.click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(dialog.isShowing());
        assertFalse(privacy.isFinishing());
        assertTrue(Host.prefs().getBoolean("isFirstRun", true));
    }

    @Test
    public void privacyFromMenuHidesControlsAndUpGoesBack() {
        // fromMenu hides the Accept and Cancel controls and turns on the up arrow, whose home item
        // finishes the gate.
        Intent intent = new Intent().putExtra("fromMenu", true);
        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
        assertEquals(View.GONE, privacy.findViewById(R.id.controls).getVisibility());
        assertEquals("Privacy Policy", privacy.getSupportActionBar().getTitle());
        assertTrue((privacy.getSupportActionBar().getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(privacy).clickMenuItem(android.R.id.home);
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void fetchFillsGridCachesItAndSecondLaunchMakesNoRequest() throws Exception {
        catalog = Host.startCatalog(new File("stubs/catalog/data"));
        StartActivity activity = launch();
        GridView grid = activity.findViewById(R.id.app_list);
        // The catalog data folder lists three apps.
        assertEquals(3, grid.getAdapter().getCount());
        // A count of 3 in the adapter does not mean the cells exist yet, so the test waits for the
        // grid to lay out three children.
        Host.idleUntil(() -> grid.getChildCount() == 3);
        View cell = grid.getChildAt(0);
        assertEquals("Diwali Greetings", ((TextView) cell.findViewById(R.id.title)).getText().toString());
        NetworkImageView icon = cell.findViewById(R.id.thumbnail);
        // NetworkImageView loads the icon off the main thread, so the test waits until its
        // drawable is set.
        Host.idleUntil(() -> icon.getDrawable() != null);
        assertEquals("the icon served by the stand-in", 0xFFFFA000, ((android.graphics.drawable.BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(10, 10));
        // The cache is stamped with today's date in the default DateFormat date form; a matching
        // stamp is what lets a later launch skip the request.
        assertEquals(DateFormat.getDateInstance().format(new Date()), Host.prefs().getString("date", null));
        assertTrue(Host.prefs().getString("appData", "").contains("com.publisher.rakhicards"));
        // Together with the version-7 test, this pins the rule: only a current_version_code above
        // 6 shows the update dialog.
        assertNull("version 6 shows no update dialog", shownDialog());
        // The logged request URL carries the admin email in its path, with the @ percent-encoded.
        assertTrue(ShadowLog.getLogsForTag("api_url").get(0).msg.contains("/contact%40publisher.example/"));

        // The tap opens the store page; an entry whose package is "null" does nothing.
        shadowOf(grid).performItemClick(0);
        assertEquals("market://details?id=com.publisher.diwaligreetings", Host.nextStarted(activity).getDataString());
        shadowOf(grid).performItemClick(2);
        // Nothing is started for the entry whose package is "null".
        assertNull(Host.nextStarted(activity));
        // Without a store app the market: link fails, and the https page opens instead.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.publisher.rakhicards"));
        // Only the https link gets a resolving activity; the market: link gets none.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        // While checkActivities is on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, which is how the market: link fails here.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(grid).performItemClick(1);
        assertEquals(web.getData(), Host.nextStarted(activity).getData());
        // Turned off again so the later launches in this test start activities without the check.
        shadowOf(activity.getApplication()).checkActivities(false);

        Host.stop(catalog);
        // Nulled so that tearDown does not stop the same process a second time.
        catalog = null;
        // Cleared so the loop below sees only the second launch's logs.
        ShadowLog.clear();
        StartActivity again = launch();
        assertEquals(3, again.<GridView>findViewById(R.id.app_list).getAdapter().getCount());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse("no request on a cached day", item.tag.equals("api_url"));
        }

        // An empty entry in today's cache refetches once, and the fetched catalog replaces the list.
        Host.prefs().edit().putString("appData", "[{\"Application\":{\"name\":\"Old\",\"icon\":\"\",\"package_name\":\"com.old\"}},{},{}]").commit();
        catalog = Host.startCatalog(new File("stubs/catalog/data"));
        GridView refetched = launch().findViewById(R.id.app_list);
        // The wait ends once the fetched list has replaced the cache.
        Host.idleUntil(() -> !Host.prefs().getString("appData", "").contains("com.old"));
        // Exactly one request since the clear above: the cached second launch made none, and this
        // launch made one.
        assertEquals(1, ShadowLog.getLogsForTag("api_url").size());
        assertEquals(3, refetched.getAdapter().getCount());
    }

    /** The fetch shows a dialog with that message, whose positive button opens that package's store page. */
    private void assertDialogOpensStore(String json, String message, String storePackage) throws Exception {
        // Serves the given answer, launches, checks the dialog's message, and presses its positive
        // button.
        serve(json);
        StartActivity activity = launch();
        AlertDialog dialog = shownDialog();
        assertNotNull(dialog);
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        Host.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("market://details?id=" + storePackage, Host.nextStarted(activity).getDataString());
    }

    @Test
    public void alternativePackageShowsRemovalDialogWhoseInstallOpensIt() throws Exception {
        // Version 9 would also qualify for an update, yet the removal message is shown, so an
        // alternative package takes precedence over the version check.
        assertDialogOpensStore(withInfo("9", "\"com.publisher.newholi\""), "Get the new one", "com.publisher.newholi");
    }

    @Test
    public void versionAboveSixWithNoAlternativeShowsUpdateDialogForThisApp() throws Exception {
        // With no alternative, a version above 6 asks for an update of this app's own store page.
        assertDialogOpensStore(withInfo("7", "null"), "New version", Host.PACKAGE);
    }

    @Test
    public void failStatusLeavesGridEmpty() throws Exception {
        serve("{\"status\":\"fail\"}");
        StartActivity activity = launch();
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(0, activity.<GridView>findViewById(R.id.app_list).getAdapter().getCount());
        // No date is saved after a failed status.
        assertNull(Host.prefs().getString("date", null));
    }

    @Test
    public void networkErrorLeavesGridEmptyWithLoaderGone() throws Exception {
        // No catalog server is started, so the request fails, and the loader is still hidden
        // afterwards.
        StartActivity activity = launch();
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(0, activity.<GridView>findViewById(R.id.app_list).getAdapter().getCount());
    }

    @Test
    public void startOpensFormAndRateOpensStorePage() throws Exception {
        StartActivity activity = launch();
        activity.findViewById(R.id.start).performClick();
        assertEquals(MainActivity.class.getName(), Host.nextStarted(activity).getComponent().getClassName());
        activity.findViewById(R.id.rate).performClick();
        // Rate shows a toast first and then opens this app's own store page.
        assertEquals("Please Rate 5 star to Happy Holi Wish Maker", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=" + Host.PACKAGE, Host.nextStarted(activity).getDataString());
    }
}

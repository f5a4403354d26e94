/*
 * Checks the form in MainActivity. Submit validates the three text fields in order and starts the
 * editor only when all are filled. Each colour button opens a dialog of eight swatches, whose OK
 * stores the colour and recolours the field. The options menu builds share, store and privacy
 * intents. A notification extra is stored, logged to analytics and opened as a store page. Each
 * test starts from Host.start and a freshly set-up form held in controller and form.
 */
package com.miveza.happyholiwishmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.EditText;

import com.miveza.happyholiwishmaker.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The form: its checks, the colour pickers, the menu, and a notification click that opens it. */
@RunWith(RobolectricTestRunner.class)
public class FormTest {

    private ActivityController<MainActivity> controller;
    private MainActivity form;

    @Before
    public void setUp() {
        Host.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        form = controller.get();
    }

    private void type(int id, String text) {
        form.<EditText>findViewById(id).setText(text);
    }

    /**
     * Resetting first keeps an older toast from passing the check, and the null start intent
     * proves the form stayed put.
     */
    private void submitExpecting(String toast) {
        ShadowToast.reset();
        form.findViewById(R.id.submit).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(Host.nextStarted(form));
    }

    @Test
    public void checksFieldsInOrderThenOpensEditorWithTheTexts() {
        // Blank and whitespace-only values both count as empty. The first empty field, in the
        // order your name, birthday name, shayari, picks the toast, so filling one moves the check
        // to the next.
        type(R.id.your_name, "  ");
        type(R.id.birthday_name, "");
        type(R.id.selected_shayari, "");
        submitExpecting("Please enter Your Name");
        type(R.id.your_name, "Asha");
        submitExpecting("Please enter Girl / Boy Name");
        type(R.id.birthday_name, "Ravi");
        type(R.id.selected_shayari, " \n ");
        submitExpecting("Please enter Shayari");

        type(R.id.selected_shayari, "Rang barse");
        // With all three filled, the texts go to the editor under the extras your_name,
        // birthday_name and shayari.
        form.findViewById(R.id.submit).performClick();
        Intent editor = Host.nextStarted(form);
        assertEquals(EditPreviewActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("Asha", editor.getStringExtra("your_name"));
        assertEquals("Ravi", editor.getStringExtra("birthday_name"));
        assertEquals("Rang barse", editor.getStringExtra("shayari"));
    }

    @Test
    public void colourPickerOkSavesAndRecoloursCancelKeeps() {
        form.findViewById(R.id.n_color).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(picker.isShowing());
        assertEquals("Choose color", shadowOf(picker).getTitle().toString());
        ViewGroup swatches = (ViewGroup) shadowOf(picker).getView();
        // There are eight swatches, and the one at index 4 is expected to be blue.
        assertEquals(8, swatches.getChildCount());
        swatches.getChildAt(4).performClick();
        // Host.click idles the main looper after the click, because dialog buttons deliver their
        // click through it.
        Host.click(picker.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(Color.BLUE, Host.prefs().getInt(Constants.nameColorKey, 0));
        assertEquals(Color.BLUE, form.<EditText>findViewById(R.id.your_name).getCurrentTextColor());

        form.findViewById(R.id.s_color).performClick();
        picker = ShadowAlertDialog.getLatestAlertDialog();
        ((ViewGroup) shadowOf(picker).getView()).getChildAt(0).performClick();
        // Cancel throws away the swatch picked at index 0: nothing is stored and the shayari field
        // keeps its default gray.
        Host.click(picker.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(!Host.prefs().contains(Constants.shayariColorKey));
        assertEquals(Color.GRAY, form.<EditText>findViewById(R.id.selected_shayari).getCurrentTextColor());

        // Saved colours show when the form opens again.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Color.BLUE, again.<EditText>findViewById(R.id.your_name).getCurrentTextColor());
        assertEquals(Color.GRAY, again.<EditText>findViewById(R.id.birthday_name).getCurrentTextColor());
    }

    @Test
    public void menuSharesRatesOpensMoreAppsAndPrivacy() {
        shadowOf(form).clickMenuItem(R.id.share_app);
        Intent chooser = Host.nextStarted(form);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text ends with the store link built from the package name.
        assertEquals("Hey check out *\"Happy Holi Wish Maker\"* app at: \n\n"
                + "https://play.google.com/store/apps/details?id=" + Host.PACKAGE, share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(form).clickMenuItem(R.id.rate_app);
        assertEquals("Please Rate 5 star to Happy Holi Wish Maker", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=" + Host.PACKAGE, Host.nextStarted(form).getDataString());

        shadowOf(form).clickMenuItem(R.id.more_app);
        assertTrue(Host.nextStarted(form).getDataString().startsWith("https://play.google.com/store/apps/developer?id="));

        shadowOf(form).clickMenuItem(R.id.privacy);
        Intent privacy = Host.nextStarted(form);
        assertEquals(PrivacyPolicyActivity.class.getName(), privacy.getComponent().getClassName());
        // The privacy screen is told it was opened from the menu through the fromMenu extra.
        assertTrue(privacy.getBooleanExtra("fromMenu", false));
    }

    @Test
    public void notificationClickSavesPackageAndOpensItsStorePage() throws Exception {
        Intent opened = new Intent(form, MainActivity.class).putExtra("notification_message", "com.publisher.rakhicards");
        MainActivity clicked = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        assertEquals("com.publisher.rakhicards", Host.prefs().getString("last_notification_package", null));
        // The form subscribes to both topics; Firebase queues them in its own preferences until it is online.
        assertTrue(com.google.firebase.FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("com.google.android.gms.appid", 0)
                .getString("topic_operation_queue", "").contains(",S!mayin,S!" + Host.PACKAGE));
        assertEquals("market://details?id=com.publisher.rakhicards", Host.nextStarted(clicked).getDataString());

        // A later click reaches the open form through onNewIntent; a value that is no package id opens nothing.
        controller.newIntent(new Intent().putExtra("notification_message", "Happy Holi!"));
        assertEquals("Happy Holi!", Host.prefs().getString("last_notification_package", null));
        assertNull(Host.nextStarted(form));
        // Each click is logged as a notification_click event with the extra as item_name, in the
        // order of the clicks.
        java.util.List<String> clicks = Host.analyticsEvents("notification_click");
        assertEquals(2, clicks.size());
        assertTrue(clicks.get(0).startsWith("Bundle[{item_name=com.publisher.rakhicards,"));
        assertTrue(clicks.get(1).startsWith("Bundle[{item_name=Happy Holi!,"));
    }
}

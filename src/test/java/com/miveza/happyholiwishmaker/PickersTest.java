/*
 * Walks each picker as a user would. A form button starts the picker, the picker activity is built
 * separately while the form is paused and stopped, and a choice is saved to preferences and ticked
 * in the list. Restarting the form then shows that choice. pickFromGrid runs these steps for the
 * image and background grids with their key, array and form view. The shayari test covers the
 * tabbed list, whose choice fills the form's text field.
 */
package com.miveza.happyholiwishmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.miveza.happyholiwishmaker.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The image, background and shayari pickers, and what the form shows when it comes back. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    private ActivityController<MainActivity> form;

    @Before
    public void setUp() {
        Host.start();
        form = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Opens the picker as the form's button does, and leaves the form paused behind it. */
    private <T extends AppCompatActivity> T open(int button, Class<T> picker) {
        form.get().findViewById(button).performClick();
        // Under Robolectric the click only records the start intent, so after its class is checked
        // the picker is built by hand.
        assertEquals(picker.getName(), Host.nextStarted(form.get()).getComponent().getClassName());
        // Pausing and stopping the form here lets restart().resume() later replay the return from
        // the picker.
        form.pause().stop();
        return Robolectric.buildActivity(picker).setup().get();
    }

    /**
     * Returns the index of the one child row whose tick is visible, or -1 when none is; a second
     * visible tick fails the test.
     */
    private static int tickedRow(AbsListView list) {
        int ticked = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.tick).getVisibility() == View.VISIBLE) {
                assertEquals("one tick at most", -1, ticked);
                ticked = i;
            }
        }
        return ticked;
    }

    private static void assertShows(ImageView view, int drawableId) {
        Drawable expected = view.getContext().getDrawable(drawableId);
        assertEquals(expected.getIntrinsicWidth(), view.getDrawable().getIntrinsicWidth());
        // The resource id recorded by the shadow shows which drawable the view actually holds.
        assertEquals(shadowOf(expected).getCreatedFromResId(), shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    private void pickFromGrid(int button, Class<? extends AppCompatActivity> picker, String key, int[] images, int imageView) throws InterruptedException {
        AppCompatActivity screen = open(button, picker);
        AbsListView grid = screen.findViewById(R.id.image_list);
        // populateItems turns the adapter's rows into child views, so a child's index equals its
        // position.
        shadowOf(grid).populateItems();
        assertEquals(images.length, grid.getChildCount());
        ImageView last = grid.getChildAt(images.length - 1).findViewById(R.id.img);
        // Glide loads the pictures asynchronously, so the test waits until the last row has its
        // drawable.
        Host.idleUntil(() -> last.getDrawable() != null);
        assertTrue("Glide loaded the picture", last.getDrawable() != null);
        // Nothing is saved yet, so the first row is ticked by default.
        assertEquals(0, tickedRow(grid));
        shadowOf(grid).performItemClick(2);
        // Repopulating rebuilds the rows, so the tick moves to the clicked position 2, which is
        // also the index written to preferences.
        shadowOf(grid).populateItems();
        assertEquals(2, Host.prefs().getInt(key, -1));
        assertEquals(2, tickedRow(grid));
        shadowOf(screen).clickMenuItem(R.id.finish);
        assertTrue(screen.isFinishing());

        // Restarting the form, as on return from the picker, reloads the saved index and shows
        // images[2].
        form.restart().resume();
        assertShows(form.get().findViewById(imageView), images[2]);
    }

    @Test
    public void pickedImageIsSavedTickedAndShownOnTheForm() throws Exception {
        pickFromGrid(R.id.select_image, SelectImageActivity.class, Constants.SELECTED_IMAGE_KEY, Constants.IMAGES, R.id.selected_image);
    }

    @Test
    public void pickedBackgroundIsSavedTickedAndShownOnTheForm() throws Exception {
        pickFromGrid(R.id.select_bg_image, SelectBackgroundImageActivity.class, Constants.selectedBgKey, Constants.BACKGROUND_IMAGES, R.id.selected_bg_image);
    }

    @Test
    public void pickedShayariIsSavedTickedAndFillsTheFormField() {
        // A saved English position of 1 is expected to preselect the second English row.
        Host.prefs().edit().putInt(Constants.SECONDARY_POSITION_KEY, 1).commit();
        form.get().<EditText>findViewById(R.id.selected_shayari).setText("typed first");
        SelectShayariActivity screen = open(R.id.select_shayari, SelectShayariActivity.class);
        // By the time the picker is open, the typed text has been saved under
        // SELECTED_SHAYARI_KEY.
        assertEquals("typed first", Host.prefs().getString(Constants.SELECTED_SHAYARI_KEY, null));

        TabLayout tabs = screen.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Hindi", tabs.getTabAt(0).getText().toString());
        assertEquals("English", tabs.getTabAt(1).getText().toString());

        ViewPager pager = screen.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        // The looper must idle after switching tabs so the pager creates the second fragment's
        // view.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The fragment's root view is the ListView of that language's verses.
        ListView english = (ListView) ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        shadowOf(english).populateItems();
        assertEquals(Constants.SECONDARY_SHAYARIS.length, english.getChildCount());
        assertEquals(Constants.SECONDARY_SHAYARIS[0], ((TextView) english.getChildAt(0).findViewById(R.id.shayari)).getText().toString());
        assertEquals(1, tickedRow(english));

        // Clicking row 2 saves the language name and that position under the secondary key, and
        // leaves the primary position unset.
        shadowOf(english).performItemClick(2);
        shadowOf(english).populateItems();
        assertEquals(2, tickedRow(english));
        assertEquals("English", Host.prefs().getString(Constants.SELECTED_LANG_KEY, null));
        assertEquals(2, Host.prefs().getInt(Constants.SECONDARY_POSITION_KEY, -1));
        assertEquals(0, Host.prefs().getInt(Constants.PRIMARY_POSITION_KEY, 0));
        // The up button finishes the picker.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());

        form.restart().resume();
        // On return, the form's field holds the chosen verse in place of the typed text.
        assertEquals(Constants.SECONDARY_SHAYARIS[2], form.get().<EditText>findViewById(R.id.selected_shayari).getText().toString());
    }
}

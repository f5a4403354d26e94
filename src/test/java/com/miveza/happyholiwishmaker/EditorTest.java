/*
 * Drives the card editor under Robolectric. Preferences and intent extras decide what it shows,
 * the next menu item captures the card to a file and starts the preview, and pixel reads of that
 * file check what was drawn. The preview test writes its own JPEG to the path the editor uses. It
 * then checks saving to a numbered copy and the share intents, which carry a content URI.
 * Host.start runs before each test so analytics and preferences work on the fresh Application.
 */
package com.miveza.happyholiwishmaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miveza.happyholiwishmaker.utils.Constants;
import com.miveza.happyholiwishmaker.utils.ShareHelper;
import com.miveza.happyholiwishmaker.utils.sticker.StickerImageView;
import com.miveza.happyholiwishmaker.utils.sticker.StickerView;
import com.miveza.happyholiwishmaker.utils.sticker.TextStickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The card editor with its stickers, the capture, and the preview that saves and shares it. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * These are the colours the card should show at the sampled points for background index 2 and
     * image index 2; near() compares against them.
     */
    private static final int LIGHT_GREEN = Color.rgb(200, 230, 201), GREEN = Color.rgb(67, 160, 71);

    @Before
    public void setUp() {
        Host.start();
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible, and the
     * size and pixel checks rely on that.
     */
    private ActivityController<EditPreviewActivity> openEditor() {
        Intent intent = new Intent().putExtra("your_name", "Asha").putExtra("birthday_name", "Ravi")
                .putExtra("shayari", "Rang barse");
        return Robolectric.buildActivity(EditPreviewActivity.class, intent).setup();
    }

    /**
     * Tolerance is under 12 per channel, with alpha ignored, which absorbs JPEG compression error:
     * 200 against 210 passes, 200 against 212 fails.
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 12 && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12;
    }

    /** The colour of the sticker's left edge, where its border is drawn while the controls show. */
    private static int edgeColour(View sticker) {
        // The sticker is drawn alone into a fresh bitmap, so the result shows whether its border
        // is being drawn right now, apart from any capture.
        Bitmap bitmap = Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(bitmap));
        // x = 1 lies on the border stroke, which StickerView draws one pixel in from the edge.
        return bitmap.getPixel(1, sticker.getHeight() / 2);
    }

    @Test
    public void editorBuildsCardAndNextCapturesItForPreview() throws Exception {
        // Index 2 picks the third entry of each array, and only the name and shayari colours are
        // stored, so the hbd title has no colour of its own.
        Host.prefs().edit().putInt(Constants.SELECTED_IMAGE_KEY, 2).putInt(Constants.selectedBgKey, 2)
                .putInt(Constants.nameColorKey, Color.RED).putInt(Constants.shayariColorKey, Color.BLUE).commit();
        ActivityController<EditPreviewActivity> controller = openEditor();
        EditPreviewActivity editor = controller.get();
        assertEquals("Asha", editor.<TextView>findViewById(R.id.your_name).getText().toString());
        assertEquals("Ravi", editor.<TextView>findViewById(R.id.birthday_name).getText().toString());
        // your_title takes the stored name colour, while hbd, with no birthday colour stored,
        // keeps colorPrimary.
        assertEquals(Color.RED, editor.<TextView>findViewById(R.id.your_title).getCurrentTextColor());
        assertEquals(editor.getColor(R.color.colorPrimary), editor.<TextView>findViewById(R.id.hbd).getCurrentTextColor());

        ViewGroup canvas = editor.findViewById(R.id.canvas);
        // The photo sticker is the canvas's first child and the text sticker its second; each
        // sticker's own first child is its inner view.
        StickerImageView photo = (StickerImageView) canvas.getChildAt(0);
        TextView shayari = (TextView) ((TextStickerView) canvas.getChildAt(1)).getChildAt(0);
        assertEquals(R.drawable.image_3, shadowOf(((ImageView) photo.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals("Rang barse", shayari.getText().toString());
        assertEquals(Color.BLUE, shayari.getCurrentTextColor());
        // With the controls showing, the left-edge pixel is the border's DKGRAY.
        assertEquals(Color.DKGRAY, edgeColour(photo));

        // next hides the controls before the capture, and the assertions show they stay hidden
        // until the activity resumes again.
        shadowOf(editor).clickMenuItem(R.id.next);
        assertNotEquals("controls hidden for the capture", Color.DKGRAY, edgeColour(photo));
        Intent preview = Host.nextStarted(editor);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        String path = preview.getStringExtra("bitmap_image");
        // The capture goes to the file that ShareHelper.getImageFile(true) names, and only its
        // path travels in the extra.
        assertEquals(new ShareHelper(editor).getImageFile(true).getAbsolutePath(), path);

        View root = editor.findViewById(R.id.root);
        Bitmap card;
        try (java.io.InputStream in = new java.io.FileInputStream(path)) {
            card = BitmapFactory.decodeStream(in);
        }
        // The capture covers the whole root view at its pixel size.
        assertEquals(root.getWidth(), card.getWidth());
        assertEquals(root.getHeight(), card.getHeight());
        // Sticker positions are relative to canvas, so adding canvas's offset gives card
        // coordinates when canvas sits directly in root.
        int photoX = canvas.getLeft() + photo.getLeft(), photoY = canvas.getTop() + photo.getTop();
        // Four pixels left of the photo is plain background. One pixel inside is where the border
        // would be, so background there proves the capture left the controls out. The centre shows
        // the picture.
        assertTrue("background", near(LIGHT_GREEN, card.getPixel(photoX - 4, photoY + photo.getHeight() / 2)));
        assertTrue("no border", near(LIGHT_GREEN, card.getPixel(photoX + 1, photoY + photo.getHeight() / 2)));
        assertTrue("picture", near(GREEN, card.getPixel(photoX + photo.getWidth() / 2, photoY + photo.getHeight() / 2)));

        // Pausing and resuming brings the controls back for editing.
        controller.pause().resume();
        assertEquals(Color.DKGRAY, edgeColour(photo));

        // A file that can't be opened (no storage access) leaves the capture out, with no crash.
        assertTrue(new File(path).delete() && new File(path).mkdir());
        shadowOf(editor).clickMenuItem(R.id.next);
        assertEquals(path, Host.nextStarted(editor).getStringExtra("bitmap_image"));
    }

    /**
     * MotionEvent.obtain sets the raw coordinates equal to x and y, so the sticker, which moves by
     * raw deltas, follows exactly the offsets given here.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void stickerMovesWhenDraggedAndResizesByItsHandle() {
        StickerView sticker = (StickerView) openEditor().get().<ViewGroup>findViewById(R.id.canvas).getChildAt(0);
        float x = sticker.getX(), y = sticker.getY();
        int width = sticker.getWidth(), height = sticker.getHeight();
        // A press at the centre is outside the handle, so the move drags: +30, +40 shifts the
        // position by the same amounts and leaves the width unchanged.
        touch(sticker, MotionEvent.ACTION_DOWN, width / 2f, height / 2f);
        touch(sticker, MotionEvent.ACTION_MOVE, width / 2f + 30, height / 2f + 40);
        touch(sticker, MotionEvent.ACTION_UP, width / 2f + 30, height / 2f + 40);
        assertEquals(x + 30, sticker.getX(), 0.01);
        assertEquals(y + 40, sticker.getY(), 0.01);
        assertEquals(width, sticker.getLayoutParams().width);

        // A press 2 px inside the lower-right corner lands on the handle, so moving +20, +10 from
        // it resizes by those amounts and leaves the position where the drag put it.
        touch(sticker, MotionEvent.ACTION_DOWN, width - 2, height - 2);
        touch(sticker, MotionEvent.ACTION_MOVE, width + 18, height + 8);
        assertEquals(width + 20, sticker.getLayoutParams().width);
        assertEquals(height + 10, sticker.getLayoutParams().height);
        assertEquals(x + 30, sticker.getX(), 0.01);
    }

    @Test
    public void previewShowsCardAndSavesAndSharesIt() throws Exception {
        // The MainActivity gives ShareHelper a context for working out the capture file's path.
        ShareHelper helper = new ShareHelper(Robolectric.setupActivity(MainActivity.class));
        File captured = helper.getImageFile(true);
        try (FileOutputStream out = new FileOutputStream(captured)) {
            // A 40 by 30 JPEG gives the preview a known width to check its drawable against.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class,
                new Intent().putExtra("bitmap_image", captured.getAbsolutePath())).setup().get();
        assertEquals(40, preview.<ImageView>findViewById(R.id.preview).getDrawable().getIntrinsicWidth());

        // save copies the capture byte for byte into the same folder under a numeric .jpeg name
        // and hands the copy to the media scanner.
        shadowOf(preview).clickMenuItem(R.id.save);
        assertEquals("Image downloaded successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
        File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertEquals(captured.getParentFile(), saved.getParentFile());
        assertTrue(saved.getName().matches("\\d+\\.jpeg"));
        assertArrayEquals(Files.readAllBytes(captured.toPath()), Files.readAllBytes(saved.toPath()));

        shadowOf(preview).clickMenuItem(R.id.share);
        // Share intents come wrapped in a chooser, so the inner intent is read from its
        // EXTRA_INTENT.
        Intent share = Host.nextStarted(preview).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertNull(share.getPackage());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The capture is shared through a content URI under the app's provider authority, not as a
        // file path.
        assertEquals("content://com.miveza.happyholiwishmaker.provider/cards/.tmp.jpeg", stream.toString());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("app at: \nhttps://play.google.com/store/apps/details?id=" + Host.PACKAGE));

        shadowOf(preview).clickMenuItem(R.id.whatsapp);
        Intent whatsapp = Host.nextStarted(preview).getParcelableExtra(Intent.EXTRA_INTENT);
        // The whatsapp item builds the same share but pins it to the com.whatsapp package, with
        // the same stream URI.
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(stream, whatsapp.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}

/*
 * Lays out the greeting card on screen and passes a snapshot of it to PreviewActivity. onCreate
 * reads the two names and the shayari from the launching intent and sets a bundled font on the
 * five title and name texts. It then calls applyPreferences, which reads the image index,
 * background index and three colors saved in the package-named preferences file. The photo and
 * shayari are placed as movable sticker views inside the canvas layout. Choosing Next hides the
 * sticker controls, writes the root layout to a JPEG through saveBitmap and starts PreviewActivity
 * with that file's path; onResume shows the controls again on return.
 */
package com.miveza.happyholiwishmaker;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.miveza.happyholiwishmaker.utils.Constants;
import com.miveza.happyholiwishmaker.utils.ShareHelper;
import com.miveza.happyholiwishmaker.utils.sticker.StickerImageView;
import com.miveza.happyholiwishmaker.utils.sticker.TextStickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EditPreviewActivity extends AppCompatActivity {

    Toolbar toolbar;
    AdView bannerAd;
    InterstitialAd interstitialAd;
    RelativeLayout rootLayout;
    FrameLayout canvasLayout;
    /**
     * Both stickers are created in code rather than inflated, and applyPreferences attaches them
     * to canvasLayout.
     */
    StickerImageView photoView;
    TextStickerView shayariView;
    TextView nameTitleView, nameView, birthdayTitleView, birthdayNameView, hbdView;
    String shayari;
    ShareHelper appHelper;
    Intent previewIntent;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Indexes into Constants.IMAGES and Constants.BACKGROUND_IMAGES, refreshed from prefs by
     * applyPreferences and 0 when nothing was saved.
     */
    int selectedImageIndex = 0, selectedBgIndex = 0;
    /*request code of the storage permission request*/
    final int requestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_preview);
        appHelper = new ShareHelper(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Edit Preview");

        /*start adds*/
        try {
            // Any exception from the ad view is swallowed so that a failing ad does not stop
            // onCreate.
            bannerAd = (AdView) findViewById(R.id.edit_preview_banner);
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAd.loadAd(adRequest);
        } catch (Exception e) {
        }
        try {
            // The interstitial is loaded here so that it may be ready by the time shareImage
            // checks isLoaded.
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial));
            interstitialAd.loadAd(new AdRequest.Builder().build());
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() { }

                @Override
                public void onAdFailedToLoad(int i) { }

                @Override
                public void onAdOpened() { }

                @Override
                public void onAdClosed() {
                    /*load the next interstitial*/
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void onAdLeftApplication() { }
            });
        } catch (Exception e) {
        }
        /*end adds*/

        prefs = getSharedPreferences(appHelper.getPackageName(), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        /*request for phone storage access permission*/
        requestStoragePermission();

        // Built once and reused by shareImage, so each press of Next overwrites the bitmap_image
        // extra with the newest path.
        previewIntent = new Intent(this, PreviewActivity.class);

        rootLayout = (RelativeLayout) findViewById(R.id.root);
        canvasLayout = (FrameLayout) findViewById(R.id.canvas);
        nameTitleView = (TextView) findViewById(R.id.your_title);
        nameView = (TextView) findViewById(R.id.your_name);
        birthdayTitleView = (TextView) findViewById(R.id.birthday_title);
        birthdayNameView = (TextView) findViewById(R.id.birthday_name);
        hbdView = (TextView) findViewById(R.id.hbd);
        // The stickers must exist before applyPreferences runs, because it sets their drawable,
        // text and color.
        photoView = new StickerImageView(this);
        shayariView = new TextStickerView(this);

        // These extra keys are the ones MainActivity puts on the intent when its submit button
        // passes validation.
        nameView.setText(getIntent().getStringExtra("your_name"));
        birthdayNameView.setText(getIntent().getStringExtra("birthday_name"));
        shayari = getIntent().getStringExtra("shayari");

        // The same asset font is applied to all five text views.
        Typeface customFont = Typeface.createFromAsset(getAssets(), "fonts/Harley.ttf");
        nameTitleView.setTypeface(customFont);
        nameView.setTypeface(customFont);
        birthdayTitleView.setTypeface(customFont);
        birthdayNameView.setTypeface(customFont);
        hbdView.setTypeface(customFont);

        applyPreferences();
    }

    /*request for phone storage access permission*/
    private void requestStoragePermission() {
        /*if App does not have access permission to phone storage*/
        if (ContextCompat.checkSelfPermission(EditPreviewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The system prompt is shown only when no rationale is due; when a rationale is
            // expected, this method does nothing and shows no explanation.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                /*request App for phone storage permission*/
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        }
    }

    /**
     * Captures rootLayout, which holds the background, the titles and the canvas with both
     * stickers, through its drawing cache and writes it as JPEG. requestPermissions does not wait
     * for the user's answer, so the write below runs in the same call. An IOException is only
     * logged.
     */
    private void saveBitmap(File imageFile) {
        /*request for read/write phone storage permission first*/
        /*if phone storage permission is not granted yet*/
        requestStoragePermission();

        /*start capture screen image*/
        rootLayout.setDrawingCacheEnabled(true);
        Bitmap bitmap = rootLayout.getDrawingCache();
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(imageFile);
            // Quality 100 is the highest JPEG setting, which trades file size for sharpness.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when Next is chosen. It hides the sticker handles, saves the snapshot to the file from
     * getImageFile(true), opens PreviewActivity with that file's absolute path, and shows the
     * interstitial if it has loaded. The handles stay hidden until onResume or applyPreferences
     * shows them.
     */
    private void shareImage() {
        /*hide edit controls of stickers*/
        photoView.setControlItemsHidden(true);
        shayariView.setControlItemsHidden(true);

        File imageFile = appHelper.getImageFile(true);
        // The file is written before PreviewActivity starts, so the path it receives already holds
        // the image, unless the file could not be opened for writing.
        saveBitmap(imageFile);

        previewIntent.putExtra("bitmap_image", imageFile.getAbsolutePath());
        startActivity(previewIntent);
        try {
            // Checking isLoaded keeps show from being called before an ad is ready, and any ad
            // failure is ignored because the preview has already been started.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Applies the saved choices to the card. Indexes default to 0 and colors to colorPrimary when
     * unset. A stored index outside the matching array makes the lookup throw
     * ArrayIndexOutOfBoundsException.
     */
    private void applyPreferences() {
        /*show edit controls of stickers*/
        photoView.setControlItemsHidden(false);
        shayariView.setControlItemsHidden(false);

        selectedImageIndex = prefs.getInt(Constants.SELECTED_IMAGE_KEY, 0);
        photoView.setImageDrawable(getResources().getDrawable(Constants.IMAGES[selectedImageIndex]));
        // A view can have only one parent, so detaching it first lets this method run again
        // without addView throwing IllegalStateException.
        if (photoView.getParent() != null) {
            ((ViewGroup) photoView.getParent()).removeView(photoView);
        }
        canvasLayout.addView(photoView);

        shayariView.setText(shayari);
        if (shayariView.getParent() != null) {
            ((ViewGroup) shayariView.getParent()).removeView(shayariView);
        }
        canvasLayout.addView(shayariView);

        selectedBgIndex = prefs.getInt(Constants.selectedBgKey, 0);
        rootLayout.setBackgroundResource(Constants.BACKGROUND_IMAGES[selectedBgIndex]);

        // The name color tints the title and the name, and the birthday color below tints its
        // title, its name and the hbd text.
        int nColor = prefs.getInt(Constants.nameColorKey, ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        nameTitleView.setTextColor(nColor);
        nameView.setTextColor(nColor);

        int bColor = prefs.getInt(Constants.birthdayColorKey, ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        birthdayTitleView.setTextColor(bColor);
        birthdayNameView.setTextColor(bColor);
        hbdView.setTextColor(bColor);

        int sColor = prefs.getInt(Constants.shayariColorKey, ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        shayariView.setColor(sColor);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_preview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // next builds the snapshot and opens the preview, and home behaves like Back.
        switch (item.getItemId()) {
            case R.id.share_app:
                appHelper.shareApp();
                return true;
            case R.id.rate_app:
                appHelper.rateApp();
                return true;
            case R.id.more_app:
                appHelper.openStore();
                return true;
            case R.id.next:
                shareImage();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                return;
            }
        }
    }

    /**
     * Returning from PreviewActivity arrives here, so the handles that shareImage hid come back
     * for further editing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        /*show edit control for stickers*/
        photoView.setControlItemsHidden(false);
        shayariView.setControlItemsHidden(false);
    }
}

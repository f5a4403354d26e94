/*
 * Shows the JPEG written by EditPreviewActivity, whose absolute path arrives as the bitmap_image
 * extra, and offers actions on it. Both share items pass that path to ShareHelper with a flag that
 * is true only for R.id.whatsapp. Save copies the file to the location given by
 * getImageFile(false) and reports the boolean result in a toast.
 */
package com.miveza.happyholiwishmaker;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.miveza.happyholiwishmaker.utils.ShareHelper;

import java.io.File;

public class PreviewActivity extends AppCompatActivity {

    AdView bannerAd;
    Toolbar toolbar;
    ImageView previewImage;
    ShareHelper appHelper;
    String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        appHelper = new ShareHelper(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Preview");

        /*load banner ads*/
        try {
            bannerAd = (AdView) findViewById(R.id.preview_banner);
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAd.loadAd(adRequest);
        } catch (Exception e) { }

        previewImage = (ImageView) findViewById(R.id.preview);

        imagePath = getIntent().getStringExtra("bitmap_image");
        // The extra is a bare file path with no scheme, so the parsed Uri is loaded by ImageView
        // as a file path.
        previewImage.setImageURI(Uri.parse(imagePath));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_preview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.whatsapp:
                // The true flag separates this item from the general share below, which passes
                // false with the same path.
                appHelper.shareImage(imagePath, true);
                return true;
            case R.id.share:
                appHelper.shareImage(imagePath, false);
                return true;
            case R.id.save:
                // The source is the file EditPreviewActivity wrote, and the destination comes from
                // getImageFile(false).
                File imageFile = appHelper.getImageFile(false);
                boolean saved = appHelper.copyImage(imagePath, imageFile.getAbsolutePath());
                Toast.makeText(this, saved ? "Image downloaded successfully" : "Image could not be saved",
                        Toast.LENGTH_SHORT).show();
                return true;
            case R.id.share_app:
                appHelper.shareApp();
                return true;
            case R.id.rate_app:
                appHelper.rateApp();
                return true;
            case R.id.more_app:
                appHelper.openStore();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

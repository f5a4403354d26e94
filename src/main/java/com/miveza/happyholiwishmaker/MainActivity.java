/*
 * Collects the card's inputs and keeps most choices in the package-named shared preferences file
 * that the other screens read. Each of the three select buttons saves the current shayari text
 * before opening its picker screen. onResume calls loadPreferences, so a choice made on a picker
 * screen shows on return. Each color swatch opens a color wheel dialog whose Ok stores the color
 * and tints the matching input. Submit checks that all three fields hold non-blank text and then
 * starts EditPreviewActivity with the names and shayari as extras. ShareHelper's receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.miveza.happyholiwishmaker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.miveza.happyholiwishmaker.utils.Constants;
import com.miveza.happyholiwishmaker.utils.ShareHelper;

public class MainActivity extends AppCompatActivity {

    Toolbar toolbar;
    AdView bannerAd;
    ShareHelper appHelper;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Local copies of the saved indexes, refreshed by every loadPreferences call.
     */
    int selectedImageIndex, selectedBgIndex;
    EditText nameInput, birthdayInput, shayariInput;
    Button selectImageButton, selectBgButton, selectShayariButton, submitButton;
    ImageView selectedImageView, selectedBgView, nColorView, bColorView, sColorView;

    /**
     * Shared by all click handlers, each of which replaces it before starting its screen.
     */
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        appHelper = new ShareHelper(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        /*load adds*/
        try {
            // A failing ad view is ignored so that the form still opens.
            bannerAd = (AdView) findViewById(R.id.main_banner);
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAd.loadAd(adRequest);
        } catch (Exception e) {
        }

        // Hands the launch intent to ShareHelper; onNewIntent repeats this for intents that arrive
        // while the activity is alive.
        appHelper.registerReceiver(getIntent());

        prefs = getSharedPreferences(appHelper.getPackageName(), Context.MODE_PRIVATE);
        // commit writes synchronously, so a value saved through this editor can be read by the
        // next screen's onCreate.
        prefsEditor = prefs.edit();
        nameInput = (EditText) findViewById(R.id.your_name);
        birthdayInput = (EditText) findViewById(R.id.birthday_name);
        selectedImageView = (ImageView) findViewById(R.id.selected_image);
        selectedBgView = (ImageView) findViewById(R.id.selected_bg_image);
        shayariInput = (EditText) findViewById(R.id.selected_shayari);
        nColorView = (ImageView) findViewById(R.id.n_color);
        bColorView = (ImageView) findViewById(R.id.b_color);
        sColorView = (ImageView) findViewById(R.id.s_color);
        selectImageButton = (Button) findViewById(R.id.select_image);
        selectBgButton = (Button) findViewById(R.id.select_bg_image);
        selectShayariButton = (Button) findViewById(R.id.select_shayari);
        submitButton = (Button) findViewById(R.id.submit);

        // Fills the form from the saved values; onResume calls it again after every return.
        loadPreferences();

        selectImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed shayari is saved before leaving because loadPreferences in onResume
                // overwrites the field with the stored value on return, which would otherwise lose
                // unsaved edits.
                String shayari = shayariInput.getText().toString();
                prefsEditor.putString(Constants.SELECTED_SHAYARI_KEY, shayari);
                prefsEditor.commit();

                intent = new Intent(MainActivity.this, SelectImageActivity.class);
                startActivity(intent);
            }
        });

        selectBgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String shayari = shayariInput.getText().toString();
                prefsEditor.putString(Constants.SELECTED_SHAYARI_KEY, shayari);
                prefsEditor.commit();

                intent = new Intent(MainActivity.this, SelectBackgroundImageActivity.class);
                startActivity(intent);
            }
        });

        selectShayariButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String shayari = shayariInput.getText().toString();
                prefsEditor.putString(Constants.SELECTED_SHAYARI_KEY, shayari);
                prefsEditor.commit();

                intent = new Intent(MainActivity.this, SelectShayariActivity.class);
                startActivity(intent);
            }
        });

        // Ok saves the color under nameColorKey, which EditPreviewActivity applies to both name
        // texts; Cancel leaves everything unchanged.
        nColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColorPickerDialogBuilder.with(MainActivity.this)
                        .setTitle("Choose color")
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .setPositiveButton("Ok", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                prefsEditor.putInt(Constants.nameColorKey, selectedColor);
                                prefsEditor.commit();
                                nameInput.setTextColor(selectedColor);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .build()
                        .show();
            }
        });

        // The birthday color is stored here and later tints the birthday title, the birthday name
        // and the hbd text on the card.
        bColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColorPickerDialogBuilder.with(MainActivity.this)
                        .setTitle("Choose color")
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .setPositiveButton("Ok", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                prefsEditor.putInt(Constants.birthdayColorKey, selectedColor);
                                prefsEditor.commit();
                                birthdayInput.setTextColor(selectedColor);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .build()
                        .show();
            }
        });

        // The shayari color is stored here and later becomes the color of the shayari sticker.
        sColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColorPickerDialogBuilder.with(MainActivity.this)
                        .setTitle("Choose color")
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .setPositiveButton("Ok", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                prefsEditor.putInt(Constants.shayariColorKey, selectedColor);
                                prefsEditor.commit();
                                shayariInput.setTextColor(selectedColor);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .build()
                        .show();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = nameInput.getText().toString();
                String birthdayName = birthdayInput.getText().toString();
                String shayari = shayariInput.getText().toString();
                // Empty or whitespace-only input is rejected ("  " trims to ""). The checks run in
                // order, so only the first missing field is reported.
                if (name.equals("") || name.trim().equals("")) {
                    Toast.makeText(MainActivity.this, "Please enter Your Name", Toast.LENGTH_SHORT).show();
                } else if (birthdayName.equals("") || birthdayName.trim().equals("")) {
                    Toast.makeText(MainActivity.this, "Please enter Girl / Boy Name", Toast.LENGTH_SHORT).show();
                } else if (shayari.equals("") || shayari.trim().equals("")) {
                    Toast.makeText(MainActivity.this, "Please enter Shayari", Toast.LENGTH_SHORT).show();
                } else {
                    // The shayari is saved again so that the main screen shows it the next time it
                    // loads.
                    prefsEditor.putString(Constants.SELECTED_SHAYARI_KEY, shayari);
                    prefsEditor.commit();

                    // The extra keys must match the ones EditPreviewActivity reads: your_name,
                    // birthday_name and shayari.
                    intent = new Intent(MainActivity.this, EditPreviewActivity.class);
                    intent.putExtra("your_name", name);
                    intent.putExtra("birthday_name", birthdayName);
                    intent.putExtra("shayari", shayari);
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * Defaults are index 0 and Color.GRAY when nothing is saved, while EditPreviewActivity uses
     * colorPrimary for the same keys, so an unset color looks different there. Saved indexes must
     * be valid for Constants.IMAGES and BACKGROUND_IMAGES.
     */
    private void loadPreferences() {
        selectedImageIndex = prefs.getInt(Constants.SELECTED_IMAGE_KEY, 0);
        selectedImageView.setImageResource(Constants.IMAGES[selectedImageIndex]);

        selectedBgIndex = prefs.getInt(Constants.selectedBgKey, 0);
        selectedBgView.setImageResource(Constants.BACKGROUND_IMAGES[selectedBgIndex]);

        // The empty default leaves the shayari field blank on first run.
        String shayari = prefs.getString(Constants.SELECTED_SHAYARI_KEY, "");
        shayariInput.setText(shayari);

        int nColor = prefs.getInt(Constants.nameColorKey, Color.GRAY);
        nameInput.setTextColor(nColor);

        int bColor = prefs.getInt(Constants.birthdayColorKey, Color.GRAY);
        birthdayInput.setTextColor(bColor);

        int sColor = prefs.getInt(Constants.shayariColorKey, Color.GRAY);
        shayariInput.setTextColor(sColor);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_common, menu);
        return true;
    }

    /**
     * setIntent makes later getIntent calls return the new intent. The receiver is registered
     * again only when a non-empty notification_message extra is present.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        if (getIntent() != null) {
            if (getIntent().getStringExtra("notification_message") != null) {
                if (!getIntent().getStringExtra("notification_message").equals("")) {
                    appHelper.registerReceiver(getIntent());
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
            case R.id.privacy:
                appHelper.openPrivacyPolicy();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadPreferences();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call made in onCreate.
        appHelper.unregisterReceiver();
    }

}

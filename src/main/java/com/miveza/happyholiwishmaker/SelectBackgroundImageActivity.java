/*
 * Shows the background images in a grid and saves the tapped one as the selected background. The
 * adapter starts from the index stored under selectedBgKey and is updated on each tap so the
 * highlight moves. The new index is committed at once, so leaving by either the finish item or Up
 * keeps it.
 */
package com.miveza.happyholiwishmaker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.miveza.happyholiwishmaker.adapters.BackgroundImageAdapter;
import com.miveza.happyholiwishmaker.utils.Constants;
import com.miveza.happyholiwishmaker.utils.ShareHelper;

public class SelectBackgroundImageActivity extends AppCompatActivity {

    int selectedIndex;
    Toolbar toolbar;
    GridView imageGrid;
    ShareHelper appHelper;
    BackgroundImageAdapter imageAdapter;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_background_image);
        appHelper = new ShareHelper(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Select Background");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        prefs = getSharedPreferences(appHelper.getPackageName(), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        imageGrid = (GridView) findViewById(R.id.image_list);
        // The default of 0 marks the first image when nothing has been saved.
        selectedIndex = prefs.getInt(Constants.selectedBgKey, 0);
        imageAdapter = new BackgroundImageAdapter(this, selectedIndex);
        imageGrid.setAdapter(imageAdapter);

        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The grid position is stored as is and later indexes Constants.BACKGROUND_IMAGES, so the
                // grid order and the array order must match.
                prefsEditor.putInt(Constants.selectedBgKey, position);
                prefsEditor.commit();
                selectedIndex = position;
                // selectedPosition is set directly, and notifyDataSetChanged redraws the cells so
                // the highlight follows the tap.
                imageAdapter.selectedPosition = position;
                imageAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_shayari, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // finish and home both just go back, because the choice is saved on every tap.
            case R.id.finish:
                onBackPressed();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

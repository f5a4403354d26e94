/*
 * Shows a grid of images and keeps the user's choice as an index, under
 * Constants.SELECTED_IMAGE_KEY, in the shared preferences file named after the package. onCreate
 * reads the stored index, or 0 when none is stored, and hands it to ImageAdapter so the grid opens
 * with that cell marked. A tap writes the new position, sets the adapter's selectedPosition and
 * redraws the grid, so the stored value and the highlight move together. The toolbar's up arrow
 * and the finish menu item both just go back.
 */
package com.miveza.happyholiwishmaker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.miveza.happyholiwishmaker.adapters.ImageAdapter;
import com.miveza.happyholiwishmaker.utils.Constants;
import com.miveza.happyholiwishmaker.utils.ShareHelper;

public class SelectImageActivity extends AppCompatActivity{
    Toolbar toolbar;
    GridView imageGrid;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    ImageAdapter adapter;
    int selectedIndex;

    ShareHelper appHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);
        appHelper = new ShareHelper(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Select Image");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // This is the same file name StartActivity opens, so the stored index is visible to other
        // screens that open the file by that name.
        prefs = getSharedPreferences(appHelper.getPackageName(), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        imageGrid = (GridView) findViewById(R.id.image_list);

        selectedIndex = prefs.getInt(Constants.SELECTED_IMAGE_KEY, 0);

        adapter = new ImageAdapter(SelectImageActivity.this, selectedIndex);
        imageGrid.setAdapter(adapter);

        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                prefsEditor.putInt(Constants.SELECTED_IMAGE_KEY, position);
                // commit writes synchronously, so the index is saved before the grid redraws. The
                // adapter field is then set directly because the adapter was built with the old
                // index.
                prefsEditor.commit();
                selectedIndex = position;
                adapter.selectedPosition = position;
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_shayari, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id)
        {
            case R.id.finish:
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

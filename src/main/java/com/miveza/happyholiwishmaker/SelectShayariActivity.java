/*
 * Hosts a tabbed pager of shayari lists with one ShayariFragment per language, the primary
 * language first and the secondary second. setupViewPager builds and attaches the pager adapter,
 * then onCreate links the TabLayout to the pager so the tabs follow the adapter's pages. The
 * toolbar's up arrow and the finish menu item both go back.
 */
package com.miveza.happyholiwishmaker;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.miveza.happyholiwishmaker.adapters.PagerAdapter;
import com.miveza.happyholiwishmaker.fragments.ShayariFragment;
import com.miveza.happyholiwishmaker.utils.Constants;
import com.miveza.happyholiwishmaker.utils.ShareHelper;

public class SelectShayariActivity extends AppCompatActivity {
    Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    ShareHelper appHelper;
    private void setupViewPager(ViewPager viewPager)
    {
        // The pages live in this activity's fragment manager. Each language constant is passed
        // both to its fragment and as the title argument of addFragment, and the order of the
        // addFragment calls sets the page order.
        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
        ShayariFragment primaryFragment = ShayariFragment.newInstance(Constants.PRIMARY_LANG);
        ShayariFragment secondaryFragment = ShayariFragment.newInstance(Constants.SECONDARY_LANG);
        adapter.addFragment(primaryFragment, Constants.PRIMARY_LANG);
        adapter.addFragment(secondaryFragment, Constants.SECONDARY_LANG);
        viewPager.setAdapter(adapter);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_shayari);
        appHelper = new ShareHelper(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Select Shayari");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        setupViewPager(viewPager);
        // This runs after setupViewPager because the TabLayout builds its tabs from the adapter
        // already set on the pager.
        tabLayout.setupWithViewPager(viewPager);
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

package com.miveza.happyholiwishmaker.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * fragments and titles are parallel lists, and position indexes both of them. Only addFragment
 * keeps their lengths equal.
 */
public class PagerAdapter extends FragmentPagerAdapter {
    //List of fragment items
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public PagerAdapter(FragmentManager fm) {
        super(fm);
    }

    //Returns the fragment at the given position
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    //Function to add a fragment item with its title
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int getCount() {
        // The count comes from fragments alone, so a title must be added with every fragment or
        // getPageTitle(position) goes out of range.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}

package com.miveza.happyholiwishmaker.adapters;

import androidx.fragment.app.d;
import androidx.fragment.app.j;
import androidx.fragment.app.n;

import java.util.ArrayList;
import java.util.List;

/**
 * fragments and titles are parallel lists, and position indexes both of them. Only addFragment
 * keeps their lengths equal.
 */
public class PagerAdapter extends n {
    //List of fragment items
    private final List<d> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public PagerAdapter(j fm) {
        super(fm);
    }

    //Returns the fragment at the given position
    @Override
    public d a(int position) {
        return fragments.get(position);
    }

    //Function to add a fragment item with its title
    public void addFragment(d fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int b() {
        // The count comes from fragments alone, so a title must be added with every fragment or
        // c(position) goes out of range.
        return fragments.size();
    }

    @Override
    public CharSequence c(int position) {
        return titles.get(position);
    }
}

/*
 * Adapts a caller's list of fragments to FragmentPagerAdapter: page i is fragments.get(i), and the
 * page count is the list's size.
 */
package com.garratec.oxicare.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Serves the main pages to the ViewPager in the order given.
 */
public class MyViewPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragments;

    public MyViewPagerAdapter(FragmentManager fm, int behavior, ArrayList<Fragment> fragments) {
        super(fm, behavior);
        // The list is kept by reference, not copied, so changes to the caller's list show through
        // getItem and getCount.
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}

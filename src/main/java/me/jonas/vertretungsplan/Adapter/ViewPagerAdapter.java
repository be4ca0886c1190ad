/*
 * Supplies the ViewPager with its pages: position 0 a new ReplacementFragment titled
 * "Vertretungen", position 1 a new NewsFragment titled "Neuigkeiten", with the page count given by
 * the caller.
 */
package me.jonas.vertretungsplan.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import me.jonas.vertretungsplan.Fragments.NewsFragment;
import me.jonas.vertretungsplan.Fragments.ReplacementFragment;

/**
 * ViewPagerAdapter
 * <p/>
 * The adapter of the ViewPager
 * Returns the ReplacementFragment and the NewsFragment
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * Page count returned by getCount, fixed by the constructor argument.
     */
    int tabs = 0;

    public ViewPagerAdapter(FragmentManager fm, int tabs) {
        super(fm);
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int pos) {
        // A new fragment is created for each call; positions other than 0 and 1 yield null.
        switch (pos) {
            case 0:
                return new ReplacementFragment();
            case 1:
                return new NewsFragment();
        }
        return null;
    }

    @Override
    public int getCount() {
        return tabs;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow the same position mapping as getItem.
        switch (position) {
            case 0:
                return "Vertretungen";
            case 1:
                return "Neuigkeiten";
        }
        return null;
    }
}

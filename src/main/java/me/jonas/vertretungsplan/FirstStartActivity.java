/*
 * Shows a three-page first-start walkthrough in a ViewPager, with a SpringIndicator tracking the
 * current page. onCreate inflates the layout, gives the pager an adapter of three fragments and
 * then binds the indicator to the pager.
 */
package me.jonas.vertretungsplan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import github.chenupt.springindicator.SpringIndicator;

import me.jonas.vertretungsplan.Fragments.FirstStartFragment1;
import me.jonas.vertretungsplan.Fragments.FirstStartFragment2;
import me.jonas.vertretungsplan.Fragments.FirstStartFragment3;

public class FirstStartActivity extends AppCompatActivity {

    public ViewPager viewPager;
    public SpringIndicator springIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_start);
        springIndicator = findViewById(R.id.indicator);
        viewPager = findViewById(R.id.first_start_viewpager);

        // The adapter is set before setViewPager so the indicator can see the pages when it is
        // bound.
        viewPager.setAdapter(new FirstStartPagerAdapter(getSupportFragmentManager()));
        springIndicator.setViewPager(viewPager);

    }
    /**
     * Creates a new fragment for positions 0 to 2. FragmentPagerAdapter keeps created fragments in
     * the FragmentManager, so getItem runs only the first time each page is needed.
     */
    private class FirstStartPagerAdapter extends FragmentPagerAdapter {
        public FirstStartPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new FirstStartFragment1();
            } else if (position == 1) {
                return new FirstStartFragment2();
            } else if (position == 2) {
                return new FirstStartFragment3();
            }
            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }

        /**
         * Titles are the one-based page numbers, so position 0 is titled 1.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return "1";
            } else if (position == 1) {
                return "2";
            } else if (position == 2) {
                return "3";
            }
            return null;
        }
    }
}

/*
 * Shows the user's bookmarks as two swipeable tabs, questions and PDFs, using a ViewPager linked
 * to a TabLayout. onCreate sets the localized screen title and tab titles and configures the
 * toolbar with an up button. It then attaches the pager adapter and replaces each generated tab
 * with an inflated custom TextView that carries the same title.
 */
package com.galridex.reader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.home.activities.BaseActivity;
import com.witbox.courses.R;

import activespeaker.PdfBookmarksFragment;
import activespeaker.QuestionBookmarksFragment;

public class BookmarksActivity extends BaseActivity {
    private ViewPager viewPager;
    private String[] tabTitles;
    private ApplicationLevel applicationLevel;
    private TabLayout tabLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks);
        applicationLevel = ApplicationLevel.getInstance();
        viewPager = findViewById(R.id.blogs_view_pager);
        findViewById(R.id.rss_progress_bar).setVisibility(View.GONE);
        TextView tv = findViewById(R.id.txt_title);
        tv.setText(ApplicationLevel.getInstance().getLocalizedString(R.string.bookmarks, "bookmarks"));
        // Has two entries to match the adapter's getCount, and both tab labels and page titles are
        // read from it.
        tabTitles = new String[2];
        tabTitles[0] = applicationLevel.getLocalizedString(R.string.questions, "questions");
        tabTitles[1] = applicationLevel.getLocalizedString(R.string.pdfs, "pdfs");
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        tabLayout = findViewById(R.id.tabs);
        initBaseViews();
        // behavior 1: only the visible page's fragment is resumed
        viewPager.setAdapter(new BookmarksActivity.BookmarksPagerAdapter(getSupportFragmentManager(), 1));
        // setupWithViewPager creates the tabs from the adapter's pages, so the custom-view loop
        // must run after it.
        tabLayout.setupWithViewPager(viewPager);
        // Iterates over the tabs that now exist, two for this adapter, giving each one a custom
        // view whose text comes from tabTitles at the same index.
        for (byte i=0; i<tabLayout.getTabCount(); i++) {
            TextView tabOne = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            tabOne.setText(tabTitles[i]);
            tabLayout.getTabAt(i).setCustomView(tabOne);
        }
    }

    /**
     * Position 0 yields a new QuestionBookmarksFragment, and every other position yields a new
     * PdfBookmarksFragment.
     */
    private class BookmarksPagerAdapter extends FragmentStatePagerAdapter {
        public BookmarksPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }
        @Override
        public int getCount() {
            return 2;
        }
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new QuestionBookmarksFragment();
            } else {
                return new PdfBookmarksFragment();
            }
        }
        @Override
        public CharSequence getPageTitle(int position) {
            // Reads the outer activity's array, so it must be filled before the adapter is
            // attached.
            return tabTitles[position];
        }
    }
}

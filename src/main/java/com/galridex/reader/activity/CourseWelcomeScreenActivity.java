/*
 * Runs the onboarding welcome screen. It shows a ViewPager of banner images whose page count comes
 * from string resources, with a row of dot indicators that follows the selected page. "Get
 * started" opens either the org switcher or the login screen, chosen by a boolean resource, and
 * closes this screen. If the organisation has an analytics write key, an analytics singleton is
 * also configured with lifecycle and screen tracking.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.segment.analytics.Analytics;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.onboarding.activities.LoginActivity;
import com.witbox.courses.R;

import app.assessment.AppUtils;
import app.assessment.UserSession2;

public class CourseWelcomeScreenActivity extends AppCompatActivity {

    private ViewPager pager;

    private WelcomePagerAdapter adapter;

    private LinearLayout dotsContainer;

    private ImageView[] dotViews;

    private int pageCount;

    /**
     * Read from a boolean resource. It picks the get-started destination and stops the dots from
     * hiding on the last page.
     */
    boolean isGalridexApp = false;

    private boolean hasWelcomeImages() {
        String hasWelcomeImagesString = this.getResources().getString(R.string.has_welcome_screen_images);
        // Any resource value other than "true" (case-insensitive) means no images, and the pager
        // then shows a single page.
        return hasWelcomeImagesString.equalsIgnoreCase("true") ? true : false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ApplicationLevel.getInstance().isSecureModeEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_course_welcome_screen);
        isGalridexApp = getResources().getBoolean(R.bool.is_galridex_app);
        pager = (ViewPager) findViewById(R.id.welcome_screen_pager);
        dotsContainer = (LinearLayout) findViewById(R.id.view_pager_count_dots);
        adapter = new WelcomePagerAdapter(getSupportFragmentManager(), 1);
        pager.setAdapter(adapter);
        // Without images no dots are created, so the dot row never gets children.
        if (hasWelcomeImages()) {
            setupDots();
        }
        Button getStartedButton = (Button) findViewById(R.id.get_started);
        getStartedButton.setOnClickListener((View v) -> onGetStartedClicked(v));
        getStartedButton.setVisibility(View.VISIBLE);
        UserSession2 session2 = UserSession2.getInstance(this);
        String writeKey = session2.getOrgNestedString("segmentSnippet", "androidId");
        // An empty write key leaves analytics disabled and untouched. The nested lookup must
        // return a non-null string, because it is dereferenced here.
        if (!writeKey.isEmpty()) {
            ApplicationLevel.getInstance().setAnalyticsEnabled(true);
            try {
                Analytics.setSingletonInstance(
                        new Analytics.Builder(this, writeKey)
                                .trackApplicationLifecycleEvents()
                                .recordScreenViews()
                                .build()
                );
            } catch (IllegalStateException e) {
                // Analytics client was already created earlier in this process
            }
        }
    }

    private void onGetStartedClicked(View view) {
        Intent loginIntent = null;
        if (isGalridexApp)
            loginIntent = new Intent(this, SwitchOrgActivity.class);
        else {
            loginIntent = new Intent(this, LoginActivity.class);
            // The sign-up flag comes from AppUtils and tells LoginActivity whether to open in
            // sign-up mode.
            loginIntent.putExtra("IS_SIGN_UP",AppUtils.isSignUpFlow(this));
        }
        startActivity(loginIntent);
        // Finishing means back from the login screen does not return to the welcome screen.
        finish();
    }

    /**
     * Pager adapter class which is responsible for holding
     * the view pager items
     */
    private class WelcomePagerAdapter extends FragmentPagerAdapter {

        private final int welcomeCount;

        private final int cachedCount;

        private WelcomePagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
            // Parsed once, when the adapter is built; a non-numeric resource throws
            // NumberFormatException during onCreate.
            welcomeCount = Integer.parseInt(getResources().getString(R.string.welcome_screen_count));
            this.cachedCount = welcomeCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Each newly created page fragment makes the dot row visible again.
            dotsContainer.setVisibility(View.VISIBLE);
            Fragment bannerFragment = new BannerFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("pos", position);
            bannerFragment.setArguments(bundle);
            return bannerFragment;
        }

        @Override
        public int getCount() {
            // Uses the configured count only when images are enabled; otherwise there is always
            // exactly one page.
            return hasWelcomeImages() ? cachedCount : 1;
        }

    }

    /**
     * Fragment which shows the banner image for the page position
     * passed in its arguments
     */
    public static class BannerFragment extends Fragment {

        /**
         * Assigned in onCreateView, which runs before onActivityCreated sets the image.
         */
        private ImageView bannerView;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            Bundle bundle = getArguments();
            int pos = bundle.getInt("pos");
            // Positions 0 to 5 map to banner_1 to banner_6. Any other position keeps the layout's
            // default image, so a count of 4 shows banner_1 to banner_4.
            switch (pos) {
                case 0:
                    bannerView.setImageResource(R.drawable.banner_1);
                    break;
                case 1:
                    bannerView.setImageResource(R.drawable.banner_2);
                    break;
                case 2:
                    bannerView.setImageResource(R.drawable.banner_3);
                    break;
                case 3:
                    bannerView.setImageResource(R.drawable.banner_4);
                    break;
                case 4:
                    bannerView.setImageResource(R.drawable.banner_5);
                    break;
                case 5:
                    bannerView.setImageResource(R.drawable.banner_6);
                    break;
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View bannerImageView = inflater.inflate(R.layout.welcome_screen_image_view, container, false);
            bannerView = (ImageView) bannerImageView.findViewById(R.id.welcome_image);
            return bannerImageView;
        }
    }

    /**
     * Adds one dot per page, with horizontal margins of 4 pixels, and highlights the first.
     * dotViews[0] needs a page count of at least 1.
     */
    private void setupDots() {
        pageCount = adapter.getCount();
        dotViews = new ImageView[pageCount];

        for (int i = 0; i < pageCount; i++) {

            dotViews[i] = new ImageView(this);
            dotViews[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            params.setMargins(4, 0, 4, 0);

            dotsContainer.addView(dotViews[i], params);

        }

        dotViews[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // Outside the galridex app the dots hide on the last page. For example, with 3
                // pages they hide at position 2 and come back on swiping to 1.
                if (!isGalridexApp && position == (pageCount - 1)) {
                    dotsContainer.setVisibility(View.GONE);
                } else {
                    dotsContainer.setVisibility(View.VISIBLE);
                }

                // Every dot is reset first, so only the selected position is left highlighted.
                for (int i = 0; i < pageCount; i++) {

                    dotViews[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));

                }

                dotViews[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });

    }

}

/*
 * Checks the app's first screen under Robolectric. One test finds the launcher activity through
 * the manifest, checks its three-page pager and one dot per page, taps Get started and checks that
 * LoginActivity opens in sign-in mode while the welcome screen finishes. The other saves org
 * settings that carry an analytics key and builds the welcome screen twice, checking that
 * analytics is on and the pager still has three pages. Both tests read the application Robolectric
 * built from the manifest, so the saved session and ApplicationLevel's static instance are shared
 * by the code under test.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.CourseWelcomeScreenActivity;
import com.galridex.reader.onboarding.activities.LoginActivity;
import com.witbox.courses.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.assessment.UserSession2;

/** The app's start: the application from the manifest, then its launcher, the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenTest {

    @Test
    public void theLauncherShowsTheWelcomePagerAndGetStartedOpensSignIn() throws Exception {
        ApplicationLevel app = (ApplicationLevel) RuntimeEnvironment.getApplication();
        // Confirms that the static instance is the application Robolectric built, so code reaching
        // it through getInstance sees the same object.
        assertEquals(app, ApplicationLevel.getInstance());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity welcome = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        ViewPager pager = welcome.findViewById(R.id.welcome_screen_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // One dot per page: 3 pages give 3 children in the dots layout.
        assertEquals(3, ((LinearLayout) welcome.findViewById(R.id.view_pager_count_dots)).getChildCount());

        welcome.findViewById(R.id.get_started).performClick();

        // Robolectric records the intent instead of starting the activity, so the started activity
        // is read back from the shadow.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // With a default of true, false can come back only when the extra is present and set to
        // false, which shows sign-in rather than sign-up was asked for.
        assertTrue(next.hasExtra("IS_SIGN_UP"));
        assertFalse(next.getBooleanExtra("IS_SIGN_UP", true));
        // isFinishing turns true once finish() was called; Robolectric does not go on to destroy
        // the activity.
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void theWelcomeScreenOpensAgainWithAnAnalyticsKey() {
        ApplicationLevel app = (ApplicationLevel) RuntimeEnvironment.getApplication();
        // Grants INTERNET on the shadow application, so a check for that permission succeeds.
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);
        // The key sits under segmentSnippet.androidId; the assertion below expects analytics to be
        // enabled once these settings are stored.
        UserSession2.get(app).saveOrgSettings("{\"segmentSnippet\":{\"androidId\":\"welcome-write-key\"}}");

        Robolectric.buildActivity(CourseWelcomeScreenActivity.class).setup();
        // The first instance is left running, so this second one is set up with whatever the first
        // already set up in the application.
        Activity again = Robolectric.buildActivity(CourseWelcomeScreenActivity.class).setup().get();

        assertTrue(app.isAnalyticsEnabled());
        assertEquals(3, ((ViewPager) again.findViewById(R.id.welcome_screen_pager)).getAdapter().getCount());
    }
}

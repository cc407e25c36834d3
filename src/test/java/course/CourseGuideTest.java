/*
 * Drives the guide screen through its two pages. It starts on the flipper's first child, the first
 * confirm button flips to the second child, and the second button finishes the activity.
 */
package course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ViewFlipper;

import com.galridex.reader.activity.CourseGuideActivity;
import com.witbox.courses.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The usage guide: "Got it" moves to its second page, then closes it. */
@RunWith(RobolectricTestRunner.class)
public class CourseGuideTest {

    @Test
    public void pagesThroughAndCloses() {
        // setup() runs create, start and resume, so the layout and its click listeners exist
        // before any view is looked up or clicked.
        CourseGuideActivity activity = Robolectric.buildActivity(CourseGuideActivity.class).setup().get();
        ViewFlipper flipper = activity.findViewById(R.id.course_guide_flipper);
        assertEquals(0, flipper.getDisplayedChild());
        activity.findViewById(R.id.course_guide_got_it_button_1).performClick();
        assertEquals(1, flipper.getDisplayedChild());
        activity.findViewById(R.id.course_guide_got_it_button_2).performClick();
        assertTrue(activity.isFinishing());
    }
}

/*
 * Static helpers for the community tests: one pulls a started screen's intent from an activity's
 * record, the other returns its content view.
 */
package community;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

/** The screens a community test opens and starts. */
final class CommunityTestSupport {

    private CommunityTestSupport() {
    }

    /** The next screen the activity started of the given class (others it started are passed over). */
    static Intent nextStarted(Activity activity, Class<? extends Activity> screen) {
        // Each call pops one recorded intent, so intents for other classes are consumed and lost;
        // null is returned once the queue is empty.
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && !screen.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    static ViewGroup root(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }
}

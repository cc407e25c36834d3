/*
 * Checks that the notification prompt appears only while notifications are off, and that declining
 * it sticks. The shadow NotificationManager reports notifications disabled. Home is then opened
 * with the show-dialog extra and the prompt's negative button is pressed. The declined flag
 * written to UserSession2 is checked, and a second home opened with the same intent must show no
 * prompt.
 */
package home;

import static backend.TestApp.startSignedIn;
import static home.HomeTestSupport.openHome;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.home.fragments.NotificationPromptDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.assessment.IntentKeys;
import app.assessment.UserSession2;
import backend.BackendServer;

/** The notification prompt: asked for when notifications are off; "Not now" is remembered. */
@RunWith(RobolectricTestRunner.class)
public class NotificationPromptTest {

    private BackendServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void askedWhileOffAndNotAgainAfterNotNow() throws Exception {
        server = startSignedIn("asha@example.com", settings -> { });
        Context app = RuntimeEnvironment.getApplication();
        // Notifications being disabled is the condition the prompt is tested under; this is set
        // before home opens, because openHome drains the looper right after setup.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        Intent ask = new Intent().putExtra(IntentKeys.getShowNotificationDialogKey(), true);

        HomeActivity home = openHome(ask);
        NotificationPromptDialog prompt = prompt(home);
        assertNotNull(prompt);
        ((AlertDialog) prompt.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(UserSession2.get(app).getBoolean("notification_prompt_declined", false));

        // A fresh HomeActivity with the same extra shows no prompt, because the declined flag now
        // stored in the session wins over the extra.
        assertNull(prompt(openHome(ask)));
    }

    private static NotificationPromptDialog prompt(HomeActivity home) {
        // Idling first lets a dialog fragment committed while home was opening be added; the first
        // NotificationPromptDialog found is returned, or null when there is none.
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NotificationPromptDialog) {
                return (NotificationPromptDialog) fragment;
            }
        }
        return null;
    }
}

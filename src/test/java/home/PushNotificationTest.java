/*
 * Turns a hand-built push message into a notification and checks it through the shadow
 * NotificationManager. The message bundle carries notification keys for the title and body plus
 * data entries for the course name and channel. It is passed straight to NotificationHelper, with
 * no messaging service involved. The test then finds the posted notification by title and checks
 * its text, group and the total number posted. Finally it reads the intent behind its tap through
 * the PendingIntent's shadow.
 */
package home;

import static backend.TestApp.startSignedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.community.activities.MessageActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.assessment.NotificationHelper;
import backend.BackendServer;

/** A push message is shown as a notification whose tap opens the screen it is for, with its data. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private BackendServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void messageBecomesNotificationOpeningItsScreen() throws Exception {
        server = startSignedIn("asha@example.com", settings -> settings.addProperty("messaging", true));
        Context app = RuntimeEnvironment.getApplication();
        // The gcm.n keys form the notification part of the RemoteMessage; course_name and
        // channelId travel as data entries.
        Bundle payload = new Bundle();
        payload.putString("gcm.n.e", "1");
        payload.putString("gcm.n.title", "Ravi replied");
        payload.putString("gcm.n.body", "See you in class");
        payload.putString("course_name", "Physics");
        payload.putString("channelId", "general");

        NotificationHelper.INSTANCE.showRichNotification(app, new RemoteMessage(payload));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = null;
        // The loop keeps the last notification with this title; the empty default keeps
        // contentEquals from receiving null when a notification has no title.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if ("Ravi replied".contentEquals(notification.extras.getCharSequence(Notification.EXTRA_TITLE, ""))) {
                shown = notification;
            }
        }
        assertNotNull(shown);
        assertEquals("See you in class", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's group is the course_name data entry.
        assertEquals("Physics", shown.getGroup());
        // One message leads to exactly two posted notifications, the titled one among them.
        assertEquals(2, shadowOf(manager).size());

        // The PendingIntent's shadow exposes the intent it wraps. The tap must open
        // MessageActivity marked IS_NOTIFICATION and carry the channelId from the payload.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MessageActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("IS_NOTIFICATION", false));
        assertEquals("general", opens.getStringExtra("channelId"));
    }
}

/*
 * Checks in-app update handling on a signed-in home screen. The test opens home with a mandatory
 * update priority of zero and gives the update check real time to answer. It then asserts that no
 * activity was started for result and that no update info was kept. Finally it calls the
 * activity's protected onActivityResult with its own update request code and a cancel result, and
 * checks the toast.
 */
package home;

import static backend.TestApp.startSignedIn;
import static home.HomeTestSupport.openHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galridex.reader.home.activities.HomeActivity;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * In-app update through Play's app-update library: with no Play Store here, the library reports no
 * update and none is started; a cancelled mandatory update is asked for again.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppUpdateTest {

    private BackendServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void noStoreNoUpdateAndCancelledMandatoryUpdate() throws Exception {
        server = startSignedIn("asha@example.com", settings -> settings.addProperty("mandatoryUpdatePriority", 0));
        HomeActivity home = openHome(new Intent());
        // Thread.sleep gives the update check real time on its own threads; idling the looper
        // afterwards delivers any callback it posted to the main thread.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        assertNull(home.getAppUpdateInfo());

        // onActivityResult is protected on Activity, so it is reached by reflection. Invoke still
        // dispatches to HomeActivity's override, which sees getUpdateRequestCode exactly as a real
        // result would carry it.
        Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        onResult.setAccessible(true);
        onResult.invoke(home, home.getUpdateRequestCode(), Activity.RESULT_CANCELED, null);
        assertEquals("This update is required to keep using the app.", ShadowToast.getTextOfLatestToast());
    }
}

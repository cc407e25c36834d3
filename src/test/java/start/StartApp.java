/*
 * Starts the backend replacement, stores its domain in the session as custom_domain, then launches
 * whatever activity the manifest marks as launcher, prints every visible text and saves a PNG of
 * the screen. The domain is stored before the activity is built, so the activity is created with
 * it already in the session. The launcher class is looked up through the package manager rather
 * than named, so the run follows the manifest. The server is stopped only after the screen has
 * been drawn and written.
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galridex.applicationlevel.ApplicationLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import app.assessment.UserSession2;
import backend.BackendServer;

/**
 * The app's start (README): the backend replacement on a free port, the application from the
 * manifest pointed at it, then the launcher activity; prints the texts on the screen and writes
 * target/screen.png. Run by the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The backend.port system property picks the port; when it is unset the server is given 0.
        BackendServer server = BackendServer.start(Integer.getInteger("backend.port", 0));
        // The cast holds only while the manifest names ApplicationLevel, or a subclass, as its
        // application.
        ApplicationLevel app = (ApplicationLevel) RuntimeEnvironment.getApplication();
        UserSession2.get(app).putString("custom_domain", server.domain());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views are attached and laid out before drawing.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // Runs work that setup queued on the main looper, so callbacks posted during startup have
        // run before the screen is captured.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // The decor view has a size only once setup has laid it out; a width or height of zero
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels are drawn only because the class runs in NATIVE graphics mode.
        root.draw(new Canvas(bitmap));
        System.out.println("Started " + activity.getClass().getName() + " against " + server.domain());
        printTexts(root);
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
        server.stop();
    }

    /**
     * Depth first in child order; an invisible or gone view cuts off its whole subtree even where
     * children are visible, and Button or EditText count too because they extend TextView.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

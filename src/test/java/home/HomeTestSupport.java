/*
 * Shared helpers for the home tests. openHome builds and resumes HomeActivity with the caller's
 * intent and drains the main looper. findText searches the view tree depth-first for an exact text
 * match among visible views. tap clicks the nearest clickable ancestor of a view and then drains
 * the looper.
 */
package home;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.home.activities.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The home screen opened, and the views on it found and tapped. */
final class HomeTestSupport {

    private HomeTestSupport() {
    }

    /** The home screen as the app opens it, with the given extras, once its first tab is shown. */
    static HomeActivity openHome(Intent intent) {
        // setClass changes the caller's own intent to target HomeActivity; setup runs the activity
        // through create, start and resume, and idling afterwards runs work the activity posted
        // while starting.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                intent.setClass(ApplicationLevel.getInstance(), HomeActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** Taps the view, or the nearest of its parents that reacts to taps (a list row, a card). */
    static void tap(View view) {
        // The climb stops at the first view with an OnClickListener. For example, tapping a title
        // TextView inside a list row clicks the row itself.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The first shown view under root whose text is the given one; null when there is none. */
    static TextView findText(View root, String text) {
        // A view that is not VISIBLE cuts off its whole subtree. The text is compared with
        // contentEquals against the CharSequence, and children are searched in index order, so the
        // first match in depth-first order wins.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

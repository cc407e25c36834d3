/*
 * Shared helpers for the purchase tests: sign-in against the backend replacement, a looper pump,
 * and lookups of views, dialog fragments and Compose semantics nodes. startSignedIn must run first
 * in each test, because it starts the server and seeds the session. waitFor then drives every
 * asynchronous step. The other helpers only read or poke what is on screen at that moment, so
 * callers wrap them in waitFor whenever content may still be loading.
 */
package purchases;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.compose.runtime.snapshots.Snapshot;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.DialogFragment;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.OrderDetailsActivity;
import com.google.gson.JsonObject;
import com.witbox.courses.R;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.assessment.UserSession2;
import backend.BackendServer;
import backend.TestApp;

/**
 * The app signed in against the backend replacement, with a default country code. Only the
 * user's email is kept as their profile, so the billing form starts empty but for it.
 */
public final class PurchasesTestSupport {

    private PurchasesTestSupport() {
    }

    /**
     * Starts the server with defaultCountryCode IN in its settings, then replaces the saved user
     * data with a JSON profile that has only an email field.
     */
    static BackendServer startSignedIn(String email) throws Exception {
        BackendServer server = TestApp.startSignedIn(email, settings -> settings.addProperty("defaultCountryCode", "IN"));
        JsonObject profile = new JsonObject();
        profile.addProperty("email", email);
        UserSession2.get(ApplicationLevel.getInstance()).saveUserData(profile.toString());
        return server;
    }

    /** Runs the main looper (and its clock, for Compose frames) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, 15 seconds. The condition is checked before any idling,
        // so a condition that already holds returns at once. Each round sleeps 20 ms for
        // background threads, then advances the paused main looper by 20 ms so that delayed posts
        // and Compose frames due in that window run.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            Thread.sleep(20);
            // Compose's global snapshot observer may sit on an earlier test's looper: state
            // written outside a composition is announced here.
            Snapshot.Companion.sendApplyNotifications();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Opens the checkout's billing form with its proceed button. */
    public static void openBillingForm(OrderDetailsActivity activity) throws InterruptedException {
        activity.findViewById(R.id.btn_proceed).performClick();
        // The form counts as open once edt_name exists in the activity's view tree.
        waitFor(() -> activity.findViewById(R.id.edt_name) != null);
    }

    /** Fills the billing form the proceed button opened. */
    public static void fill(OrderDetailsActivity activity, String name, String phone) {
        ((EditText) activity.findViewById(R.id.edt_name)).setText(name);
        ((AutoCompleteTextView) activity.findViewById(R.id.state_actv)).setText("Karnataka", false);
        ((EditText) activity.findViewById(R.id.edt_phone_number)).setText(phone);
    }

    /** The dialog fragment shown under the tag; null while there is none. */
    public static DialogFragment shown(FragmentActivity activity, String tag) {
        // A fragment that is added but has no view yet counts as not shown, so waiting for
        // shown(...) != null also waits for the sheet's layout to exist.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.getView() != null ? fragment : null;
    }

    static String text(View root, int id) {
        // Throws when the id is missing or is not a TextView, rather than returning null.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The Compose root inside a dialog's window; null when the dialog shows no Compose content. */
    public static ViewRootForTest composeRoot(Dialog dialog) {
        return find(dialog.getWindow().getDecorView());
    }

    /**
     * Searches the view tree depth-first in child order; the first ViewRootForTest found wins.
     */
    private static ViewRootForTest find(View view) {
        if (view instanceof ViewRootForTest) {
            return (ViewRootForTest) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewRootForTest found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a Compose node shows the text. */
    static boolean hasText(SemanticsNode node, String text) {
        return clickable(node, text, false) != null;
    }

    /** Clicks the Compose button labelled with the text. */
    public static void click(SemanticsNode root, String label) {
        // Finds the first node labelled exactly so that also has an OnClick action, and runs that
        // action directly; a missing button ends in a NullPointerException.
        SemanticsNode button = clickable(root, label, true);
        ((AccessibilityAction<kotlin.jvm.functions.Function0<Boolean>>) button.getConfig()
                .get(SemanticsActions.INSTANCE.getOnClick())).getAction().invoke();
    }

    /**
     * Searches in pre-order: a node's own text entries are each compared whole and exactly against
     * the label before its children are searched. With mustClick false, any node showing the text
     * matches, which is how hasText works.
     */
    private static SemanticsNode clickable(SemanticsNode node, String label, boolean mustClick) {
        if (node.getConfig().contains(SemanticsProperties.INSTANCE.getText())
                && (!mustClick || node.getConfig().contains(SemanticsActions.INSTANCE.getOnClick()))) {
            for (AnnotatedString text : (List<AnnotatedString>) node.getConfig().get(SemanticsProperties.INSTANCE.getText())) {
                if (text.getText().equals(label)) {
                    return node;
                }
            }
        }
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = clickable(child, label, mustClick);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

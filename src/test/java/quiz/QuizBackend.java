/*
 * Sets up a test backend with a signed-in learner and drives the assessment screens under
 * Robolectric. The constructor starts the server and logs in. open builds each activity through
 * its lifecycle and keeps its controller, so close can tear every screen down before stopping the
 * server. A quiz reaches the player in three steps: overview builds the overview screen from the
 * extras overviewIntent puts, load runs an AssessmentLoader and takes the intent the overview then
 * started, and player opens that intent. The static helpers reach into the player's pages, and
 * attempts and section read the server's store.
 */
package quiz;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.AssessmentPlayerActivity2;
import com.galridex.reader.activity.QuizOverviewActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.witbox.courses.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import adapter.AssessmentPagerAdapter;
import app.assessment.AssessmentLoader;
import backend.BackendServer;
import backend.TestApp;

/**
 * The backend replacement with asha signed in, and the way the course contents open a quiz: the
 * overview screen with the extras the course passes, the loader, then the player.
 */
public final class QuizBackend {

    /**
     * Ids the tests open: KINEMATICS, UNITS and LIVE go in as the item or assessment id, and
     * COURSE as the course id of every intent and loader.
     */
    public static final String KINEMATICS = "6571a3f2c9e8b4d1a2f3a501";
    public static final String UNITS = "6571a3f2c9e8b4d1a2f3a502";
    public static final String LIVE = "6571a3f2c9e8b4d1a2f3a503";
    public static final String COURSE = "6571a3f2c9e8b4d1a2f3c301";

    public final BackendServer server;
    /**
     * Holds every controller that open has set up, in opening order, so close can tear each one
     * down.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Context for the intents overviewIntent builds; the cast throws if the test application is
     * not an ApplicationLevel.
     */
    private final ApplicationLevel app = (ApplicationLevel) RuntimeEnvironment.getApplication();

    public QuizBackend() throws Exception {
        // Switched before anything else and undone last in close, so it spans every screen a test
        // opens.
        ComposeSemantics.recomposeOnMainLooper();
        server = BackendServer.start(0);
        // Every test therefore begins signed in, and a failure here throws out of each setUp.
        TestApp.logIn(server, "asha@example.com", "asha-pass-1");
    }

    /** Destroys the screens a test opened (their timers with them) and stops the server. */
    public void close() {
        for (ActivityController<?> controller : controllers) {
            // Pause, then stop, then destroy follows the activity lifecycle in order.
            controller.pause().stop().destroy();
        }
        server.stop();
        // Undone after the server stops, the reverse of the order the constructor used.
        ComposeSemantics.restoreRecomposer();
    }

    public <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // setup drives the activity through create, start, resume and visible, so its views exist
        // when it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** The overview as the course contents open it (CourseTocFragment.openQuizOverview). */
    public Intent overviewIntent(String id, String title, String state) {
        // Only title, id and state vary; counts and times go in as strings, and QuizOverviewTest
        // reads TOTAL_QUESTIONS "4" back as "Questions: 4".
        return new Intent(app, QuizOverviewActivity.class)
                .putExtra("TITLE", title).putExtra("ITEM_ID", id).putExtra("COURSE_ID", COURSE)
                .putExtra("COURSE_TYPE", "normal").putExtra("IS_DOWNLOADED", false)
                .putExtra("SOLUTION_MODE", false).putExtra("IS_CONTROLLED_FLOW", false)
                .putExtra("IS_COMPLETED", false).putExtra("INDEX", "1")
                .putExtra("ASSESSMENT_INSTRUCTION", "<p>Four questions in two sections.</p>")
                .putExtra("ASSESSMENT_OTHER_INSTRUCTION", "").putExtra("SHOW_DEFAULT_INSTRUCTIONS", true)
                .putExtra("BOOKMARK_SUPPORT", true).putExtra("IS_SAMPLE", false)
                .putExtra("TOTAL_QUESTIONS", "4").putExtra("TOTAL_MARKS", "10")
                .putExtra("TOTAL_ATTEMPTS", "3").putExtra("TOTAL_TIME", "10")
                .putExtra("TEMPLATE_TYPE", "").putExtra("QUIZ_STATE", state).putExtra("QUIZ_TYPE", "practice");
    }

    public QuizOverviewActivity overview(String id) {
        // An untouched quiz: the title is fixed and QUIZ_STATE is NOT_STARTED.
        return open(QuizOverviewActivity.class, overviewIntent(id, "Quiz", "NOT_STARTED"));
    }

    /** Runs the loader from the overview and waits for the screen it starts; null if it starts none. */
    public Intent load(QuizOverviewActivity overview, AssessmentLoader loader) throws InterruptedException {
        // The loader must be new on each call, since an AsyncTask can be executed only once.
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // AsyncTask sets FINISHED only after onPostExecute or onCancelled has run, so any screen
        // it starts is already recorded.
        TestApp.waitFor(() -> loader.getStatus() == AsyncTask.Status.FINISHED);
        // Removes the intent from the shadow's queue, so a second call returns the next one or
        // null.
        return shadowOf(overview).getNextStartedActivity();
    }

    /** Opens the course quiz in the player, as starting it from its overview does. */
    public AssessmentPlayerActivity2 player(String id, String templateType) throws InterruptedException {
        QuizOverviewActivity overview = overview(id);
        // Same id, COURSE and course type "normal" as the overview; only templateType varies, and
        // QuizPlayerTest passes "CAT_2023".
        Intent intent = load(overview, new AssessmentLoader(overview, "Quiz", id, COURSE, "normal",
                false, true, false, false, "1", false, false, templateType));
        // Opened through open, so close destroys the player as well as the overview.
        AssessmentPlayerActivity2 player = open(AssessmentPlayerActivity2.class, intent);
        // Runs work the player posted while being set up before tests look up its views.
        idle();
        return player;
    }

    /** The web view of the question page with this id (pages exist for the current one and its neighbours). */
    public static WebView page(AssessmentPlayerActivity2 player, String questionId) {
        ViewPager pager = player.findViewById(R.id.questionViewPager);
        AssessmentPagerAdapter adapter = (AssessmentPagerAdapter) pager.getAdapter();
        // Only pages the pager keeps are in adapter.fragments, so tests move the pager before
        // asking for a later question.
        return adapter.fragments.get(questionId).requireView().findViewById(R.id.webview);
    }

    public static AssessmentPagerAdapter.QuestionFragment.JsBridge bridge(WebView page) {
        // Tests call this object directly, as the page's script would.
        return (AssessmentPagerAdapter.QuestionFragment.JsBridge) shadowOf(page).getJavascriptInterface("TestJsInterface");
    }

    public static String html(WebView page) {
        // Only the latest loadDataWithBaseURL call is kept, so this is the page's current markup.
        return shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    /** The user's attempts at the assessment, as the backend keeps them. */
    public List<JsonObject> attempts(String assessmentId) {
        List<JsonObject> list = new ArrayList<>();
        // Reads the section afresh on each call. Order follows the store's array, so tests take
        // index 0 as the first matching attempt, and an empty list means nothing is saved yet.
        for (JsonElement element : server.store().section("assessmentAttempts")) {
            if (element.getAsJsonObject().get("assessmentId").getAsString().equals(assessmentId)) {
                list.add(element.getAsJsonObject());
            }
        }
        return list;
    }

    public JsonArray section(String name) {
        return server.store().section(name);
    }

    /**
     * Runs what is already queued on the main looper without moving the clock; tests call it after
     * each click whose effect is posted.
     */
    public static void idle() {
        ShadowLooper.idleMainLooper();
    }
}

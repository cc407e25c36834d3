/*
 * Runs one attempt of a quiz in a single screen. Question pages sit in a pager that cannot be
 * swiped during an attempt, so the buttons drive navigation, and each page change settles the
 * status of the page just left, both in the static counters and in AssessmentLeftFragment2's
 * revise list. Settings are copied from the CourseSession singleton in initData, which must run
 * before section, pager and button setup in onCreate. A one-second countdown ends in onTimeUp, a
 * 30-second Timer posts non-final saves while the screen is in the foreground, and in course
 * attempts a 60-second Timer reports time spent. Section-wise tests keep counters per section in
 * QuizSummaryViewModel; SubmitTask saves answers and, when final, submits and then opens
 * analytics, a confirmation or the next section.
 */
package com.galridex.reader.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.databinding.DataBindingUtil;
import androidx.documentfile.provider.DocumentFile;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.customviews.UnScrollableViewPager;
import com.galridex.reader.entities.QuestionEntity;
import com.galridex.reader.fragments.AssessmentLeftFragment2;
import com.galridex.reader.models.QuizSummaryDataModel;
import com.galridex.reader.utility.CourseDecryptManager;
import com.witbox.courses.R;

import sheets.ConfirmDialogFragment;
import sheets.SummaryFragment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLDecoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.databinding.AbstractAssessmentBinding;

import quiz.ui.QuestionReviewSheet;
import quiz.ui.QuizBottomSheetFragment;
import quiz.ui.MessageBottomSheet;
import quiz.ui.QuizSummarySheet;

import adapter.AssessmentPagerAdapter;
import player.PlayerState;
import player.QuestionNavAdapter;
import player.QuestionNavigationListener;

import app.assessment.AttemptResult;
import app.assessment.CourseSession;
import app.assessment.ApiEndpoint;
import app.assessment.ApiUrlProvider;
import app.assessment.AppUtils;
import core.NextBookmarkTask;
import app.assessment.UserSession2;

import app.viewmodels.QuizSummaryViewModel;

import network.HttpClient;
import network.HttpResponse;

/**
 * Acts as the host for the pager adapter's callbacks (language key, bookmarks, answer files,
 * offline resources, error reports) and as the listener for the summary and confirm-dialog
 * fragments, so pages and sheets reach shared attempt state through this activity.
 */
public class AssessmentPlayerActivity2 extends AppCompatActivity implements SummaryFragment.SummaryListener, AssessmentPagerAdapter.AssessmentCallback, ConfirmDialogFragment.ConfirmListener {

    /**
     * Localized check-answer caption set in setupHeader; onInstantSolutionClicked compares the
     * button text with it before revealing a solution during an attempt.
     */
    public String checkAnswerLabel;
    /**
     * Per-status counters are static fields read outside this class; initData zeroes them,
     * loadSectionSummary overwrites them on a section change and saveCurrentSectionSummary writes
     * them back. answeredCount drops by one when an answer is cleared or moved to
     * answered-and-marked.
     */
    public static int answeredCount;

    /**
     * Counts unanswered questions flagged for review; updateQuestionStatus raises it when a
     * not-visited page is left right after the mark-review button.
     */
    public static int markedCount;

    /**
     * Counts answered questions also flagged for review; onMarkReviewClicked moves one from
     * answeredCount into it, and clearing such an answer lowers this counter instead of
     * answeredCount.
     */
    public static int answeredMarkedCount;

    /**
     * Counts visited but unanswered questions, including those flagged for review, because
     * updateQuestionStatus increments it for both outcomes; clearing a stored answer also adds
     * one.
     */
    public static int unansweredCount;

    /**
     * Falls together with notVisitedCount each time a not-visited question is left; the section
     * logic resets it to notVisitedCount.
     */
    public static int remainingNotVisited;

    /**
     * Starts at the whole question count in initData; for the per-section test onCreate narrows it
     * to the current section's span.
     */
    public static int notVisitedCount;

    /**
     * Revise-list index of an answered question waiting to be flagged, or -1 for none;
     * onMarkReviewClicked consumes it, turning that entry into answeredMarkReview and resetting
     * the field to -1.
     */
    public static int pendingStatusIndex = -1;

    private ApplicationLevel appLevel;

    private UserSession2 storage;

    /**
     * Reused for every time report; sendTimeUpdate overwrites the same three keys on each call.
     */
    Map<String, String> requestParams = new HashMap<>();

    private CourseSession quizManager;

    private AbstractAssessmentBinding binding;

    private String assessmentId = "";

    /**
     * Created lazily by the first final submit and reused afterwards; dismissProgress hides it on
     * the final result and in onDestroy.
     */
    private ProgressDialog progressDialog;

    /**
     * Question whose answer file is being uploaded or removed; it is set before the file chooser
     * opens or the delete task starts, and both tasks read it.
     */
    private String uploadQuestionId;

    /**
     * Copied from quizManager.isLocked() in initData; when true the course flow applies: time
     * tracking, a courseId request parameter, the course quit message and the course post-submit
     * screens.
     */
    private boolean courseAssessment = false;

    /**
     * Together with courseAssessment it makes isOfflineMode true, and when the network is down
     * sendTimeUpdate stores elapsed time locally only if this is set.
     */
    private boolean courseDownloaded = false;

    private boolean controlledFlow = false;

    /**
     * Key of the language shown in pages; "def" is the default and the toggle switches between it
     * and one other key from languageMap.
     */
    private String languageKey = "def";

    /**
     * True between onResume and onPause; the autosave task checks it, so periodic saves are
     * skipped while the screen is in the background.
     */
    private boolean activeInForeground = false;

    /**
     * Fires the autosave task every 30 seconds; a new Timer is made on each start and the field is
     * nulled when stopped.
     */
    Timer autoSaveTimer;

    /**
     * Rebuilt by startAutoSave before each scheduling, since a TimerTask cannot be scheduled
     * twice.
     */
    TimerTask autoSaveTask;

    private boolean multiLanguage = false;

    /**
     * Kept so a new file choice can cancel an upload still running.
     */
    private FileUploadTask uploadTask;

    /**
     * Kept so a new error report cancels one still running.
     */
    private ErrorReportTask reportTask;

    public String assessmentTitle;

    private ConfirmDialogFragment confirmDialog;

    private String courseId = "";

    private String courseIndex = "";

    /**
     * The value "live" changes what happens after a final submit and on the retry event.
     */
    private String assessmentType = "";

    /**
     * When set, a live plain assessment opens analytics right after submit instead of showing a
     * confirmation dialog.
     */
    private boolean instantReport = false;

    private String courseType;

    /**
     * Fires the time-report task every 60 seconds during course attempts.
     */
    Timer pageTimer;

    /**
     * Rebuilt by startPageTimer before each scheduling.
     */
    TimerTask pageTimerTask;

    /**
     * Page count used to detect the last page; the per-section test narrows it to the current
     * section.
     */
    private int totalQuestions = 0;

    /**
     * Milliseconds left on the countdown, set by initSection or startSectionTimer; zero or less
     * keeps the timer hidden and not started.
     */
    long remainingTime = 0L;

    /**
     * Moment from which unreported time is measured; each page-timer tick and each tracking start
     * resets it, and sendPendingTime reports the seconds since it.
     */
    long lastActivityTime = System.currentTimeMillis();

    /**
     * Combined with pausedOffset when a SubmitTask is built: totalTime is now minus timeOffset
     * plus pausedOffset, so now 1,000,000, timeOffset 400,000 and pausedOffset 50,000 send
     * 650,000.
     */
    long timeOffset = 0L;

    long pausedOffset = 0L;

    /**
     * Read-only mode shows questions with solutions: no timers, autosave or status tracking, and
     * the submit button opens the next bookmark.
     */
    private boolean readOnly;

    /**
     * Review mode allows swiping, uses next-only navigation and starts no timers or saves.
     */
    private boolean reviewMode;

    private UnScrollableViewPager viewPager;

    private AssessmentPagerAdapter pagerAdapter;

    /**
     * Tells toggleDrawer whether to open or close; the drawer listener keeps it in step with
     * swipes.
     */
    private boolean drawerOpen = false;

    /**
     * Set by mark review and consumed by the next status update, which then marks an unvisited
     * page as markReview instead of skipped.
     */
    private boolean markReviewFlag = false;

    /**
     * One-based position of the page last processed; onPageSelected compares it with the new
     * position plus one to tell a step forward, a step back or a prepared jump.
     */
    private int currentPage = 1;

    /**
     * Holds the page whose status must be settled; after the bookkeeping steps it is the
     * zero-based index of the page just left.
     */
    private int previousPage = 1;

    /**
     * Id of the next bookmarked question in read-only mode; when empty the submit button is hidden
     * after the solution is shown.
     */
    private String nextBookmarkId = "";

    /**
     * True while the summary fragment is showing; it stops a second copy being added and makes
     * back close the summary first.
     */
    private boolean summaryShown = false;

    SummaryFragment summaryFragment;

    /**
     * Language keys available for the test; more than one entry enables the language toggle.
     */
    public HashMap<String, String> languageMap;

    /**
     * The first back press during an attempt shows a warning and sets this; later presses fall
     * through to the default back handling.
     */
    private boolean quitWarningShown = false;

    /**
     * One entry per section or objective name, built by loadSections; the passed flag marks which
     * entry the section list highlights.
     */
    private List<AttemptResult> sections;

    /**
     * Section the counters currently belong to; changed by the section listener, selectSection and
     * loadSections.
     */
    public AttemptResult currentSection;

    private boolean catTest = false;

    /**
     * Section chosen at start-up after empty ones are skipped; openCurrentSection reopens it and
     * SubmitTask moves it on after a section is submitted.
     */
    private int sectionIndex = 0;

    /**
     * Position of the highlighted entry in sections; the section listener and selectSection update
     * it when the user or the pager changes section.
     */
    private int currentIndex = 0;

    private QuestionNavAdapter sectionAdapter;

    /**
     * Besides list taps, code calls it with continueFlag true to move to a section.
     */
    private QuestionNavigationListener sectionListener;

    private int sentTimeTotal = 0;

    /**
     * When true, pages need a check-answer step: updateButtons swaps save-and-next and mark-review
     * for check-answer until the solution is shown, and the drawer stays locked.
     */
    private boolean markingEnabled;

    /**
     * When true, onPageSelected tells the adapter which page became active.
     */
    private boolean pageToggleEnabled = false;

    /**
     * Static field; startSectionTimer cancels the old timer before replacing it, and onDestroy
     * cancels and clears it.
     */
    public static CountDownTimer quizTimer;

    /**
     * Keeps the section banner up for a few seconds after a timed-out section is submitted.
     */
    public static CountDownTimer instantSolutionTimer;

    /**
     * Section names when the test is section-wise, objective names otherwise; indexOfSection
     * searches this list.
     */
    private ArrayList<String> sectionNames;

    /**
     * Holds per-section summaries, the loading and completion flags, and the next and retry events
     * that drive submission.
     */
    private QuizSummaryViewModel viewModel;

    /**
     * Incremented on each failed save; SubmitTask shows an error toast only when it equals one, so
     * a run of failed autosaves yields a single message.
     */
    private int submitFailures = 0;
    /**
     * Set by the language toggle so the next drawer opening refreshes counts even in review mode.
     */
    private boolean languageChanged = false;

    /**
     * Creates a fresh summary for each section with every question counted as not visited: a
     * section with 12 questions becomes (name, 12, 0, 0, 0, 0, 12, false, false). Needs sections
     * and the view model in place.
     */
    private void buildSectionSummaries() {
        List<QuizSummaryDataModel> allSections = new ArrayList<>();
        Integer zero = 0;
        for (int i = 0; i < sections.size(); i++) {
            String sectionName = sections.get(i).getLabel();
            int count = quizManager.countSectionQuestions(sectionName);
            allSections.add(new QuizSummaryDataModel(sectionName, count, zero, zero, zero, zero, count, false, false));
        }

        viewModel.setSummaryData(allSections);
    }

    /**
     * Only builds the task; startAutoSaveTimer schedules it, so this has to run before each
     * scheduling.
     */
    private void startAutoSave() {
        autoSaveTask = new TimerTask() {
            public void run() {
                // The work is handed to a new thread, and a save happens only while
                // activeInForeground is set.
                new Thread(this::autoSave).start();
            }

            private void autoSave() {
                if (activeInForeground) {
                    // A non-final SubmitTask posts the current answers without the final submit
                    // call.
                    new SubmitTask(false).execute();
                }
            }
        };
    }

    /**
     * Order matters: singletons and binding first, then initData copies the flags later steps
     * read, then sections, pager, buttons, section list and timers are set up in that sequence.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appLevel = ApplicationLevel.getInstance();
        storage = UserSession2.getInstance(this);
        quizManager = CourseSession.getInstance();
        binding = DataBindingUtil.setContentView(this, R.layout.activity_assessment_player2);
        viewModel = new ViewModelProvider(this).get(QuizSummaryViewModel.class);
        binding.setViewModel(viewModel);
        // Enables the per-section flow: each section has its own timer, sections are submitted one
        // after another, and list taps do not change section.
        catTest = Objects.equals(quizManager.getTestId(), "CAT_2023");
        viewPager = binding.viewPager;
        setupHeader();

        // Keeps the chosen language across recreation; a fresh start uses the default key.
        if (savedInstanceState != null) {
            languageKey = savedInstanceState.getString("LANGUAGE_KEY");
        } else {
            languageKey = "def";
        }

        // Must run before any step that reads reviewMode, readOnly, languageMap or the counters.
        initData();

        // Keeps the display awake during the attempt; with the application's secure mode on,
        // FLAG_SECURE also blocks screenshots and display on non-secure screens.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (appLevel.isSecureModeEnabled()) {
            getWindow()
                    .setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                            WindowManager.LayoutParams.FLAG_SECURE);
        }
        getWindow().setStatusBarColor(getResources().getColor(R.color.dark_grey));
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Shows the section-submit controls only for the per-section test outside review mode.
        updateSubmitPolicy();
        viewModel.setHeaderName(quizManager.getUserId());

        // The language button appears only when more than one language key is present.
        if (languageMap.size() > 1) {
            multiLanguage = true;
        }

        // Section-wise tests group the list by section names, others by objective names.
        sectionNames = quizManager.isSectionWise() ? quizManager.getSections() : quizManager.getObjectives();

        // loadSections needs sectionNames, initSection resolves the starting section and remaining
        // time, and setupPager creates the adapter whose count gives totalQuestions.
        loadSections();
        initSection();
        setupPager();
        totalQuestions = pagerAdapter.getCount();
        // In the per-section test the counters cover only the current section: a section spanning
        // questions 10 to 19 gives 10 not visited and 10 total; a start of -1 leaves the
        // whole-test count from initData.
        if (catTest) {
            int startIndex = quizManager.indexOfSectionStart(currentSection.getLabel());
            int endIndex = quizManager.indexOfSectionEnd(currentSection.getLabel());
            if (startIndex == endIndex && startIndex != -1) {
                notVisitedCount = 1;
            } else if (startIndex != -1) {
                notVisitedCount = endIndex - startIndex + 1;
            }
            remainingNotVisited = notVisitedCount;
            totalQuestions = notVisitedCount;
        }

        // Three layouts: read-only shows solutions, review allows swiping with a plain next
        // button, and an attempt disables swiping so every move goes through the buttons and the
        // status bookkeeping.
        if (readOnly) {
            setupReadOnlyView();
        } else if (reviewMode) {
            viewPager.setPagingEnabled(true);
            binding.instructionsButton.setVisibility(View.GONE);
            binding.questionViewDivider.setVisibility(View.GONE);
            binding.instructionsDivider.setVisibility(View.GONE);
            binding.questionViewButton.setVisibility(View.GONE);
            updateNavigationButtons(0);
            binding.reviewLayout.setVisibility(View.VISIBLE);
            binding.answerActionsLayout.setVisibility(View.GONE);
        } else {
            // With the check-answer flow the question drawer is hidden and locked closed.
            if (markingEnabled) {
                binding.drawerButton.setVisibility(View.INVISIBLE);
                binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            } else {
                binding.drawerButton.setVisibility(View.VISIBLE);
            }
            updateButtons(0);
            viewPager.setPagingEnabled(false);
        }

        // The section list and summaries must exist before any later section switch reads them.
        setupSectionList();
        if (quizManager.isSectionWise()) {
            buildSectionSummaries();
        }
        observeViewModel();
        // Outside exam mode the list keeps its space in the layout but is not shown.
        if (!quizManager.isExamMode()) {
            binding.sectionList.setVisibility(View.INVISIBLE);
        }

        if (multiLanguage) {
            binding.languageButton.setVisibility(View.VISIBLE);
            // The button starts enabled only if the first question has several languages;
            // onPageSelected updates it per page.
            setLanguageButtonEnabled(quizManager.getQuestion(0).isMultiLangual());
        } else {
            binding.languageButton.setVisibility(View.GONE);
        }

        bindDrawerListeners();
        // The countdown runs only during an attempt with time left, ticking every second; review
        // and read-only modes never start it.
        if (!reviewMode) {
            if (!readOnly) {
                if (remainingTime > 0) {
                    binding.timerText.setVisibility(View.VISIBLE);
                    quizTimer = new QuizCountdownTimer(remainingTime, 1000); // Countdown interval is set as 1 second
                    quizTimer.start(); // Start the timer
                } else {
                    binding.timerText.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            binding.timerText.setVisibility(View.INVISIBLE);
        }

        bindClickListeners();
    }

    private void bindClickListeners() {
        // The report button and the report icon open the same confirm dialog.
        binding.reportButton.setOnClickListener(this::onConfirmDialogClicked);
        binding.instructionsButton.setOnClickListener(this::onInstructionsClicked);
        binding.questionViewButton.setOnClickListener(this::onQuestionInfoClicked);
        binding.backButton.setOnClickListener(this::onBackClicked);
        binding.reportIcon.setOnClickListener(this::onExitDialogClicked);
        binding.submitButton.setOnClickListener(this::onSubmitOrNextClicked);
        binding.markReviewButton.setOnClickListener(this::onMarkReviewClicked);
        binding.checkAnswerButton.setOnClickListener(this::onInstantSolutionClicked);
        binding.previousButton.setOnClickListener(this::onPreviousClicked);
        binding.clearButton.setOnClickListener(this::onClearAnswerClicked);
        binding.languageButton.setOnClickListener(this::onLanguageToggleClicked);
        binding.bookmarkButton.setOnClickListener(this::onBookmarkClicked);
    }

    /**
     * Keeps drawerOpen in step with swipes as well as taps, because toggleDrawer decides by that
     * flag.
     */
    private void bindDrawerListeners() {
        binding.drawerButton.setOnClickListener(this::onDrawerToggleClicked);
        binding.drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View view) {
                drawerOpen = true;
            }

            @Override
            public void onDrawerClosed(View view) {
                drawerOpen = false;
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }
        });
    }

    private void onConfirmDialogClicked(View v) {
        showConfirmDialog();
    }

    private void onInstructionsClicked(View v) {
        showInstructionsDialog();
    }

    private void onQuestionInfoClicked(View v) {
        showQuestionViewDialog();
    }

    /**
     * Closes the screen directly, without the quit warning the system back press shows.
     */
    private void onBackClicked(View v) {
        finish();
    }

    private void onExitDialogClicked(View v) {
        showConfirmDialog();
    }

    /**
     * The action depends on the button's current caption: submit (any case) ends the attempt or
     * section, read-only mode opens the next bookmark, and anything else advances one page, which
     * triggers the status bookkeeping in onPageSelected.
     */
    private void onSubmitOrNextClicked(View v) {
        if (binding.submitButton.getText().toString().equalsIgnoreCase("submit")) {
            // Section-wise tests show the summary fragment and submit only when the user confirms
            // there; others raise the next event, whose observer starts the final submit.
            if (quizManager.isSectionWise()) {
                saveCurrentSectionSummary();
                binding.summaryContainer.setVisibility(View.VISIBLE);
                summaryFragment = SummaryFragment.newInstance();
                summaryFragment.setListener(this);
                // The fragment is added only once; a repeated tap while it is showing only makes
                // the container visible.
                if (!summaryShown) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.fragment_container, summaryFragment)
                            .addToBackStack(null)
                            .commit();
                    summaryShown = true;
                }
            } else {
                viewModel.requestNext();
            }
        } else if (readOnly) {
            new NextBookmarkTask(this, nextBookmarkId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Clearing the flag before moving on lets a later submit tap add the summary again.
            summaryShown = false;
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    /**
     * Keys come from a HashMap, so the alternative language is the second key in its iteration
     * order; the toggle flips between "def" and that key, rebuilds every page and publishes the
     * key to the view model.
     */
    private void onLanguageToggleClicked(View v) {
        List<String> languageIds = new ArrayList<>();
        for (Map.Entry<String, String> entry : languageMap.entrySet()) {
            languageIds.add(entry.getKey());
        }
        if (languageIds.size() > 1 && multiLanguage) {
            if (languageKey.equalsIgnoreCase("def")) {
                languageKey = languageIds.get(1);
                binding.languageButton.setImageDrawable(ContextCompat.getDrawable(AssessmentPlayerActivity2.this, R.drawable.ic_switch_lang_null));
            } else {
                languageKey = "def";
                binding.languageButton.setImageDrawable(ContextCompat.getDrawable(AssessmentPlayerActivity2.this, R.drawable.ic_switch_language));
            }
            // Marks the drawer counts for refresh on its next opening.
            languageChanged = true;
            pagerAdapter.resetFragments(true);
            viewModel.setLanguageKey(languageKey);
        } else {
            Toast.makeText(AssessmentPlayerActivity2.this,
                    appLevel.getLocalizedString(R.string.test_single_language_message, "test_single_language_message"), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Toggles by the question's current bookmark flag: the icon and the local flag change at once,
     * and the server call runs in the background with the pager position passed as a string.
     */
    private void onBookmarkClicked(View v) {
        if (quizManager.getQuestion(viewPager.getCurrentItem()).isBookmark()) {
            // marked the remove bookmark icon here
            binding.bookmarkButton.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(AssessmentPlayerActivity2.this, R.drawable.ic_quiz_bookmark),
                    null,
                    null,
                    null);
            removeBookmark("" + viewPager.getCurrentItem());
            quizManager.getQuestion(viewPager.getCurrentItem()).setBookmark(false);
        } else {
            // add the bookmark icon here
            binding.bookmarkButton.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(AssessmentPlayerActivity2.this, R.drawable.ic_quiz_bookmarked),
                    null,
                    null,
                    null);
            addBookmark("" + viewPager.getCurrentItem());
            quizManager.getQuestion(viewPager.getCurrentItem()).setBookmark(true);
        }
    }

    /**
     * First settles a pending flag: with answered 3 and answered-marked 1, the entry becomes
     * answeredMarkReview and the counts become 2 and 2. Then markReviewFlag makes the page being
     * left markReview if it was not visited.
     */
    private void onMarkReviewClicked(View v) {
        if (pendingStatusIndex != -1) {
            answeredMarkedCount++;
            answeredCount--;
            AssessmentLeftFragment2.reviseQuestions.get(pendingStatusIndex).setQuestionStatus("answeredMarkReview");
            pendingStatusIndex = -1;
        }
        markReviewFlag = true;
        // On the last page there is no next page, so the status update runs in place; otherwise
        // advancing triggers onPageSelected, which consumes the flag.
        if (binding.submitButton.getText().toString().equalsIgnoreCase(getResources().getString(com.paytm.pgsdk.R.string.submit))) {
            updateQuestionStatus(viewPager.getCurrentItem());
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    /**
     * Read-only mode reveals the solution and, once shown, replaces check-answer with a
     * next-bookmark button or nothing; during an attempt the solution is revealed only while the
     * button shows the check-answer caption, then the page's buttons are rebuilt.
     */
    private void onInstantSolutionClicked(View v) {
        if (readOnly) {
            pagerAdapter.showInstantSolution(viewPager.getCurrentItem());
            if (quizManager.getQuestion(viewPager.getCurrentItem()).isShowInstantSolution()) {
                binding.checkAnswerButton.setVisibility(View.GONE);
                if (nextBookmarkId.isEmpty()) {
                    binding.submitButton.setVisibility(View.GONE);
                } else {
                    binding.submitButton.setText(getResources().getString(R.string.next_bookmark));
                    binding.submitButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (binding.checkAnswerButton.getText().toString().equalsIgnoreCase(checkAnswerLabel)) {
                pagerAdapter.showInstantSolution(viewPager.getCurrentItem());
                updateButtons(viewPager.getCurrentItem());
            }
        }
    }

    private void onPreviousClicked(View v) {
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    }

    /**
     * Only a non-empty stored answer changes the counters: it leaves answered-and-marked or
     * answered, becomes skipped and unanswered, and is replaced by an empty array. With answered 5
     * and unanswered 2, clearing gives 4 and 3.
     */
    private void onClearAnswerClicked(View v) {
        int currentItem = viewPager.getCurrentItem();
        JSONObject answers = quizManager.getAnswers();
        String questionId = quizManager.getQuestion(currentItem).getQuestionId();

        if (answers.has(questionId)) {
            try {
                if (quizManager.getAnswerArray(questionId).length() > 0) {
                    int s = AssessmentLeftFragment2.indexOfQuestion(questionId);
                    if ("answeredMarkReview".equals(AssessmentLeftFragment2.reviseQuestions.get(s).getQuestionStatus()))
                        answeredMarkedCount--;
                    else
                        answeredCount--;
                    AssessmentLeftFragment2.reviseQuestions.get(s).setQuestionStatus("skipped");
                    unansweredCount++;
                    answers.put(questionId, new JSONArray());
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        // The page's WebView is told through a script call to clear its inputs; a page whose view
        // is not created is skipped.
        if (pagerAdapter.fragments.get(questionId).getView() != null) {
            WebView webView = pagerAdapter.fragments.get(questionId).getView().findViewById(R.id.webview);
            webView.loadUrl("javascript:clearCurrentQuestion()");
        }
    }

    private void onDrawerToggleClicked(View v) {
        toggleDrawer();
    }

    /**
     * The caption fetched here is the value onInstantSolutionClicked compares against.
     */
    private void setupHeader() {
        binding.titleText.setText(quizManager.getUserId());
        checkAnswerLabel = appLevel.getLocalizedString(R.string.check_answer, "check_answer");
        binding.checkAnswerButton.setText(checkAnswerLabel);
    }

    /**
     * The next event carries the decision to continue. In the per-section test with sections left
     * it stops autosave and the countdown, sets loading and posts a non-final save whose
     * completion opens the next section; otherwise a final submit runs. The summary container is
     * hidden whatever the value.
     */
    private void observeViewModel() {
        viewModel.getNextEvent().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean continueFlag) {
                if (continueFlag && catTest && currentIndex + 1 < sections.size()) {
                    stopAutoSaveTimer();
                    if (quizTimer != null) {
                        quizTimer.cancel();
                    }
                    viewModel.setLoading(true);
                    new SubmitTask(false).execute();
                } else if (continueFlag && (currentIndex + 1 == sections.size()) && catTest) {
                    new SubmitTask(true).execute();
                } else if (continueFlag) {
                    new SubmitTask(true).execute();
                }
                binding.summaryContainer.setVisibility(View.GONE);
            }
        });
        // On retry the answers are saved unless this is an offline course, and for any type other
        // than live the stored answers are cleared and the screen closes without waiting for the
        // save.
        viewModel.getRetryEvent().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean response) {
                if (response) {
                    if (!courseAssessment || !AppUtils.isOfflineCourseType(courseType)) {
                        new SubmitTask(false).execute();
                    }
                    if (!assessmentType.equalsIgnoreCase("live")) {
                        quizManager.clearAnswers();
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Kept in a field so ErrorReportTask can stop its spinner and dismiss it when the report
     * finishes.
     */
    private void showConfirmDialog() {
        confirmDialog = new ConfirmDialogFragment();
        confirmDialog.setListener(this);
        confirmDialog.show(getSupportFragmentManager(), confirmDialog.getTag());
    }

    /**
     * Shows the instructions in a bottom sheet, passing the session title as the instruction text.
     */
    private void showInstructionsDialog() {
        QuizBottomSheetFragment bottomSheetFragment = new QuizBottomSheetFragment();
        Bundle args = new Bundle();
        args.putBoolean("IS_VIEW_INSTRUCTIONS", true);
        args.putString("ASSESSMENT_INSTRUCTION", quizManager.getSessionTitle());
        args.putBoolean("SHOW_DEFAULT_INSTRUCTIONS", true);
        bottomSheetFragment.setArguments(args);
        bottomSheetFragment.show(getSupportFragmentManager(), "AssessmentInstructionDialogFragment");
    }

    /**
     * Passes the current section's label so the sheet can show that section's question states.
     */
    private void showQuestionViewDialog() {
        QuestionReviewSheet dialogFragment = new QuestionReviewSheet();
        Bundle args = new Bundle();
        args.putString("name", currentSection.getLabel());
        dialogFragment.setArguments(args);
        dialogFragment.show(getSupportFragmentManager(), "QuestionViewDialogFragment");
    }

    private void showQuitDialog(String message) {
        MessageBottomSheet dialogFragment = new MessageBottomSheet();
        Bundle args = new Bundle();
        args.putString("MESSAGE", message);
        dialogFragment.setArguments(args);
        dialogFragment.show(getSupportFragmentManager(), "QuitQuizDialogFragment");
    }

    /**
     * Saves the live counts first when the requested section is the current one, so the sheet
     * reads up-to-date numbers from the view model.
     */
    private void showSectionInfoDialog(String name) {
        if (name.equalsIgnoreCase(currentSection.getLabel())) {
            saveCurrentSectionSummary();
        }
        QuizSummarySheet dialogFragment = new QuizSummarySheet();
        Bundle args = new Bundle();
        args.putString("name", name);
        dialogFragment.setArguments(args);
        dialogFragment.show(getSupportFragmentManager(), "SectionInfoDialogFragment");
    }

    /**
     * Marks the first section current, then in section-wise tests skips leading sections that have
     * no questions; the section it lands on is flagged as passed.
     */
    private void loadSections() {
        sections = new ArrayList<>();
        for (int i = 0; i < sectionNames.size(); i++) {
            AttemptResult sectionItem = new AttemptResult();
            sectionItem.setLabel(sectionNames.get(i));
            sections.add(sectionItem);
        }
        currentSection = sections.get(0);
        sectionIndex = 0;
        if (quizManager.isSectionWise()) {
            advanceToNextSection();
        }
        sections.get(sectionIndex).setPassed(true);
    }

    /**
     * Runs unless both reviewMode and readOnly are set; it copies the stored counts of the current
     * section into the static counters, and in the per-section test also that section's question
     * total.
     */
    private void loadSectionSummary() {
        if (!reviewMode || !readOnly) {
            QuizSummaryDataModel summary = viewModel.findSummaryBySection(currentSection.getLabel());
            answeredCount = summary.getAnsweredQuestions();
            unansweredCount = summary.getUnAnsweredQuestions();
            markedCount = summary.getMarkedForReview();
            answeredMarkedCount = summary.getAnsweredAndMarkedForReview();
            notVisitedCount = summary.getNotVisited();
            if (catTest) {
                totalQuestions = summary.getNumberOfQuestions();
            }
            remainingNotVisited = notVisitedCount;
        }
    }

    /**
     * Minutes become milliseconds: 20 minutes gives 1,200,000. The old countdown is cancelled
     * before the new one starts, and autosave and time tracking restart with it.
     */
    private void startSectionTimer() {
        remainingTime = quizManager.getSectionMinutes(currentSection.getLabel()) * 60000;
        if (quizTimer != null)
            quizTimer.cancel();
        quizTimer = new QuizCountdownTimer(remainingTime, 1000);
        quizTimer.start();
        startAutoSaveTimer();
        startTimeTracking();
    }

    /**
     * The per-section test resumes from the session's active section, moving past empty ones, and
     * uses that section's remaining milliseconds; other tests take the remaining time from
     * getStartTime.
     */
    private void initSection() {
        if (catTest) {
            currentSection = quizManager.getActiveSectionItem();
            sectionIndex = indexOfSection(currentSection.getLabel());
            advanceToNextSection();
            remainingTime = quizManager.getRemainingMillis(currentSection.getLabel());
        } else {
            remainingTime = quizManager.getStartTime();
        }
    }

    /**
     * The activity is passed both as the adapter's context and as its callback.
     */
    private void setupPager() {
        pagerAdapter = new AssessmentPagerAdapter(getSupportFragmentManager(), this, this);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // selectSection runs first so the counters switch to the new page's section before any
            // status update. The submit caption shows on a section's last question in the
            // per-section test, or on the last page of any non-review attempt, since && binds
            // tighter than ||.
            @Override
            public void onPageSelected(int position) {
                Log.e("onPageSelected", position + "called");
                selectSection(quizManager.getItemName(position));
                if (quizManager.getQuestion(position).isLastQuestionOfSection() && catTest || (!reviewMode && position == totalQuestions - 1))
                    binding.submitButton.setText(appLevel.getLocalizedString(com.paytm.pgsdk.R.string.submit, "submit"));
                else
                    binding.submitButton.setText(appLevel.getLocalizedString(R.string.save_and_next, "save_next"));
                // During an attempt the buttons, language button, active-page hint and the status
                // of the page just left are refreshed; review mode only keeps the page
                // bookkeeping.
                if (!reviewMode) {
                    updateButtons(position);

                    if (multiLanguage) {
                        if (quizManager.getQuestion(position).isMultiLangual()) {
                            binding.languageButton.setEnabled(true);
                            binding.languageButton.setAlpha(1.0f);
                        } else {
                            binding.languageButton.setEnabled(false);
                            binding.languageButton.setAlpha(0.5f);
                        }
                    }
                    if (pageToggleEnabled) {
                        pagerAdapter.toggleQuestionActive(position);
                    }
                    updateQuestionStatus(position);
                } else {
                    markReviewFlag = false;
                    updateNavigationButtons(position);
                    // Same page bookkeeping as updateQuestionStatus but without status changes, so
                    // currentPage stays in step with the pager during review.
                    if (currentPage == position + 1) {
                        previousPage = previousPage - 1;
                    } else if (currentPage < position + 1) {
                        previousPage = currentPage;
                        previousPage = previousPage - 1;
                        currentPage = currentPage + 1;
                    } else {
                        previousPage = currentPage;
                        previousPage = previousPage - 1;
                        currentPage = currentPage - 1;
                    }
                }
            }
        });
    }

    /**
     * The listener switches section: the old entry is unhighlighted, the pager jumps to the chosen
     * section's first question and the list is redrawn. A section without questions produces a
     * toast and no jump.
     */
    private void setupSectionList() {
        sectionListener = new QuestionNavigationListener() {
            @Override
            public void onSectionSelected(AttemptResult item, int index, boolean continueFlag) {
                // In the per-section test only calls with continueFlag true change section, so
                // list taps do nothing.
                if (catTest && !continueFlag)
                    return;
                if (index != currentIndex) {
                    AttemptResult selected = sections.get(index);
                    sections.get(currentIndex).setPassed(false);
                    int questionIndex = quizManager.indexOfItem(selected.getLabel());
                    if (questionIndex == -1) {
                        Toast.makeText(AssessmentPlayerActivity2.this, getResources().getString(R.string.no_question_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!continueFlag && catTest) {
                        saveCurrentSectionSummary();
                    }
                    currentIndex = index;
                    currentSection = selected;
                    sections.get(index).setPassed(true);
                    // Section-wise tests load the chosen section's stored counters before the
                    // jump, so the status update lands on them.
                    if (quizManager.isSectionWise())
                        loadSectionSummary();
                    // goToPage records the old page so the following onPageSelected can settle it.
                    goToPage(questionIndex, continueFlag);
                    sectionAdapter.submitList(sections);
                    sectionAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onSectionInfo(AttemptResult item, int index) {
                // Opens the summary sheet for the tapped section.
                showSectionInfoDialog(sections.get(index).getLabel());
            }
        };
        // The view model is passed in so rows can show each section's summary.
        sectionAdapter = new QuestionNavAdapter(sectionListener, viewModel);
        binding.sectionList.setAdapter(sectionAdapter);
        sectionAdapter.submitList(sections);
        sectionAdapter.notifyDataSetChanged();
    }

    /**
     * Values are copied once from quizManager, so later changes there are not picked up.
     * markedCount, answeredMarkedCount and pendingStatusIndex are reset here as well.
     */
    private void initData() {
        // Page bookkeeping restarts at the first page.
        currentPage = 1;
        previousPage = 1;
        answeredCount = 0;
        markedCount = 0;
        answeredMarkedCount = 0;
        pendingStatusIndex = -1;
        unansweredCount = 0;
        // Both not-visited counters start at the whole question count; onCreate narrows them for
        // the per-section test.
        notVisitedCount = quizManager.getQuestionCount();
        remainingNotVisited = quizManager.getQuestionCount();
        assessmentType = quizManager.getSelectedSection();
        instantReport = quizManager.isScoreShown();
        reviewMode = quizManager.isReviewMode();
        courseAssessment = quizManager.isLocked();
        courseDownloaded = quizManager.isMarked();
        controlledFlow = quizManager.isShowAnswers();
        courseId = quizManager.getObjectiveName();
        courseIndex = quizManager.getSectionName();
        assessmentTitle = quizManager.getUserId();
        assessmentId = quizManager.getCourseId();
        pausedOffset = quizManager.getElapsedTime();
        timeOffset = quizManager.getTimeRemaining();
        courseType = quizManager.getSubjectName();
        languageMap = quizManager.getAnswerKeyMap();
        // Drives the check-answer flow and isViewOnly.
        markingEnabled = quizManager.isAutoSubmit();
        // Read-only switches to the solution layout and suppresses timers, autosave and time
        // tracking.
        readOnly = quizManager.isPaused();
        // Empty when there is no further bookmark to open.
        nextBookmarkId = quizManager.getCurrentObjective();
        // Enables the active-page hint in onPageSelected.
        pageToggleEnabled = quizManager.hasSections();
    }


    private void updateSubmitPolicy() {
        // The view model flag is true only for the per-section test outside review mode.
        viewModel.setVisibility(!reviewMode && catTest);
    }

    /**
     * Finishes after starting analytics so back does not return to the submitted attempt.
     */
    private void openAnalytics() {
        Intent intent = new Intent(this, AssessmentAnalyticsActivity.class);
        intent.putExtra("ASSESSMENT_id", assessmentId);
        intent.putExtra("ASSESSMENT_TITLE", assessmentTitle);
        intent.putExtra("ASSESSMENT_TYPE", assessmentType);
        intent.putExtra("INSTANT_REPORT", instantReport);
        intent.putExtra("POST_SUBMIT_MESSAGE", quizManager.getSectionTitle());
        startActivity(intent);
        finish();
    }

    /**
     * Starts the timer that periodically saves the attempted answers.
     */
    private void startAutoSaveTimer() {
        // Nothing is scheduled in read-only mode or once the session is finished; the first save
        // happens 30 seconds after the start, then every 30 seconds.
        if (!readOnly && !quizManager.isFinished()) {
            autoSaveTimer = new Timer();
            startAutoSave();
            autoSaveTimer.schedule(autoSaveTask, 30 * 1000, 30 * 1000);
        }
    }

    /**
     * A running page timer is cancelled first so only one reports time, and lastActivityTime is
     * reset so pending time counts from this start.
     */
    private void startTimeTracking() {
        if (!readOnly && !quizManager.isFinished()) {
            if (pageTimer != null) {
                pageTimer.cancel();
            }
            pageTimer = new Timer();
            lastActivityTime = System.currentTimeMillis();
            startPageTimer();
            pageTimer.schedule(pageTimerTask, 60 * 1000, 60 * 1000);
        }
    }

    /**
     * Each tick resets lastActivityTime on the main thread and reports a full 60 seconds from the
     * timer thread, so sendPendingTime later reports only the partial minute.
     */
    private void startPageTimer() {
        pageTimerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(this::updateLastActivity);
                sendTimeUpdate(60);
            }


            private void updateLastActivity() {
                lastActivityTime = System.currentTimeMillis();
            }
        };
    }

    /**
     * Stops only during a live, unfinished attempt; the field is cleared so a later start makes a
     * new Timer.
     */
    private void stopAutoSaveTimer() {
        if (!readOnly && !quizManager.isFinished()) {
            if (autoSaveTimer != null) {
                autoSaveTimer.cancel();
                autoSaveTimer = null;
            }
        }
    }

    /**
     * Same guard as stopAutoSaveTimer; the cleared field lets startTimeTracking create a fresh
     * Timer.
     */
    private void stopTimeTracking() {
        if (!readOnly && !quizManager.isFinished()) {
            if (pageTimer != null) {
                pageTimer.cancel();
                pageTimer = null;
            }
        }
    }

    /**
     * Section-wise tests save the current counters first. With sections left in the per-section
     * test the loading and completion flags are set and a non-final save runs, whose completion
     * opens the next section and shows the banner; otherwise the final submit runs. Other tests go
     * through the next event.
     */
    private void onTimeUp() {
        if (quizManager.isSectionWise()) {
            saveCurrentSectionSummary();
            if (catTest && currentIndex + 1 < sections.size()) {
                viewModel.setLoading(true);
                viewModel.setCompletion(true);
                new SubmitTask(false).execute();
            } else {
                new SubmitTask(true).execute();
            }
        } else {
            viewModel.requestNext();
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * A disabled button is also dimmed to half opacity.
     */
    private void setLanguageButtonEnabled(boolean flag) {
        if (flag) {
            binding.languageButton.setEnabled(true);
            binding.languageButton.setAlpha(1.0f);
        } else {
            binding.languageButton.setEnabled(false);
            binding.languageButton.setAlpha(0.5f);
        }
    }

    /**
     * Settles the status of the page being left. If it was not visited it becomes markReview or
     * skipped, unansweredCount rises and both not-visited counters fall; answered pages are
     * untouched. The branches cover a jump prepared by goToPage, a step forward and a step back.
     */
    private void updateQuestionStatus(int i) {
        // Equal positions mean goToPage already set currentPage, leaving the old one-based page in
        // previousPage, so subtracting one gives its zero-based index: a jump from page 3 to page
        // 8 settles index 2. A result of -1 falls back to currentPage.
        if (currentPage == i + 1) {
            previousPage = previousPage - 1;
            int questionIndex;
            if (previousPage != -1)
                questionIndex = findQuestionIndex(previousPage);
            else
                questionIndex = findQuestionIndex(currentPage);
            if (questionIndex != -1 && AssessmentLeftFragment2.reviseQuestions.get(questionIndex).getQuestionStatus().equals("not_visited")) {
                unansweredCount++;
                notVisitedCount--;
                remainingNotVisited = remainingNotVisited - 1;
                if (markReviewFlag) {
                    markedCount++;
                    AssessmentLeftFragment2.reviseQuestions.get(questionIndex).setQuestionStatus("markReview");
                } else {
                    AssessmentLeftFragment2.reviseQuestions.get(questionIndex).setQuestionStatus("skipped");
                }
            }
            markReviewFlag = false;
        } else if (currentPage < i + 1) {
            previousPage = currentPage;
            previousPage = previousPage - 1;
            int questionIndex;
            if (previousPage != -1)
                questionIndex = findQuestionIndex(previousPage);
            else
                questionIndex = findQuestionIndex(currentPage);
            if (questionIndex != -1 && AssessmentLeftFragment2.reviseQuestions.get(questionIndex).getQuestionStatus().equals("not_visited")) {
                unansweredCount++;
                notVisitedCount--;
                remainingNotVisited = remainingNotVisited - 1;
                if (markReviewFlag) {
                    markedCount++;
                    AssessmentLeftFragment2.reviseQuestions.get(questionIndex).setQuestionStatus("markReview");
                } else {
                    AssessmentLeftFragment2.reviseQuestions.get(questionIndex).setQuestionStatus("skipped");
                }
            }
            currentPage = currentPage + 1;
        } else {
            previousPage = currentPage;
            previousPage = previousPage - 1;
            int questionIndex;
            if (previousPage != -1)
                questionIndex = findQuestionIndex(previousPage);
            else
                questionIndex = findQuestionIndex(currentPage);
            if (questionIndex != -1 && AssessmentLeftFragment2.reviseQuestions.get(questionIndex).getQuestionStatus().equals("not_visited")) {
                unansweredCount++;
                notVisitedCount--;
                remainingNotVisited = remainingNotVisited - 1;
                if (markReviewFlag) {
                    markedCount++;
                    AssessmentLeftFragment2.reviseQuestions.get(questionIndex).setQuestionStatus("markReview");
                } else {
                    AssessmentLeftFragment2.reviseQuestions.get(questionIndex).setQuestionStatus("skipped");
                }
            }
            currentPage = currentPage - 1;
        }
        // The mark-review flag applies to one page only.
        markReviewFlag = false;
    }

    private int findQuestionIndex(int questionId) {
        // Receives a pager position despite the parameter name and maps it to the revise list
        // through the question id; -1 means the list has no such question.
        int i = AssessmentLeftFragment2.indexOfQuestion(quizManager.getQuestion(questionId).getQuestionId());
        return i;
    }

    /**
     * Counted and posted when the network is up; when offline it is stored locally only for
     * downloaded courses and otherwise dropped. Callers run it on a timer or background thread.
     */
    private void sendTimeUpdate(int time) {
        if (AppUtils.isNetworkAvailable(this)) {
            sentTimeTotal += time;
            requestParams.put("itemId", assessmentId);
            requestParams.put("time", String.valueOf(time));
            requestParams.put("apiVersion", "2");
            try {
                HttpClient.post("/courses/" + courseId + "/time/update", requestParams);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
        } else if (courseDownloaded) {
            sentTimeTotal += time;
            storage.saveTimeSpent(courseId, assessmentId, time);
        }
    }

    private int indexOfSection(String name) {
        // Case-insensitive search that answers 0, the first section, when no name matches.
        for (int i = 0; i < sectionNames.size(); i++) {
            if (sectionNames.get(i).equalsIgnoreCase(name))
                return i;
        }
        return 0;
    }

    /**
     * Reports the part of a minute since the last tick, truncated to whole seconds: 25,400 ms
     * gives 25. Nothing is sent once the session is finished.
     */
    private void sendPendingTime() {
        if (quizManager.isFinished())
            return;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                long currentTime = System.currentTimeMillis();
                sendTimeUpdate((int) ((currentTime - lastActivityTime) / 1000L));
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
    }

    @Override
    public void reportError(String error) {
        // A newer report cancels any report still running; the task gets the description and the
        // current page's question id.
        if (reportTask != null) {
            reportTask.cancel(true);
        }
        String questionId = pagerAdapter.getQuestionId2(viewPager.getCurrentItem());
        reportTask = new ErrorReportTask();
        reportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, error, questionId);
    }

    @Override
    public String getLanguage() {
        return languageKey;
    }

    @Override
    public void removeBookmark(String position) {
        // The position string is parsed back to a question index inside the task.
        new AssessmentPlayerActivity2.RemoveBookmarkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, position);
    }

    public void goToPage(int pageNumber, boolean delayed) {
        // For a resumed section in the per-section test the page to settle is that section's first
        // question; otherwise it is the current page. currentPage is set before the pager moves so
        // onPageSelected takes the jump branch.
        previousPage = delayed && catTest ? quizManager.indexOfSectionStart(currentSection.getLabel()) + 1 : currentPage;
        currentPage = pageNumber + 1;
        viewPager.setCurrentItem(pageNumber);
    }

    public void openCurrentSection() {
        // continueFlag true passes the guard that blocks list taps in the per-section test.
        sectionListener.onSectionSelected(currentSection, sectionIndex, true);
    }

    @Override
    public void onAnswerFileUploaded(String questionId) {
        // Remembered for the upload that follows the chooser; request code 1234 pairs the chooser
        // with onActivityResult.
        uploadQuestionId = questionId;
        Intent intent = Intent.createChooser(AppUtils.getFileChooserIntent(), appLevel.getLocalizedString(R.string.select_file, "select_file"));
        startActivityForResult(intent, 1234);
    }

    @Override
    public void closeUploadPanel() {
        closeSummaryFragment();
    }

    @Override
    public boolean isOfflineMode() {
        // Both the course flag and the downloaded flag must be set.
        return courseAssessment && courseDownloaded;
    }

    @Override
    public boolean isViewOnly() {
        // Pages are view-only in the check-answer flow or in read-only mode.
        return markingEnabled || readOnly;
    }

    @Override
    public void removeAnswerFile(String questionId) {
        // The task reads uploadQuestionId, so it is set before the task starts.
        uploadQuestionId = questionId;
        new AssessmentPlayerActivity2.DeleteFileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public String getAssessmentId() {
        return assessmentId;
    }

    @Override
    public boolean isReviewMode() {
        return reviewMode;
    }

    @Override
    public void addBookmark(String questionIndex) {
        new AssessmentPlayerActivity2.AddBookmarkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, questionIndex);
    }

    @Override
    public String getCoursePath() {
        String filePath;
        // SD-card courses sit directly under the SD-card download root; others sit under the
        // default root in a folder named by user id, giving root/userId/courseId.
        if (courseType.equalsIgnoreCase("sdcard")) {
            filePath = storage.getDownloadPath("sdcard") + File.separator;
        } else {
            filePath = storage.getDownloadPath("") + File.separator + appLevel.getUserId() + File.separator;
        }
        return filePath + courseId;
    }

    @Override
    public WebResourceResponse getOfflineResource(String url) {
        WebResourceResponse webResourceResponse = null;
        String name, courseDirPath, decodedUrl;
        // Decodes the URL and takes its last path segment as the file name. An existing decrypt
        // manager serves it directly; otherwise one is built for the course folder, read through a
        // document tree for content URIs or from the file system. IO or cipher errors are logged
        // and null is returned.
        decodedUrl = URLDecoder.decode(url);
        name = decodedUrl.substring(decodedUrl.lastIndexOf('/') + 1);

        try {
            CourseDecryptManager decryptManager = CourseDecryptManager.instance;
            if (decryptManager != null) {
                webResourceResponse = decryptManager.getResponse(decodedUrl, assessmentId, name);
            } else {
                courseDirPath = getCoursePath();
                // A path starting with content is treated as a storage-framework tree URI.
                if (courseDirPath.startsWith("content")) {
                    DocumentFile rootDir = DocumentFile.fromTreeUri(this, Uri.parse(courseDirPath));
                    // The exact folder name is tried first; the loop then takes the first folder
                    // whose name contains the course id.
                    DocumentFile courseDir = rootDir.findFile(courseId);
                    if (courseDir == null) {
                        // Fall back to a folder whose name contains the course id
                        DocumentFile[] files = rootDir.listFiles();
                        if (files != null) {
                            for (DocumentFile f : files) {
                                if (f.getName().contains(courseId)) {
                                    courseDir = rootDir.findFile(f.getName());
                                    break;
                                }
                            }
                        }
                    }
                    decryptManager = CourseDecryptManager.fromDocumentFile(this, courseId, courseDir);
                    webResourceResponse = decryptManager.getResponse(decodedUrl, assessmentId, name);
                } else {
                    decryptManager = CourseDecryptManager.fromPath(courseId, courseDirPath);
                    webResourceResponse = decryptManager.getResponse(decodedUrl, assessmentId, name);
                }
            }
        } catch (IOException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | InvalidKeyException e) {
            e.printStackTrace();
        }

        return webResourceResponse;
    }

    private void startUpload(Uri uri, long size, String name) {
        // Only one upload runs at a time; a new choice cancels the old task.
        if (uploadTask != null) {
            uploadTask.cancel(true);
        }
        uploadTask = new FileUploadTask(uri, size, name);
        uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // Reads the picked file's display name and size from the content resolver; any exception
        // while doing so shows an open-file error toast instead of uploading.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            try {
                Uri selectedFile = data.getData();
                Cursor cursor = getContentResolver().query(selectedFile,
                        null, null, null, null);
                int idx_1 = cursor
                        .getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
                int idx_2 = cursor.getColumnIndex(android.provider.OpenableColumns.SIZE);
                cursor.moveToFirst();
                long fileSize = cursor.getLong(idx_2);
                String fileName = cursor.getString(idx_1);
                startUpload(selectedFile, fileSize, fileName);
            } catch (Exception e) {
                Toast.makeText(AssessmentPlayerActivity2.this, appLevel.getLocalizedString(R.string.open_file_error, "open_file_error"), Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back is handled in priority order: close the summary, close the drawer, warn once about
        // quitting during an attempt, then default behaviour.
        if (summaryShown) {
            closeSummaryFragment();
        } else if (binding.drawerLayout.isDrawerOpen(GravityCompat.END)) {
            toggleDrawer();
        } else if (!reviewMode && !quitWarningShown && !readOnly) {
            quitWarningShown = true;
            String s = "";
            // The warning text depends on the test kind: the per-section test, a plain assessment
            // or a course assessment.
            if (catTest) {
                s = appLevel.getLocalizedString(R.string.quit_quiz_warning, "cancel_test_alert_course");
            } else if (!courseAssessment) {
                s = appLevel.getLocalizedString(R.string.cancel_test_alert, "cancel_test_alert");
            } else {
                s = appLevel.getLocalizedString(R.string.cancel_test_alert_course, "cancel_test_alert_course");
            }
            showQuitDialog(s);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Clears the assessment id and the global player flags and cancels the autosave and
        // countdown timers; course attempts also stop time tracking.
        assessmentId = "";
        PlayerState.activityDestroyed = true;
        PlayerState.resumed = false;
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
            autoSaveTimer = null;
        }
        if (quizTimer != null) {
            quizTimer.cancel();
            quizTimer = null;
        }
        if (courseAssessment) {
            stopTimeTracking();
        }
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // During an attempt the pending partial minute is reported before tracking stops, and
        // autosave stops so nothing saves in the background.
        if (!reviewMode) {
            activeInForeground = false;
            if (courseAssessment) {
                sendPendingTime();
                stopTimeTracking();
            }
            stopAutoSaveTimer();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Restarts what onPause stopped; review mode keeps no timers.
        if (!reviewMode) {
            activeInForeground = true;
            if (courseAssessment) {
                startTimeTracking();
            }
            startAutoSaveTimer();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when the activity is recreated.
        outState.putString("LANGUAGE_KEY", languageKey);
    }

    /**
     * Posts an error report for the current question and hands "true", "false" or "no_internet" to
     * onPostExecute.
     */
    public class ErrorReportTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String taskResponse = "false";
            try {
                if (AppUtils.isNetworkAvailable(AssessmentPlayerActivity2.this)) {
                    Map<String, String> param = new HashMap<>();
                    param.put("title", assessmentTitle);
                    // A storage setting decides whether the question is identified by its id or by
                    // the one-based currentPage.
                    param.put(storage.useQuestionIds() ? "qid" : "qno", storage.useQuestionIds() ? params[1] : String.valueOf(currentPage));
                    param.put("description", params[0]);

                    HttpResponse result = HttpClient.post("/assessments/" + assessmentId + "/errorReport", param);
                    taskResponse = result.getStatusCode() == 200 ? "true" : "false";
                } else {
                    taskResponse = "no_internet";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return taskResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog closes on success or when offline; after a server failure it stays open
            // for another try.
            super.onPostExecute(result);
            if (confirmDialog != null) {
                confirmDialog.stopLoading();
            }
            switch (result) {
                case "true":
                    if (confirmDialog != null) {
                        confirmDialog.dismiss();
                    }
                    Toast.makeText(AssessmentPlayerActivity2.this, appLevel.getLocalizedString(R.string.error_reported_msg, "error_reported_msg"), Toast.LENGTH_SHORT).show();
                    break;
                case "false":
                    Toast.makeText(AssessmentPlayerActivity2.this, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    break;
                case "no_internet":
                    if (confirmDialog != null) {
                        confirmDialog.dismiss();
                    }
                    Toast.makeText(AssessmentPlayerActivity2.this, appLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public String getCourseId() {
        return courseId;
    }

    @Override
    public void openSection(int i, String s) {
        // Shows an overlay explaining why the question is disabled, with both values formatted
        // into the message; showSectionLocked hides it again.
        binding.disabledQuestionText.setText(getString(R.string.quiz_disabled_question_text, i, s));
        binding.disabledQuestionLayout.setVisibility(View.VISIBLE);
    }

    public void showSummaryFragment() {
        // Same flow as a submit tap, except the fragment replaces the container's content.
        if (quizManager.isSectionWise()) {
            saveCurrentSectionSummary();
            binding.summaryContainer.setVisibility(View.VISIBLE);
            if (!summaryShown) {
                summaryFragment = SummaryFragment.newInstance();
                summaryFragment.setListener(this);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, summaryFragment).addToBackStack(null).commit();
                summaryShown = true;
            }
        } else {
            viewModel.requestNext();
        }
    }

    public void closeSummaryFragment() {
        // Pops the fragment added by the submit flow and clears the flag so it can be shown again.
        binding.summaryContainer.setVisibility(View.GONE);
        getSupportFragmentManager().popBackStack();
        summaryShown = false;
    }

    public void toggleDrawer() {
        // Opening pushes the live counters into the view model as an unnamed summary and refreshes
        // the drawer list; review mode skips that unless the language changed. drawerOpen is also
        // kept in step by the drawer listener.
        if (!drawerOpen) {
            drawerOpen = true;
            binding.drawerLayout.openDrawer(GravityCompat.END);
            if (!reviewMode || languageChanged) {
                languageChanged = false;
                QuizSummaryDataModel summary = new QuizSummaryDataModel("", 0, answeredCount, unansweredCount, markedCount, answeredMarkedCount, notVisitedCount, false, false);
                viewModel.setSelectedSummary(summary);
                AssessmentLeftFragment2.refreshAdapter();
            }
        } else {
            drawerOpen = false;
            binding.drawerLayout.closeDrawer(GravityCompat.END);
        }
    }

    @Override
    public void showSectionLocked() {
        binding.disabledQuestionLayout.setVisibility(View.GONE);
    }

    public void selectSection(String name) {
        // Called on every page selection; it acts only when the page belongs to another section,
        // the test is section-wise and not in review. Outgoing counters are saved, incoming ones
        // loaded and the list highlight moved.
        if (!name.equalsIgnoreCase(currentSection.getLabel())) {
            int index = indexOfSection(name);
            if (index < 0 || !quizManager.isSectionWise() || reviewMode)
                return;
            saveCurrentSectionSummary();
            sections.get(currentIndex).setPassed(false);
            currentIndex = index;
            int i = index;
            sections.get(i).setPassed(true);
            currentSection = sections.get(i);
            loadSectionSummary();
            sectionAdapter.submitList(sections);
            sectionAdapter.notifyDataSetChanged();
        }
    }

    private void saveCurrentSectionSummary() {
        // Writes the live counters into the current section's summary, marks it attempted, moves
        // it to the front of the list and republishes the list so observers update.
        List<QuizSummaryDataModel> summaries = viewModel.getSummaryData().getValue();

        int index = -1;
        for (int i = 0; i < summaries.size(); i++) {
            if (Objects.equals(currentSection.getLabel(), summaries.get(i).getSectionName())) {
                index = i;
                break;
            }
        }

        QuizSummaryDataModel summary = summaries.get(index);
        summary.setAnsweredQuestions(answeredCount);
        summary.setUnAnsweredQuestions(unansweredCount);
        summary.setMarkedForReview(markedCount);
        summary.setAnsweredAndMarkedForReview(answeredMarkedCount);
        summary.setNotVisited(notVisitedCount);
        summary.setAttempted(true);
        summaries.remove(index);
        summaries.add(0, summary);
        viewModel.setSummaryData(summaries);
    }

    private void advanceToNextSection() {
        // Recursively skips sections with no start index, stopping at the last section. With
        // sections A and B empty and C populated, starting at A it ends on C with sectionIndex 2.
        if (quizManager.indexOfSectionStart(currentSection.getLabel()) == -1 && sectionIndex + 1 < sections.size()) {
            currentSection = sections.get(sectionIndex + 1);
            sectionIndex++;
            advanceToNextSection();
        } else {
            return;
        }
    }

    public void updateButtons(int index) {
        // Rebuilds the button row for a page; the per-section test uses section boundaries instead
        // of whole-test ones. With the check-answer flow and no solution shown, check-answer
        // replaces save-and-next and mark-review, so the user checks before moving on; once the
        // solution is shown the normal buttons return.
        boolean lastQuestion = index == totalQuestions - 1;
        boolean firstQuestion = index == 0;
        boolean showSolution = quizManager.getQuestion(index).isShowInstantSolution();
        if (catTest) {
            firstQuestion = quizManager.getQuestion(index).isFirstQuestionOfSection();
            lastQuestion = quizManager.getQuestion(index).isLastQuestionOfSection();
        }
        binding.checkAnswerButton.setVisibility(View.GONE);
        binding.clearButton.setVisibility(View.VISIBLE);
        binding.submitButton.setVisibility(View.VISIBLE);
        binding.markReviewButton.setVisibility(View.VISIBLE);
        binding.previousButton.setVisibility(View.VISIBLE);
        // A page that is both first and last, as in a one-question section, gets the submit
        // caption and no previous button.
        if (firstQuestion && lastQuestion) {
            binding.previousButton.setEnabled(false);
            binding.markReviewButton.setVisibility(View.VISIBLE);
            binding.submitButton.setVisibility(View.VISIBLE);
            binding.submitButton.setText(appLevel.getLocalizedString(com.paytm.pgsdk.R.string.submit, "submit"));
            if (markingEnabled && !showSolution)
                binding.checkAnswerButton.setVisibility(View.VISIBLE);
        } else if (firstQuestion) {
            binding.previousButton.setEnabled(false);
            if (showSolution) {
                binding.checkAnswerButton.setVisibility(View.GONE);
            } else if (markingEnabled) {
                binding.submitButton.setVisibility(View.GONE);
                binding.markReviewButton.setVisibility(View.GONE);
                binding.checkAnswerButton.setVisibility(View.VISIBLE);
            }
        } else if (lastQuestion) {
            binding.previousButton.setEnabled(true);
            if (showSolution) {
                binding.submitButton.setText(appLevel.getLocalizedString(com.paytm.pgsdk.R.string.submit, "submit"));
                binding.checkAnswerButton.setVisibility(View.GONE);
            } else if (markingEnabled) {
                binding.checkAnswerButton.setVisibility(View.VISIBLE);
                binding.submitButton.setVisibility(View.GONE);
                binding.markReviewButton.setVisibility(View.GONE);
            }
        } else {
            binding.previousButton.setEnabled(true);
            if (showSolution) {
                binding.checkAnswerButton.setVisibility(View.GONE);
            } else if (markingEnabled) {
                binding.checkAnswerButton.setVisibility(View.VISIBLE);
                binding.submitButton.setVisibility(View.GONE);
                binding.markReviewButton.setVisibility(View.GONE);
            }
        }
    }

    public void setupReadOnlyView() {

        if (multiLanguage) {
            binding.languageButton.setVisibility(View.VISIBLE);
            binding.drawerButton.setVisibility(View.GONE);
            binding.timerText.setVisibility(View.GONE);
            binding.titleText.setVisibility(View.GONE);
        } else {
            binding.languageButton.setVisibility(View.GONE);
        }
        binding.statusLayout.setVisibility(View.GONE);
        binding.timerText.setVisibility(View.GONE);
        binding.answerActionsLayout.setVisibility(View.GONE);
        binding.sectionList.setVisibility(View.GONE);
        binding.clearButton.setVisibility(View.GONE);
        binding.previousButton.setVisibility(View.GONE);
        binding.markReviewButton.setVisibility(View.GONE);
        binding.checkAnswerButton.setVisibility(View.VISIBLE);
        binding.submitButton.setVisibility(View.GONE);

        QuestionEntity question = quizManager.getQuestion(0);

        if (question.getQuestionType().equals("subjective")) {
            binding.checkAnswerButton.setVisibility(View.GONE);
            question.setSolutionRemark(appLevel.getLocalizedString(R.string.subjective_question_remark, "subjective_question_remark"));
            question.setReviseListColor(getResources().getColor(R.color.galridex_blue));
        }
        binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void updateNavigationButtons(int index) {
        // Review navigation: clear and mark-review are hidden and submit is captioned next. On the
        // last page next is invisible but keeps its space; a single page hides both buttons.
        boolean firstQuestion = index == 0;
        boolean lastQuestion = index == totalQuestions - 1;
        binding.clearButton.setVisibility(View.GONE);
        binding.markReviewButton.setVisibility(View.GONE);
        binding.previousButton.setVisibility(View.VISIBLE);
        binding.submitButton.setText(getResources().getString(R.string.next));
        binding.drawerButton.setVisibility(View.VISIBLE);
        if (reviewMode || !markingEnabled)
            binding.checkAnswerButton.setVisibility(View.GONE);
        if (firstQuestion && lastQuestion) {
            binding.previousButton.setVisibility(View.GONE);
            binding.submitButton.setVisibility(View.GONE);
        } else if (firstQuestion) {
            binding.previousButton.setEnabled(false);
            binding.submitButton.setVisibility(View.VISIBLE);
        } else if (lastQuestion) {
            binding.previousButton.setEnabled(true);
            binding.submitButton.setVisibility(View.INVISIBLE);
        } else {
            binding.previousButton.setEnabled(true);
            binding.submitButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds a bookmark on the server. Grouped questions send the group id as questionId and their
     * own id as subQuestionId. On success the server's bookmark id is stored on the question,
     * which RemoveBookmarkTask later sends.
     */
    private class AddBookmarkTask extends AsyncTask<String, Integer, String> {

        /**
         * Server message, shown on success and also on failure whenever the server sent one.
         */
        String bookmarkMessage;

        @Override
        protected String doInBackground(String... params) {
            String taskResponse = "false";
            if (AppUtils.isNetworkAvailable(AssessmentPlayerActivity2.this)) {
                QuestionEntity question = quizManager.getQuestion(Integer.parseInt(params[0]));
                Map<String, String> parameters = new HashMap<>();
                parameters.put("courseId", courseId);
                parameters.put("assessmentId", assessmentId);
                if (question.isGroupQuestion()) {
                    parameters.put("questionId", question.getGroupId());
                    parameters.put("subQuestionId", question.getQuestionId());
                } else {
                    parameters.put("questionId", question.getQuestionId());
                }
                try {
                    HttpResponse response = HttpClient.post("bookmark/assessment/question/add", parameters);
                    if (response.getStatusCode() == 200) {
                        JSONObject result = new JSONObject(response.getBody());
                        bookmarkMessage = result.getString("message");
                        if (result.getBoolean("response")) {
                            question.setBookMarkId(result.getString("id"));
                            question.setBookmark(true);
                            taskResponse = "true";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                taskResponse = "no_internet";
            }
            return taskResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Toast toast = null;
            if (result.equals("true")) {
                toast = Toast.makeText(AssessmentPlayerActivity2.this, bookmarkMessage, Toast.LENGTH_SHORT);
            } else if (result.equals("no_internet")) {
                toast = Toast.makeText(AssessmentPlayerActivity2.this, appLevel.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT);
            } else {
                if (bookmarkMessage != null) {
                    toast = Toast.makeText(AssessmentPlayerActivity2.this, bookmarkMessage, Toast.LENGTH_SHORT);
                } else {
                    toast = Toast.makeText(AssessmentPlayerActivity2.this, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT);
                }
            }
            toast.show();
        }
    }

    /**
     * Deletes the bookmark by the id stored when it was added and clears the local flag on a 200
     * response.
     */
    private class RemoveBookmarkTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String taskResponse = "false";
            if (AppUtils.isNetworkAvailable(AssessmentPlayerActivity2.this)) {
                QuestionEntity question = quizManager.getQuestion(Integer.parseInt(params[0]));
                Map<String, String> parameters = new HashMap<>();
                parameters.put("id", question.getBookMarkId());
                try {
                    HttpResponse response = HttpClient.post("bookmark/delete", parameters);
                    if (response.getStatusCode() == 200) {
                        question.setBookmark(false);
                        taskResponse = "true";
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                taskResponse = "no_internet";
            }
            return taskResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equals("true")) {
                Toast.makeText(AssessmentPlayerActivity2.this, appLevel.getLocalizedString(R.string.bookmark_removed_msg, "bookmark_removed_msg"), Toast.LENGTH_SHORT).show();
            } else if (result.equals("no_internet")) {
                Toast.makeText(AssessmentPlayerActivity2.this, appLevel.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AssessmentPlayerActivity2.this, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Uploads the chosen file as a hand-built multipart request: a metadata part, then the file
     * part, then the closing boundary. The dialog is built in the constructor so onPreExecute can
     * show it.
     */
    private class FileUploadTask extends AsyncTask<Void, Integer, String> {

        private Dialog uploadDialog;
        private Uri fileUri;
        private long fileSize;
        private String fileName;
        private JSONObject uploadedFile;

        private FileUploadTask(Uri selectedFile, long fileSize, String fileName) {
            this.fileUri = selectedFile;
            this.fileSize = fileSize;
            this.fileName = fileName;
            uploadDialog = new Dialog(AssessmentPlayerActivity2.this);
            uploadDialog.setContentView(R.layout.upload_file_progress);
            ((TextView) uploadDialog.findViewById(R.id.label)).setText(appLevel.getLocalizedString(R.string.uploading_file, "uploading_file"));
        }


        /**
         * Delegates to the platform's default hostname verifier.
         */
        private static boolean verifyHostname(String hostname, SSLSession sslSession) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
        }

        @Override
        protected String doInBackground(Void... params) {
            String taskResponse = "false";
            String baseUrl = ApiUrlProvider
                            .INSTANCE.getApiUrl(ApiEndpoint.BASE_URL.name());
            String urlPath = "courses/" + courseId + "/assessments/" + assessmentId + "/questions/" + uploadQuestionId + "/mobile/upload";
            // The query string carries organisation, user, session token and app version.
            String url = baseUrl + urlPath + "?orgId=" + appLevel.getOrganisationId() + "&userId=" + appLevel.getUserId()
                    + "&authToken=" + appLevel.getSessionId() + "&mobile=mobile&version=" + appLevel.getAppVersion();
            int bytesRead;
            byte[] buffer;
            int maxBufferSize = 1024;

            HttpsURLConnection connection = null;
            DataOutputStream outputStream;
            try {
                // This static setter affects every HttpURLConnection in the process, not only this
                // request.
                HttpsURLConnection.setFollowRedirects(false);

                URL meUrl = new URL(url);
                connection = (HttpsURLConnection) meUrl.openConnection();
                connection.setRequestMethod("POST");
                String twoHyphens = "--";
                String boundary = "---------------------------" + "boundary";
                String lineEnd = "\r\n";
                String endBoundary = lineEnd + twoHyphens + boundary + twoHyphens + lineEnd;
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                connection.setDoOutput(true);
                String requestMetaData = "";
                String postData = twoHyphens + boundary + lineEnd + "Content-Disposition: form-data; name=\"metadata\"" + lineEnd + lineEnd + requestMetaData + lineEnd;
                String mimeTypeData = twoHyphens + boundary + lineEnd + "Content-Disposition: form-data; name=\"fileToUpload\"; filename=\"" + fileName + "\"" + lineEnd + "Content-Type: " + "application/octet-stream" + lineEnd + "Content-Transfer-Encoding: binary" + lineEnd;

                // Declared length is the header text plus the file size plus the closing boundary:
                // headers of H characters, a 1,000-byte file and a boundary of E characters fix
                // the stream at H + 1000 + E, and the bytes written must match that exactly.
                long fileLength = this.fileSize + endBoundary.length();
                String postLength = "Content-length: " + fileLength + lineEnd;
                String mimeTypeDataFull = mimeTypeData + postLength + lineEnd;
                String requestLength = postData + mimeTypeDataFull;
                long requestLen = requestLength.length() + fileLength;
                connection.setRequestProperty("Content-length", "" + requestLen);
                connection.setFixedLengthStreamingMode((int) requestLen);
                connection.setHostnameVerifier(FileUploadTask::verifyHostname);
                connection.connect();
                outputStream = new DataOutputStream(connection.getOutputStream());
                outputStream.writeBytes(requestLength);
                outputStream.flush();
                buffer = new byte[maxBufferSize];
                BufferedInputStream fileStream = new BufferedInputStream(getContentResolver().openInputStream(fileUri));
                // The file is copied in 1 KB chunks.
                while ((bytesRead = fileStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                    outputStream.flush();
                }
                outputStream.writeBytes(endBoundary);
                outputStream.flush();
                outputStream.close();

                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder out = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    out.append(line);
                }
                JSONObject result = new JSONObject(out.toString());
                // The file object is kept only when the server reports success, while taskResponse
                // becomes "true" whenever the reply parsed, so onPostExecute checks both.
                if (result.optBoolean("response", false)) {
                    uploadedFile = result.getJSONObject("file");
                }
                taskResponse = "true";
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return taskResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (uploadDialog != null && uploadDialog.isShowing()) {
                uploadDialog.dismiss();
            }
            if (result.equals("true") && uploadedFile != null) {
                try {
                    // The file object becomes the question's stored answer and the pages are
                    // rebuilt to show it.
                    quizManager.putSectionAnswers(uploadQuestionId, uploadedFile);
                    pagerAdapter.resetFragments(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(AssessmentPlayerActivity2.this, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            uploadDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Removes the uploaded answer file on the server and, on success, removes the stored answer
     * and rebuilds the pages.
     */
    private class DeleteFileTask extends AsyncTask<Void, Integer, String> {

        private Dialog deleteDialog;

        @Override
        protected String doInBackground(Void... params) {
            String taskResponse = "false";
            if (AppUtils.isNetworkAvailable(AssessmentPlayerActivity2.this)) {
                Map<String, String> parameters = new HashMap<>(); // no parameters
                try {
                    HttpResponse response = HttpClient.post("courses/" + courseId + "/assessments/" + assessmentId + "/questions/" + uploadQuestionId + "/file/delete", parameters);
                    taskResponse = response.getStatusCode() == 200 ? "true" : "false";
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                taskResponse = "no_internet";
            }
            return taskResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (deleteDialog != null && deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
            if (result.equals("true")) {
                quizManager.removeSectionAnswers(uploadQuestionId);
                pagerAdapter.resetFragments(false);
            } else if (result.equals("no_internet")) {
                Toast.makeText(AssessmentPlayerActivity2.this, appLevel.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AssessmentPlayerActivity2.this, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is built and shown before the request starts.
            deleteDialog = new Dialog(AssessmentPlayerActivity2.this);
            deleteDialog.setContentView(R.layout.upload_file_progress);
            ((TextView) deleteDialog.findViewById(R.id.label)).setText(appLevel.getLocalizedString(R.string.removing_file, "removing_file"));
            deleteDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * A subclass of CountdownTimer class that displays the remaining time left for the assessment to finish.
     * The timer background turns red during the last minute.
     *
     */
    private class QuizCountdownTimer extends CountDownTimer {
        /**
         * @param millisecondsFuture total time in milliseconds left for the assessment to finish
         * @param countDownInterval  interval in ms taken for each tick
         */
        public QuizCountdownTimer(long millisecondsFuture, long countDownInterval) {
            super(millisecondsFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Shows zero time, stops both background timers and hands over to onTimeUp, which
            // saves or submits.
            binding.timerText.setText(getString(R.string._00_00_00));
            stopTimeTracking();
            stopAutoSaveTimer();
            onTimeUp();
        }

        @Override
        public void onTick(long millisecondsUntilFinished) {
            String secondsString;
            String minutesString;
            // Splits the remaining time into fields: 3,725,000 ms gives 1 hour, 2 minutes and 5
            // seconds, shown as 01:02:05. The hour always gets a single leading zero.
            int seconds = (int) (millisecondsUntilFinished / 1000) % 60;
            secondsString = "" + seconds;
            int minutes = (int) ((millisecondsUntilFinished / (1000 * 60)) % 60);
            minutesString = "" + minutes;
            int hours = (int) ((millisecondsUntilFinished / (1000 * 60 * 60)) % 24);

            if (seconds < 10) {
                secondsString = "0" + seconds;
            }
            if (minutes < 10) {
                minutesString = "0" + minutes;
            }
            // Zero hours and zero minutes means less than a minute is left.
            if (hours == 0 && minutes == 0) {
                binding.timerText.setBackground(ContextCompat.getDrawable(AssessmentPlayerActivity2.this, R.drawable.rounded_red_timer_bg));
            } else {
                binding.timerText.setBackground(ContextCompat.getDrawable(AssessmentPlayerActivity2.this, R.drawable.rounded_green_timer_bg));
            }
            binding.timerText.setText("0" + hours + ":" + minutesString + ":" + secondsString);
        }
    }

    /**
     * Saves answers and, when finalSubmit is set, also submits the attempt. Results are "true",
     * "false", "no_internet" or the auth-mismatch body text, each handled in onPostExecute.
     */
    private class SubmitTask extends AsyncTask<Void, Void, String> {

        HttpResponse response;
        boolean finalSubmit;
        String submitMessage;
        long totalTimeMillis;
        JSONObject answers;

        SubmitTask(boolean flag) {
            response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            this.finalSubmit = flag;
            // Elapsed time and the answers object are read when the task is built, on the creating
            // thread.
            totalTimeMillis = new Date().getTime() - timeOffset + pausedOffset;
            answers = quizManager.getAnswers();
        }

        @Override
        protected String doInBackground(Void... params) {
            Map<String, String> parameters = new HashMap<>();
            String taskResponse = "false";
            parameters.put("totalTime", "" + totalTimeMillis);
            if (courseAssessment)
                parameters.put("courseId", courseId);
            // While the loading flag is set, the request names the section being submitted.
            if (viewModel.getLoadingState().getValue()) {
                parameters.put("sectionSubmitted", currentSection.getLabel());
            }
            // With no answers an autosave counts as done, while a final submit fails.
            if (answers != null) {
                parameters.put("answers", answers.toString());
            } else if (finalSubmit) {
                return "false";
            } else {
                return "true";
            }
            try {
                // Course assessments with isAllowBack set tell the server subjective questions are
                // present.
                if (courseAssessment && quizManager.isAllowBack()) {
                    parameters.put("hasSubjectiveQuestions", "true");
                }
                // The attempted answers are posted first; the submit call follows only after a 200
                // response.
                response = HttpClient.post("assessments/" + assessmentId + "/questions/attempted/update", parameters);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            if (response.getStatusCode() == 200) {
                if (finalSubmit) {
                    parameters.clear();
                    if (courseAssessment) {
                        parameters.put("courseId", courseId);
                        parameters.put("apiVersion", "2");
                    }
                    try {
                        response = HttpClient.post("v1/assessments/" + assessmentId.trim() + "/submit", parameters);
                    } catch (IllegalStateException | IOException e) {
                        e.printStackTrace();
                        // A failed submit call resets the response so the status check below
                        // treats it as a failure.
                        response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                    }
                    if (response.getStatusCode() == 200) {
                        if (courseAssessment)
                            submitMessage = response.getBody();
                        taskResponse = "true";
                    } else {
                        taskResponse = "false";
                    }
                } else {
                    taskResponse = "true";
                }
            } else if (response.getBody().trim().equals("Auth token do not match")) {
                taskResponse = response.getBody();
            } else if (response.getStatusCode() == 200 || AppUtils.isNetworkAvailable(AssessmentPlayerActivity2.this)) {
                if (response.getStatusCode() != 200) {
                    submitFailures++;
                }
                taskResponse = "false";
            } else {
                submitFailures++;
                taskResponse = "no_internet";
            }
            return taskResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Nothing is done for a screen already closing.
            if (isFinishing())
                return;
            String message = "";
            // Final submit: success leads to an analytics screen or a confirmation dialog
            // depending on course and test type; failure shows a long toast, duration 1 being
            // LENGTH_LONG.
            if (finalSubmit) {
                dismissProgress();
                if (result.equals("true")) {
                    AlertDialog.Builder alertDialog;
                    // Plain assessments record the submitted id on AssessmentDetailActivity;
                    // non-live tests go straight to analytics, live ones do so only with an
                    // instant report, otherwise a cancellable confirmation shows the section title
                    // or a default message.
                    if (!courseAssessment) {
                        AssessmentDetailActivity.submittedAssessmentId = assessmentId;
                        if (!assessmentType.equalsIgnoreCase("live")) {
                            openAnalytics();
                        } else {
                            String assessmentMessage = quizManager.getSectionTitle() != null && !quizManager.getSectionTitle().isEmpty() ? quizManager.getSectionTitle() : appLevel.getLocalizedString(R.string.answerssubmitted, "answerssubmitted");
                            if (instantReport) {
                                openAnalytics();
                            } else {
                                alertDialog = new AlertDialog.Builder(AssessmentPlayerActivity2.this).setTitle(appLevel.getLocalizedString(R.string.successfully_submitted, "successfully_submitted")).setMessage(assessmentMessage).setCancelable(true);
                                alertDialog.setPositiveButton(appLevel.getLocalizedString(us.zoom.core.R.string.ok, "ok"), this::onSubmittedDialogOk).show();
                            }
                        }
                    } else {
                        // Course assessments stop time tracking; live ones and those with
                        // subjective questions show a non-cancellable confirmation, others clear
                        // the stored answers and open the course analytics screen with the course
                        // context.
                        stopTimeTracking();
                        if (assessmentType.equalsIgnoreCase("live")) {
                            String assessmentMessage = quizManager.getSectionTitle() != null && !quizManager.getSectionTitle().isEmpty() ? quizManager.getSectionTitle() : appLevel.getLocalizedString(R.string.answerssubmitted, "answerssubmitted");
                            alertDialog = new AlertDialog.Builder(AssessmentPlayerActivity2.this).setTitle(appLevel.getLocalizedString(R.string.successfully_submitted, "successfully_submitted")).setMessage(assessmentMessage).setCancelable(false);
                            alertDialog.setPositiveButton(appLevel.getLocalizedString(us.zoom.core.R.string.ok, "ok"), this::onLiveDialogOk).show();
                        } else if (quizManager.isAllowBack()) {
                            alertDialog = new AlertDialog.Builder(AssessmentPlayerActivity2.this).setTitle(appLevel.getLocalizedString(R.string.successfully_submitted, "successfully_submitted")).setMessage(appLevel.getLocalizedString(R.string.subjective_question_on_submit_msg, "subjective_question_on_submit_msg")).setCancelable(false);
                            alertDialog.setPositiveButton(appLevel.getLocalizedString(us.zoom.core.R.string.ok, "ok"), this::onSubjectiveDialogOk).show();
                        } else {
                            Intent intent = new Intent(AssessmentPlayerActivity2.this,
                                    CourseAssessmentAnalyticsActivity.class);
                            intent.putExtra("ASSESSMENT_id", assessmentId);
                            intent.putExtra("ASSESSMENT_TITLE", assessmentTitle);
                            intent.putExtra("ASSESSMENT_TYPE", assessmentType);
                            intent.putExtra("IS_COURSE_DOWNLOADED", courseDownloaded);
                            intent.putExtra("IS_CONTROLLED_FLOW", controlledFlow);
                            intent.putExtra("COURSE_ID", courseId);
                            intent.putExtra("COURSE_TYPE", courseType);
                            intent.putExtra("INDEX", courseIndex);
                            intent.putExtra("IS_COMPLETED", false);
                            intent.putExtra("BOOKMARK_SUPPORT", quizManager.isShowResult());
                            intent.putExtra("IS_LIVE_TEST", assessmentType.equals("livetest"));
                            quizManager.clearAnswers();
                            startActivity(intent);
                            finish();
                        }
                    }
                } else {
                    message = appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong");
                    Toast.makeText(AssessmentPlayerActivity2.this, message, 1).show();
                }
            } else if (result.equals("true")) {
                // After a section save with loading set, the next section opens with continueFlag
                // true, its counters load, loading clears, the section dialog shows and a fresh
                // section timer starts. After a time-out the banner also shows for five seconds.
                if (viewModel.getLoadingState().getValue() && catTest) {
                    dismissProgress();
                    if (currentIndex + 1 < sections.size()) {
                        sectionIndex = currentIndex + 1;
                        sectionListener.onSectionSelected(sections.get(currentIndex + 1), currentIndex + 1, true);
                        loadSectionSummary();
                        viewModel.setLoading(false);
                        viewModel.showDialog(true);
                        startSectionTimer();
                        if (viewModel.getCompletionFlag().getValue()) {
                            binding.sectionBanner.setVisibility(View.VISIBLE);
                            if (instantSolutionTimer != null)
                                instantSolutionTimer.cancel();
                            instantSolutionTimer = new InstantSolutionTimer(5000, 1000);
                            instantSolutionTimer.start();
                        }
                    }
                } else {
                    // An ordinary autosave clears a completion flag left set.
                    if (viewModel.getCompletionFlag().getValue())
                        viewModel.setCompletion(false);
                }
            } else if (result.equals("Auth token do not match")) {
                // A token mismatch clears the answers, logs the user out and closes the screen.
                cancel(true);
                quizManager.clearAnswers();
                AppUtils.logoutUser(AssessmentPlayerActivity2.this);
                finish();
            } else {
                // Only the first failure shows a message; later failures stay silent.
                if (submitFailures == 1 && result.equals("false")) {
                    message = appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong");
                    Toast.makeText(AssessmentPlayerActivity2.this, message, 1).show();
                } else if (submitFailures == 1 && result.equals("no_internet")) {
                    message = appLevel.getLocalizedString(R.string.no_internet_message_while_submitting_test, "no_internet_message_while_submitting_test");
                    Toast.makeText(AssessmentPlayerActivity2.this, message, 1).show();
                }
            }
        }

        /**
         * Each of the three confirmation buttons clears the session and closes the screen.
         */
        private void onSubmittedDialogOk(DialogInterface dialog, int which) {
            quizManager.clearSession();
            dialog.dismiss();
            finish();
        }

        private void onSubjectiveDialogOk(DialogInterface dialog, int which) {
            quizManager.clearSession();
            dialog.dismiss();
            finish();
        }

        private void onLiveDialogOk(DialogInterface dialog, int which) {
            quizManager.clearSession();
            dialog.dismiss();
            finish();
        }

        @Override
        protected void onPreExecute() {
            // A final submit stops autosave and the countdown and shows a non-cancellable spinner,
            // built once and reused. A non-final save during a section change also stops autosave
            // and the countdown.
            super.onPreExecute();
            if (finalSubmit) {
                stopAutoSaveTimer();
                if (quizTimer != null) {
                    quizTimer.cancel();
                }
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(AssessmentPlayerActivity2.this);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(appLevel.getLocalizedString(R.string.saving, "saving"));
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else {
                boolean loading = viewModel.getLoadingState().getValue();
                if (loading) {
                    stopAutoSaveTimer();
                    if (quizTimer != null) {
                        quizTimer.cancel();
                    }
                }
            }
        }
    }

    /**
     * Hides the section banner when it finishes.
     */
    private class InstantSolutionTimer extends CountDownTimer {
        /**
         * SubmitTask builds it with five seconds and a one-second tick; only onFinish acts.
         */
        public InstantSolutionTimer(long millisecondsFuture, long countDownInterval) {
            super(millisecondsFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            binding.sectionBanner.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisecondsUntilFinished) {
        }
    }
}

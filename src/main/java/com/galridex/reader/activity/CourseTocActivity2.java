/*
 * Shows a course's table of contents. It builds a list of parent rows, each with optional child
 * items, from one of four sources: a sample payload or sample endpoint, the live course endpoint,
 * a cached course_toc.json when offline, or a decrypted downloaded package. onCreate reads the
 * launch intent (extras or a VIEW uri), works out coursePath, registers the item-action receiver
 * and calls startTocLoad, which runs CourseTocLoadTask on the thread pool. doInBackground fills
 * parentItems, the item counters and the feature flags held in activity fields; onPostExecute
 * reads them on the UI thread, saves the rows through CourseRepository and commits a
 * CourseTocFragment. Later item actions arrive by local broadcast or onNewIntent and pass through
 * handleItemAction to the listener given to setItemListener, which also moves the progress bar.
 */
package com.galridex.reader.activity;

import offline.OfflineCourseStore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.Group;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.community.activities.MessageActivity;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.CourseTocItem;
import com.galridex.reader.entities.CourseTocParent;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.models.LiveClassTimeModel;
import com.galridex.reader.utility.CourseDecryptManager;
import com.witbox.courses.R;

import activespeaker.CourseTocFragment;
import activespeaker.ReviewBottomSheet;
import activespeaker.CourseProgressState;

import tracking.EventTracker;

import tabs.HomeTab;

import app.viewmodels.TocViewModel;

import app.assessment.AppUtils;
import app.assessment.CourseCallbacks;
import app.assessment.CourseRepository;
import app.assessment.CourseTocUtils;
import app.assessment.DownloadUtils;
import app.assessment.UserSession2;

import app.reader.api.ApiError;

import network.HttpClient;
import network.HttpResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are plain activity state with no locking. The load task writes them on a worker
 * thread in doInBackground, and the UI thread reads them in onPostExecute, so a reload must go
 * through startTocLoad, which resets the counters before a new task starts.
 */
public class CourseTocActivity2 extends AppCompatActivity {

    /**
     * Stays empty until onCreate reads COURSE_ID or derives it from a VIEW uri. It is used in
     * request paths, in cache and download folder paths, and in every extra passed on to other
     * screens.
     */
    private String courseId = "";
    /**
     * Set only when the course has content scheduling. The parsers and showScheduleToast compare
     * it with "fixedDates" and "enrollmentWise"; with any other value no drip lock is applied.
     */
    private String contentSchedulingType;
    private DocumentFile sdcardDocument;
    /**
     * Holds either a content tree uri string, for storage reached through DocumentFile, or a
     * folder path of the form base/userId/courseId. onCreate decides which, and the value goes to
     * the decrypt manager and the fragment.
     */
    private String coursePath = "";
    private ApplicationLevel appLevel;
    private AppCompatTextView titleText, progressText;
    private Group courseTitleGroup;
    private TextView liveClassCountText;
    private LinearProgressIndicator progressIndicator;
    /**
     * Final and reused by every load. Each parser clears it before filling it, and onPostExecute
     * may insert the happening-soon row at index 0 before saving it through CourseRepository.
     */
    private final ArrayList<CourseTocParent> parentItems = new ArrayList<>();
    private boolean bookmarkEnabled = false;
    private boolean bookmarkSupported = false;
    private boolean certificateEnabled = false;
    private boolean availableOnAndroid = true;
    /**
     * Counts non-label items, top level and children alike. startTocLoad resets it to zero and the
     * parsers add to it. A value of zero makes onPostExecute hide the progress views; the sample
     * path never increments it.
     */
    private int totalItemCount = 0;
    /**
     * Raised by the progress-aware parsers for each completed item and by handleItemAction for
     * each "next" action. Progress is completedItemCount * 100 / totalItemCount in integer
     * arithmetic.
     */
    private int completedItemCount = 0;
    private boolean isDownloaded;
    private String sampleSections;
    private boolean isSample = false;
    private boolean isItemDownloadable;
    private MaterialCardView happeningSoonCard;
    private String openItemId;
    private TocItemListener itemListener;
    /**
     * Static, so it is shared across instances. The code here only reads it in onResume, where it
     * triggers a reload, and clears it there and in onDestroy.
     */
    public static boolean reloadOnResume = false;
    private String newItemIds;
    private AppCompatImageButton communityButton, addReviewButton;
    public static boolean isActive = false;
    private String courseTitle = "";
    private String discussionCircle = "";
    /**
     * Ensures markCourseAccessed is called at most once per activity instance. It is shared
     * between the offline branch of parseCourseJson and onStart.
     */
    private boolean titleSynced = false;
    /**
     * Set from GO_TO_PAGE only when OPEN_ITEM is also present. It is forwarded to the fragment
     * only when it is greater than zero.
     */
    private int goToPage = 0;
    private String pendingItemId = "";
    private CourseTocParent happeningSoonParent;
    private UserSession2 userPrefs;
    private CourseTocLoadTask mLoadTask;
    private boolean discussionsEnabled = true;
    private boolean isItemExpanded = false;
    private String pendingAction = "";
    /**
     * Collects live-class items chosen by addLiveClassItem during one parse. It is cleared at the
     * start of each parseCourseJson item pass.
     */
    private List<CourseTocItem> happeningSoonItems = new ArrayList<CourseTocItem>();
    private boolean openDiscussionOnStart = false;
    private boolean discussionsSupported = false;
    private ShimmerFrameLayout shimmerLayout;
    private LinearLayoutCompat progressBarLayout;
    /**
     * Server time taken from the response's "nowDate". Drip locks are judged against this value
     * rather than the device clock, and it is read only while contentScheduled is true.
     */
    private long nowDate;
    /**
     * Enrollment start in milliseconds, from reports.startDate. Enrollment-wise drip windows are
     * offsets of whole days (86400000 ms) from this value.
     */
    private long enrollmentStartDate;
    /**
     * Holds only live classes whose start lies within the window kept by parseCourseJson (started
     * under an hour ago or starting within a day). Each entry is keyed by item id.
     */
    private HashMap<String, LiveClassTimeModel> liveClassTimes;
    private String courseType;
    private boolean communityEnabled = false;
    private ReviewBottomSheet reviewDialog;
    private boolean hasUserReview;
    private boolean reviewsAllowed = true;
    private boolean ratingsEnabled = true;
    private boolean allowDiscussions = true;
    private String discussionAction = "startdiscussion";

    /**
     * Obtained from ViewModelProvider, so the happening-soon expanded state stored in it survives
     * configuration changes of this activity.
     */
    private TocViewModel tocViewModel;

    /**
     * True after a parse found content scheduling enabled on the course. Before the first load
     * completes it returns false.
     */
    public boolean isContentScheduled() {
        return contentScheduled;
    }

    private boolean contentScheduled = false;
    private boolean forceVideoCompletion = false;
    private boolean prerequisiteLocked = false;
    private boolean sequentialAccess;
    /**
     * Filled from the response's "livetests" and "liveclasses" objects. An id present in both
     * takes the liveclasses value, because that object is read second.
     */
    private Map<String, String> testStatuses; // item id -> live test / live class status

    /**
     * Caches the raw course response as course_toc.json under storagePath/userId/courseId so the
     * offline branch of doInBackground can read it back. It returns without writing when
     * storagePath is empty. It also returns without writing when the course folder is missing and
     * mkdir fails; mkdir creates one level only, so the userId folder must already exist. Write
     * errors surface as IOException.
     */
    private void writeTocFile(String responseStr, String storagePath) throws IOException {
        // stores the toc json inside the user's course directory
        File dir = null;
        if (storagePath.length() > 0) {
            storagePath = storagePath + File.separator + ApplicationLevel.getInstance().getUserId() + File.separator + courseId;
            dir = new File(storagePath);
        } else {
            return;
        }
        File file = null;
        if (!dir.exists()) {
            boolean status = dir.mkdir();
            if (status) {
                file = new File(dir, "course_toc.json");
            } else {
                return;
            }
        } else {
            file = new File(dir, "course_toc.json");
        }
        FileUtils.writeStringToFile(file, responseStr);
    }

    /**
     * Callbacks through which this activity drives the contents list. handleItemAction calls them;
     * nothing is delivered until setItemListener has supplied an implementation.
     */
    public static interface TocItemListener {
        public void onItemAction(String itemId, String action, boolean enableNext);

        public void onRefreshItem(String itemId);

        public void onItemSelected(String itemId);

        public void onCourseCompleted();
    }

    /**
     * The contents list this screen hosts. It takes the item callbacks; an item's completion
     * (onItemSelected) and the whole course's completion (onCourseCompleted) reach it as
     * onCourseCompleted(itemId) and onCourseCompletedEvent.
     */
    public interface CourseTocHost extends TocItemListener {
        void onCourseCompleted(String itemId);

        void onCourseCompletedEvent();

        void resetDownloadStatus(String itemId);

        /**
         * Lets an implementer receive item completion under the host's own method name;
         * handleItemAction's onItemSelected call lands in onCourseCompleted(itemId).
         */
        @Override
        default void onItemSelected(String itemId) {
            onCourseCompleted(itemId);
        }

        @Override
        default void onCourseCompleted() {
            onCourseCompletedEvent();
        }
    }

    /**
     * Loads and parses the contents off the UI thread and applies them on it. The outcome is
     * carried in resultStatus as "true", "false", "no_internet", "expired", "Auth token do not
     * match", or "" when a parse or decrypt failed; doInBackground returns the same string, and
     * onPostExecute branches on it.
     */
    public class CourseTocLoadTask extends AsyncTask<String, String, String> {

        String resultStatus = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The shimmer placeholder covers the list until onPostExecute hides it. A cancelled
            // task does not reach onPostExecute, so a newer task's callbacks take over the
            // shimmer.
            shimmerLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Sample courses never use progress or downloads. The contents come from the
            // COURSE_TOC_ITEMS extra when present, otherwise from the course's toc endpoint, and
            // both go through parseItemsArray.
            if (isSample) {
                try {
                    JSONArray tocItemsArray;
                    String jsonStr = getIntent().getStringExtra("COURSE_TOC_ITEMS");
                    if (jsonStr != null && !TextUtils.isEmpty(jsonStr)) {
                        tocItemsArray = new JSONArray(jsonStr);
                        parseItemsArray(tocItemsArray);
                    } else {
                        // Created first so the status check below still has a response object when
                        // the request throws. In that case the status is not 200, nothing is
                        // parsed, and onPostExecute shows the generic error.
                        HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                        HashMap<String, String> params = new HashMap<>();
                        try {
                            response = HttpClient.get("courses/" + courseId + "/toc", params, false);
                        } catch (IllegalStateException | IOException e) {
                            e.printStackTrace();
                            resultStatus = "false";
                        }
                        // Any status other than 200, or a body without "toc", leaves resultStatus
                        // as "" or "false", and onPostExecute shows the generic error.
                        if (response.getStatusCode() == 200) {
                            JSONObject sampleJson = new JSONObject(response.getBody());
                            if (sampleJson.has("toc")) {
                                tocItemsArray = sampleJson.optJSONArray("toc");
                                parseItemsArray(tocItemsArray);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // Downloaded courses are read from the encrypted package. Storage of type "sdcard"
                // is opened through the DocumentFile found in onCreate; other types are opened
                // through the folder path. A failed decrypt leaves resultStatus "" and leads to
                // the generic error toast.
                if (isDownloaded) {
                    CourseDecryptManager decryptManager;
                    if (courseType.equalsIgnoreCase("sdcard")) {
                        decryptManager = CourseDecryptManager.fromDocumentFile(CourseTocActivity2.this,
                                courseId, sdcardDocument);
                    } else {
                        decryptManager = CourseDecryptManager.fromPath(courseId, coursePath);
                    }

                    try {
                        String json = decryptManager.decryptFile(courseId);
                        parseOfflineJson(json);
                    } catch (IOException | InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException e) {
                        e.printStackTrace();
                    }


                } else {
                    // The download root for this course type. It decides both whether the live
                    // response is cached and where the offline branch looks for the cache.
                    String path = userPrefs.getDownloadPath(courseType);
                    if (AppUtils.isNetworkAvailable(CourseTocActivity2.this)) {
                        HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                        HashMap<String, String> params = new HashMap<>();
                        try {
                            response = HttpClient.get("courses/" + courseId + "/get", params, true);
                        } catch (IllegalStateException | IOException e) {
                            e.printStackTrace();
                            resultStatus = "false";
                        }

                        // The token-mismatch body is tested before any status code, so it wins
                        // even on a 200, and onPostExecute then logs the user out. Status 424
                        // means the enrollment has expired.
                        if (response.getBody().equals("Auth token do not match")) {
                            resultStatus = "Auth token do not match";
                            return resultStatus;
                        } else if (response.getStatusCode() == 424) {
                            resultStatus = "expired";
                            return resultStatus;
                        }
                        if (response.getStatusCode() == 200) {
                            // The response is cached only when a download root exists and the
                            // course type is downloadable; these are the same conditions the
                            // offline branch below checks before reading the cache. A failed write
                            // is ignored and parsing goes on.
                            if (path.length() > 0 && AppUtils.isDownloadableType(courseType)) {
                                try {
                                    writeTocFile(response.getBody(), path);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            parseCourseJson(response.getBody(), false);
                        } else {
                            resultStatus = "false";
                        }
                    } else {
                        // Offline with no usable cache location gives "no_internet". With a
                        // location but no file, resultStatus stays "" and the generic error toast
                        // is shown instead.
                        if (path.length() > 0 && AppUtils.isDownloadableType(courseType)) {
                            path = path + File.separator + appLevel.getUserId() + File.separator + courseId + File.separator + "course_toc.json";
                            File file = new File(path);
                            if (file.exists()) {
                                FileInputStream fileInputStream = null;
                                try {
                                    fileInputStream = new FileInputStream(file);
                                    byte[] bytes = IOUtils.toByteArray(fileInputStream);
                                    String jsonString = new String(bytes, StandardCharsets.UTF_8);
                                    // Passing true makes parseCourseJson take progress from the
                                    // saved course report instead of the response.
                                    parseCourseJson(jsonString, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            resultStatus = "no_internet";
                        }
                    }
                }
            }
            return resultStatus;
        }

        @Override
        protected void onPostExecute(String result) {
            // The activity may have been closed while the task ran; touching its views then has no
            // purpose.
            if (isFinishing()) {
                return;
            }
            shimmerLayout.setVisibility(View.GONE);
            // Reset here so the next parse, for example one started from onResume, begins with no
            // prerequisite lock carried over from this one.
            prerequisiteLocked = false;
            // The token-mismatch and expired branches do not return, so control reaches finish()
            // at the end of the method. Every other branch returns before it.
            if (resultStatus.equals("Auth token do not match")) {
                cancel(true);
                AppUtils.logoutUser(CourseTocActivity2.this);
            } else if (resultStatus.equals("expired")) {
                cancel(true);
                Toast.makeText(CourseTocActivity2.this, appLevel.getLocalizedString(R.string.course_expired_msg, "course_expired_msg"), Toast.LENGTH_SHORT).show();
            } else if (result.equals("true")) {

                //check if available only on Desktop view
                if (!availableOnAndroid) {
                    Toast.makeText(CourseTocActivity2.this, appLevel.getLocalizedString(R.string.course_not_available_on_device_alert, "course_not_available_on_device_alert"), Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                titleText.setText(courseTitle);

                if (totalItemCount > 0) {
                    // Integer division truncates. For example, 3 completed of 8 gives 300 / 8 = 37
                    // percent.
                    int progress = completedItemCount * 100 / totalItemCount;
                    updateProgressAsync(progress);
                } else {
                    progressText.setVisibility(View.GONE);
                    progressIndicator.setVisibility(View.GONE);
                }
                // The repository receives the full row list, including the happening-soon row,
                // before the fragment is created with these arguments.
                CourseRepository repository = CourseRepository.forCourse(courseId);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                Fragment fragment = new CourseTocFragment();
                Bundle args = new Bundle();
                args.putString("COURSE_PATH", coursePath);
                args.putString("COURSE_ID", courseId);
                args.putString("TITLE", courseTitle);
                args.putString("COURSE_TYPE", courseType);
                args.putBoolean("IS_CONTROLLED_FLOW", sequentialAccess);
                args.putBoolean("IS_DOWNLOADED", isDownloaded);
                args.putBoolean("IS_ITEM_DOWNLOADABLE", isItemDownloadable);
                args.putBoolean("IS_SAMPLE", isSample);
                args.putBoolean("ALLOW_DISCUSSION_IN_COURSE", allowDiscussions);
                args.putBoolean("BOOKMARK_SUPPORT", bookmarkEnabled);
                // The happening-soon row goes first, and its child count is shown on the collapsed
                // card.
                if (happeningSoonParent != null) {
                    parentItems.add(0, happeningSoonParent);
                    liveClassCountText.setText(String.valueOf(happeningSoonParent.getChildList().size()));
                }
                repository.saveParents(parentItems);
                args.putString("SAMPLE_SECTIONS", sampleSections);
                // OPEN_ITEM is only set for a non-empty id, and GO_TO_PAGE only alongside it when
                // it is positive, so the fragment can rely on both rules.
                if (openItemId != null && openItemId.length() > 0) {
                    args.putString("OPEN_ITEM", openItemId);
                    if (goToPage > 0) {
                        args.putInt("GO_TO_PAGE", goToPage);
                    }
                }
                fragment.setArguments(args);
                transaction.replace(R.id.toc_frame, fragment);
                transaction.commit();

                // Only whole-course discussions are opened here, which is why the item id and
                // title are empty.
                if (openDiscussionOnStart && discussionsEnabled) {
                    Intent intent = new Intent(CourseTocActivity2.this, CourseItemDiscussionActivity.class);
                    intent.putExtra("ITEM_ID", "");
                    intent.putExtra("ITEM_TITLE", "");
                    intent.putExtra("COURSE_ID", courseId);
                    intent.putExtra("IS_SAMPLE", isSample);
                    intent.putExtra("IS_DOWNLOADED", isDownloaded);
                    startActivity(intent);
                }
                // Stays empty unless assigned, and it is cleared after use so a later load does
                // not repeat the action.
                if (!pendingAction.isEmpty()) {
                    itemListener.onItemAction(pendingAction, "next", true);
                    pendingAction = "";
                }


                // Visibility is raised only, never lowered here, so a button made visible by an
                // earlier load stays visible. An organisation-level scenesKey then hides it again,
                // matching the check in onCreate.
                if (communityEnabled || discussionsEnabled) {
                    communityButton.setVisibility(View.VISIBLE);

                }
                String sceneKey = userPrefs.getOrgString("scenesKey");
                if (sceneKey!=null && !sceneKey.isEmpty()) {
                    communityButton.setVisibility(View.GONE);
                }
                // Reviews need both the course's allowReviews flag and the organisation's
                // courseRatings feature. Once false, the field stays false for later loads in the
                // same instance.
                reviewsAllowed = reviewsAllowed && ratingsEnabled;
                if (reviewsAllowed) {
                    addReviewButton.setVisibility(View.VISIBLE);
                }
                return;
            } else if (result.equals("no_internet")) {
                Toast.makeText(CourseTocActivity2.this, appLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
                return;
            } else {
                Toast.makeText(CourseTocActivity2.this, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                return;
            }
            finish();
        }

        /**
         * Builds rows for a sample course. Controlled flow is switched off, and discussions need
         * the org feature, the ALLOW_DISCUSSION extra (default true) and a non-guest user. Items
         * are counted by type but never added to totalItemCount, so sample courses show no
         * progress bar.
         */
        private void parseItemsArray(JSONArray tocItemsArray) throws JSONException {
            sequentialAccess = false;
            discussionsEnabled = discussionsSupported && getIntent().getBooleanExtra("ALLOW_DISCUSSION", true) && !userPrefs.isGuest();
            parentItems.clear();
            for (int x = 0; x < tocItemsArray.length(); x++) {
                JSONObject obj = tocItemsArray.getJSONObject(x);
                CourseTocItem item = parseItem(obj);
                CourseTocParent parent = null;

                if (obj.has("items") && obj.get("items") instanceof JSONArray) {
                    JSONArray itemsArray2 = obj.getJSONArray("items");
                    ArrayList<CourseTocItem> childList = new ArrayList<>();
                    int videoCount = 0,
                            pdfCount = 0,
                            fileCount = 0,
                            assessmentCount = 0,
                            liveCount = 0;

                    for (int y = 0; y < itemsArray2.length(); y++) {
                        JSONObject obj2 = itemsArray2.getJSONObject(y);
                        CourseTocItem item2 = parseItem(obj2);
                        String type = item2.getType();

                        // Type buckets are tested in order, and the later ones match on
                        // substrings. For example, "livetest" counts as an assessment and
                        // "article" falls through to files.
                        if (type.equals("video")) {
                            videoCount++;
                        } else if (type.equals("assessment") || type.contains("livetest") || type.contains("assignment")) {
                            assessmentCount++;
                        } else if (type.contains("pdf")) {
                            pdfCount++;
                        } else if (type.contains("liveclass")) {
                            liveCount++;
                        } else {
                            fileCount++;
                        }
                        childList.add(item2);
                    }
                    // Only label rows get the summary subtitle, built from the five counts of
                    // their children.
                    if (item.getType().equals("label")) {
                        item.setSubTitle(AppUtils.buildLabelSubtitle(videoCount, pdfCount, fileCount, assessmentCount, liveCount));
                    }
                    parent = new CourseTocParent(item, childList);
                } else {
                    parent = new CourseTocParent(item, null);
                }
                parentItems.add(parent);
            }
            resultStatus = "true";
        }

        /**
         * Parses the full course response. It reads the feature flags from the resource object,
         * then live statuses and times, then the report (from the response online, or from saved
         * prefs when downloaded or offline), and then builds rows with progress. A JSONException
         * at any step leaves resultStatus "" and the screen shows the generic error.
         */
        private void parseCourseJson(String result, boolean isOffline) {
            try {
                JSONObject courseJson = new JSONObject(result);
                JSONObject resource = courseJson.getJSONObject("galridex:resource");

                // When the key is absent, the IS_ITEM_DOWNLOADABLE extra read in onCreate is kept.
                if (resource.has("galridex:offlineUsageMobile")) {
                    isItemDownloadable = resource.optBoolean("galridex:offlineUsageMobile");
                }
                reviewsAllowed = resource.optBoolean("galridex:allowReviews", true);
                // Bookmarks need both the org-level bookmarkSupport feature read in onCreate and
                // the course flag, which defaults to true.
                bookmarkEnabled = bookmarkSupported && resource.optBoolean("galridex:bookmarkSupport", true);
                communityEnabled = resource.optBoolean("communityEnabled", false) && !userPrefs.isGuest();
                String courseAvailability = resource.optString("galridex:courseAvailability", "");

                //for courses where app isnt checked
                //defaults to available on all platforms
                availableOnAndroid = resource.optBoolean("galridex:availableForAndroid", true) || resource.optBoolean("galridex:availableForPrivate", false);

                // This assignment sets the value onPostExecute checks. An empty availability
                // string or one containing "all", "android" or "mobile" allows the course; for
                // example, "web" yields false and the screen closes with a toast.
                availableOnAndroid = courseAvailability.isEmpty() || courseAvailability.contains("all") || courseAvailability.contains("android") || courseAvailability.contains("mobile");

                certificateEnabled = resource.optBoolean("galridex:certificate", false);
                String certificateGenType = resource.optString("galridex:certificateGenType", "Automatic");
                // The OR keeps the value set in onCreate from the course type or org feature, so
                // the course setting can add controlled flow but never remove it.
                sequentialAccess = sequentialAccess || resource.optBoolean("galridex:sequentialAccess", false);
                allowDiscussions = resource.optBoolean("galridex:allowDiscussions", true);
                discussionsEnabled = resource.optBoolean("galridex:allowDiscussions", true) && discussionsSupported && !userPrefs.isGuest();

                if (courseJson.has("livetests")) {
                    testStatuses = new HashMap<>();
                    JSONObject livetestsObj = courseJson.getJSONObject("livetests");
                    Iterator<String> iterator = livetestsObj.keys();
                    while (iterator.hasNext()) {
                        String iteratorKey = iterator.next();  //live test item Id
                        JSONObject livetestObj = livetestsObj.getJSONObject(iteratorKey);
                        testStatuses.put(iteratorKey, livetestObj.getString("status"));
                    }
                }
                if (courseJson.has("liveclasses")) {
                    if (testStatuses == null) {
                        testStatuses = new HashMap<>();
                    }
                    JSONObject livetestsObj = courseJson.getJSONObject("liveclasses");
                    Iterator<String> iterator = livetestsObj.keys();
                    while (iterator.hasNext()) {
                        String iteratorKey = iterator.next();
                        JSONObject livetestObj = livetestsObj.getJSONObject(iteratorKey);
                        testStatuses.put(iteratorKey, livetestObj.getString("status"));
                    }
                }
                // Keeps only classes that started less than an hour (3600000 ms) ago or start
                // within the next day (86400000 ms). For example, a start 30 minutes ago gives
                // timeDiff -1800000 and is kept, and a start two days ahead is dropped. A timeDiff
                // of exactly 0 matches neither branch.
                if (courseJson.has("liveclasssStartTimeJson")) {
                    liveClassTimes = new HashMap<>();
                    JSONObject livetestsObj = courseJson.getJSONObject("liveclasssStartTimeJson");
                    Iterator<String> iterator = livetestsObj.keys();
                    while (iterator.hasNext()) {
                        String iteratorKey = iterator.next();
                        long startTime = livetestsObj.getJSONObject(iteratorKey).getLong("startTime");

                        long endTime = 0L;
                        if (livetestsObj.getJSONObject(iteratorKey).has("endedAt") && livetestsObj.getJSONObject(iteratorKey).get("endedAt") instanceof JSONObject) {
                            // endedAt is a JSON object with a "$date" string, converted to
                            // milliseconds by CourseTocUtils. Without it, endTime stays 0, which
                            // addLiveClassItem treats as not ended.
                            String jsonDate = livetestsObj.getJSONObject(iteratorKey).getJSONObject("endedAt").getString("$date");
                            endTime = CourseTocUtils.parseMillis(jsonDate);
                        }
                        long timeDiff = startTime - System.currentTimeMillis();

                        // keep classes started within the last hour or starting within the next day
                        if (timeDiff < 0) {
                            if (Math.abs(timeDiff) < 3600000L) {
                                liveClassTimes.put(iteratorKey, new LiveClassTimeModel(startTime, timeDiff, endTime));
                            }
                        } else if (timeDiff > 0 && timeDiff < 86400000L) {
                            liveClassTimes.put(iteratorKey, new LiveClassTimeModel(startTime, timeDiff, endTime));
                        }
                    }
                }
                // The response title is used only when the launching intent gave none. Offline
                // opens of a non-sample course also record the access once, guarded by
                // titleSynced.
                if (courseTitle.isEmpty()) {
                    courseTitle = resource.getString("galridex:title");
                    if (!AppUtils.isNetworkAvailable(CourseTocActivity2.this) && !isSample) {
                        if (!titleSynced && !courseTitle.isEmpty()) {
                            titleSynced = true;
                            userPrefs.markCourseAccessed(courseId, courseTitle, true);
                        }
                    }
                }
                if (courseJson.has("discussionCircles") && courseJson.getJSONArray("discussionCircles").length() > 0) {
                    discussionCircle = courseJson.getJSONArray("discussionCircles").getString(0);
                }
                JSONObject reports = null;
                // Downloaded or offline loads use the report saved by an earlier online load.
                // Without one there is no progress to show, so the load stops with "no_internet"
                // before any rows are built.
                if (isDownloaded || isOffline) {
                    reports = userPrefs.getCourseReport(courseId);
                    if (reports != null && reports.has("discussionCircles") && reports.getJSONArray("discussionCircles").length() > 0) {
                        discussionCircle = reports.getJSONArray("discussionCircles").getString(0);
                    }

                    if (reports == null) {
                        resultStatus = "no_internet";
                        return;
                    }
                } else {
                    reports = courseJson.getJSONObject("reports");

                    // Saved in the same shape that the offline branch reads back through
                    // getCourseReport on a later load.
                    JSONObject dataObj = new JSONObject();
                    dataObj.put("course_id", courseId);
                    dataObj.put("report", reports);
                    userPrefs.saveCourseReport(courseId, dataObj);
                }
                // A blacklisted certificate is never shown. With manual generation, the
                // certificate row appears only once the report carries certificateDetails.
                if (reports.has("blacklistCertificate")) {
                    certificateEnabled = false;
                } else {
                    if (certificateEnabled && certificateGenType.equalsIgnoreCase("manual")) {
                        certificateEnabled = reports.has("certificateDetails");
                    }
                }
                contentScheduled = resource.optBoolean("galridex:contentScheduling", false);
                forceVideoCompletion = resource.optBoolean("galridex:forceVideoCompletion", false);
                if (contentScheduled) {
                    contentSchedulingType = resource.optString("galridex:contentSchedulingType", null);
                    nowDate = courseJson.optLong("nowDate", 0L);
                    // The enrollment start is read from the response's own reports object,
                    // defaulting to 0 when absent.
                    enrollmentStartDate = courseJson.getJSONObject("reports").optLong("startDate", 0L);
                }

                JSONArray itemsArray = resource.getJSONArray("galridex:items");
                parentItems.clear();
                happeningSoonItems.clear();
                // The report lists progress either as an array of objects with ids, searched
                // linearly for each item, or as an object keyed by item id; each shape has its own
                // parsing loop.
                if (reports.get("courseItems") instanceof JSONArray) {
                    JSONArray reportsArray = reports.getJSONArray("courseItems");
                    for (int x = 0; x < itemsArray.length(); x++) {
                        JSONObject obj = itemsArray.getJSONObject(x);
                        // Labels are not counted. For example, a label holding three children, one
                        // of which is itself a label, adds 2 to totalItemCount.
                        if (!obj.getString("type").equalsIgnoreCase("label")) {
                            totalItemCount++;
                        }
                        CourseTocItem item = parseItemWithChildProgress(obj, reportsArray);
                        // Top-level live classes match the type exactly, ignoring case, while
                        // children below match any type containing "liveclass".
                        if (item.getType().equalsIgnoreCase("liveclass")) {
                            addLiveClassItem(item);
                        }
                        CourseTocParent parent = null;

                        if (obj.has("items") && obj.get("items") instanceof JSONArray) {
                            JSONArray itemsArray2 = obj.getJSONArray("items");
                            ArrayList<CourseTocItem> childList = new ArrayList<>();
                            int videoCount = 0,
                                    pdfCount = 0,
                                    fileCount = 0,
                                    assessmentCount = 0,
                                    liveCount = 0;
                            for (int y = 0; y < itemsArray2.length(); y++) {
                                JSONObject obj2 = itemsArray2.getJSONObject(y);
                                if (!obj2.getString("type").equalsIgnoreCase("label")) {
                                    totalItemCount++;
                                }
                                CourseTocItem item2 = parseItemWithChildProgress(obj2, reportsArray);
                                String type = item2.getType();

                                if (type.equals("video")) {
                                    videoCount++;
                                } else if (type.equals("assessment") || type.contains("livetest") || type.contains("assignment")) {
                                    assessmentCount++;
                                } else if (type.contains("pdf")) {
                                    pdfCount++;
                                } else if (type.contains("liveclass")) {
                                    addLiveClassItem(item2);
                                    liveCount++;
                                } else {
                                    fileCount++;
                                }
                                childList.add(item2);
                            }
                            if (item.getType().equals("label")) {
                                item.setSubTitle(AppUtils.buildLabelSubtitle(videoCount, pdfCount, fileCount, assessmentCount, liveCount));
                            }
                            parent = new CourseTocParent(item, childList);
                        } else {
                            //add element with no child
                            parent = new CourseTocParent(item, null);
                        }
                        parentItems.add(parent);
                    }
                } else { // progress given as an object keyed by item id

                    JSONObject reportsObj = reports.getJSONObject("courseItems");
                    for (int x = 0; x < itemsArray.length(); x++) {
                        JSONObject obj = itemsArray.getJSONObject(x);
                        if (!obj.getString("type").equalsIgnoreCase("label")) {
                            totalItemCount++;
                        }
                        CourseTocItem item = parseItemWithProgress(obj, reportsObj.optJSONObject(obj.getString("id")));
                        if (item.getType().equalsIgnoreCase("liveclass")) {
                            addLiveClassItem(item);
                        }
                        CourseTocParent parent = null;

                        if (obj.has("items") && obj.get("items") instanceof JSONArray) {
                            JSONArray itemsArray2 = obj.getJSONArray("items");
                            ArrayList<CourseTocItem> childList = new ArrayList<>();
                            int videoCount = 0,
                                    pdfCount = 0,
                                    fileCount = 0,
                                    assessmentCount = 0,
                                    liveCount = 0;
                            for (int y = 0; y < itemsArray2.length(); y++) {
                                JSONObject obj2 = itemsArray2.getJSONObject(y);
                                if (!obj2.getString("type").equalsIgnoreCase("label")) {
                                    totalItemCount++;
                                }
                                CourseTocItem item2 = parseItemWithProgress(obj2, reportsObj.optJSONObject(obj2.getString("id")));
                                String type = item2.getType();

                                if (type.equals("video")) {
                                    videoCount++;
                                } else if (type.equals("assessment") || type.contains("livetest") || type.contains("assignment")) {
                                    assessmentCount++;
                                } else if (type.contains("pdf")) {
                                    pdfCount++;
                                } else if (type.contains("liveclass")) {
                                    addLiveClassItem(item2);
                                    liveCount++;
                                } else {
                                    fileCount++;
                                }
                                childList.add(item2);
                            }
                            if (item.getType().equals("label")) {
                                item.setSubTitle(AppUtils.buildLabelSubtitle(videoCount, pdfCount, fileCount, assessmentCount, liveCount));
                            }
                            parent = new CourseTocParent(item, childList);
                        } else {
                            //add element with no child
                            parent = new CourseTocParent(item, null);
                        }
                        parentItems.add(parent);
                    }
                }
                // The certificate row is appended after counting and is never part of
                // totalItemCount.
                if (certificateEnabled) {
                    parentItems.add(new CourseTocParent(buildCertificateItem(), null));
                }
                // The happening-soon parent is only built here; onPostExecute inserts it at the
                // top of the list after the parse.
                if (happeningSoonItems.size() > 0) {
                    CourseTocItem item = new CourseTocItem();
                    item.setTitle("Happening soon");
                    item.setType("label");
                    item.setIsHappeningSoon(true);
                    item.setId("happeningSoon");
                    happeningSoonParent = new CourseTocParent(item, CourseTocUtils.createChildList(happeningSoonItems));

                }
                // Reached only when no JSONException was thrown above; an early return for a
                // missing report leaves "no_internet" instead.
                resultStatus = "true";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Parses a decrypted downloaded package. Flags come from the resource object, "sdcard"
         * courses never use controlled flow, forced video completion is switched off, and the
         * reports object is optional. Rows come from parseItem, so no report progress or
         * live-class rows are applied here.
         */
        private void parseOfflineJson(String result) {
            try {
                JSONObject courseJson = new JSONObject(result);
                JSONObject resource = courseJson.getJSONObject("galridex:resource");

                if (resource.has("galridex:offlineUsageMobile")) {
                    isItemDownloadable = resource.optBoolean("galridex:offlineUsageMobile");
                }
                reviewsAllowed = resource.optBoolean("galridex:allowReviews", true);
                bookmarkEnabled = bookmarkSupported && resource.optBoolean("galridex:bookmarkSupport", true);
                certificateEnabled = resource.optBoolean("galridex:certificate", false);
                allowDiscussions = resource.optBoolean("galridex:allowDiscussions", true);
                discussionsEnabled = resource.optBoolean("galridex:allowDiscussions", true) && discussionsSupported && !userPrefs.isGuest();

                if (courseType.equalsIgnoreCase("sdcard")) {
                    sequentialAccess = false;
                } else {
                    sequentialAccess = sequentialAccess || resource.optBoolean("galridex:sequentialAccess", false);
                }
                JSONArray itemsArray = resource.getJSONArray("galridex:items");

                if (courseJson.has("discussionCircles") && courseJson.getJSONArray("discussionCircles").length() > 0) {
                    discussionCircle = courseJson.getJSONArray("discussionCircles").getString(0);
                }
                forceVideoCompletion = false;
                contentScheduled = resource.optBoolean("galridex:contentScheduling", false);
                if (contentScheduled) {
                    contentSchedulingType = resource.optString("galridex:contentSchedulingType", null);
                    nowDate = courseJson.optLong("nowDate", 0L);
                    // The enrollment start defaults to 0 when the package has no reports object.
                    enrollmentStartDate = courseJson.optJSONObject("reports") != null ? courseJson.getJSONObject("reports").optLong("startDate", 0L) : 0L;
                }
                parentItems.clear();
                for (int x = 0; x < itemsArray.length(); x++) {
                    JSONObject obj = itemsArray.getJSONObject(x);
                    CourseTocItem item = parseItem(obj);
                    if (!item.getType().equalsIgnoreCase("label")) {
                        totalItemCount++;
                    }
                    CourseTocParent parent = null;

                    if (obj.has("items") && obj.get("items") instanceof JSONArray) {
                        JSONArray itemsArray2 = obj.getJSONArray("items");
                        ArrayList<CourseTocItem> childList = new ArrayList<>();
                        int videoCount = 0,
                                pdfCount = 0,
                                fileCount = 0,
                                assessmentCount = 0,
                                liveCount = 0;
                        for (int y = 0; y < itemsArray2.length(); y++) {
                            JSONObject obj2 = itemsArray2.getJSONObject(y);
                            CourseTocItem item2 = parseItem(obj2);
                            if (!item2.getType().equalsIgnoreCase("label")) {
                                totalItemCount++;
                            }
                            String type = item2.getType();

                            if (type.equals("video")) {
                                videoCount++;
                            } else if (type.equals("assessment") || type.contains("livetest") || type.contains("assignment")) {
                                assessmentCount++;
                            } else if (type.contains("pdf")) {
                                pdfCount++;
                            } else if (type.contains("liveclass")) {
                                liveCount++;
                            } else {
                                fileCount++;
                            }
                            childList.add(item2);
                        }
                        if (item.getType().equals("label")) {
                            item.setSubTitle(AppUtils.buildLabelSubtitle(videoCount, pdfCount, fileCount, assessmentCount, liveCount));
                        }
                        parent = new CourseTocParent(item, childList);
                    } else {
                        //add element with no child
                        parent = new CourseTocParent(item, null);
                    }
                    parentItems.add(parent);
                }
                if (certificateEnabled) {
                    parentItems.add(new CourseTocParent(buildCertificateItem(), null));
                }
                resultStatus = "true";

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * A fixed row appended after the course items. It has an empty id and type "certificate",
         * shows no download icon and is never locked.
         */
        private CourseTocItem buildCertificateItem() {
            CourseTocItem item = new CourseTocItem();
            item.setTitle(appLevel.getLocalizedString(R.string.download_certificate, "download_certificate"));
            item.setType("certificate");
            item.setResourceId(R.drawable.ic_certificate_new);
            item.setShowDownloadIcon(false);
            item.setNewItem(false);
            item.setCompleted(true);
            item.setDownloadStatus("NONE");
            item.setPostInstruction("");
            item.setLocked(false);
            item.setPrerequisite(false);
            item.setTotalTimeSpent(0);
            item.setCompleted(false);
            item.setVideoSeekPosition(0L);
            item.setVideoType("");
            item.setPostId("");
            item.setCommentId("");
            item.setId("");
            item.setSubTitle("");
            return item;
        }


        /**
         * Builds one row without progress data. The "new" flag is a substring search of the item
         * id in the ITEMS_ADDED text. Drip scheduling may lock the item; every item is marked
         * completed with a time spent of 100; the icon, subtitle and download icon follow the item
         * type.
         */
        private CourseTocItem parseItem(JSONObject obj) throws JSONException {
            CourseTocItem item = new CourseTocItem();

            item.setNewItem(newItemIds != null && newItemIds.contains(obj.getString("id")));
            if (contentScheduled) {
                // this course has dripcontent scheduling enabled
                if (contentSchedulingType.equalsIgnoreCase("fixedDates") && obj.has("dripDate")) {
                    long endDate = obj.optLong("dripEndDate", 0L);
                    item.setDripEndDate(endDate);
                    long date = obj.getLong("dripDate");
                    item.setDripdate(date);
                    if (endDate <= 0) {
                        if (date > nowDate) {
                            item.setLocked(true);
                        }
                    } else {
                        boolean isLocked = !(nowDate >= date && nowDate <= endDate);
                        item.setLocked(isLocked);
                    }
                } else {
                    // endDate holds the unlock time, enrollment start plus dripDays whole days,
                    // and startDate holds the closing time. For example, dripDays 3 and
                    // dripTotalDays 2 open the item from day 3 to day 5 after enrollment; with
                    // dripTotalDays 0 it stays open once unlocked.
                    if (contentSchedulingType.equalsIgnoreCase("enrollmentWise") && obj.has("dripDays")) {
                        int dripDays = obj.getInt("dripDays");
                        int dripTotalDays = obj.optInt("dripTotalDays", 0);
                        item.setDripDays(dripDays);
                        item.setDripTotalDays(dripTotalDays);
                        long endDate = enrollmentStartDate + dripDays * 86400000L;
                        if (dripTotalDays > 0) {
                            long startDate = enrollmentStartDate + (dripDays + dripTotalDays) * 86400000L;
                            boolean isLocked = !(nowDate >= endDate && nowDate <= startDate);
                            item.setLocked(isLocked);
                        } else {
                            boolean isLocked = !(nowDate >= endDate);
                            item.setLocked(isLocked);
                        }
                    }
                }
            }
            item.setForceVideoCompletion(forceVideoCompletion);
            item.setType(obj.getString("type"));
            if (obj.has("liveclassType")) {
                item.setLiveClassType(obj.getString("liveclassType"));
            }
            item.setId(obj.getString("id"));
            item.setTitle(obj.getString("title"));
            // Passing false means only sample status and course type can keep the download status
            // at "NONE" here.
            item.setDownloadStatus(getDownloadStatus(false, obj.getString("id")));
            item.setCompleted(true);
            item.setTotalTimeSpent(100);
            item.setPostId("");
            item.setCommentId("");
            item.setPostInstruction(obj.optString("instructions", ""));
            item.setActivityDataJson("");
            String subTitle = "";
            boolean isDownloadable = false;
            int resourceId = R.drawable.ic_article_new;

            switch (item.getType()) {
                case "activity": {
                    resourceId = R.drawable.ic_form_new;
                    break;
                }
                case "article": {
                    // Article duration is read as whole minutes for the read-time text.
                    if (obj.optInt("duration", 0) > 0) {
                        subTitle = appLevel.getFormattedLocalizedString(R.string.min_read_time, "min_read_time", obj.optInt("duration", 0));
                    }
                    break;
                }
                case "audio": {
                    resourceId = R.drawable.ic_audio_new;
                    // Duration is in minutes and converted to seconds for formatting. For example,
                    // 2.5 becomes (int) 150.0, which is 150 seconds.
                    if (obj.optDouble("duration", 0) > 0) {
                        subTitle = AppUtils.formatDuration((int) (obj.optDouble("duration", 0) * 60));
                    }
                    isDownloadable = true;
                    break;
                }
                case "scorm": {
                    resourceId = R.drawable.ic_scorm_new;
                    break;
                }
                case "pdf": {
                    resourceId = R.drawable.ic_pdf_new;
                    isDownloadable = true;
                    if (obj.optInt("pages", 0) > 0) {
                        subTitle = appLevel.getFormattedLocalizedString(R.string.pages_count, "pages_count", obj.optInt("pages", 0));
                    }
                    break;
                }
                case "video": {
                    resourceId = R.drawable.ic_graphy_video_new;
                    item.setVideoSeekPosition(0L);
                    item.setVideoType(obj.optString("videoType", "upload"));
                    // Only uploaded videos can be downloaded, and a missing videoType counts as
                    // "upload" here.
                    isDownloadable = item.getVideoType().equalsIgnoreCase("upload");
                    if (obj.optDouble("duration", 0) > 0) {
                        subTitle = AppUtils.formatDuration((int) (obj.optDouble("duration", 0) * 60));
                    }
                    break;
                }
                case "file": {
                    resourceId = R.drawable.ic_file_new;
                    break;
                }
                case "livetest": {
                    resourceId = R.drawable.ic_quiz_new;
                    break;
                }
                case "assessment": {
                    resourceId = R.drawable.ic_quiz_new;
                    if (obj.optInt("questions", 0) > 0) {
                        subTitle = appLevel.getFormattedLocalizedString(R.string.questionscount, "questionscount", "" + obj.optInt("questions", 0));
                    }
                    break;
                }
                case "form": {
                    resourceId = R.drawable.ic_form_new;
                    break;
                }
                case "assignment": {
                    resourceId = R.drawable.ic_assignment_new;
                    break;
                }
                case "liveclass": {
                    resourceId = R.drawable.ic_live_class_new;
                    break;
                }
                case "link": {
                    resourceId = R.drawable.ic_link_new;
                    break;
                }
                case "code": {
                    resourceId = R.drawable.ic_codes;
                    break;
                }
                case "aiheading": {
                    resourceId = 2131231787;
                    subTitle = "Coming soon";
                    break;
                }
                case "discussion": {
                    resourceId = 2131231852;
                    break;
                }
                case "label": {
                    resourceId = R.drawable.empty_image;
                    break;
                }

            }
            // Samples and "sdcard" courses are never locked. Under controlled flow, or after an
            // unfinished prerequisite, an item is locked until completed. Otherwise the first
            // unfinished prerequisite sets prerequisiteLocked, which locks each later unfinished
            // item in parse order.
            if (isSample || courseType.equalsIgnoreCase("sdcard")) {
                item.setLocked2(false);
            } else if (sequentialAccess || prerequisiteLocked) {
                item.setLocked2(!item.isCompleted());
            } else {
                if (item.isPrerequisite() && !item.isCompleted()) {
                    prerequisiteLocked = true;
                }
                item.setLocked2(false);
            }
            item.setResourceId(resourceId);
            item.setSubTitle(subTitle);
            item.setShowDownloadIcon(isDownloadable);
            return item;
        }

        /**
         * Like parseItem, but it takes completion and resume data from this item's entry in the
         * keyed report and also adds each completed item to completedItemCount. The download
         * status respects the drip lock, and the item's live status, if any, comes from
         * testStatuses.
         */
        private CourseTocItem parseItemWithProgress(JSONObject obj, JSONObject progressObj) throws JSONException {
            CourseTocItem item = new CourseTocItem();
            if (testStatuses != null && testStatuses.containsKey(obj.getString("id"))) {
                item.setTestStatus(testStatuses.get(obj.getString("id")));
            }
            item.setNewItem(newItemIds != null && newItemIds.contains(obj.getString("id")));
            if (contentScheduled) {
                // this course has dripcontent scheduling enabled
                if (contentSchedulingType.equalsIgnoreCase("fixedDates") && obj.has("dripDate")) {
                    long endDate = obj.optLong("dripEndDate", 0L);
                    item.setDripEndDate(endDate);
                    long date = obj.getLong("dripDate");
                    item.setDripdate(date);

                    if (endDate <= 0) {
                        if (date > nowDate) {
                            item.setLocked(true);
                        }
                    } else {
                        boolean isLocked = !(nowDate >= date && nowDate <= endDate);
                        item.setLocked(isLocked);
                    }
                } else {

                    if (contentSchedulingType.equalsIgnoreCase("enrollmentWise") && obj.has("dripDays")) {
                        int dripDays = obj.getInt("dripDays");
                        int dripTotalDays = obj.optInt("dripTotalDays", 0);
                        item.setDripDays(dripDays);
                        item.setDripTotalDays(dripTotalDays);
                        long endDate = enrollmentStartDate + dripDays * 86400000L;

                        if (dripTotalDays > 0) {
                            long startDate = enrollmentStartDate + (dripDays + dripTotalDays) * 86400000L;
                            boolean isLocked = !(nowDate >= endDate && nowDate <= startDate);
                            item.setLocked(isLocked);
                        } else {
                            boolean isLocked = !(nowDate >= endDate);
                            item.setLocked(isLocked);
                        }
                    }
                }
            }
            item.setForceVideoCompletion(forceVideoCompletion);
            item.setType(obj.getString("type"));
            if (obj.has("liveclassType")) {
                item.setLiveClassType(obj.getString("liveclassType"));
            }
            item.setId(obj.getString("id"));
            item.setPrerequisite(obj.optBoolean("prerequisite", false));
            // Called after the drip check so a drip-locked item reports "NONE" instead of its
            // stored download status.
            item.setDownloadStatus(getDownloadStatus(item.isLocked(), obj.getString("id")));
            item.setTitle(obj.getString("title"));
            item.setPostInstruction(obj.optString("instructions", ""));
            String subTitle = "";
            boolean isDownloadable = false;
            int resourceId = R.drawable.ic_article_new;
            // Without a report entry the item counts as not started. Its time spent is still set
            // to 100, the same value parseItem uses.
            if (progressObj != null) {
                if (progressObj.optBoolean("completed", false)) {
                    item.setCompleted(true);
                    completedItemCount++;
                } else {
                    item.setCompleted(false);
                }
                item.setTotalTimeSpent(progressObj.optInt("totalTime", 0));
                item.setVideoSeekPosition(progressObj.optLong("seekTime", 0L));
                item.setPostId(progressObj.optString("postId", ""));
                item.setCommentId(progressObj.optString("commentId", ""));
                if (progressObj.has("activityData")) {
                    item.setActivityDataJson(progressObj.getJSONObject("activityData").toString());
                }
            } else {
                item.setCompleted(false);
                item.setTotalTimeSpent(100);
                item.setVideoSeekPosition(0L);
                item.setPostId("");
                item.setCommentId("");
                item.setPostInstruction(obj.optString("instructions", ""));
                item.setActivityDataJson("");
            }

            switch (item.getType()) {
                case "activity": {
                    resourceId = R.drawable.ic_form_new;
                    break;
                }
                case "article": {
                    if (obj.optInt("duration", 0) > 0) {
                        subTitle = appLevel.getFormattedLocalizedString(R.string.min_read_time, "min_read_time", obj.optInt("duration", 0));
                    }
                    break;
                }
                case "audio": {
                    resourceId = R.drawable.ic_audio_new;
                    if (obj.optDouble("duration", 0) > 0) {
                        subTitle = AppUtils.formatDuration((int) (obj.optDouble("duration", 0) * 60));
                    }
                    isDownloadable = true;
                    break;
                }
                case "scorm": {
                    resourceId = R.drawable.ic_scorm_new;
                    break;
                }
                case "pdf": {
                    resourceId = R.drawable.ic_pdf_new;
                    isDownloadable = true;
                    if (obj.optInt("pages", 0) > 0) {
                        subTitle = appLevel.getFormattedLocalizedString(R.string.pages_count, "pages_count", obj.optInt("pages", 0));
                    }
                    break;
                }
                case "video": {
                    resourceId = R.drawable.ic_graphy_video_new;
                    item.setVideoType(obj.optString("videoType", "upload"));
                    isDownloadable = item.getVideoType().equalsIgnoreCase("upload");
                    // Stored in seconds. For example, a duration of 1.5 minutes gives 90.
                    item.setVideoDuration((int) (60 * obj.optDouble("duration", 0)));
                    if (obj.optDouble("duration", 0) > 0) {
                        subTitle = AppUtils.formatDuration((int) (obj.optDouble("duration", 0) * 60));
                    }
                    break;
                }
                case "file": {
                    resourceId = R.drawable.ic_file_new;
                    break;
                }
                case "livetest": {
                    resourceId = R.drawable.ic_quiz_new;
                    break;
                }
                case "assessment": {
                    resourceId = R.drawable.ic_quiz_new;
                    if (obj.optInt("questions", 0) > 0) {
                        subTitle = appLevel.getFormattedLocalizedString(R.string.questionscount, "questionscount", "" + obj.optInt("questions", 0));
                    }
                    break;
                }
                case "form": {
                    resourceId = R.drawable.ic_form_new;
                    break;
                }
                case "assignment": {
                    resourceId = R.drawable.ic_assignment_new;
                    break;
                }
                case "liveclass": {
                    resourceId = R.drawable.ic_live_class_new;
                    break;
                }

                case "link": {
                    resourceId = R.drawable.ic_link_new;
                    break;
                }
                case "code": {
                    resourceId = R.drawable.ic_codes;
                    break;
                }
                case "aiheading": {
                    resourceId = 2131231787;
                    subTitle = "Coming soon";
                    break;
                }
                case "discussion": {
                    resourceId = 2131231852;
                    break;
                }
                case "label": {
                    resourceId = R.drawable.empty_image;
                    break;
                }
            }
            // The lock depends on parse order. For example, with A an unfinished prerequisite, B
            // unfinished and C completed, A stays open, B is locked and C is open.
            if (sequentialAccess || prerequisiteLocked) {
                item.setLocked2(!item.isCompleted());
            } else {
                if (item.isPrerequisite() && !item.isCompleted()) {
                    prerequisiteLocked = true;
                }
                item.setLocked2(false);
            }
            item.setResourceId(resourceId);
            item.setSubTitle(subTitle);
            item.setShowDownloadIcon(isDownloadable);
            return item;
        }

        /**
         * Same as parseItemWithProgress, except that progress comes from the report array; the
         * first entry whose id matches is used, and with no match the completion setters are not
         * called.
         */
        private CourseTocItem parseItemWithChildProgress(JSONObject obj, JSONArray reportsArray) throws JSONException {
            CourseTocItem item = new CourseTocItem();
            if (testStatuses != null && testStatuses.containsKey(obj.getString("id"))) {
                item.setTestStatus(testStatuses.get(obj.getString("id")));
            }

            item.setNewItem(newItemIds != null && newItemIds.contains(obj.getString("id")));
            if (contentScheduled) {
                // this course has dripcontent scheduling enabled
                if (contentSchedulingType.equalsIgnoreCase("fixedDates") && obj.has("dripDate")) {
                    long endDate = obj.optLong("dripEndDate", 0L);
                    item.setDripEndDate(endDate);
                    long date = obj.getLong("dripDate");
                    item.setDripdate(date);
                    if (endDate <= 0) {
                        if (date > nowDate) {
                            item.setLocked(true);
                        }
                    } else {
                        boolean isLocked = !(nowDate >= date && nowDate <= endDate);
                        item.setLocked(isLocked);
                    }


                } else {
                    if (contentSchedulingType.equalsIgnoreCase("enrollmentWise") && obj.has("dripDays")) {
                        int dripDays = obj.getInt("dripDays");
                        int dripTotalDays = obj.optInt("dripTotalDays", 0);
                        item.setDripDays(dripDays);
                        item.setDripTotalDays(dripTotalDays);
                        long endDate = enrollmentStartDate + dripDays * 86400000L;

                        if (dripTotalDays > 0) {
                            long startDate = enrollmentStartDate + (dripDays + dripTotalDays) * 86400000L;
                            boolean isLocked = !(nowDate >= endDate && nowDate <= startDate);
                            item.setLocked(isLocked);
                        } else {
                            boolean isLocked = !(nowDate >= endDate);
                            item.setLocked(isLocked);
                        }
                    }
                }
            }
            item.setForceVideoCompletion(forceVideoCompletion);
            item.setType(obj.getString("type"));
            if (obj.has("liveclassType")) {
                item.setLiveClassType(obj.getString("liveclassType"));
            }
            item.setId(obj.getString("id"));
            item.setPrerequisite(obj.optBoolean("prerequisite", false));
            item.setDownloadStatus(getDownloadStatus(item.isLocked(), obj.getString("id")));
            item.setTitle(obj.getString("title"));
            item.setPostInstruction(obj.optString("instructions", ""));
            String subTitle = "";
            boolean isDownloadable = false;
            int resourceId = R.drawable.ic_article_new;
            // A linear scan for every item, so a course with n items and n report entries costs on
            // the order of n squared comparisons.
            for (int y = 0; y < reportsArray.length(); y++) {
                JSONObject progressObj = reportsArray.getJSONObject(y);

                if (obj.getString("id").equals(progressObj.getString("id"))) {
                    if (progressObj.optBoolean("completed", false)) {
                        item.setCompleted(true);
                        completedItemCount++;
                    } else {
                        item.setCompleted(false);
                    }
                    item.setTotalTimeSpent(progressObj.optInt("totalTime", 0));
                    item.setVideoSeekPosition(progressObj.optLong("seekTime", 0L));
                    item.setPostId(progressObj.optString("postId", ""));
                    item.setCommentId(progressObj.optString("commentId", ""));
                    if (progressObj.has("activityData")) {
                        item.setActivityDataJson(progressObj.getJSONObject("activityData").toString());
                    }
                    break;
                }
            }
            switch (item.getType()) {
                case "activity": {
                    resourceId = R.drawable.ic_form_new;
                    break;
                }
                case "article": {
                    if (obj.optInt("duration", 0) > 0) {
                        subTitle = appLevel.getFormattedLocalizedString(R.string.min_read_time, "min_read_time", obj.optInt("duration", 0));
                    }
                    break;
                }
                case "audio": {
                    resourceId = R.drawable.ic_audio_new;
                    if (obj.optDouble("duration", 0) > 0) {
                        subTitle = AppUtils.formatDuration((int) (obj.optDouble("duration", 0) * 60));
                    }
                    isDownloadable = true;
                    break;
                }
                case "scorm": {
                    resourceId = R.drawable.ic_scorm_new;
                    break;
                }
                case "pdf": {
                    resourceId = R.drawable.ic_pdf_new;
                    isDownloadable = true;
                    if (obj.optInt("pages", 0) > 0) {
                        subTitle = appLevel.getFormattedLocalizedString(R.string.pages_count, "pages_count", obj.optInt("pages", 0));
                    }
                    break;
                }
                case "video": {
                    resourceId = R.drawable.ic_graphy_video_new;
                    // Unlike the other two parsers, a missing videoType defaults to "" here, so
                    // such a video shows no download icon.
                    item.setVideoType(obj.optString("videoType", ""));
                    isDownloadable = item.getVideoType().equalsIgnoreCase("upload");
                    item.setVideoDuration((int) (60 * obj.optDouble("duration", 0)));
                    if (obj.optDouble("duration", 0) > 0) {
                        subTitle = AppUtils.formatDuration((int) (obj.optDouble("duration", 0) * 60));
                    }
                    break;
                }
                case "file": {
                    resourceId = R.drawable.ic_file_new;
                    break;
                }
                case "livetest": {
                    resourceId = R.drawable.ic_quiz_new;
                    break;
                }
                case "assessment": {
                    resourceId = R.drawable.ic_quiz_new;
                    if (obj.optInt("questions", 0) > 0) {
                        subTitle = appLevel.getFormattedLocalizedString(R.string.questionscount, "questionscount", "" + obj.optInt("questions", 0));
                    }
                    break;
                }
                case "form": {
                    resourceId = R.drawable.ic_form_new;
                    break;
                }
                case "assignment": {
                    resourceId = R.drawable.ic_assignment_new;
                    break;
                }
                case "liveclass": {
                    resourceId = R.drawable.ic_live_class_new;
                    break;
                }
                case "link": {
                    resourceId = R.drawable.ic_link_new;
                    break;
                }
                case "code": {
                    resourceId = R.drawable.ic_codes;
                    break;
                }
                case "aiheading": {
                    resourceId = 2131231787;
                    subTitle = appLevel.getLocalizedString(R.string.coming_soon, "coming_soon");
                    break;
                }
                case "discussion": {
                    resourceId = 2131231852;
                    break;
                }
                case "label": {
                    resourceId = R.drawable.empty_image;
                    break;
                }
            }
            if (sequentialAccess || prerequisiteLocked) {
                item.setLocked2(!item.isCompleted());
            } else {
                if (item.isPrerequisite() && !item.isCompleted()) {
                    prerequisiteLocked = true;
                }
                item.setLocked2(false);
            }
            item.setResourceId(resourceId);
            item.setSubTitle(subTitle);
            item.setShowDownloadIcon(isDownloadable);
            return item;
        }

        /**
         * Decides whether a live class joins the happening-soon list. A "live" status always does.
         * Otherwise the class needs an entry in liveClassTimes that has not ended: an upcoming
         * class is added as "upcoming", and a started class is added either for any type, or, for
         * the one type matched by name here, only within 20 minutes (1200000 ms) of its start.
         */
        private void addLiveClassItem(CourseTocItem item) {
            if (item.getTestStatus() != null && item.getTestStatus().equalsIgnoreCase("live")) {
                item.setSubTitle(getResources().getString(R.string.live_status));
                item.setLive(true);
                item.setIsHappeningSoon(true);
                if (liveClassTimes != null && liveClassTimes.containsKey(item.getId())) {
                    item.setStartTime(liveClassTimes.get(item.getId()).getStartTime());
                }
                happeningSoonItems.add(item);
                return;
            } else if (liveClassTimes != null && liveClassTimes.containsKey(item.getId())) {
                // dateDiff was measured when the response was parsed, while hasEnded compares the
                // end time with the current clock.
                long dateDiff = liveClassTimes.get(item.getId()).getTimeDiff();
                long endTime = liveClassTimes.get(item.getId()).getEndTime();
                boolean hasEnded = endTime > 0 && System.currentTimeMillis() >= endTime;
                if (dateDiff <= 0) {
                    dateDiff = Math.abs(dateDiff);
                    // For example, a class of the named type that started 25 minutes ago has
                    // dateDiff 1500000, which is not below 1200000, so it is left out; a class of
                    // another type is added as long as it has not ended.
                    if ((item.getLiveClassType().equalsIgnoreCase("graphylive") && (dateDiff < 1200000L) && !hasEnded)
                            || (!item.getLiveClassType().equalsIgnoreCase("graphylive") && !hasEnded)) {

                        item.setSubTitle("");
                        item.setIsHappeningSoon(true);
                        happeningSoonItems.add(item);
                    }
                } else {
                    if (!hasEnded) {
                        item.setSubTitle(getResources().getString(R.string.upcoming));
                        item.setIsHappeningSoon(true);
                        happeningSoonItems.add(item);
                    }
                }
                // The start time is recorded whether or not the class was added to the list.
                item.setStartTime(liveClassTimes.get(item.getId()).getStartTime());

            }
        }
    }

    /**
     * Handles an item action sent as a broadcast or new intent, using the CURRENT_ITEM_ID, ACTION
     * and ENABLE_NEXT_ITEM extras. "refresh" only refreshes the item. "next" with the next item
     * enabled counts one more completed item, updates and stores progress off the UI thread, and
     * then refreshes, selects and advances the item. Any other action is passed through. Nothing
     * happens without a listener.
     */
    public void handleItemAction(Intent intent) {

        String itemId, action;
        itemId = intent.getStringExtra("CURRENT_ITEM_ID");
        action = intent.getStringExtra("ACTION");
        boolean enableNext = intent.getBooleanExtra("ENABLE_NEXT_ITEM", false);
        pendingItemId = "";

        if (itemListener != null) {
            if (action.equals("refresh")) {
                itemListener.onRefreshItem(itemId);
            } else if (action.equals("next") && enableNext) {
                // The count rises before the thread starts, so the thread reads the new value. For
                // example, with 10 items and 9 completed, the count becomes 10, progress becomes
                // 100 and the course-completed callback fires.
                completedItemCount++;
                CourseProgressState.progressChanged = true;
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        int progress = completedItemCount * 100 / totalItemCount;
                        updateProgressAsync(progress);
                        try {
                            OfflineCourseStore.saveProgress(CourseTocActivity2.this, appLevel.getUserId(), courseId, progress);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Above 99 is only reachable at 100 percent, because integer division
                        // rounds down; for example, 99 of 100 gives 99.
                        if (progress > 99) {
                            itemListener.onCourseCompleted();
                        }
                    }
                };
                thread.start();
                itemListener.onRefreshItem(itemId);
                itemListener.onItemSelected(itemId);
                itemListener.onItemAction(itemId, action, true);
            } else {
                itemListener.onItemAction(itemId, action, enableNext);
            }

        }
    }

    /**
     * Replaces any earlier listener. Actions handled before a listener is set are lost, apart from
     * clearing pendingItemId.
     */
    public void setItemListener(TocItemListener iListener) {
        this.itemListener = iListener;
    }

    /**
     * Posts to the UI thread so both the progress thread in handleItemAction and onPostExecute can
     * call it.
     */
    private void updateProgressAsync(int progress) {
        runOnUiThread(() -> setProgressUi(progress));
    }

    /**
     * The review button has no click handler until the first review fetch succeeds, so clicks
     * before that do nothing. Clearing first keeps a single handler across repeated fetches.
     */
    private void bindAddReviewClick() {

        addReviewButton.setOnClickListener(null);
        addReviewButton.setOnClickListener(this::onAddReviewClick);
    }

    /**
     * On close-by-cancel the user's review page is opened; any dismissal fetches the review again
     * so the button icon and hasUserReview match the server.
     */
    private void showReviewDialog() {
        reviewDialog = new ReviewBottomSheet(courseId);
        reviewDialog.setListener(new ReviewBottomSheet.ReviewListener() {
            @Override
            public void onCancelClosed() {
                Intent i = new Intent(CourseTocActivity2.this, ReviewDetailActivity.class);
                i.putExtra("IS_NEW_UI", true);
                i.putExtra("COURSE_ID", courseId);
                i.putExtra("IS_MY_REVIEW", true);
                startActivity(i);
            }

            @Override
            public void onSheetDismissed() {
                fetchUserReview(courseId);
            }
        });
        reviewDialog.show(getSupportFragmentManager(), reviewDialog.getTag());
    }

    /**
     * A response containing "userReview" marks the course as reviewed and selects the filled icon.
     * Errors are ignored, leaving the previous icon, flag and click handler in place.
     */
    private void fetchUserReview(String courseId) {
        CourseCallbacks.instance.getUserReview("4", "0", courseId, new CourseCallbacks.ReviewCallback() {
            @Override
            public void onSuccess(final String reviews) {
                try {
                    JSONObject jsonReviews = new JSONObject(reviews);
                    if (jsonReviews.has("userReview")) {
                        hasUserReview = true;
                        addReviewButton.setImageResource(R.drawable.ic_add_review_new_selected);
                    } else {
                        hasUserReview = false;
                        addReviewButton.setImageResource(R.drawable.ic_add_review_new);
                    }
                    bindAddReviewClick();
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onError(ApiError e) {
            }
        });
    }

    /**
     * The community screen takes precedence over course discussions when both are enabled; with
     * neither, the click does nothing.
     */
    private void onCommunityClick(View v) {
        if (communityEnabled) {
            startActivity(new Intent(CourseTocActivity2.this, MessageActivity.class).putExtra("entityExternalId", courseId));
            EventTracker.instance.trackEvent("course_page_navbar", courseTitle);
        } else if (discussionsEnabled) {
            Intent intent = new Intent(CourseTocActivity2.this, CourseItemDiscussionActivity.class);
            intent.putExtra("ITEM_ID", "");
            intent.putExtra("ITEM_TITLE", "");
            intent.putExtra("COURSE_ID", courseId);
            intent.putExtra("IS_SAMPLE", isSample);
            intent.putExtra("IS_DOWNLOADED", isDownloaded);
            startActivity(intent);
        }
    }

    /**
     * The expanded state is kept in the ViewModel, and the call shows the title group and hides
     * the card.
     */
    private void onHappeningSoonClick(View v) {
        tocViewModel.setHappeningSoonExpanded(true);
        setHappeningSoonVisible(true);
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Guests only get a toast. A user with a review goes straight to it, and others get the review
     * sheet.
     */
    private void onAddReviewClick(View view) {
        if (userPrefs.isLoggedIn()) {
            if (hasUserReview) {
                Intent i = new Intent(this, ReviewDetailActivity.class);
                i.putExtra("IS_NEW_UI", true);
                i.putExtra("COURSE_ID", courseId);
                i.putExtra("IS_MY_REVIEW", hasUserReview);
                startActivity(i);
            } else {
                showReviewDialog();
            }
        } else {
            Toast.makeText(
                    this,
                    appLevel.getLocalizedString(
                            R.string.post_comment_login_alert,
                            "post_comment_login_alert"
                    ),
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    /**
     * The text uses the raw counts, while the indicator uses the percentage computed by the
     * caller.
     */
    private void setProgressUi(int progress) {
        progressText.setText(appLevel.getFormattedLocalizedString(R.string.course_completed_progress, "course_completed_progress", completedItemCount, totalItemCount));
        progressIndicator.setProgress(progress);
    }

    /**
     * The old task is cancelled first, so its onPostExecute never runs; the counters are reset
     * before the new task starts so a reload does not add to the old counts.
     */
    private void startTocLoad() {
        if (mLoadTask != null) {
            mLoadTask.cancel(true);
            mLoadTask = null;
        }
        totalItemCount = 0;
        completedItemCount = 0;

        mLoadTask = new CourseTocLoadTask();
        mLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }
    /**
     * Explains why a drip-locked item is closed. Fixed dates show the window or the start date
     * alone. Enrollment-wise dates are recomputed from enrollmentStartDate: for example, dripDays
     * 3 and dripTotalDays 2 show a window from enrollment plus 3 days to enrollment plus 5 days.
     */
    public void showScheduleToast(CourseTocItem item) {
        String message;

        if (contentSchedulingType.equalsIgnoreCase("fixedDates")) {
            if (item.getDripEndDate() > 0) {
                message = appLevel.getFormattedLocalizedString(R.string.content_scheuling_toast2, "content_scheuling_toast2",
                        AppUtils.formatDate(item.getDripdate(), "dd MMMM yyyy HH:mm"),
                        AppUtils.formatDate(item.getDripEndDate(), "dd MMMM yyyy HH:mm"));
            } else {
                message = appLevel.getFormattedLocalizedString(R.string.content_scheuling_toast,
                        "content_scheuling_toast",
                        AppUtils.formatDate(item.getDripdate(), "dd MMMM yyyy HH:mm"));
            }
        } else {
            long dripStart = enrollmentStartDate + item.getDripDays() * 86400000L;
            int dripTotalDays = item.getDripTotalDays();

            if (dripTotalDays > 0) {
                long dripEnd = enrollmentStartDate + (item.getDripDays() + dripTotalDays) * 86400000L;

                message = appLevel.getFormattedLocalizedString(R.string.content_scheuling_toast2, "content_scheuling_toast2",
                        AppUtils.formatDate(dripStart, "dd MMMM yyyy HH:mm"),
                        AppUtils.formatDate(dripEnd, "dd MMMM yyyy HH:mm"));
            } else {
                message = appLevel.getFormattedLocalizedString(R.string.content_scheuling_toast,
                        "content_scheuling_toast",
                        AppUtils.formatDate(dripStart, "dd MMMM yyyy HH:mm"));
            }
        }

        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * A true flag shows the course title group and hides the happening-soon card; false does the
     * opposite.
     */
    public void setHappeningSoonVisible(boolean flag) {
        if (flag) {
            courseTitleGroup.setVisibility(View.VISIBLE);
            happeningSoonCard.setVisibility(View.GONE);
        } else {
            courseTitleGroup.setVisibility(View.GONE);
            happeningSoonCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns "NONE" for samples, locked items and course types that cannot be downloaded;
     * otherwise the status stored by DownloadUtils for this item.
     */
    public String getDownloadStatus(boolean isLocked, String sectionId) {
        String status = "NONE";
        if ((!isSample && !isLocked)) {
            if (!AppUtils.isDownloadableType(courseType)) {
                return status;
            }
            return DownloadUtils.getDownloadStatus(userPrefs, courseId, sectionId);
        }
        return status;
    }

    @Override
    public void onBackPressed() {
        // When required, the home library tab is opened first; super still closes this screen.
        if (AppUtils.shouldOpenHomeOnBack(this)) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("GO_TO_TAB", HomeTab.LIBRARY.name());
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userPrefs = UserSession2.getInstance(this);
        appLevel = ApplicationLevel.getInstance();
        tocViewModel = new ViewModelProvider(this).get(TocViewModel.class);

        // FLAG_SECURE blocks screenshots and screen recording of this window.
        if (appLevel.isSecureModeEnabled()) {
            // Disable screenshots for this activity
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_course_toc);

        ImageView backImg = findViewById(R.id.back);
        communityButton = findViewById(R.id.ib_open_community);
        addReviewButton = findViewById(R.id.ib_add_review);
        titleText = findViewById(R.id.txt_title);
        progressText = findViewById(R.id.txt_course_progress);
        progressIndicator = findViewById(R.id.course_progress_bar);
        progressBarLayout = findViewById(R.id.ll_progress_bar);
        shimmerLayout = findViewById(R.id.shimmer_layout_vertical);
        happeningSoonCard = findViewById(R.id.happening_soon_card_view);
        courseTitleGroup = findViewById(R.id.groupCourseTitle);
        liveClassCountText = findViewById(R.id.tv_live_class_count);

        // These org features are read before the load starts because the parsers combine them with
        // the course flags.
        bookmarkSupported = userPrefs.isFeatureEnabled("bookmarkSupport");
        ratingsEnabled = userPrefs.isFeatureEnabled("courseRatings");
        discussionsSupported = userPrefs.isFeatureEnabled("courseDiscussions");
        String scenesKey = userPrefs.getOrgString("scenesKey");
        if (scenesKey != null && !scenesKey.isEmpty()) {
            communityButton.setVisibility(View.GONE);
        }

        String path = userPrefs.getDownloadPath("");
        // A download root whose path contains "Download" but not yet ".Download" is renamed to the
        // dotted form. The stored path is replaced only if the rename succeeds, and an empty root
        // clears the stored storage path.
        if (!path.isEmpty() && !path.contains(".Download")) {
            File fileSrc = new File(path);
            String newPath = path.replace("Download", ".Download"); // making path hidden

            File fileDst = new File(newPath);
            boolean status = fileSrc.renameTo(fileDst);
            if (status) {
                userPrefs.clearStoragePath();
                userPrefs.setDownloadPath(newPath, "");
            }
        } else if (path.isEmpty()) {
            userPrefs.clearStoragePath();
        }

        boolean openedFromView = false;
        Intent intent = getIntent();
        // COURSE_ID marks an in-app launch carrying all course extras. Otherwise only an
        // ACTION_VIEW intent with data sets up a downloaded course, and any other intent leaves
        // courseId empty.
        if (intent.hasExtra("COURSE_ID")) {
            courseId = intent.getStringExtra("COURSE_ID");
            courseTitle = intent.getStringExtra("TITLE");
            isDownloaded = intent.getBooleanExtra("IS_DOWNLOADED", false);
            isItemDownloadable = intent.getBooleanExtra("IS_ITEM_DOWNLOADABLE", true);
            isSample = intent.getBooleanExtra("IS_SAMPLE", false);
            courseType = intent.getStringExtra("COURSE_TYPE");
            openDiscussionOnStart = intent.getBooleanExtra("OPEN_DISCUSSION", false);
            if (isSample) {
                sampleSections = intent.getStringExtra("SAMPLE_SECTIONS");
            }
            if (intent.hasExtra("ITEMS_ADDED")) {
                newItemIds = intent.getStringExtra("ITEMS_ADDED");
            }
            if (intent.hasExtra("OPEN_ITEM")) {
                openItemId = intent.getStringExtra("OPEN_ITEM");
                if (intent.hasExtra("GO_TO_PAGE")) {
                    goToPage = intent.getIntExtra("GO_TO_PAGE", 1);
                }
            }
            if (intent.hasExtra("POST_ID")) {
                intent.getStringExtra("POST_ID");
            }
        } else {
            String action = intent.getAction();
            String data = intent.getDataString();
            if (Intent.ACTION_VIEW.equals(action) && data != null && data.length() > 0) {
                isDownloaded = true;
                openedFromView = true;
                courseType = "gamified";
                String filePath = data;
                // A uri that does not end in ".spk" is resolved through its last path segment. The
                // course id is the last segment without ".spk"; for example, ".../abc123.spk"
                // gives "abc123".
                if (!data.endsWith(".spk")) {
                    filePath = AppUtils.resolveFilePath(this, data.substring(data.lastIndexOf("/") + 1));
                }
                courseId = filePath.substring(filePath.lastIndexOf("/") + 1).replace(".spk", "");
            }
        }
        DownloadUtils.markDownloaded(this, courseId);
        if (isDownloaded) {
            path = userPrefs.getDownloadPath(courseType);
            // A root starting with "content" is a storage tree uri. The course is looked up by
            // exact name first, then by the first entry whose name contains the course id.
            if (path.startsWith("content")) {
                DocumentFile root = DocumentFile.fromTreeUri(this, Uri.parse(path));
                sdcardDocument = root.findFile(courseId);
                if (sdcardDocument == null) {
                    DocumentFile[] list = root.listFiles();
                    if(list!=null) {
                        for (DocumentFile file : list) {
                            if (file.getName().contains(courseId)) {
                                sdcardDocument = root.findFile(file.getName());
                                break;
                            }
                        }
                    }
                }
                coursePath = path;
            } else {
                // Without an exact folder, the first folder under the user's directory whose name
                // contains the course id is used.
                coursePath = path + File.separator + appLevel.getUserId() + File.separator + courseId;
                File file = new File(coursePath);
                if (!file.exists()) {
                    file = new File(path + File.separator + appLevel.getUserId());
                    File files[] = file.listFiles();
                    if (files != null) {
                        for (File f : files) {
                            if (f.getName().contains(courseId)) {
                                coursePath = path + File.separator + appLevel.getUserId() + File.separator + f.getName();
                                break;
                            }
                        }
                    }
                }
            }
            // A package opened from outside the app that cannot be found sends the user to the
            // library tab in a fresh task.
            if (openedFromView && !new File(coursePath).exists()) {
                // course file opened from outside the app is missing
                Intent intentBack = new Intent(this, HomeActivity.class);
                intentBack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intentBack.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentBack.putExtra("GO_TO_TAB", HomeTab.LIBRARY.name());
                finish();
                startActivity(intentBack);
                return;
            }
        } else {
            // Courses that are not downloaded still get a folder path under the app's download
            // directory, which the fragment receives as COURSE_PATH.
            String filesDirectory = DownloadUtils.getDownloadDir(this);
            coursePath = filesDirectory + File.separator + appLevel.getUserId() + File.separator + courseId;
        }
        // The starting value for controlled flow; parseCourseJson can only add to it, while the
        // sample and "sdcard" paths switch it off.
        sequentialAccess = AppUtils.isFlowControlledType(courseType) || userPrefs.isFeatureEnabled("course-controlled-flow");
        titleText.setText(courseTitle);

        // Registered before the load starts so item actions sent while loading still reach
        // handleItemAction; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(itemBroadcastReceiver, new IntentFilter("OPEN_COURSE_ITEM"));
        startTocLoad();
        if (appLevel.isAnalyticsEnabled()) {
            Analytics.with(this)
                    .track("course_page_visit",
                            new Properties()
                                    .putValue("courseId", courseId)
                                    .putValue("courseName", this.courseTitle));
        }

        //set up click listeners
        communityButton.setOnClickListener(this::onCommunityClick);
        happeningSoonCard.setOnClickListener(this::onHappeningSoonClick);
        backImg.setOnClickListener(this::onBackClick);
    }

    @Override
    protected void onDestroy() {
        // Clearing the static flags keeps a later instance from acting on this one's state.
        isActive = false;
        reloadOnResume = false;

        LocalBroadcastManager.getInstance(this).unregisterReceiver(itemBroadcastReceiver);
        if (mLoadTask != null) {
            mLoadTask.cancel(true);
        }

        // Frees whatever the decrypt manager holds for this context once the screen is gone.
        CourseDecryptManager.release(this);

        super.onDestroy();
    }

    private final BroadcastReceiver itemBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleItemAction(intent);
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only tab intents carrying this screen's course id are handled; one for another course is
        // ignored.
        if (intent.hasExtra("IS_TAB")) {
            String courseId = intent.getStringExtra("COURSE_ID");
            if(!this.courseId.equalsIgnoreCase(courseId)){
                return;
            }
            handleItemAction(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reload runs only with a network connection, and the flag is cleared either way. The
        // user's review is fetched on every resume, which is also what first attaches the review
        // button's click handler.
        if (reloadOnResume) {
            reloadOnResume = false;
            prerequisiteLocked = false;
            if (AppUtils.isNetworkAvailable(this)) {
                startTocLoad();
            }
        }
        fetchUserReview(courseId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Offline opens of non-sample courses record the access once, sharing the titleSynced
        // guard with parseCourseJson.
        if (!AppUtils.isNetworkAvailable(this) && !isSample) {
            if (courseTitle != null && !titleSynced && !courseTitle.isEmpty()) {
                titleSynced = true;
                userPrefs.markCourseAccessed(courseId, courseTitle, true);
            }
        }
    }
}

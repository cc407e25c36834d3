/*
 * Shows a course's table of contents and routes a tapped item to the screen or player that fits
 * its type. onActivityCreated loads the parent/child tree from CourseRepository, flattens the
 * visible entries into items, sets the first lock states, builds the CourseTocAdapter, registers a
 * PDF-download receiver and a progress receiver, and can auto-open one item. openItem is the
 * single entry point for opening: it debounces taps, applies preview, lock and schedule checks,
 * then branches by type. The PDF, video, live class and assessment branches run AsyncTasks that
 * fetch or read metadata in the background and launch an activity from onPostExecute. Several
 * fields (password, downloadPath, allowDownload, the watermark flags, the watch times) are written
 * by those tasks and read by the intent builders, so each launch carries the values set by the
 * latest task.
 */
package activespeaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.viewmodels.TocViewModel;

import com.airbnb.lottie.LottieAnimationView;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.CourseAssessmentAnalyticsActivity;
import com.galridex.reader.activity.CourseAssignmentActivity;
import com.galridex.reader.activity.CourseFileDownloaderActivity;
import com.galridex.reader.activity.CoursePdfPlayerActivity;
import com.galridex.reader.activity.CourseTocActivity2;
import com.galridex.reader.activity.DyteLiveClassActivity;
import com.galridex.reader.activity.ExoPlayerActivity;
import com.galridex.reader.activity.LiveClassActivity;
import com.galridex.reader.activity.QuizOverviewActivity;
import com.galridex.reader.activity.ScormActivity;
import com.galridex.reader.activity.WebviewActivity;
import com.galridex.reader.activity.YouTubePlayerActivity;
import com.galridex.reader.activity.YouTubePlayerActivity2;
import com.galridex.reader.activity.YtLiveActivity;
import com.galridex.reader.activity.ZoomLiveClassActivity;
import com.galridex.reader.entities.CourseTocItem;
import com.galridex.reader.entities.CourseTocParent;
import com.galridex.reader.utility.CourseDecryptManager;
import com.witbox.courses.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adapter.CourseTocAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import network.HttpClient;
import network.HttpResponse;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.assessment.AnalyticsTracker2;
import app.assessment.ApiEndpoint;
import app.assessment.ApiUrlProvider;
import app.assessment.AppUtils;
import app.assessment.CertificateTask;
import app.assessment.CourseRepository;
import app.assessment.DownloadUtils;
import app.assessment.ReadStatus;
import app.assessment.UserSession2;

/**
 * Three roles meet here: the adapter calls back into it for opening, progress and download events,
 * CourseTocActivity2 drives it for next/previous and refresh, and the quality bottom sheet reports
 * the chosen download resolution to it. All callbacks run on the main thread and share the fields
 * below.
 */
public class CourseTocFragment extends Fragment implements CourseTocAdapter.CourseTocCallback,
        CourseTocActivity2.CourseTocHost, DownloadQualityBottomSheet.DownloadQualityListener {

    /**
     * Built lazily by initDecryptManager; it stays null until the course is downloaded or a branch
     * needs saved data, so every use first checks for null and initialises it.
     */
    private CourseDecryptManager decryptManager;
    private UserSession2 settings;
    private ApplicationLevel app;
    private List<CourseTocParent> tocParents;
    private String courseTitle;
    private String courseType;
    /**
     * Starts empty and is replaced from the COURSE_PATH argument; initDecryptManager fills it with
     * a default path when it is still empty, so later calls reuse that path.
     */
    private String coursePath = "";
    /**
     * Holds the PDF password from the latest openPdf run and is read by openPdfPlayer, so it
     * always belongs to the PDF opened most recently.
     */
    private String password = "";
    private String courseId;
    /**
     * True when the whole course is stored on the device; sample mode always forces it to false.
     */
    private boolean downloaded;
    /**
     * Sequential mode: items unlock one after another as earlier ones are completed; sample mode
     * always forces it to false.
     */
    private boolean controlledFlow;
    private Bundle args;
    private RecyclerView itemList;
    /**
     * Flat display order of every parent that is not happening soon, each followed by its
     * children. Next/previous lookup, first/last checks and findItemById all search this list, so
     * items hidden as happening soon are never found by them.
     */
    private List<CourseTocItem> items = new ArrayList<>();
    private Context context;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    private CardView progressContainer;
    private TextView progressLabel;
    private CourseTocAdapter adapter;
    /**
     * Item ids that a sample (preview) course lets the learner open; any id not in this list is
     * refused by openItem in sample mode.
     */
    private ArrayList<String> sampleSections = new ArrayList<>();
    public boolean isSample = false;
    /**
     * Set when the fragment only exists to launch one item: the list is hidden and most launch
     * paths finish the host activity after starting the target.
     */
    public boolean itemPreview = false;
    private boolean discussionAllowed = false;
    private boolean itemDownloadable;
    private LottieAnimationView animationView;
    /**
     * Id of the PDF download this fragment enqueued, or -1 when none; the download receiver
     * ignores every completion whose id does not match.
     */
    private long downloadId = -1;
    private BroadcastReceiver downloadReceiver;
    private DownloadManager downloadManager;
    /**
     * Watermark flag for video players; each online video fetch overwrites it, defaulting to true
     * when the server leaves it out.
     */
    private boolean allowWatermark = true;
    /**
     * Whether the current PDF may be kept as a download; openPdf updates it from server or saved
     * metadata and it also decides which download URL is fetched.
     */
    private boolean allowDownload = false;
    private boolean pdfAllowWatermark = false;
    private boolean bookmarkSupport = false;
    /**
     * Page to open the PDF at; passed to the player only when it is greater than zero.
     */
    private int goToPage = 0;
    /**
     * The three watch-time values are filled by the online video fetch and passed to
     * ExoPlayerActivity; they are reset to zero whenever the server omits any of them, so one
     * video's limits never carry into the next.
     */
    private Double allowedWatchTime = (double) 0;
    private Double totalWatchTime = (double) 0;
    private Double criticalTimeSpent = (double) 0;
    /**
     * Remembers which PDF started a download or permission request, so the download-complete
     * receiver can open that same item once the file arrives.
     */
    private CourseTocItem pendingPdfItem;
    private String pendingIndex;
    private AssessmentMetaTask metaTask;
    private AssessmentAttemptTask attemptTask;
    private boolean courseDiscussionsEnabled = false;
    private TocViewModel viewModel;
    /**
     * True when the first parent is happening soon; it drives the initial expansion, scroll-to-top
     * and the visibility flag sent to the host while scrolling.
     */
    private boolean firstItemHappeningSoon = false;
    private String downloadPath = "";
    /**
     * Time of the last accepted open in elapsedRealtime milliseconds, used for the one-second tap
     * debounce in openItem.
     */
    private long lastClickTime = 0;
    /**
     * Null when the host activity is not a CourseTocActivity2; the code uses it outside preview
     * mode.
     */
    private CourseTocActivity2 tocActivity;
    private CertificateTask certificateTask;

    /**
     * Returns true only when the item with this id (matched ignoring case) is found in a parent
     * that is not happening soon, or in that parent's children, and its type is pdf. The scan
     * stops at the first parent where a match occurs; an unknown id returns false. Example: a
     * child with id "p9" and type "PDF" gives true, while the same id with type "video" gives
     * false.
     */
    @Override
    public boolean shouldAutoOpen(String itemId) {
        boolean isPdf = false;
        boolean isFound = false;
        for (CourseTocParent parent : tocParents) {
            if (parent.getItem().isHappeningSoon()) {
                continue;
            }

            if (parent.getItem().getId().equalsIgnoreCase(itemId)) {
                if (parent.getItem().getType().equalsIgnoreCase("pdf")) {
                    isPdf = true;
                }
                isFound = true;
            }

            if (parent.getChildList().size() > 0) {
                for (CourseTocItem item : parent.getChildList()) {
                    if (item.getId().equalsIgnoreCase(itemId)) {
                        if (item.getType().equalsIgnoreCase("pdf")) {
                            isPdf = true;
                        }
                        isFound = true;
                        break;
                    }
                }
            }

            if (isFound) {
                break;
            }
        }

        return isPdf;
    }


    /**
     * Resets the row's download state to NONE with zero progress, used when a download is dropped
     * or has to be restarted.
     */
    @Override
    public void resetDownloadStatus(String itemId) {
        adapter.updateItemStatus(itemId, "NONE", 0);
    }

    /**
     * Decides in the background how a PDF can be opened and returns a result word that
     * onPostExecute turns into an action: "true" opens the player, "download" queues a
     * DownloadManager download, "re-download" restarts the adapter download, "not_availabe" shows
     * the time window, and anything else shows an error. The anonymous task's fields carry the
     * dates, URL and file extension from the background step to the UI step.
     */
    void openPdf(final CourseTocItem item, final String index) {

        new AsyncTask<Void, Void, String>() {

            String notAvailableStart;
            String notAvailableEnd;
            String downloadUrl = null;
            String fileExtension = ".pdf";

            @Override
            protected String doInBackground(Void... params) {

                // Saved-copy path: used for a downloaded course or a downloaded item, except in
                // item preview, where the PDF is always fetched online.
                if (!itemPreview && (downloaded || item.getDownloadStatus().equalsIgnoreCase("DOWNLOADED"))) {

                    // Becomes true when the server answered this time, so the saved time window is
                    // not tested again below.
                    boolean availabilityChecked = false;

                    if (AppUtils.isNetworkAvailable(context)) {
                        HttpResponse response = null;
                        try {

                            Map<String, String> headers = new HashMap<>();
                            headers.put("apiVersion", "2");

                            String apiUrl = "v1/courses/" + courseId + "/pdfs/" + item.getId() + "/get";
                            response = HttpClient.get(apiUrl, headers, true);
                            // A non-200 status is treated like no answer, and the code falls back
                            // to the saved time window.
                            if (response.getStatusCode() != 200) {
                                response = null;
                            }
                        } catch (Exception e) {
                            response = null;
                        }

                        // a successful online answer replaces the check against the saved time window
                        if (response != null) {
                            try {
                                JSONObject object = new JSONObject(response.getBody());
                                // Only a time-based item whose isAvailable is explicitly false is
                                // blocked; if the flag is missing, the item counts as available.
                                if (object.has("availability") && object.getString("availability").equalsIgnoreCase("timebased")
                                        && !object.optBoolean("isAvailable", true)) {
                                    notAvailableStart = AppUtils.formatDate(object.getLong("startTime"), "dd/MM/yyyy hh:mm aaa");
                                    notAvailableEnd = AppUtils.formatDate(object.getLong("endTime"), "dd/MM/yyyy hh:mm aaa");

                                    return "not_availabe";
                                }
                            } catch (Exception e) {
                                // an unreadable answer still counts as checked
                            }
                            availabilityChecked = true;
                        }
                    }

                    // Check with saved data
                    if (decryptManager == null) {
                        initDecryptManager();
                    }

                    try {
                        // Saved metadata for this PDF from the decrypt manager; any failure here,
                        // including a missing password key, ends the task with "false".
                        String meta = decryptManager.getPdfItemDetails(item.getId());
                        JSONObject object = new JSONObject(meta);

                        if (!availabilityChecked && object.has("availability") && object.getString("availability").equalsIgnoreCase("timebased")) {
                            long current = System.currentTimeMillis();

                            // The saved window excludes both ends. Example: start 1000 and end
                            // 2000 block the item at 1000 and at 2000 but allow it at 1500.
                            if (current <= object.getLong("startTime") || current >= object.getLong("endTime")) {
                                notAvailableStart = AppUtils.formatDate(object.getLong("startTime"), "dd/MM/yyyy hh:mm aaa");
                                notAvailableEnd = AppUtils.formatDate(object.getLong("endTime"), "dd/MM/yyyy hh:mm aaa");

                                return "not_availabe";
                            }
                        }

                        // The saved password is used as stored, from the short key or else from
                        // the nested resource object; only the online branch passes it through
                        // decrypt.
                        if (object.has("p")) {
                            password = object.getString("p");
                        } else {
                            password = object.getJSONObject("galridex:resource").getString("galridex:password");
                        }

                        if (object.has("allowDownload")) {
                            allowDownload = object.getBoolean("allowDownload");
                        }

                        if (object.has("allowWatermark")) {
                            pdfAllowWatermark = object.getBoolean("allowWatermark");
                        }

                        downloadPath = decryptManager.getPdfPath(item.getId());
                        File file = new File(downloadPath);
                        // A content URI cannot be checked with File.exists, so it is accepted as
                        // it is; a plain path must exist, or the result is "re-download".
                        if (downloadPath.startsWith("content")) {
                            return "true";
                        } else if (file.exists()) {
                            return "true";
                        } else {
                            return "re-download";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return "false";
                    }

                } else if (AppUtils.isNetworkAvailable(context)) {
                    // A placeholder response, so that a request that throws still leaves a body
                    // and a status to test instead of null.
                    HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                    Map<String, String> headers = new HashMap<>();
                    try {
                        String url;
                        boolean isAuthentication;
                        // Sample courses use the preview endpoint without authentication or the
                        // apiVersion header.
                        if (isSample) {
                            isAuthentication = false;
                            url = "v1/preview/courses/" + courseId + "/pdfs/" + item.getId() + "/get";
                        } else {
                            isAuthentication = true;
                            headers.put("apiVersion", "2");
                            url = "v1/courses/" + courseId + "/pdfs/" + item.getId() + "/get";
                        }

                        response = HttpClient.get(url, headers, isAuthentication);
                    } catch (IllegalStateException | IOException e) {
                        e.printStackTrace();
                    }
                    // onPostExecute has no case for this value, so it ends in the generic error
                    // toast.
                    if (response.getBody().equals("Auth token do not match")) {
                        return "Auth token do not match";
                    }

                    if (response.getStatusCode() == 200) {
                        try {
                            JSONObject object = new JSONObject(response.getBody());
                            if (object.has("availability") && object.getString("availability").equalsIgnoreCase("timebased")) {
                                boolean isItemAvailable = object.optBoolean("isAvailable", true);

                                if (!isItemAvailable) {
                                    notAvailableStart = AppUtils.formatDate(object.getLong("startTime"), "dd/MM/yyyy hh:mm aaa");
                                    notAvailableEnd = AppUtils.formatDate(object.getLong("endTime"), "dd/MM/yyyy hh:mm aaa");

                                    return "not_availabe";
                                }
                            }

                            // A missing url key throws into the JSONException catch, which skips
                            // the flags below but continues to the file checks.
                            downloadUrl = object.getString("url");
                            // Sample courses keep the allowDownload they had; only full courses
                            // take the server value.
                            if (!isSample && object.has("allowDownload")) {
                                allowDownload = object.getBoolean("allowDownload");
                            }

                            if (object.has("allowWatermark")) {
                                pdfAllowWatermark = object.getBoolean("allowWatermark");
                            }

                            // The online password arrives encrypted and is decrypted here before
                            // openPdfPlayer receives it.
                            if (object.has("p")) {
                                if (decryptManager == null) {
                                    initDecryptManager();
                                }
                                password = decryptManager.decrypt(object.getString("p"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // With a saved download directory, the file is looked up as
                        // dir/userId/itemId.pdf. If it is missing and download is not allowed, the
                        // view URL is downloaded under the .pdf name. If download is allowed, the
                        // _open_book.pdf variant is tried and, if also missing, the download
                        // endpoint URL is fetched. Example: dir /x, user u1, item p9 checks
                        // /x/u1/p9.pdf and then /x/u1/p9_open_book.pdf.
                        if (settings.getDownloadPath(courseType).length() > 0) {
                            File file = new File(settings.getDownloadPath(courseType) + "/" + app.getUserId() + "/" + item.getId() + fileExtension);
                            if (!file.exists()) {
                                if (!allowDownload) {
                                    return "download";
                                }
                                // fileExtension stays changed for the rest of the task, so a
                                // download that follows is saved under the _open_book.pdf name
                                // too.
                                fileExtension = "_open_book.pdf";
                                file = new File(settings.getDownloadPath(courseType) + "/" + app.getUserId() + "/" + item.getId() + fileExtension);
                                if (!file.exists()) {
                                    downloadUrl = fetchDownloadUrl();
                                    return "download";
                                }
                            }
                            // An existing file's absolute path becomes downloadPath, which
                            // openPdfPlayer hands to the player.
                            downloadPath = file.getAbsolutePath();
                            return "true";
                        }

                        // No download directory is known yet: a downloadable PDF needs a non-empty
                        // download URL, otherwise the view URL from the first response is
                        // downloaded.
                        if (allowDownload) {
                            downloadUrl = fetchDownloadUrl();
                            if (downloadUrl.isEmpty()) {
                                return "false";
                            }
                        }
                        return "download";
                    } else {
                        return "false";
                    }

                } else {
                    return "no_internet";
                }
            }

            @Override
            protected void onPostExecute(String s) {
                // The fragment may have been detached while the task ran; touching views or
                // context after that is skipped.
                if (!isAdded() || getActivity() == null) {
                    return;
                }

                Toast toast = null;

                // The download case keeps the progress container visible; the download receiver
                // hides it when DownloadManager reports success or failure.
                if (s.equals("download")) {
                    pendingPdfItem = item;
                    pendingIndex = index;
                    String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
                    // Without write permission the pending item is kept and the permission dialog
                    // is shown; nothing in this method starts the download after the grant.
                    if (!AppUtils.hasPermissions(context, permissions)) {
                        requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
                        return;
                    }

                    try {
                        downloadPdf(downloadUrl, item.getTitle(), item.getId(), fileExtension);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        toast = Toast.makeText(context, app.getString(R.string.storage_error, "storage_error"), Toast.LENGTH_LONG);
                        toast.show();
                    }

                } else if (s.equals("not_availabe")) {

                    progressContainer.setVisibility(View.GONE);

                    String message = app.getFormattedLocalizedString(R.string.item_availability_alert, "item_availability_alert", notAvailableStart, notAvailableEnd);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(message)
                            .setCancelable(true)
                            .setPositiveButton(app.getString(us.zoom.core.R.string.ok, "ok"), (dialog, id) -> dialog.dismiss());
                    AlertDialog alert = builder.create();
                    alert.show();

                } else if (s.equals("true")) {
                    progressContainer.setVisibility(View.GONE);
                    openPdfPlayer(item, index);
                } else if (s.equals("offline")) {
                    progressContainer.setVisibility(View.GONE);
                } else if (s.equals("re-download")) {
                    progressContainer.setVisibility(View.GONE);
                    Toast.makeText(context, "Downloaded file is missing. We are downloading it again.", Toast.LENGTH_SHORT).show();
                    // The status goes back to NONE before handleItemAction, so the adapter treats
                    // the item as not yet downloaded.
                    item.setDownloadStatus("NONE");
                    adapter.handleItemAction(item);
                } else if (s.equals("no_internet")) {
                    progressContainer.setVisibility(View.GONE);

                    toast = Toast.makeText(context, app.getString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT);
                    toast.show();
                } else {

                    progressContainer.setVisibility(View.GONE);

                    toast = Toast.makeText(context, app.getString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressContainer.setVisibility(View.VISIBLE);
            }

            // Asks the unauthenticated download endpoint for the file URL; it returns an empty
            // string for any failure, because the placeholder status is not 200 when the request
            // throws.
            String fetchDownloadUrl() {
                String downloadUrl = "";
                HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                Map<String, String> headers = new HashMap<>();
                try {
                    String apiUrl = "courses/" + courseId + "/pdfs/" + item.getId() + "/download";
                    response = HttpClient.get(apiUrl, headers, false);
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                }
                if (response.getStatusCode() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getBody());
                        downloadUrl = jsonObject.getString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return downloadUrl;
            }

        }.execute(null, null, null);

    }

    /**
     * Opens the item after or before currentId in items order, skipping labels; any action other
     * than "next" is treated as previous. The position word "last" or "first" is passed to
     * openItem as its index, so the target screen knows it is at an end. Example: in A, L(label),
     * B with current A and "next", nextId is B and, B being last, position is "last".
     */
    @Override
    public void onItemAction(String currentId, String action, boolean isInTime) {

        if (tocParents == null) {
            return;
        }

        CourseTocItem nextItem = null;
        String position = "";
        if (action.equals("next")) {
            String nextId = getNextItemId(currentId);
            // An empty nextId (current is last or unknown) matches no item, so nothing opens.
            if (isLastItem(nextId)) {
                position = "last";
            }

            for (CourseTocParent parent : tocParents) {

                // Happening-soon parents are skipped, and so are their children, so those items
                // can never be reached by stepping.
                if (parent.getItem().isHappeningSoon()) {
                    continue;
                }

                if (parent.getItem().getId().equals(nextId)) {
                    nextItem = parent.getItem();
                    break;
                } else if (parent.getChildList().size() > 0) {
                    for (CourseTocItem item : parent.getChildList()) {
                        if (item.getId().equals(nextId)) {
                            nextItem = item;
                            break;
                        }
                    }
                }
            }
        } else {
            // Going back from the first entry does nothing.
            if (isFirstItem(currentId)) {
                return;
            }

            String previousId = getPreviousItemId(currentId);
            if (isFirstItem(previousId)) {
                position = "first";
            }

            for (CourseTocParent parent : tocParents) {

                if (parent.getItem().isHappeningSoon()) {
                    continue;
                }

                if (parent.getItem().getId().equals(previousId)) {
                    nextItem = parent.getItem();
                    break;
                } else if (parent.getChildList().size() > 0) {
                    for (CourseTocItem item : parent.getChildList()) {
                        if (item.getId().equals(previousId)) {
                            nextItem = item;
                            break;
                        }
                    }
                }
            }
        }

        // No matching item, for example an empty id, leaves the call without effect.
        if (nextItem != null) {
            openItem(nextItem, position);
        }
    }

    /**
     * Marks currentId complete and recomputes every lock2 flag in display order. In controlled
     * flow each item is locked unless completed, the next item is unlocked, and the walk stops
     * there, leaving later items as they were. In free flow items stay unlocked until the first
     * incomplete prerequisite, which is itself unlocked; after it items are locked unless
     * completed. Example in free flow: A done, B incomplete prerequisite, C incomplete, D done
     * gives A and B unlocked, C locked, D unlocked.
     */
    @Override
    public void onRefreshItem(String currentId) {

        if (tocParents == null) {
            return;
        }

        String nextId = getNextItemId(currentId);
        boolean nextItemFound = false;
        for (CourseTocParent parent : tocParents) {

            if (parent.getItem().isHappeningSoon()) {
                continue;
            }

            CourseTocItem item = parent.getItem();
            if (item.getId().equals(currentId)) {
                item.setCompleted(true);
            }

            // Once nextItemFound is set, the completion-based rule applies for the rest of the
            // walk, also in free flow.
            if (controlledFlow || nextItemFound) {
                boolean isLock = !item.isCompleted();
                item.setLocked2(isLock);
            } else {
                if (item.isPrerequisite() && !item.isCompleted()) {
                    nextItemFound = true;
                    item.setLocked2(false);
                } else {
                    item.setLocked2(false);
                }
            }

            // The item right after the current one is always unlocked, so the learner can continue
            // even in controlled flow.
            if (item.getId().equals(nextId)) {
                item.setLocked2(false);
                if (controlledFlow) {
                    break;
                }
            }

            if (parent.getChildList().size() > 0) {
                boolean breakLoop = false;
                for (CourseTocItem child : parent.getChildList()) {

                    if (child.getId().equals(currentId)) {
                        child.setCompleted(true);
                    }

                    if (controlledFlow || nextItemFound) {
                        boolean isLock = !child.isCompleted();
                        child.setLocked2(isLock);
                    } else {
                        if (child.isPrerequisite() && !child.isCompleted()) {
                            nextItemFound = true;
                            child.setLocked2(false);
                        } else {
                            child.setLocked2(false);
                        }
                    }

                    if (child.getId().equals(nextId)) {
                        child.setLocked2(false);
                        if (controlledFlow) {
                            breakLoop = true;
                            break;
                        }
                    }
                }

                // The inner break only leaves the child loop; this flag carries the stop out of
                // the parent loop as well.
                if (breakLoop) {
                    break;
                }
            }
        }

        // A full refresh, because any number of rows may have changed their lock state.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void hideProgress() {
        progressContainer.setVisibility(View.GONE);
    }

    @Override
    public void showProgress(String status) {
        // Sets the label before showing the container, so it never appears with stale text.
        progressLabel.setText(status);
        progressContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Central router for opening an item. The checks run in a fixed order: debounce, fragment
     * state, labels, the finish broadcast, sample gating, controlled-flow lock, prerequisite lock,
     * schedule lock, and then the per-type launch. index is passed to the launched screens as
     * INDEX, and onItemAction sends "first" or "last" through it.
     */
    @Override
    public void openItem(CourseTocItem item, String index) {
        // Taps less than 1000 ms after the last accepted one are ignored. Example: a tap at 600 ms
        // after the previous one does nothing; a tap at 1200 ms proceeds.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }

        if (!isAdded() || requireActivity().isFinishing()) {
            return;
        }

        // The time is recorded only after the fragment checks pass, so a tap while detached does
        // not start a debounce window.
        lastClickTime = SystemClock.elapsedRealtime();

        String type = item.getType();

        // If item is label then do nothing
        if (type.equalsIgnoreCase("label")) {
            return;
        }

        // Outside preview mode a broadcast with the finish_activity action is sent through the
        // host activity before anything opens, reaching any receiver registered for it.
        if (!itemPreview) {
            Intent intent = new Intent("finish_activity");
            tocActivity.sendBroadcast(intent);
        }

        // check if item can be preview or not
        if ((isSample && ((!sampleSections.contains(item.getId())) ||
                type.equals("liveclass") || type.equals("liveclassrecording")
                || type.equals("livetest")
                || type.equals("startdiscussion")
                || type.equals("replydiscussion")
        ))) {
            Toast.makeText(context, app.getString(R.string.no_preview_msg, "no_preview_msg"), Toast.LENGTH_LONG).show();
            return;
        }

        // Both lock messages test isLocked2; controlled flow gets its own wording, and the
        // prerequisite message covers free flow.
        if (controlledFlow && item.isLocked2()) {
            Toast.makeText(context, app.getString(R.string.locked_item_msg, "locked_item_msg"), Toast.LENGTH_LONG).show();
            return;
        }

        if (item.isLocked2()) {
            Toast.makeText(context, app.getString(R.string.prerequisite_item_msg, "prerequisite_item_msg"), Toast.LENGTH_LONG).show();
            return;
        }

        // The schedule lock uses isLocked, a different flag from the lock2 state set by the unlock
        // logic, and is skipped in preview mode.
        if (!itemPreview && tocActivity.isContentScheduled() && item.isLocked()) {
            tocActivity.showScheduleToast(item);
            return;
        }

        // check for pdf item
        if (type.equals("pdf")) {
            // For a downloadable full course a PDF opens only once downloaded; while it is
            // downloading, taps are ignored, and otherwise the adapter collapses its rows and acts
            // on the item. Samples and non-downloadable courses go straight to openPdf, which
            // fetches online.
            if (!isSample && itemDownloadable) {
                if (item.getDownloadStatus().equalsIgnoreCase("DOWNLOADING")) {
                    return;
                }

                if (downloaded || item.getDownloadStatus().equalsIgnoreCase("DOWNLOADED")) {
                    openPdf(item, index);
                    return;
                }
                adapter.expandParentNone();
                adapter.handleItemAction(item);
                return;
            }

            openPdf(item, index);
        }

        //check for certificate item
        else if (type.equals("certificate")) {
            openCertificate();
        }

        // check for liveclass item
        else if (type.equals("liveclass")) {
            openLiveClass(item.getId(), item.getTitle(), false, item.isCompleted());
        }

        // check for liveclass recording item
        else if (type.equals("liveclassrecording")) {
            openLiveClass(item.getId(), item.getTitle(), true, item.isCompleted());
        }

        // check for video item
        else if (type.equals("video") || type.equals("audio")) {
            openVideoItem(item, index);
        }

        // check for assessment item
        else if (type.equals("assessment") || type.equals("livetest")) {

            // Sample assessments only show a question-count dialog from the preview endpoint and
            // need the network.
            if (isSample) {
                if (AppUtils.isNetworkAvailable(context)) {
                    new PreviewAssessmentTask(item, index).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Toast.makeText(context, app.getString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                }
                return;
            }

            // Online assessments first check earlier attempts; offline they can proceed only for
            // downloaded or sdcard courses, through the meta task.
            if (AppUtils.isNetworkAvailable(context)) {
                startAttemptCheck(item, index);
            } else {
                if (downloaded || courseType.equalsIgnoreCase("sdcard")) {
                    loadAssessmentMeta(item, index);
                } else {
                    Toast.makeText(context, app.getString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                }
            }

        }

        // check for SCORM item
        else if (type.equals("scorm")) {
            if (!AppUtils.isNetworkAvailable(context)) {
                Toast.makeText(context, app.getString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = new Intent(context, ScormActivity.class);
            intent.putExtra("TITLE", item.getTitle());
            intent.putExtra("IS_DOWNLOADED", downloaded);
            String scormUrl;
            // Preview SCORM URLs carry the organisation and mobile parameters; full-course URLs
            // carry the apiVersion parameter instead.
            if (isSample) {
                scormUrl = ApiUrlProvider.INSTANCE.getApiUrl(ApiEndpoint.BASE_URL.name()) + "preview/courses/" + courseId + "/scorms/" +
                        item.getId() + "/render/index.html?orgId=" + app.getOrganisationId() + "&mobile=mobile&os=android";
            } else {
                scormUrl = ApiUrlProvider.INSTANCE.getApiUrl(ApiEndpoint.BASE_URL.name()) + "courses/" + courseId + "/scorms/" +
                        item.getId() + "/render/index.html?apiVersion=2";
            }
            intent.putExtra("URL", scormUrl);
            intent.putExtra("ITEM_ID", item.getId());
            intent.putExtra("COURSE_ID", courseId);
            intent.putExtra("COURSE_TYPE", courseType);
            intent.putExtra("INDEX", index);
            intent.putExtra("IS_SAMPLE", isSample);
            intent.putExtra("ALLOW_DISCUSSION", discussionAllowed);
            intent.putExtra("IS_COMPLETED", item.isCompleted());

            startActivity(intent);

        }


        // check for embedded links
        else if (type.equalsIgnoreCase("code")
                || type.equalsIgnoreCase("article")
                || type.equalsIgnoreCase("link")
                || type.equalsIgnoreCase("activity")
                || type.equalsIgnoreCase("form")) {

            Intent intent = new Intent(context, WebviewActivity.class);
            intent.putExtra("TITLE", item.getTitle());
            intent.putExtra("IS_DOWNLOADED", downloaded);

            // A downloaded course gets an empty URL; otherwise the article URL carries the
            // session, user and organisation ids as query parameters.
            String url = downloaded ? "" : ApiUrlProvider.INSTANCE.getApiUrl(ApiEndpoint.BASE_URL.name()) + "/courses/" + courseId + "/articles/" +
                    item.getId() + "/get?authToken=" + app.getSessionId() + "&userId=" + app.getUserId() + "&orgId=" + app.getOrganisationId();

            intent.putExtra("URL", url);
            intent.putExtra("ITEM_ID", item.getId());
            intent.putExtra("ITEM_TYPE", item.getType());
            if (type.equalsIgnoreCase("activity")) {
                intent.putExtra("ACTIVITY_DATA", item.getActivityDataJson());
            }
            intent.putExtra("COURSE_ID", courseId);
            intent.putExtra("COURSE_TYPE", courseType);
            intent.putExtra("INDEX", index);
            intent.putExtra("IS_SAMPLE", isSample);
            intent.putExtra("ALLOW_DISCUSSION", discussionAllowed);
            intent.putExtra("IS_COMPLETED", item.isCompleted());

            // Link items are marked complete, and locks recomputed, at the moment they are opened,
            // before the web view starts.
            if (type.equalsIgnoreCase("link")) {
                onRefreshItem(item.getId());
            }

            startActivity(intent);

        } else if (type.equals("assignment")) {
            if (!AppUtils.isNetworkAvailable(context)) {
                Toast.makeText(context, app.getString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(context, CourseAssignmentActivity.class);
            intent.putExtra("TITLE", item.getTitle());
            intent.putExtra("IS_DOWNLOADED", downloaded);
            intent.putExtra("ITEM_ID", item.getId());
            intent.putExtra("ITEM_TYPE", item.getType());
            intent.putExtra("COURSE_ID", courseId);
            intent.putExtra("COURSE_TYPE", courseType);
            intent.putExtra("INDEX", index);
            intent.putExtra("IS_CONTROLLED_FLOW", controlledFlow);
            intent.putExtra("IS_SAMPLE", isSample);
            intent.putExtra("IS_COMPLETED", item.isCompleted());
            startActivity(intent);

        } else if (type.equals("file")) {
            if (!AppUtils.isNetworkAvailable(context)) {
                Toast.makeText(context, app.getString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(context, CourseFileDownloaderActivity.class);
            intent.putExtra("ALLOW_DISCUSSION", discussionAllowed);
            intent.putExtra("ITEM_TITLE", item.getTitle());
            intent.putExtra("ITEM_ID", item.getId());
            intent.putExtra("COURSE_ID", courseId);
            intent.putExtra("IS_SAMPLE", isSample);
            intent.putExtra("IS_COMPLETED", item.isCompleted());
            intent.putExtra("INDEX", index);
            startActivity(intent);

        } else if (type.equals("aiheading")) {
            Toast.makeText(context, app.getString(R.string.item_coming_soon, "item_coming_soon"), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, app.getString(R.string.item_not_supported_msg, "item_not_supported_msg"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the item-completion analytics event, only when analytics is enabled and the id is
     * found in items.
     */
    @Override
    public void onCourseCompleted(String itemId) {
        if (tocParents == null) {
            return;
        }
        if (app.isAnalyticsEnabled()) {
            CourseTocItem item = findItemById(itemId);
            if (item == null) {
                return;
            }

            Analytics.with(context).track("course_item_completion", new Properties()
                    .putValue("courseId", courseId)
                    .putValue("courseName", courseTitle)
                    .putValue("itemId", item.getId())
                    .putValue("itemName", item.getTitle())
                    .putValue("contentType", item.getType()));

        }
    }

    /**
     * Linear search of items returning the first entry with this id, or null; happening-soon items
     * are not in items and so are never found.
     */
    private CourseTocItem findItemById(String itemId) {
        CourseTocItem result = null;
        for (CourseTocItem item : items) {
            if (item.getId().equals(itemId)) {
                result = item;
                break;
            }
        }
        return result;
    }

    /**
     * Cancels any earlier certificate task, so only one request runs at a time; the new task gets
     * the animation view for its progress display.
     */
    private void openCertificate() {

        if (certificateTask != null) {
            certificateTask.cancel(true);
        }

        certificateTask = new CertificateTask(context, courseId, animationView);
        certificateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same single-task rule as for certificates: an earlier attempt check is cancelled before a
     * new one starts.
     */
    private void startAttemptCheck(CourseTocItem item, String index) {
        if (attemptTask != null) {
            attemptTask.cancel(true);
        }

        attemptTask = new AssessmentAttemptTask(item, index);
        attemptTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same single-task rule for the assessment meta fetch.
     */
    private void loadAssessmentMeta(CourseTocItem item, String index) {

        if (metaTask != null) {
            metaTask.cancel(true);
        }
        metaTask = new AssessmentMetaTask(item, index);
        metaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void observeViewModel() {
        // Observed with the fragment as lifecycle owner, so updates stop when the fragment is
        // destroyed.
        viewModel.getScrollToTop().observe(this, this::handleScrollToTop);
    }

    /**
     * Sample-mode assessment: reads the preview metadata without authentication and shows a dialog
     * whose start button opens the quiz overview. The fields are written in doInBackground and
     * read on the main thread in onPostExecute and the button handlers.
     */
    private class PreviewAssessmentTask extends AsyncTask<Void, Void, String> {

        String title;
        String instruction = "";
        String otherInstructions = "";
        String quizTemplateType;
        boolean showInstructions = false;
        int totalQuestions;
        String allowedAttempts;
        int totalTime;
        int maxMarks;
        String type;
        CourseTocItem item;
        String index;

        private PreviewAssessmentTask(CourseTocItem item, String index) {
            this.item = item;
            this.index = index;
        }

        @Override
        protected String doInBackground(Void... params) {
            Map<String, String> headers = new HashMap<>();
            try {
                String url = "preview/courses/" + courseId + "/assessmentspreview/" + item.getId();
                HttpResponse response = HttpClient.get(url, headers, false);
                JSONObject object = new JSONObject(response.getBody());
                JSONObject meta = object.getJSONObject("assessmentMeta");
                JSONArray records = meta.getJSONArray("data");
                // Only the first record of the data array is used; an empty array throws and the
                // result is "false".
                JSONObject result = records.getJSONObject(0);
                JSONObject assessment = result.getJSONObject("galridex:resource");
                title = assessment.getString("galridex:title");
                instruction = assessment.optString("galridex:instruction", "");
                otherInstructions = assessment.optString("galridex:otherInstructions", "");
                showInstructions = assessment.optBoolean("galridex:showInstructions", true);
                totalQuestions = assessment.optInt("galridex:totalQuestions", 0);
                type = assessment.optString("galridex:type", "");
                quizTemplateType = assessment.optString("galridex:quizTemplateType", "");
                totalTime = assessment.optInt("galridex:totaltime", 0);
                // maxMarks stays 0 when the key is missing.
                if (assessment.has("galridex:maxMarks")) {
                    maxMarks = assessment.optInt("galridex:maxMarks", 0);
                }
                // A missing attempt limit becomes "Unlimited", which is passed to the overview as
                // it is.
                allowedAttempts = assessment.optString("galridex:allowedAttempts", "Unlimited");
                return "true";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "false";

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is skipped when the fragment is detached or the activity is finishing, so
            // it never attaches to a dead window.
            if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if (s.equalsIgnoreCase("true")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(item.getTitle());
                String message = app.getFormattedLocalizedString(R.string.total_questions, "questions", totalQuestions);
                builder.setMessage(message)
                        .setCancelable(true)
                        .setNegativeButton(app.getString(us.zoom.core.R.string.cancel, "cancel"), (dialog, id) -> onCancelClicked(dialog, id))
                        .setPositiveButton(app.getString(R.string.starttest, "starttest"), (dialog, id) -> onStartTestClicked(dialog, id));

                builder.create().show();
            } else {
                Toast.makeText(context, app.getString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }

            // The progress bar is hidden after the dialog or the error toast, in both cases.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        private void onCancelClicked(DialogInterface dialog, int id) {
            dialog.dismiss();
            // In item preview nothing else is on screen, so cancelling also closes the host
            // activity.
            if (itemPreview) {
                getActivity().finish();
            }
        }

        private void onStartTestClicked(DialogInterface dialog, int id) {
            dialog.dismiss();
            openQuizOverview(item.getTitle(), item.getId(), index, item.isCompleted(), instruction, otherInstructions,
                    showInstructions, totalQuestions, totalTime, allowedAttempts, maxMarks, quizTemplateType,
                    ReadStatus.NOT_STARTED.getLabel(), type);
        }
    }

    /**
     * Authenticated metadata fetch used when the course is opened offline (downloaded or sdcard);
     * on success it opens the quiz overview as not started, with no attempt check.
     */
    private class AssessmentMetaTask extends AsyncTask<Void, Void, String> {

        String title;
        String instruction = "";
        String otherInstructions = "";
        String quizTemplateType;
        boolean showInstructions = false;
        int totalQuestions;
        String allowedAttempts;
        int totalTime;
        int maxMarks;
        String type;
        CourseTocItem item;
        String index;

        private AssessmentMetaTask(CourseTocItem item, String index) {
            this.item = item;
            this.index = index;
        }

        @Override
        protected String doInBackground(Void... params) {

            Map<String, String> headers = new HashMap<>();
            try {
                String url = "assessments/" + item.getId() + "/meta";
                HttpResponse response = HttpClient.get(url, headers, true);
                JSONObject object = new JSONObject(response.getBody());
                JSONArray records = object.getJSONArray("data");
                JSONObject result = records.getJSONObject(0);
                JSONObject assessment = result.getJSONObject("galridex:resource");
                title = assessment.getString("galridex:title");
                instruction = assessment.optString("galridex:instruction", "");
                otherInstructions = assessment.optString("galridex:otherInstructions", "");
                showInstructions = assessment.optBoolean("galridex:showInstructions", true);
                quizTemplateType = assessment.optString("galridex:quizTemplateType", "");
                totalQuestions = assessment.optInt("galridex:totalQuestions", 0);
                type = assessment.optString("galridex:type", "");
                totalTime = assessment.optInt("galridex:totaltime", 0);
                if (assessment.has("galridex:maxMarks")) {
                    maxMarks = assessment.optInt("galridex:maxMarks", 0);
                }
                // The offline meta task defaults the limit to lower-case "unlimited", unlike the
                // preview task.
                allowedAttempts = assessment.optString("galridex:allowedAttempts", "unlimited");
                return "true";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "false";

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!isAdded() || getActivity() == null) {
                return;
            }

            progressBar.setVisibility(View.GONE);
            if (s.equals("true")) {
                openQuizOverview(item.getTitle(), item.getId(), index, item.isCompleted(), instruction, otherInstructions,
                        showInstructions, totalQuestions, totalTime, allowedAttempts, maxMarks, quizTemplateType,
                        ReadStatus.NOT_STARTED.getLabel(), type);

            } else {
                Toast.makeText(context, app.getString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decides how an online assessment opens. It may fetch metadata, then asks the server how many
     * attempts the learner has made, and onPostExecute picks between the quiz overview, the
     * analytics screen and a two-button dialog. allowedAttempts stays -1 when no numeric limit is
     * known.
     */
    private class AssessmentAttemptTask extends AsyncTask<Void, Void, Boolean> {

        String title;
        String instruction;
        String otherInstructions;
        String quizTemplateType;
        boolean showInstructions = false;
        int totalQuestions;
        int maxMarks;
        String type;
        int allowedAttempts = -1;
        int totalTime;
        int attempts = 0;
        CourseTocItem item;
        String index;

        private AssessmentAttemptTask(CourseTocItem item, String index) {
            this.item = item;
            this.index = index;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Placeholder response so the status test below works when both requests throw.
            HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            Map<String, String> headers = new HashMap<>();

            // Metadata is fetched only when the course type has assessment meta or the course is
            // controlled flow; otherwise instruction fields stay null and the counts stay zero.
            if (AppUtils.hasAssessmentMeta(courseType) || controlledFlow) {
                try {
                    String url = "assessments/" + item.getId() + "/meta";
                    response = HttpClient.get(url, headers, true);
                    JSONObject object = new JSONObject(response.getBody());
                    JSONArray records = object.getJSONArray("data");
                    JSONObject result = records.getJSONObject(0);
                    JSONObject assessment = result.getJSONObject("galridex:resource");
                    title = assessment.getString("galridex:title");
                    instruction = assessment.optString("galridex:instruction", "");
                    otherInstructions = assessment.optString("galridex:otherInstructions", "");
                    showInstructions = assessment.optBoolean("galridex:showInstructions", true);
                    // A non-numeric limit makes parseInt throw, which skips the fields read after
                    // it, leaving them at their defaults.
                    String attempt = assessment.optString("galridex:allowedAttempts", "");
                    if (!attempt.isEmpty()) {
                        allowedAttempts = Integer.parseInt(attempt);
                    }
                    quizTemplateType = assessment.optString("galridex:quizTemplateType", "");
                    totalQuestions = assessment.optInt("galridex:totalQuestions", 0);
                    type = assessment.optString("galridex:type", "");
                    totalTime = assessment.optInt("galridex:totaltime", 0);
                    if (assessment.has("galridex:maxMarks")) {
                        maxMarks = assessment.optInt("galridex:maxMarks", 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String attemptUrl = "courses/" + courseId + "/assessments/" + item.getId() + "/isAttempted";
            try {
                response = HttpClient.get(attemptUrl, headers, true);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            // A 200 answer takes attempts from the body (0 when the key is missing); a 500 answer
            // is treated as no attempts; any other status returns false.
            if (response.getStatusCode() == 200) {
                try {
                    JSONObject jsonObject = new JSONObject(response.getBody());
                    if (jsonObject.has("attempts")) {
                        attempts = jsonObject.getInt("attempts");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            } else if (response.getStatusCode() == 500) {
                attempts = 0;
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Boolean s) {
            super.onPostExecute(s);
            if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            progressBar.setVisibility(View.GONE);

            // Live tests skip the dialog: any earlier attempt opens the analytics screen, none
            // opens the overview.
            if (item.getType().equals("livetest")) {
                if (attempts > 0) {
                    openAssessmentAnalytics(item.getId(), item.getTitle(), index, item.isCompleted(), item.getType());
                } else {
                    openQuizOverview(item.getTitle(), item.getId(), index, item.isCompleted(), instruction,
                            otherInstructions, showInstructions, totalQuestions, totalTime,
                            String.valueOf(allowedAttempts), maxMarks, quizTemplateType,
                            ReadStatus.NOT_STARTED.getLabel(), type);
                }

                return;
            }

            String message = "";
            String negativeText;
            String positiveText;
            DialogInterface.OnClickListener onNegativeClick;
            DialogInterface.OnClickListener onPositiveClick;
            // With no known limit (-1): zero attempts opens the overview directly; otherwise a
            // dialog without a message offers start (negative button) and report (positive
            // button).
            if (allowedAttempts == -1) {
                if (attempts == 0) {
                    openQuizOverview(item.getTitle(), item.getId(), index, item.isCompleted(), instruction,
                            otherInstructions, showInstructions, totalQuestions, totalTime,
                            String.valueOf(allowedAttempts), maxMarks, quizTemplateType,
                            ReadStatus.NOT_STARTED.getLabel(), type);
                    return;
                }

                negativeText = app.getString(R.string.starttest, "starttest");
                positiveText = app.getString(R.string.view_report, "view_report");
                onNegativeClick = (dialog, id) -> onRetakeClicked(dialog, id);
                onPositiveClick = (dialog, id) -> onReportClicked(dialog, id);
            } else if (attempts != 0) {
                if (allowedAttempts > 0) {
                    // Remaining attempts are the limit minus those made. Example: limit 3 and 1
                    // attempt leave 2, so the dialog shows 2 and offers start or report; limit 3
                    // and 3 attempts leave 0, so the max-attempt message offers only cancel or
                    // report.
                    int remaining = allowedAttempts - attempts;
                    String cancelText = app.getString(us.zoom.core.R.string.cancel, "cancel");
                    String startText = app.getString(R.string.starttest, "starttest");
                    String reportText = app.getString(R.string.view_report, "view_report");
                    // When the remaining count equals the whole limit, the dialog offers cancel or
                    // start without a report button.
                    if (allowedAttempts == remaining) {
                        message = app.getFormattedLocalizedString(R.string.remaining_attempts_alert, "remaining_attempts_alert", remaining);
                        negativeText = cancelText;
                        positiveText = startText;
                        onNegativeClick = (dialog, id) -> dismissDialog(dialog, id);
                        onPositiveClick = (dialog, id) -> onStartClicked(dialog, id);
                    } else if (remaining > 0) {
                        message = app.getFormattedLocalizedString(R.string.remaining_attempts_alert, "remaining_attempts_alert", remaining);
                        negativeText = startText;
                        positiveText = reportText;
                        onNegativeClick = (dialog, id) -> onAttemptAgainClicked(dialog, id);
                        onPositiveClick = (dialog, id) -> onReportLinkClicked(dialog, id);
                    } else {
                        message = app.getString(R.string.test_max_attempt_limit, "test_max_attempt_limit");
                        negativeText = cancelText;
                        positiveText = reportText;
                        onNegativeClick = (dialog, id) -> onCloseClicked(dialog, id);
                        onPositiveClick = (dialog, id) -> onViewReportClicked(dialog, id);
                    }

                } else if (attempts > 0) {
                    negativeText = app.getString(R.string.starttest, "starttest");
                    positiveText = app.getString(R.string.view_report, "view_report");
                    onNegativeClick = (dialog, id) -> onAgainClicked(dialog, id);
                    onPositiveClick = (dialog, id) -> onReviewClicked(dialog, id);
                } else {
                    openQuizOverview(item.getTitle(), item.getId(), index, item.isCompleted(), instruction,
                            otherInstructions, showInstructions, totalQuestions, totalTime,
                            String.valueOf(allowedAttempts), maxMarks, quizTemplateType,
                            ReadStatus.NOT_STARTED.getLabel(), type);
                    return;
                }
            } else {
                openQuizOverview(item.getTitle(), item.getId(), index, item.isCompleted(), instruction,
                        otherInstructions, showInstructions, totalQuestions, totalTime,
                        String.valueOf(allowedAttempts), maxMarks, quizTemplateType,
                        ReadStatus.NOT_STARTED.getLabel(), type);
                return;
            }

            showAttemptDialog(message, negativeText, positiveText, onNegativeClick, onPositiveClick);
        }

        /**
         * The handlers below differ only in the state they pass: the start buttons that follow
         * earlier attempts open the overview as ATTEMPT_AGAIN, the first-start button uses
         * NOT_STARTED, and the report buttons open the analytics screen.
         */
        private void onAgainClicked(DialogInterface dialog, int id) {
            dialog.dismiss();
            openQuizOverview(this.item.getTitle(), this.item.getId(), this.index, this.item.isCompleted(), this.instruction, this.otherInstructions, this.showInstructions, this.totalQuestions, this.totalTime, String.valueOf(this.allowedAttempts), this.maxMarks, this.quizTemplateType, ReadStatus.ATTEMPT_AGAIN.getLabel(), this.type);
        }

        private void onReviewClicked(DialogInterface dialog, int id) {
            dialog.dismiss();
            openAssessmentAnalytics(this.item.getId(), this.item.getTitle(), this.index, this.item.isCompleted(), this.item.getType());
        }

        private void onAttemptAgainClicked(DialogInterface dialog, int id) {
            dialog.dismiss();
            openQuizOverview(this.item.getTitle(), this.item.getId(), this.index, this.item.isCompleted(), this.instruction, this.otherInstructions, this.showInstructions, this.totalQuestions, this.totalTime, String.valueOf(this.allowedAttempts), this.maxMarks, this.quizTemplateType, ReadStatus.ATTEMPT_AGAIN.getLabel(), this.type);
        }

        private void onReportLinkClicked(DialogInterface dialog, int id) {
            dialog.dismiss();
            openAssessmentAnalytics(this.item.getId(), this.item.getTitle(), this.index, this.item.isCompleted(), this.item.getType());
        }

        private void onCloseClicked(DialogInterface dialog, int id) {
            dialog.dismiss();
        }

        private void onViewReportClicked(DialogInterface dialog, int id) {
            dialog.dismiss();
            openAssessmentAnalytics(this.item.getId(), this.item.getTitle(), this.index, this.item.isCompleted(), this.item.getType());
        }

        private void onRetakeClicked(DialogInterface dialog, int id) {
            dialog.dismiss();
            openQuizOverview(this.item.getTitle(), this.item.getId(), this.index, this.item.isCompleted(), this.instruction, this.otherInstructions, this.showInstructions, this.totalQuestions, this.totalTime, String.valueOf(this.allowedAttempts), this.maxMarks, this.quizTemplateType, ReadStatus.ATTEMPT_AGAIN.getLabel(), this.type);
        }

        private void onReportClicked(DialogInterface dialog, int id) {
            dialog.dismiss();
            openAssessmentAnalytics(this.item.getId(), this.item.getTitle(), this.index, this.item.isCompleted(), this.item.getType());
        }

        private void onStartClicked(DialogInterface dialog, int id) {
            dialog.dismiss();
            openQuizOverview(this.item.getTitle(), this.item.getId(), this.index, this.item.isCompleted(), this.instruction, this.otherInstructions, this.showInstructions, this.totalQuestions, this.totalTime, String.valueOf(this.allowedAttempts), this.maxMarks, this.quizTemplateType, ReadStatus.NOT_STARTED.getLabel(), this.type);
        }

        /**
         * The title comes from the fetched metadata, so it is null when metadata was not requested
         * or failed; the dialog is skipped if the activity is gone.
         */
        void showAttemptDialog(String attemptLabel, String negativeText, String positiveText,
                               DialogInterface.OnClickListener negativeClick,
                               DialogInterface.OnClickListener positiveClick) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(this.title)
                    .setMessage(attemptLabel)
                    .setCancelable(true)
                    .setNegativeButton(negativeText, negativeClick)
                    .setPositiveButton(positiveText, positiveClick);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Opens this live type as a web page in WebviewActivity, with session, user, organisation and
     * os in the query string and an empty INDEX.
     */
    void openGraphyLive(String itemId, boolean isCompleted) {

        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra("TITLE", "test");
        intent.putExtra("IS_DOWNLOADED", false);
        String url = ApiUrlProvider.INSTANCE.getApiUrl(ApiEndpoint.BASE_URL.name()) + "/courses/mobile/" + itemId + "/graphylive?authToken=" + app.getSessionId() + "&userId=" + app.getUserId() + "&orgId=" + app.getOrganisationId() + "&os=android";
        intent.putExtra("URL", url);
        intent.putExtra("ITEM_ID", itemId);
        intent.putExtra("ITEM_TYPE", "graphylive");
        intent.putExtra("COURSE_ID", courseId);
        intent.putExtra("COURSE_TYPE", courseType);
        intent.putExtra("INDEX", "");
        intent.putExtra("IS_SAMPLE", isSample);
        intent.putExtra("ALLOW_DISCUSSION", discussionAllowed);
        intent.putExtra("IS_COMPLETED", isCompleted);
        startActivity(intent);
    }

    /**
     * Resolves how to play a video or audio item and starts the matching player. Downloaded
     * uploads and audio check the time window (online, or from saved metadata when offline) and
     * play the local copy. Everything else is fetched online, and the resource type becomes the
     * result word that onPostExecute dispatches on. A YouTube link itself is returned as the
     * result word.
     */
    private void openVideoItem(final CourseTocItem item, final String index) {

        final String itemId = item.getId();
        String downloadStatus = item.getDownloadStatus();
        // In item preview the saved copy is ignored and the item is always resolved online.
        if (itemPreview) {
            downloadStatus = "NONE";
        }
        final String downloadState = downloadStatus;
        final String videoType = item.getVideoType();
        final String itemType = item.getType();

        new AsyncTask<Void, Void, String>() {

            String videoUrl = "";
            String vimeoHParam = "";
            String description = "";
            String notAvailableStart;
            String notAvailableEnd;
            String sproutVideoFiles = "";
            boolean isHls = false;
            boolean isLink = false;
            JSONArray captions = null;

            @Override
            protected String doInBackground(Void... params) {

                if (downloaded || downloadState.equalsIgnoreCase("DOWNLOADED")) {
                    // The && binds first, so this reads as (uploaded video) or audio; downloaded
                    // items of other video types fall through to the online fetch.
                    if (videoType != null && videoType.equals("upload") || itemType.equals("audio")) {
                        if (AppUtils.isNetworkAvailable(context)) {
                            try {
                                Map<String, String> headers = new HashMap<>();
                                headers.put("apiVersion", "2");
                                String apiUrl = "courses/" + courseId + "/videos/" + itemId + "/get";
                                HttpResponse response = HttpClient.get(apiUrl, headers, true);
                                if (response.getStatusCode() == 200) {
                                    String meta = response.getBody();
                                    JSONObject jsonObject = new JSONObject(meta);
                                    JSONObject resource = jsonObject.getJSONObject("galridex:resource");

                                    // store meta
                                    File metaFile = new File(DownloadUtils.getDownloadDir(context)
                                            + "/" + app.getUserId() + "/" + courseId, itemId + ".json");
                                    FileUtils.writeStringToFile(metaFile, resource.toString());

                                    // As for PDFs, only a time-based item with isAvailable
                                    // explicitly false is blocked.
                                    if (resource.has("galridex:availability")
                                            && resource.getString("galridex:availability").equalsIgnoreCase("timebased")
                                            && !resource.optBoolean("galridex:isAvailable", true)) {
                                        notAvailableStart = AppUtils.formatDate(resource.getLong("galridex:startTime"), "dd/MM/yyyy hh:mm aaa");
                                        notAvailableEnd = AppUtils.formatDate(resource.getLong("galridex:endTime"), "dd/MM/yyyy hh:mm aaa");
                                        return "not_availabe";
                                    }
                                }
                            } catch (Exception e) {
                                // a failed check still plays the downloaded copy
                            }
                        } else {
                            // Offline, the same availability rule is checked against the metadata
                            // kept by the decrypt manager.
                            if (decryptManager == null) {
                                initDecryptManager();
                            }
                            try {
                                String meta = decryptManager.getMediaItemDetails(itemId);
                                JSONObject jsonObject = new JSONObject(meta);

                                if (jsonObject.has("galridex:availability")
                                        && jsonObject.getString("galridex:availability").equalsIgnoreCase("timebased")
                                        && !jsonObject.optBoolean("galridex:isAvailable", true)) {
                                    notAvailableStart = AppUtils.formatDate(jsonObject.getLong("galridex:startTime"), "dd/MM/yyyy hh:mm aaa");
                                    notAvailableEnd = AppUtils.formatDate(jsonObject.getLong("galridex:endTime"), "dd/MM/yyyy hh:mm aaa");
                                    return "not_availabe";
                                }

                            } catch (Exception e) {
                                // a failed check still plays the downloaded copy
                            }
                        }

                        // The saved-copy path ends with "audio" or "upload", and onPostExecute
                        // then plays the local file.
                        if (itemType.equalsIgnoreCase("audio")) {
                            return itemType;
                        }
                        return "upload";
                    }
                }

                if (AppUtils.isNetworkAvailable(context)) {
                    String result = "";
                    HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                    Map<String, String> headers = new HashMap<>();
                    try {
                        String url;
                        if (isSample) {
                            url = "preview/courses/" + courseId + "/videos/" + itemId + "/get";
                            response = HttpClient.get(url, headers, false);
                        } else {
                            headers.put("apiVersion", "2");
                            url = "courses/" + courseId + "/videos/" + itemId + "/get";
                            response = HttpClient.get(url, headers, true);
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        result = "false";
                    } catch (IOException e) {
                        e.printStackTrace();
                        result = "false";
                    }
                    if (response.getBody().equals("Auth token do not match")) {
                        return "Auth token do not match";
                    }

                    if (response.getStatusCode() == 200) {
                        String meta = response.getBody();
                        try {
                            JSONObject jsonObject = new JSONObject(meta);
                            JSONObject resource = jsonObject.getJSONObject("galridex:resource");

                            if (resource.has("galridex:availability")
                                    && resource.getString("galridex:availability").equalsIgnoreCase("timebased")) {
                                boolean isItemAvailable = resource.optBoolean("galridex:isAvailable", true);
                                if (!isItemAvailable) {
                                    notAvailableStart = AppUtils.formatDate(resource.getLong("galridex:startTime"), "dd/MM/yyyy hh:mm aaa");
                                    notAvailableEnd = AppUtils.formatDate(resource.getLong("galridex:endTime"), "dd/MM/yyyy hh:mm aaa");

                                    return "not_availabe";
                                }
                            }

                            // All three keys must be present; otherwise the watch-time fields are
                            // reset to zero.
                            if (resource.has("learnerTimeConsumption") && jsonObject.has("timeSpent") && jsonObject.has("criticalTimeSpent")) {
                                allowedWatchTime = resource.getDouble("learnerTimeConsumption");
                                totalWatchTime = jsonObject.getDouble("timeSpent");
                                criticalTimeSpent = jsonObject.getDouble("criticalTimeSpent");
                            } else {
                                allowedWatchTime = (double) 0;
                                totalWatchTime = (double) 0;
                                criticalTimeSpent = (double) 0;
                            }

                            allowWatermark = resource.optBoolean("galridex:allowWatermark", true);
                            // A video still being processed, or one whose processing did not
                            // complete, gets its own message instead of a player.
                            if (resource.optBoolean("galridex:underProcess", false)) {
                                return "underProcess";
                            }

                            if (!resource.optBoolean("galridex:completed", true)) {
                                return "not_completed";
                            }

                            description = resource.optString("galridex:description", "");
                            // The resource type becomes the result word unless a branch below
                            // returns something else.
                            result = resource.getString("galridex:type");

                            if (result.equalsIgnoreCase("upload")
                                    && resource.has("captions")) {
                                captions = resource.getJSONArray("captions");
                                // Ensures exactly one caption track can be picked: if none is
                                // flagged default, the first one is flagged. Example: tracks [en,
                                // hi] with no default flag end up with en as default.
                                boolean isDefaultFound = false;
                                for (int i = 0; i < captions.length(); i++) {
                                    JSONObject captionObject = captions.getJSONObject(i);
                                    if (captionObject.optBoolean("default", false)) {
                                        isDefaultFound = true;
                                        break;
                                    }
                                }

                                if (!isDefaultFound && captions.length() > 0) {
                                    JSONObject captionObject = captions.getJSONObject(0);
                                    captionObject.put("default", true);
                                }
                            }

                            // An uploaded video with an online link keeps that link in videoUrl;
                            // onPostExecute plays it only when it looks like a YouTube link.
                            if (result.equalsIgnoreCase("upload") && resource.has("galridex:uploadVideoOnlineLink")) {
                                videoUrl = resource.getString("galridex:uploadVideoOnlineLink");
                            }

                            // embed code
                            else if (result.equalsIgnoreCase("embedCode")) {
                                videoUrl = resource.getString("galridex:link");
                            }

                            // sprout video
                            else if (result.equalsIgnoreCase("sproutvideo")) {
                                // Sprout videos carry either an encrypted map of quality to file
                                // URL, decrypted here, or a single link.
                                if (resource.has("galridex:videoFiles")) {
                                    CourseDecryptManager decrypter = new CourseDecryptManager();
                                    sproutVideoFiles = decrypter.decrypt(resource.getString("galridex:videoFiles"));
                                } else {
                                    videoUrl = resource.getString("galridex:sproutvideoLink");
                                }
                            }

                            // audio
                            else if (result.equals("audio")) {
                                return "audio";
                            }

                            // vimeo
                            else if (result.equals("vimeo")) {

                                // Hls url
                                if (resource.has("galridex:hlsUrl")) {
                                    CourseDecryptManager decrypter = new CourseDecryptManager();
                                    String hlsUrl = decrypter.decrypt(resource.getString("galridex:hlsUrl"));
                                    isHls = true;
                                    videoUrl = hlsUrl;
                                } else if (resource.has("galridex:vimeoLink")) {
                                    isHls = false;

                                    // password protected
                                    if (resource.has("galridex:hparam")) {
                                        vimeoHParam = resource.getString("galridex:hparam");
                                        videoUrl = resource.getString("galridex:vimeoId");
                                    } else {
                                        // non password
                                        videoUrl = resource.getString("galridex:vimeoLink");
                                        // A trailing slash is removed first, so the last path
                                        // segment is the id. Example: a link ending in
                                        // videos/12345/ gives 12345.
                                        if (videoUrl.charAt(videoUrl.length() - 1) == '/') {
                                            videoUrl = videoUrl.substring(0, videoUrl.length() - 1);
                                        }
                                        videoUrl = videoUrl.substring(videoUrl.lastIndexOf('/') + 1);
                                    }
                                }
                            }

                            // youtube
                            else if (result.equals("youtube")) {
                                // The YouTube link itself is returned as the result; the final
                                // else in onPostExecute recognises it by content.
                                return new JSONObject(response.getBody()).getJSONObject("galridex:resource").getString("galridex:youtubeLink");
                            } else if (result.equals("link")) {
                                videoUrl = new JSONObject(response.getBody()).getJSONObject("galridex:resource").getString("galridex:link");
                                return "link";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        result = "false";
                    }

                    // Any type not handled above comes back as its own name and reaches the final
                    // else, which acts only on YouTube-like text.
                    return result;

                } else {
                    return "no_internet";
                }

            }


            @Override
            protected void onPostExecute(String s) {

                if (!isAdded() || getActivity() == null) {
                    return;
                }

                // An auth mismatch cancels the task, logs the user out and closes the host
                // activity.
                if (s.equals("Auth token do not match")) {
                    cancel(true);
                    AppUtils.logoutUser(context);
                    getActivity().finish();
                } else if (s.equals("false")) {
                    Toast.makeText(context, app.getString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();

                } else if (s.equals("no_internet")) {
                    Toast.makeText(context, app.getString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();

                } else if (s.equals("underProcess")) {
                    Toast toast = Toast.makeText(context, app.getString(R.string.video_in_process_error, "video_in_process_error"), Toast.LENGTH_LONG);
                    toast.show();

                } else if (s.equals("not_completed")) {
                    Toast toast = Toast.makeText(context, app.getString(R.string.video_processing_failed_error, "video_processing_failed_error"), Toast.LENGTH_LONG);
                    toast.show();

                } else if (s.equals("not_availabe")) {
                    progressContainer.setVisibility(View.GONE);

                    String message = app.getFormattedLocalizedString(R.string.item_availability_alert, "item_availability_alert", notAvailableStart, notAvailableEnd);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(message)
                            .setCancelable(true)
                            .setPositiveButton(app.getString(us.zoom.core.R.string.ok, "ok"), (dialog, id) -> d(dialog, id));
                    AlertDialog alert = builder.create();
                    alert.show();

                } else if (s.equals("audio")) {
                    // A downloaded audio plays from the decrypt manager's URI; otherwise, with no
                    // direct URL, it streams the course HLS playlist. The sample URL carries only
                    // the organisation, while the full URL also adds session and user ids.
                    if (downloaded || downloadState.equalsIgnoreCase("DOWNLOADED")) {
                        if (decryptManager == null) {
                            initDecryptManager();
                        }
                        Uri uri = decryptManager.getAudioUri(itemId);
                        startVideo(uri, downloadState.equalsIgnoreCase("DOWNLOADED"), true);
                    } else if (videoUrl.isEmpty()) {
                        String url;
                        if (isSample) {
                            url = ApiUrlProvider.INSTANCE.getApiUrl(ApiEndpoint.BASE_URL.name()) + "v1/preview/courses/" + courseId +
                                    "/videos/" + itemId + "/index.m3u8?orgId=";
                        } else {
                            url = ApiUrlProvider.INSTANCE.getApiUrl(ApiEndpoint.BASE_URL.name()) + "v1/courses/" + courseId + "/videos/" +
                                    itemId + "/index.m3u8?authToken=" + app.getSessionId() + "&userId=" + app.getUserId() + "&orgId=";
                        }
                        url += app.getOrganisationId() + "&mobile=mobile&os=android";
                        Uri videoUri = Uri.parse(url);
                        startVideo(videoUri, false, true);
                    }
                } else if (s.equals("sproutvideo")) {
                    if (!sproutVideoFiles.isEmpty()) {
                        try {
                            JSONObject videoObject = new JSONObject(sproutVideoFiles);
                            Uri sproutVideoUri;
                            // 360p is preferred; otherwise the first key of the JSON object is
                            // used, and that key goes to the player with the full map.
                            String key = "360p";
                            if (videoObject.has("360p")) {
                                sproutVideoUri = Uri.parse(videoObject.getString("360p"));
                            } else {
                                key = videoObject.keys().next();
                                sproutVideoUri = Uri.parse(videoObject.getString(key));
                            }
                            startSproutVideo(key, sproutVideoUri, false, sproutVideoFiles);

                        } catch (JSONException e) {
                            // unreadable video files: nothing is played
                        }
                    } else if (!videoUrl.isEmpty()) {
                        startYoutube(videoUrl, s);
                    }
                } else if (s.equals("embedCode")) {
                    startYoutube(videoUrl, s);
                } else if (s.equals("vimeo")) {
                    // A Vimeo video without HLS goes to the YouTube-style player with its id; with
                    // HLS, the decrypted URL is played natively.
                    if (!isHls) {
                        startYoutube(videoUrl, s);
                    } else {
                        startVideo(Uri.parse(videoUrl), false, false);
                    }
                } else if (s.equals("link")) {
                    isLink = true;
                    startVideo(Uri.parse(videoUrl), false, false);
                } else if (s.equals("upload")) {
                    // Uploaded video: a downloaded copy plays locally, an empty URL streams the
                    // course HLS playlist, and an online link plays only when it is a YouTube
                    // link; any other link starts nothing.
                    if (downloaded || downloadState.equalsIgnoreCase("DOWNLOADED")) {
                        if (decryptManager == null) {
                            initDecryptManager();
                        }
                        Uri uri = decryptManager.getVideoUri(itemId);
                        startVideo(uri, downloadState.equalsIgnoreCase("DOWNLOADED"), false);
                    } else if (videoUrl.isEmpty()) {
                        String url;
                        if (isSample) {
                            url = ApiUrlProvider.INSTANCE.getApiUrl(ApiEndpoint.BASE_URL.name()) + "v1/preview/courses/" + courseId +
                                    "/videos/" + itemId + "/index.m3u8?orgId=";
                        } else {
                            url = ApiUrlProvider.INSTANCE.getApiUrl(ApiEndpoint.BASE_URL.name()) + "v1/courses/" + courseId + "/videos/" +
                                    itemId + "/index.m3u8?authToken=" + app.getSessionId() + "&userId=" + app.getUserId() + "&orgId=";
                        }
                        url += app.getOrganisationId() + "&mobile=mobile&os=android";
                        Uri videoUri = Uri.parse(url);
                        startVideo(videoUri, false, false);
                    } else if (videoUrl.contains("youtube") || videoUrl.contains("youtu")) {
                        startYoutubeV2(AppUtils.getYoutubeVideoId(videoUrl), "youtube");
                    }
                } else {
                    if (s.contains("youtube") || s.contains("youtu")) {
                        startYoutubeV2(AppUtils.getYoutubeVideoId(s), "youtube");
                    }
                }

                // The progress bar is hidden after every dispatch, including error and
                // auth-failure results.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            // videoId holds whatever identifies the video for the given type: an embed link, a
            // sprout link or a Vimeo id. ITEM_TYPE tells the player which one it is. The item
            // start is tracked before the launch.
            void startYoutube(String videoId, String type) {
                Intent intent = new Intent(context, YouTubePlayerActivity.class);
                intent.putExtra("COURSE_ID", courseId);
                intent.putExtra("COURSE_TYPE", courseType);
                intent.putExtra("ITEM_ID", itemId);
                intent.putExtra("VIMEO_H_PARAM", vimeoHParam);
                intent.putExtra("VIDEO_ID", videoId);
                intent.putExtra("ITEM_TYPE", type);
                intent.putExtra("ITEM_TITLE", item.getTitle());
                intent.putExtra("IS_DOWNLOADED", downloaded);
                intent.putExtra("IS_COMPLETED", item.isCompleted());
                intent.putExtra("IS_SAMPLE", isSample);
                intent.putExtra("ALLOW_WATER_MARK", allowWatermark);
                intent.putExtra("ALLOW_DISCUSSION", discussionAllowed);

                AnalyticsTracker2.getInstance().trackItemStarted(itemId, courseId, description);
                startActivity(intent);

                if (itemPreview) {
                    getActivity().finish();
                }
            }

            // Used for YouTube links, with the id already parsed out of the URL.
            void startYoutubeV2(String videoId, String type) {
                Intent intent = new Intent(context, YouTubePlayerActivity2.class);
                intent.putExtra("COURSE_ID", courseId);
                intent.putExtra("COURSE_TYPE", courseType);
                intent.putExtra("ITEM_ID", itemId);
                intent.putExtra("VIDEO_ID", videoId);
                intent.putExtra("ITEM_TYPE", type);
                intent.putExtra("ITEM_TITLE", item.getTitle());
                intent.putExtra("IS_DOWNLOADED", downloaded);
                intent.putExtra("IS_COMPLETED", item.isCompleted());
                intent.putExtra("IS_SAMPLE", isSample);
                intent.putExtra("ALLOW_WATER_MARK", allowWatermark);
                intent.putExtra("ALLOW_DISCUSSION", discussionAllowed);

                AnalyticsTracker2.getInstance().trackItemStarted(itemId, courseId, description);
                startActivity(intent);

                if (itemPreview) {
                    getActivity().finish();
                }
            }

            // A null URI, for example when the decrypt manager cannot resolve a local file, shows
            // an error instead of starting the player.
            void startVideo(Uri uri, boolean isDownloaded, boolean isAudio) {

                if (uri == null) {
                    Toast.makeText(context, app.getString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = buildIntent(uri, isDownloaded);
                intent.putExtra("IS_AUDIO", isAudio);
                // isLink is true only when the link branch set it just before calling this.
                intent.putExtra("IS_LINK", isLink);

                if (captions != null) {
                    intent.putExtra("CAPTIONS", captions.toString());
                }

                intent.setAction("com.google.android.exoplayer.demo.action.VIEW");
                startActivity(intent);

                if (itemPreview) {
                    getActivity().finish();
                }
            }

            void startSproutVideo(String key, Uri uri, boolean isDownloaded, String videoFiles) {
                Intent intent = buildIntent(uri, isDownloaded);
                intent.putExtra("VIDEO_FILES", videoFiles);
                intent.putExtra("KEY", key);
                intent.setAction("com.google.android.exoplayer.demo.action.VIEW");
                startActivity(intent);

                if (itemPreview) {
                    getActivity().finish();
                }
            }

            // Shared extras for every ExoPlayerActivity launch, including the watch-time values
            // set by the latest fetch; it also records the item start, so both callers track it
            // once here.
            Intent buildIntent(Uri uri, boolean isDownloaded) {
                Intent intent = new Intent(context, ExoPlayerActivity.class);
                intent.setData(uri);
                intent.putExtra("FORCE_VIDEO_COMPLETION", item.isForceVideoCompletion());
                intent.putExtra("IS_DOWNLOADED", downloaded);
                intent.putExtra("INDEX", index);
                intent.putExtra("IS_COMPLETED", item.isCompleted());
                intent.putExtra("COURSE_ID", courseId);
                intent.putExtra("COURSE_TYPE", courseType);
                intent.putExtra("SEEK_TO", item.getVideoSeekPosition());
                intent.putExtra("ITEM_TITLE", item.getTitle());
                intent.putExtra("IS_SAMPLE", isSample);
                intent.putExtra("ALLOW_DISCUSSION", discussionAllowed);
                intent.putExtra("ALLOW_WATER_MARK", allowWatermark);
                intent.putExtra("ITEM_ID", itemId);
                intent.putExtra("VIDEO_DURATION", item.getVideoDuration());
                intent.putExtra("IS_ITEM_DOWNLOADED", isDownloaded);
                intent.putExtra("IS_ITEM_DOWNLOADABLE", itemDownloadable);
                intent.putExtra("TOTAL_WATCH_TIME", totalWatchTime);
                intent.putExtra("ALLOWED_WATCH_TIME", allowedWatchTime);
                intent.putExtra("CRITICAL_TIME_SPENT", criticalTimeSpent);
                AnalyticsTracker2.getInstance().trackItemStarted(itemId, courseId, description);

                return intent;
            }

            private void d(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        }.execute(null, null, null);

    }

    /**
     * Queues the PDF with DownloadManager into the app's external files directory under
     * .Download/userId/itemId plus the extension, and stores the id for the receiver. Example:
     * user u1, item p9 and extension _open_book.pdf give .Download/u1/p9_open_book.pdf. A null or
     * empty URL queues nothing and leaves downloadId unchanged.
     */
    private void downloadPdf(String url, String title, String itemId, String extension) throws IllegalStateException {
        if (url == null || url.isEmpty()) {
            return;
        }
        Uri downloadUri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        request.setDescription("").setTitle(title);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setMimeType("application/pdf");
        request.setDestinationInExternalFilesDir(context, ".Download/" + app.getUserId(), itemId + extension);
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadId = downloadManager.enqueue(request);
    }

    /**
     * Listens for every system download-complete broadcast and reacts only to the download this
     * fragment queued; on success it may remember the download directory and then opens the
     * pending PDF.
     */
    public void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                // -1 means this fragment has queued nothing, so other apps' downloads are ignored.
                if (CourseTocFragment.this.downloadId == -1) {
                    return;
                }

                if (CourseTocFragment.this.downloadId == downloadId) {

                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor c = downloadManager.query(query);
                    c.moveToFirst();

                    // An empty cursor means the entry is gone; the id is removed from
                    // DownloadManager and nothing opens.
                    if (c.getCount() == 0) {
                        downloadManager.remove(CourseTocFragment.this.downloadId);
                        return;
                    }

                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    String fileUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    String path = null;
                    if (fileUri != null) {
                        Uri uri = Uri.parse(fileUri);
                        path = uri.getPath();
                    }

                    // downloadPath is set before the status check, because openPdfPlayer reads it
                    // when the success case opens the pending item.
                    downloadPath = path;

                    // A download without a local path is ignored unless it failed.
                    if (path == null && status != DownloadManager.STATUS_FAILED) {
                        return;
                    }

                    switch (status) {
                        case DownloadManager.STATUS_FAILED:
                            progressContainer.setVisibility(View.GONE);
                            Toast.makeText(CourseTocFragment.this.context, app.getString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                            break;

                        case DownloadManager.STATUS_SUCCESSFUL:

                            // When no download directory is saved for this course type, it is
                            // derived from the file path by removing the file name, and one more
                            // level when downloads are nested. Example: /a/.Download/u1/p9.pdf
                            // becomes /a/.Download/u1, then /a/.Download when nested. It is stored
                            // only when the global path is also empty.
                            if (settings.getDownloadPath(courseType).isEmpty()) {
                                path = path.substring(0, path.lastIndexOf('/'));
                                if (settings.usesNestedDownloads()) {
                                    path = path.substring(0, path.lastIndexOf('/'));
                                }

                                if (settings.getDownloadPath("").isEmpty()) {
                                    settings.setDownloadPath(path, courseType);
                                }
                            }

                            progressContainer.setVisibility(View.GONE);
                            // pendingPdfItem was set by openPdf before the download began.
                            openPdfPlayer(pendingPdfItem, pendingIndex);
                            break;
                    }

                    c.close();
                }
            }
        };
        context.registerReceiver(downloadReceiver, filter);
    }

    /**
     * Bundles the PDF state that the latest openPdf run or download receiver left in the fields
     * (password, path, flags), so it must run after those have been set for this item.
     */
    void openPdfPlayer(CourseTocItem item, String index) {
        Intent intent = new Intent(context, CoursePdfPlayerActivity.class);
        intent.putExtra("TITLE", item.getTitle());
        intent.putExtra("ITEM_ID", item.getId());
        intent.putExtra("IS_DOWNLOADED", downloaded);
        intent.putExtra("ALLOW_DOWNLOAD", allowDownload);
        intent.putExtra("ALLOW_WATER_MARK", pdfAllowWatermark);
        intent.putExtra("IS_ITEM_DOWNLOADABLE", itemDownloadable);
        intent.putExtra("PASS", password);
        intent.putExtra("PATH", downloadPath);
        intent.putExtra("COURSE_ID", courseId);
        intent.putExtra("COURSE_TYPE", courseType);
        intent.putExtra("INDEX", index);
        intent.putExtra("IS_SAMPLE", isSample);
        intent.putExtra("ALLOW_DISCUSSION", discussionAllowed);
        intent.putExtra("IS_COMPLETED", item.isCompleted());
        intent.putExtra("BOOKMARK_SUPPORT", bookmarkSupport);

        if (goToPage > 0) {
            intent.putExtra("GO_TO_PAGE", goToPage);
        }

        startActivity(intent);

        if (itemPreview && getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Reads the arguments cached by onCreateView and the context saved by onAttach, sets the mode
     * flags, loads the tree, builds the adapter, registers both receivers and finally auto-opens
     * the OPEN_ITEM id. Expansion and scrolling are applied before any saved adapter state is
     * restored.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        app = ApplicationLevel.getInstance();
        settings = UserSession2.getInstance(context);
        courseId = args.getString("COURSE_ID");
        courseTitle = args.getString("TITLE");
        courseType = args.getString("COURSE_TYPE");
        itemDownloadable = args.getBoolean("IS_ITEM_DOWNLOADABLE");
        isSample = args.getBoolean("IS_SAMPLE", false);
        itemPreview = args.getBoolean("IS_ITEM_PREVIEW", false);
        courseDiscussionsEnabled = settings.isFeatureEnabled("courseDiscussions");
        boolean allowDiscussion = args.getBoolean("ALLOW_DISCUSSION_IN_COURSE", true);
        // Item discussions need the community feature plus the course-level, app-level and
        // item-level flags all true; without community they stay false.
        if (settings.hasCommunity()) {
            boolean itemDiscussionAllowed = settings.isFeatureEnabled("communityCourseItemDiscussions");
            discussionAllowed = courseDiscussionsEnabled && allowDiscussion && itemDiscussionAllowed;
        }
        bookmarkSupport = args.getBoolean("BOOKMARK_SUPPORT", false);
        String openItem = args.getString("OPEN_ITEM");
        if (args.containsKey("GO_TO_PAGE")) {
            goToPage = args.getInt("GO_TO_PAGE");
        }

        // Sample mode forces online, free-flow behaviour and reads the allowed ids from a JSON
        // array string; an unreadable string leaves the list empty, so every item is refused.
        if (isSample) {
            downloaded = false;
            controlledFlow = false;

            try {
                JSONArray jsonArray = new JSONArray(args.getString("SAMPLE_SECTIONS"));
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        sampleSections.add(jsonArray.getString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            controlledFlow = args.getBoolean("IS_CONTROLLED_FLOW", false);
            downloaded = args.getBoolean("IS_DOWNLOADED", false);
        }
        coursePath = args.getString("COURSE_PATH");

        // Decryption
        if (downloaded) {
            initDecryptManager();
        }

        CourseRepository tocRepository = CourseRepository.forCourse(courseId);
        tocParents = tocRepository.getParents();

        // Without a tree nothing else is set up, no adapter and no receivers, which is why the
        // callbacks above return early when tocParents is null.
        if (tocParents == null) {
            Toast.makeText(context, app.getString(R.string.somethingwentwrong2, "somethingwentwrong2"), Toast.LENGTH_SHORT).show();
            return;
        }

        firstItemHappeningSoon = tocParents.get(0).getItem().isHappeningSoon();
        // In item preview the list is hidden and the activity listener and layout manager are not
        // set.
        if (itemPreview) {
            itemList.setVisibility(View.INVISIBLE);
        } else {
            tocActivity.setItemListener(this);
            progressBar.setVisibility(View.GONE);
            itemList.setVisibility(View.VISIBLE);
            layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            itemList.setLayoutManager(layoutManager);
        }

        // find the newest item to scroll to
        CourseTocParent expandParent = null;
        boolean isUpdateAvailable = false;
        int listPosition = -1;
        int childPosition = -1;
        for (int i = 0; i < tocParents.size(); i++) {
            CourseTocParent parent = tocParents.get(i);

            if (parent.getItem().isHappeningSoon()) {
                continue;
            }

            if (parent.getItem().isNewItem()) {
                listPosition = i;
            }

            if (parent.getChildList().size() > 0) {
                List<CourseTocItem> itemList = parent.getChildList();
                for (int j = 0; j < itemList.size(); j++) {
                    CourseTocItem item = itemList.get(j);
                    if (item.isNewItem()) {
                        listPosition = i;
                        childPosition = j;
                        isUpdateAvailable = true;
                        break;
                    }
                }

                if (listPosition >= 0 || isUpdateAvailable) {
                    break;
                }
            }
        }

        // Flattens the tree into items and picks the first parent that has children as the one to
        // expand by default.
        for (CourseTocParent parent : tocParents) {

            if (parent.getItem().isHappeningSoon()) {
                continue;
            }

            items.add(parent.getItem());
            if (parent.getChildList().size() > 0) {
                if (expandParent == null) {
                    expandParent = parent;
                }
                items.addAll(parent.getChildList());
            }
        }

        if (isSample) {
            adapter = new CourseTocAdapter(context, courseId, tocParents, this, sampleSections);
        } else {
            // Full courses unlock their first items before the adapter is built, so the first rows
            // draw unlocked.
            unlockInitialItems();
            // The adapter gets the downloadable flag only for offline-capable course types.
            if (itemDownloadable && AppUtils.isOfflineCourse(courseType)) {
                adapter = new CourseTocAdapter(context, courseId, tocParents, this, true, firstItemHappeningSoon);
            } else {
                adapter = new CourseTocAdapter(context, courseId, tocParents, this, false, firstItemHappeningSoon);
            }
        }

        itemList.setAdapter(adapter);

        // A happening-soon first parent takes over: only it is expanded and no scrolling is done.
        if (firstItemHappeningSoon) {
            adapter.expandParent(tocParents.get(0));
        } else {
            if (expandParent != null) {
                adapter.expandParent(expandParent);
            }

            // A new child also expands its parent's position before scrolling to it.
            if (listPosition != -1 && childPosition != -1) {
                adapter.expandPosition(listPosition);
                itemList.scrollToPosition(listPosition);
            } else {
                if (listPosition != -1) {
                    itemList.scrollToPosition(listPosition);
                }
            }
        }

        if (savedInstanceState != null) {
            adapter.restoreState(savedInstanceState);
        }

        // The local receiver gets download progress for the adapter and the system receiver
        // handles PDF downloads; both are unregistered in onDestroy.
        LocalBroadcastManager.getInstance(context).registerReceiver(progressReceiver, new IntentFilter("PUBLISH_DOWNLOAD_PROGRESS"));
        registerDownloadReceiver();

        if (openItem != null && openItem.length() > 0) {
            CourseTocItem tocItem = findItemById(openItem);
            if (tocItem != null) {
                String pos = "";
                // "last" is tested before "first", so a list with a single item opens it as last.
                if (isLastItem(openItem)) {
                    pos = "last";
                } else if (isFirstItem(openItem)) {
                    pos = "first";
                }
                openItem(tocItem, pos);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        // tocActivity stays null when the host is another activity.
        if (context instanceof CourseTocActivity2) {
            tocActivity = (CourseTocActivity2) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.course_toc_fragment2, container, false);
        itemList = rootView.findViewById(R.id.course_item_list);
        progressContainer = rootView.findViewById(R.id.progress_bar_container);
        animationView = rootView.findViewById(R.id.animationView);
        progressBar = rootView.findViewById(R.id.progress_bar2);
        progressLabel = rootView.findViewById(R.id.progress_label);
        // The arguments are cached here, before onActivityCreated reads them.
        args = getArguments();

        // The ViewModel is scoped to the activity, so the host and this fragment share the same
        // scroll-to-top signal.
        ViewModelProvider provider = new ViewModelProvider(requireActivity());
        viewModel = provider.get(TocViewModel.class);
        observeViewModel();
        addScrollListener();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Both unregisters sit in one try, so a failure, for example a receiver that was never
        // registered, cannot skip super.onDestroy.
        try {
            unregisterDownloadReceiver();
            LocalBroadcastManager.getInstance(context).unregisterReceiver(progressReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // After recreation a shown bottom sheet still exists but has lost its listener; it is
        // reattached here, found by the tag used in showQualityPicker.
        DownloadQualityBottomSheet bottomSheet = (DownloadQualityBottomSheet) getFragmentManager().findFragmentByTag("DownloadQualityBottomSheet");
        if (bottomSheet != null) {
            bottomSheet.setListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (adapter != null) {
            adapter.saveState(outState);
        }
    }

    /**
     * Shows a non-cancelable explanation first; granting asks the activity for the permissions
     * with request code 1, so the result goes to the activity.
     */
    @Override
    public void requestPermissions(String[] permissions) {
        new AlertDialog.Builder(context)
                .setMessage(app.getString(R.string.permission_alert, "permission_alert"))
                .setCancelable(false)
                .setPositiveButton(app.getString(R.string.grant_permission, "grant_permission"), (dialog, id) -> onGrantPermissionClicked(permissions, 1, dialog, id))
                .setNegativeButton(app.getString(us.zoom.core.R.string.cancel, "cancel"), (dialog, id) -> dismissDialog(dialog, id)).show();
    }

    @Override
    public void onQualitySelected(String itemId, String itemTitle, String downloadStatus, String resolution, boolean isOnceDownload) {

        // A one-time choice is saved, so later pickers get it as the preselected QUALITY.
        if (isOnceDownload) {
            settings.saveQuality(resolution);
        }

        try {
            adapter.startDownload(itemId, itemTitle, downloadStatus, "", resolution);
        } catch (IllegalStateException e) {
            Toast.makeText(context, app.getString(R.string.storage_error, "storage_error"), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLowMemory(String itemId) {
        // The row goes back to NONE before the dialog, so it no longer shows a running download.
        adapter.updateItemStatus(itemId, "NONE", 0);
        AppUtils.showDialog(context, app.getString(R.string.low_memory_title, "low_memory_title"),
                app.getString(R.string.low_memory_alert, "low_memory_alert"));
    }

    /**
     * Builds the quiz overview intent; numbers are passed as strings and an allowed-attempts value
     * of "-1" is shown as Unlimited. The context is cast to Activity, which holds because onAttach
     * received the host activity.
     */
    private void openQuizOverview(final String quizTitle, final String itemId, final String position, final boolean isCompleted,
                                  final String assessmentInstruction, final String otherInstruction,
                                  final boolean showInstruction, final int totalQuestions, final int totalTime,
                                  final String allowedAttempt, final int maxMarks, final String quizTemplateType,
                                  final String quizState, final String quizType) {
        if (((Activity) context).isFinishing()) {
            return;
        }

        Intent quizIntent = new Intent(context, QuizOverviewActivity.class);
        quizIntent.putExtra("TITLE", quizTitle);
        quizIntent.putExtra("ITEM_ID", itemId);
        quizIntent.putExtra("COURSE_ID", courseId);
        quizIntent.putExtra("COURSE_TYPE", courseType);
        quizIntent.putExtra("IS_DOWNLOADED", downloaded);
        quizIntent.putExtra("SOLUTION_MODE", false);
        quizIntent.putExtra("IS_CONTROLLED_FLOW", controlledFlow);
        quizIntent.putExtra("IS_COMPLETED", isCompleted);
        quizIntent.putExtra("INDEX", position);
        quizIntent.putExtra("ASSESSMENT_INSTRUCTION", assessmentInstruction);
        quizIntent.putExtra("ASSESSMENT_OTHER_INSTRUCTION", otherInstruction);
        quizIntent.putExtra("SHOW_DEFAULT_INSTRUCTIONS", showInstruction);
        quizIntent.putExtra("BOOKMARK_SUPPORT", bookmarkSupport);
        quizIntent.putExtra("IS_SAMPLE", isSample);
        quizIntent.putExtra("TOTAL_QUESTIONS", String.valueOf(totalQuestions));
        quizIntent.putExtra("TOTAL_MARKS", String.valueOf(maxMarks));
        if (allowedAttempt.equals("-1")) {
            quizIntent.putExtra("TOTAL_ATTEMPTS", "Unlimited");
        } else {
            quizIntent.putExtra("TOTAL_ATTEMPTS", allowedAttempt);
        }
        quizIntent.putExtra("TOTAL_TIME", String.valueOf(totalTime));
        quizIntent.putExtra("TEMPLATE_TYPE", quizTemplateType);
        quizIntent.putExtra("QUIZ_STATE", quizState);
        quizIntent.putExtra("QUIZ_TYPE", quizType);
        startActivity(quizIntent);

        // In item preview the host activity closes once the quiz screen starts.
        if (itemPreview) {
            getActivity().finish();
        }
    }

    /**
     * The analytics screen needs the network; the type also sets IS_LIVE_TEST.
     */
    private void openAssessmentAnalytics(String itemId, String title, String position, boolean isCompleted, String type) {
        if (!AppUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, app.getString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!isAdded() || getActivity() == null) {
            return;
        }

        Intent analytics = new Intent(context, CourseAssessmentAnalyticsActivity.class);
        analytics.putExtra("ASSESSMENT_id", itemId);
        analytics.putExtra("ASSESSMENT_TITLE", title);
        analytics.putExtra("IS_COURSE_DOWNLOADED", downloaded);
        analytics.putExtra("IS_CONTROLLED_FLOW", controlledFlow);
        analytics.putExtra("COURSE_ID", courseId);
        analytics.putExtra("COURSE_TYPE", courseType);
        analytics.putExtra("INDEX", position);
        analytics.putExtra("IS_COMPLETED", isCompleted);
        analytics.putExtra("ASSESSMENT_TYPE", type);
        analytics.putExtra("BOOKMARK_SUPPORT", bookmarkSupport);
        analytics.putExtra("IS_LIVE_TEST", type.equals("livetest"));
        startActivity(analytics);
    }

    /**
     * Starts the YouTube live screen; completion is always sent as false and the description as
     * empty.
     */
    void openYoutubeLive(String videoUrl, String itemId, String chatToken, String title,
                         boolean isEnded, long timeToLive, String preLiveMessage,
                         String postLiveMessage, String startDate, boolean isYoutubePlayer) {
        Intent intent = new Intent(context, YtLiveActivity.class);
        intent.putExtra("COURSE_ID", courseId);
        intent.putExtra("COURSE_TYPE", courseType);
        intent.putExtra("ITEM_ID", itemId);
        intent.putExtra("ITEM_TITLE", title);
        intent.putExtra("URL", videoUrl);
        intent.putExtra("IS_VIMEO", false);
        intent.putExtra("IS_DOWNLOADED", downloaded);
        intent.putExtra("IS_COMPLETED", false);
        intent.putExtra("IS_SAMPLE", isSample);
        intent.putExtra("ITEM_DESCRIPTION", "");
        intent.putExtra("ALLOW_WATER_MARK", allowWatermark);
        intent.putExtra("ALLOW_DISCUSSION", discussionAllowed);
        intent.putExtra("CHAT_TOKEN", chatToken);
        intent.putExtra("IS_LIVE_CHAT", true);
        intent.putExtra("IS_STREAM_ENDED", isEnded);
        intent.putExtra("TIME_TO_LIVE", timeToLive);
        intent.putExtra("PRE_LIVE_MESSAGE", preLiveMessage);
        intent.putExtra("POST_LIVE_MESSAGE", postLiveMessage);
        intent.putExtra("START_DATE", startDate);
        intent.putExtra("IS_YOUTUBE_PLAYER", isYoutubePlayer);
        startActivity(intent);
    }

    /**
     * Fetches live class or recording details in the background and sets flags that decide the
     * screen in onPostExecute. Offline, only recordings listed in the saved recordings JSON can
     * open. The anonymous task's fields carry every value from the fetch to the intent builders.
     */
    private void openLiveClass(final String itemId, final String itemTitle, final boolean isRecording, final boolean isCompleted) {

        new AsyncTask<Void, Void, String>() {

            long timeToLive = 0;
            String url;
            String preLiveMessage;
            String postLiveMessage;
            String title;
            String graphyStreamUrl;
            String graphyPublisherUrl;
            String graphySessionUid;
            String clxToken;
            String whiteboardPdfLink;
            String startDate;
            String recordingId;
            String liveClassId;
            String participantAuthToken;
            boolean isLive = false;
            boolean isStreamEnded = false;
            boolean isZoom = false;
            boolean isGraphyV2 = false;
            boolean isGraphy = false;
            boolean isGalridexZoom = false;
            boolean isYoutubeLive = false;
            boolean isYoutubePlayer = false;
            boolean showRecording = false;
            boolean hasRecording = false;
            boolean isRecordingInProgress = true;
            String zoomMeetingId;
            String zoomPassword;
            String sdkKey;
            String sdkSecret;
            String chatToken;
            String jwtToken;
            boolean isCustomLive = false;

            @Override
            protected String doInBackground(Void... params) {

                if (AppUtils.isNetworkAvailable(context)) {
                    Map<String, String> headers = new HashMap<>();
                    // The chatToken header asks the server to include a chat token, which is read
                    // from the top-level object.
                    headers.put("chatToken", "true");
                    try {
                        String apiUrl;
                        if (isRecording) {
                            apiUrl = "courses/" + courseId + "/liveclassrecordings/" + itemId + "/get";
                        } else {
                            apiUrl = "v1/courses/" + courseId + "/liveclasses/" + itemId + "/get";
                        }
                        HttpResponse response = HttpClient.get(apiUrl, headers, true);
                        if (response.getBody().equals("Auth token do not match")) {
                            return "Auth token do not match";
                        }
                        if (response.getStatusCode() == 200) {
                            JSONObject object = new JSONObject(response.getBody());
                            JSONObject res = object.getJSONObject("galridex:resource");
                            title = res.optString("galridex:title", "");
                            chatToken = object.optString("chatToken", "");
                            whiteboardPdfLink = res.optString("galridex:whiteboardPDFLink", "");

                            // A recording item always counts as ended and shows its recording
                            // page, built from the host and the liveclass id returned for the
                            // recording.
                            if (isRecording) {
                                preLiveMessage = "";
                                postLiveMessage = "";
                                recordingId = itemId;
                                liveClassId = res.optString("galridex:liveclassId", "");
                                showRecording = true;
                                isStreamEnded = true;
                                url = "https://" + settings.getHost() + "/readerapi/" +
                                        "courses/" + courseId + "/liveclasses/" +
                                        liveClassId + "/recordings/" + recordingId +
                                        "/index.html?authToken=" + app.getSessionId() +
                                        "&userId=" + app.getUserId() +
                                        "&orgId=" + app.getOrganisationId() + "&mobile=mobile";
                            } else {
                                isStreamEnded = res.optBoolean("galridex:streamEnded", false);
                                recordingId = res.optString("galridex:recordingId", "");
                                // secondsTillLive is taken from the top-level object, not from the
                                // resource.
                                timeToLive = object.optLong("secondsTillLive", 0);
                                preLiveMessage = res.optString("galridex:preClassMessage",
                                        app.getString(R.string.pre_live_class_message, "pre_live_class_message"));
                                postLiveMessage = res.optString("galridex:postClassMessage",
                                        app.getString(R.string.post_live_class_message, "post_live_class_message"));
                                startDate = AppUtils.formatDate(res.optLong("galridex:startTime", 0),
                                        "dd MMMM yyyy HH:mm");
                                isLive = res.optBoolean("galridex:isLive", false);

                                // A finished class with a recording of version 1 uses the second
                                // recording mode; the recording id is stored in liveClassId, which
                                // is what RECORDING_ID carries.
                                if (isStreamEnded && res.optBoolean("galridex:showRecording", true)
                                        && !recordingId.isEmpty()) {
                                    if (res.has("galridex:recordingVersion") &&
                                            res.getInt("galridex:recordingVersion") == 1) {
                                        hasRecording = true;
                                        isRecordingInProgress = res.optBoolean("galridex:recordingUnderProgress", true);
                                        liveClassId = res.optString("galridex:recordingId", "");
                                    }
                                }

                                // Most types return here with their own fields, so the URL and
                                // recording logic below applies only to custom classes outside
                                // their window and to unnamed types.
                                String liveClassType = res.optString("galridex:type", "");
                                if (liveClassType.equalsIgnoreCase("youtubelive")) {
                                    isYoutubeLive = true;
                                    isYoutubePlayer = res.optString("galridex:player", "").equalsIgnoreCase("youtube");
                                    url = res.optString("galridex:link", "");
                                    return "true";
                                } else if (liveClassType.equalsIgnoreCase("graphylive")) {
                                    isGraphy = true;
                                    graphyStreamUrl = res.optString("galridex:clxExternalStreamURL", "");
                                    graphyPublisherUrl = res.optString("galridex:clxExternalPublisherURL", "");
                                    graphySessionUid = res.optString("galridex:clxSessionUID", "");
                                    clxToken = object.optString("clxToken", "");
                                    return "true";
                                } else if (liveClassType.equalsIgnoreCase("graphyliveV2")) {
                                    isGraphyV2 = true;
                                    participantAuthToken = object.optString("mobileParticipantAuthToken", "");
                                    return "true";
                                } else if (liveClassType.equalsIgnoreCase("zoom")) {
                                    isZoom = true;
                                    url = res.optString("galridex:zoomJoinUrl", "");
                                    zoomMeetingId = res.optString("galridex:zoomMeetingId", "");
                                    zoomPassword = res.optString("galridex:zoomPassword", "");
                                    return "true";
                                } else if (liveClassType.equalsIgnoreCase("spayeezoom")) {
                                    isGalridexZoom = true;
                                    jwtToken = object.optString("jwtToken");
                                    sdkKey = object.optString("sdkkey");
                                    sdkSecret = object.optString("sdksecret");
                                    zoomMeetingId = res.optString("galridex:zoomMeetingId");
                                    zoomPassword = res.optString("galridex:zoomPassword");
                                    return "true";
                                } else if (liveClassType.equalsIgnoreCase("customliveclass")) {
                                    Long startTime = res.optLong("galridex:startTime", 0);
                                    Long endTime = res.optLong("galridex:endTime", 0);
                                    String learnerLink = res.optString("galridex:learnerLink", "");
                                    String fallBackLink = res.optString("galridex:link", "");

                                    long currentTime = System.currentTimeMillis();
                                    // Inside the window the learner link, or else the plain link,
                                    // opens externally. Before the window timeToLive is the gap in
                                    // milliseconds; example: start 10000 and now 4000 give 6000.
                                    // After the window the class counts as ended.
                                    if (currentTime >= startTime && currentTime <= endTime) {
                                        isCustomLive = true;
                                        url = learnerLink.isEmpty() ? fallBackLink : learnerLink;
                                        return "true";
                                    }

                                    if (currentTime < startTime) {
                                        timeToLive = startTime - currentTime;
                                    } else {
                                        isStreamEnded = true;
                                    }
                                }

                                // The server URL is used unless the class has ended with a
                                // recording to show, in which case the recording page replaces it.
                                url = object.optString("url", "");
                                if (isStreamEnded && res.optBoolean("galridex:showRecording", true)
                                        && !recordingId.isEmpty()) {
                                    showRecording = true;
                                    url = "https://" + settings.getHost() + "/readerapi/" +
                                            "courses/" + courseId + "/liveclasses/" +
                                            itemId + "/recordings/" + recordingId +
                                            "/index.html?authToken=" + app.getSessionId() +
                                            "&userId=" + app.getUserId() +
                                            "&orgId=" + app.getOrganisationId() + "&mobile=mobile&os=android";
                                }
                            }

                            return "true";
                        } else {
                            return "false";
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        return "false";
                    }

                } else {
                    // Offline, a recording is found under the key courseId-itemId in the saved
                    // recordings JSON; any other case, including an unreadable JSON, reports no
                    // internet.
                    String recordingsJson = settings.getRecordingsJson();
                    if (recordingsJson.isEmpty()) {
                        return "no_internet";
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(recordingsJson);
                        String key = courseId + "-" + itemId;
                        if (jsonObject.has(key)) {
                            JSONObject recordingObject = jsonObject.getJSONObject(key);
                            if (recordingObject.has("recording_id")) {
                                hasRecording = true;
                                isRecordingInProgress = false;
                                isStreamEnded = true;
                                url = "";
                                liveClassId = recordingObject.getString("recording_id");
                                return "true";
                            } else {
                                return "no_internet";
                            }
                        } else {
                            return "no_internet";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return "no_internet";
                    }
                }

            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (!isAdded() || getActivity() == null) {
                    return;
                }

                if (s.equals("Auth token do not match")) {
                    cancel(true);
                    AppUtils.logoutUser(context);
                    getActivity().finish();
                } else if (s.equals("false")) {
                    Toast.makeText(context, app.getString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                } else if (s.equals("no_internet")) {
                    Toast.makeText(context, app.getString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                } else if (s.equals("true")) {
                    // Screen priority: YouTube live, then custom external link, then the second
                    // recording mode, then the web-view live type, the token-based type, the two
                    // meeting types, and finally the generic live class screen.
                    if (isYoutubeLive) {
                        if (app.isAnalyticsEnabled()) {
                            Analytics.with(context).track("live_class_attended", new Properties()
                                    .putValue("courseId", courseId)
                                    .putValue("courseName", courseTitle)
                                    .putValue("liveClassId", itemId)
                                    .putValue("liveClassName", title));
                        }

                        openYoutubeLive(url, itemId, chatToken, title, isStreamEnded, timeToLive, preLiveMessage, postLiveMessage, startDate, isYoutubePlayer);
                    } else if (isCustomLive) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } else if (hasRecording) {
                        startLiveClass(isCompleted);
                    } else if (isGraphy) {
                        openGraphyLive(itemId, isCompleted);
                    } else if (isGraphyV2) {
                        startDyteClass();
                    } else if (isZoom || isGalridexZoom) {
                        startZoomClass(isCompleted);
                    } else {
                        startLiveClass(isCompleted);
                    }
                }
            }

            // Generic live class screen; it also plays recordings, using SHOW_RECORDING for the
            // recording page and SHOW_RECORDING2 with RECORDING_ID for the second mode.
            void startLiveClass(boolean isCompleted) {
                Intent intent = new Intent(context, LiveClassActivity.class);
                intent.putExtra("URL", url);
                intent.putExtra("COURSE_ID", courseId);
                intent.putExtra("COURSE_TYPE", courseType);
                intent.putExtra("ITEM_TITLE", itemTitle);
                intent.putExtra("TITLE", courseTitle);
                intent.putExtra("TIME_TO_LIVE", timeToLive);
                intent.putExtra("IS_LIVE", isLive);
                intent.putExtra("IS_ITEM_DOWNLOADABLE", itemDownloadable);
                intent.putExtra("SHOW_RECORDING", showRecording);
                intent.putExtra("SHOW_RECORDING2", hasRecording);
                intent.putExtra("SHOW_DOWNLOAD_NOTES", whiteboardPdfLink);
                intent.putExtra("IS_RECORDING_IN_PROGRESS", isRecordingInProgress);
                intent.putExtra("RECORDING_ID", liveClassId);
                intent.putExtra("IS_STREAM_ENDED", isStreamEnded);
                intent.putExtra("PRE_LIVE_MESSAGE", preLiveMessage);
                intent.putExtra("POST_LIVE_MESSAGE", postLiveMessage);
                intent.putExtra("START_DATE", startDate);
                intent.putExtra("IS_COMPLETED", isCompleted);
                intent.putExtra("ITEM_ID", itemId);
                startActivity(intent);
            }

            // Launch for the live type that authenticates with the participant token from the
            // fetch.
            void startDyteClass() {
                Intent intent = new Intent(context, DyteLiveClassActivity.class);
                intent.putExtra("URL", url);
                intent.putExtra("COURSE_ID", courseId);
                intent.putExtra("COURSE_TYPE", courseType);
                intent.putExtra("ITEM_TITLE", itemTitle);
                intent.putExtra("SHOW_DOWNLOAD_NOTES", whiteboardPdfLink);
                intent.putExtra("TITLE", courseTitle);
                intent.putExtra("TIME_TO_LIVE", timeToLive);
                intent.putExtra("IS_STREAM_ENDED", isStreamEnded);
                intent.putExtra("PRE_LIVE_MESSAGE", preLiveMessage);
                intent.putExtra("POST_LIVE_MESSAGE", postLiveMessage);
                intent.putExtra("START_DATE", startDate);
                intent.putExtra("DYTE_PARTICIPANT_AUTH_TOKEN", participantAuthToken);
                intent.putExtra("IS_LIVE", isLive);
                intent.putExtra("ITEM_ID", itemId);
                startActivity(intent);
            }

            // Meeting launch for both meeting types; IS_ZOOM_NATIVE separates them, and only the
            // native type fills the SDK key, secret and JWT.
            void startZoomClass(boolean isCompleted) {
                Intent intent = new Intent(context, ZoomLiveClassActivity.class);
                intent.putExtra("URL", url);
                intent.putExtra("COURSE_ID", courseId);
                intent.putExtra("COURSE_TYPE", courseType);
                intent.putExtra("ITEM_TITLE", itemTitle);
                intent.putExtra("TITLE", courseTitle);
                intent.putExtra("TIME_TO_LIVE", timeToLive);
                intent.putExtra("IS_STREAM_ENDED", isStreamEnded);
                intent.putExtra("PRE_LIVE_MESSAGE", preLiveMessage);
                intent.putExtra("POST_LIVE_MESSAGE", postLiveMessage);
                intent.putExtra("START_DATE", startDate);
                intent.putExtra("ZOOM_MEETING_ID", zoomMeetingId);
                intent.putExtra("ZOOM_PASSWORD", zoomPassword);
                intent.putExtra("IS_ZOOM_NATIVE", isGalridexZoom);
                intent.putExtra("IS_LIVE", isLive);
                intent.putExtra("KEY", sdkKey);
                intent.putExtra("ZOOM_JWT_TOKEN", jwtToken);
                intent.putExtra("SECRET", sdkSecret);
                intent.putExtra("ITEM_ID", itemId);
                startActivity(intent);
            }

        }.execute(null, null, null);
    }

    /**
     * The field is cleared after unregistering, so a second call does nothing; errors are printed
     * and swallowed.
     */
    public void unregisterDownloadReceiver() {
        try {
            if (downloadReceiver != null) {
                context.unregisterReceiver(downloadReceiver);
                downloadReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the decrypt manager from the course location. For a content tree URI it looks for a
     * child named exactly courseId, then for the first child whose name contains it. Example: for
     * id c1 a folder named c1_copy would match, and so would c12 if listed first. For a plain
     * path, an empty coursePath becomes globalDownloadPath/userId/courseId and is kept for later
     * calls.
     */
    private void initDecryptManager() {
        if (coursePath.startsWith("content")) {
            Uri uri = Uri.parse(coursePath);
            androidx.documentfile.provider.DocumentFile docFile = androidx.documentfile.provider.DocumentFile.fromTreeUri(context, uri);

            androidx.documentfile.provider.DocumentFile file = docFile.findFile(courseId);

            // fallback - multiple courses downloaded in a single folder
            if (file == null) {
                androidx.documentfile.provider.DocumentFile[] listFiles = docFile.listFiles();
                if (listFiles != null) {
                    for (androidx.documentfile.provider.DocumentFile documentFile : listFiles) {
                        if (documentFile.getName().contains(courseId)) {
                            file = docFile.findFile(documentFile.getName());
                            break;
                        }
                    }
                }
            }

            decryptManager = CourseDecryptManager.fromDocumentFile(context, courseId, file);
        } else {
            if (coursePath.isEmpty()) {
                String defaultDownloadLocation = settings.getDownloadPath("");
                defaultDownloadLocation += java.io.File.separator + app.getUserId();
                coursePath = defaultDownloadLocation += java.io.File.separator + courseId;
            }
            decryptManager = CourseDecryptManager.fromPath(courseId, coursePath);
        }
    }

    @Override
    public boolean isDiscussionAllowed() {
        return discussionAllowed;
    }

    @Override
    public void showQualityPicker(String itemId, String itemTitle, String downloadStatus, String videoUrl) {
        // Showing a dialog fragment after state is saved would throw, so the picker is skipped
        // then.
        if (!isAdded() || isStateSaved()) {
            return;
        }

        DownloadQualityBottomSheet bottomSheet = new DownloadQualityBottomSheet();
        Bundle bundle = new Bundle();
        bundle.putString("ITEM_ID", itemId);
        bundle.putString("ITEM_TITLE", itemTitle);
        // ITEM_TYPE carries the download status passed in.
        bundle.putString("ITEM_TYPE", downloadStatus);
        bundle.putString("QUERY_DATA", videoUrl);

        String quality = settings.getQuality();
        if (!quality.isEmpty()) {
            bundle.putString("QUALITY", quality);
        }

        bottomSheet.setArguments(bundle);
        bottomSheet.setListener(this);
        if (getFragmentManager() != null) {
            bottomSheet.show(getFragmentManager(), "DownloadQualityBottomSheet");
        }
    }

    @Override
    public void onCourseCompletedEvent() {
        if (app.isAnalyticsEnabled()) {
            Analytics.with(context).track("course_completion", new Properties()
                    .putValue("courseId", courseId)
                    .putValue("courseName", courseTitle));
        }
    }

    /**
     * Only matters when the first parent is happening soon: the host is told whether that row is
     * in view. Example: first visible position 0 (or -1 when nothing is laid out) counts as
     * visible; 3 does not.
     */
    private void addScrollListener() {
        itemList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (firstItemHappeningSoon) {
                    int position = layoutManager.findFirstVisibleItemPosition();
                    boolean isHappeningSoonVisible = false;
                    if (position < 1) {
                        isHappeningSoonVisible = true;
                    }
                    tocActivity.setHappeningSoonVisible(isHappeningSoonVisible);
                }
            }
        });
    }

    private void handleScrollToTop(Boolean scrollToTop) {
        // Null and false values are ignored; true re-expands a happening-soon first parent before
        // scrolling to the top.
        if (scrollToTop != null && scrollToTop) {
            if (firstItemHappeningSoon) {
                adapter.expandParent(tocParents.get(0));
            }
            itemList.scrollToPosition(0);
        }
    }

    /**
     * Compares with items[0], which may be a label; an empty list is never first.
     */
    private boolean isFirstItem(String itemId) {
        if (items.size() > 0) {
            return items.get(0).getId().equals(itemId);
        }
        return false;
    }

    /**
     * Compares with the last entry of items; an empty list gives false.
     */
    private boolean isLastItem(String itemId) {
        int endIndex = items.size() - 1;
        if (endIndex >= 0) {
            return items.get(endIndex).getId().equals(itemId);
        }
        return false;
    }

    /**
     * Returns the first non-label item after currentId, or an empty string when currentId is last,
     * unknown or followed only by labels. Example: in A, L(label), B, the next of A is B.
     */
    private String getNextItemId(String currentId) {
        if (items.size() < 1) {
            return "";
        }
        boolean found = false;
        for (CourseTocItem item : items) {
            if (found) {
                if (!item.getType().equals("label")) {
                    return item.getId();
                }
            } else if (item.getId().equals(currentId)) {
                found = true;
            }
        }
        return "";
    }

    /**
     * Finds currentId from the end and returns the nearest non-label before it, or an empty
     * string. Example: in A, L(label), B, the previous of B is A, and the first entry has no
     * previous.
     */
    private String getPreviousItemId(String currentId) {
        if (items.size() < 1) {
            return "";
        }
        if (items.get(0).getId().equals(currentId)) {
            return "";
        }

        for (int i = items.size() - 1; i > 0; i--) {
            if (items.get(i).getId().equals(currentId)) {
                for (int j = i - 1; j >= 0; j--) {
                    if (!items.get(j).getType().equals("label")) {
                        return items.get(j).getId();
                    }
                }
                return "";
            }
        }

        return "";
    }

    /**
     * First pass: unlocks the first openable item, a non-label parent or the first non-label child
     * of a label parent. A label without such children does not stop the search. In controlled
     * flow a second pass also unlocks the first incomplete non-label item, looking into the
     * children of label or completed parents. Example: A done, then label L with children B done
     * and C incomplete: A and C end up unlocked.
     */
    private void unlockInitialItems() {
        boolean found = false;
        for (CourseTocParent parent : tocParents) {
            if (parent.getItem().isHappeningSoon()) {
                continue;
            }

            CourseTocItem item = parent.getItem();
            if (item.getType().equalsIgnoreCase("label")) {
                if (parent.getChildList().size() > 0) {
                    for (CourseTocItem child : parent.getChildList()) {
                        if (!child.getType().equalsIgnoreCase("label")) {
                            child.setLocked2(false);
                            found = true;
                            break;
                        }
                    }
                }
            } else {
                item.setLocked2(false);
                found = true;
            }

            if (found) {
                break;
            }
        }

        if (controlledFlow) {
            found = false;
            for (CourseTocParent parent : tocParents) {

                if (parent.getItem().isHappeningSoon()) {
                    continue;
                }

                CourseTocItem item = parent.getItem();
                if (item.getType().equalsIgnoreCase("label") || item.isCompleted()) {

                    if (parent.getChildList().size() > 0) {
                        for (CourseTocItem child : parent.getChildList()) {
                            if (!child.getType().equalsIgnoreCase("label") && !child.isCompleted()) {
                                child.setLocked2(false);
                                found = true;
                                break;
                            }
                        }
                        if (found) {
                            break;
                        }
                    }

                } else {
                    // The first parent that is neither a label nor completed is unlocked and ends
                    // the search, whether or not it has children.
                    item.setLocked2(false);
                    break;
                }
            }
        }
    }

    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * The request goes to the activity, so the grant result arrives there and not in this
     * fragment.
     */
    private void onGrantPermissionClicked(String[] permissions, int requestCode, final DialogInterface dialog, int id) {
        dialog.dismiss();
        ActivityCompat.requestPermissions(getActivity(), permissions, requestCode);
    }

    /**
     * Progress updates from the local broadcast: only this course's items are passed to the
     * adapter, and a missing PROGRESS counts as 0. Updates that arrive before the adapter exists
     * are dropped.
     */
    private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter == null) {
                return;
            }

            String courseId = intent.getStringExtra("COURSE_ID");
            String itemId = intent.getStringExtra("ITEM_ID");
            // A broadcast without a course id never equals this course and is dropped.
            if (!CourseTocFragment.this.courseId.equals(courseId)) {
                return;
            }

            int progress = intent.getIntExtra("PROGRESS", 0);
            String state = intent.getStringExtra("STATUS");

            adapter.updateItemStatus(itemId, state, progress);
        }
    };
}

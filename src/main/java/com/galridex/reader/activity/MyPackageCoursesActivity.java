/*
 * Shows the courses of one package in a grid and opens a course's table of contents when a course
 * is tapped. Courses come from an HTTP request when the network is up and from the stored last
 * good response when it is not. A background task fills the shared courses list and then, on the
 * UI thread, hands it to the adapter, checks whether every course has expired, and enforces the
 * limit on days spent offline. Course clicks are routed by course type to opening the contents, a
 * download through the adapter, or a storage folder picker. A static refresh flag makes the list
 * reload on resume.
 */
package com.galridex.reader.activity;

import offline.OfflineCourseStore;

import activespeaker.CourseProgressState;

import adapter.CourseListAdapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.assessment.AppUtils;
import app.assessment.CertificateTask;
import app.assessment.UserSession2;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.home.activities.HomeActivity;
import com.witbox.courses.R;

import tabs.HomeTab;

import network.HttpClient;
import network.HttpResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPackageCoursesActivity extends AppCompatActivity implements CourseListAdapter.OnCourseClickListener {

    /**
     * Filled only by parseCourses on the background thread; the adapter receives this same list in
     * onCreate and again through updateCourses after each successful load.
     */
    private final ArrayList<BookEntity> courses = new ArrayList<>();
    public String courseType = "courses";
    /**
     * Kept so loadCourses can cancel a load still running before starting another.
     */
    public LoadCoursesTask loadTask;
    private ImageView emptyListIcon;
    private ProgressBar progressBar;
    private TextView noDataText;
    private RecyclerView courseList;
    private CourseListAdapter adapter;
    private ApplicationLevel appLevel;
    private UserSession2 prefs;
    /**
     * At most one download runs: startDownload cancels the previous task before starting a new
     * one.
     */
    private CertificateTask downloadTask;
    /**
     * Course ids read from the comma-separated preference; passed to AppUtils.parseBookEntity for
     * every parsed course.
     */
    private List<String> courseIdFilter = new ArrayList<>();
    private String packageId;
    /**
     * Set from packageExpiredMetaData in a response; it keeps its old value when a later response
     * lacks that key.
     */
    private BookEntity expiredPackage;
    /**
     * Remembers which course asked for a folder, because onActivityResult only receives the chosen
     * folder URI.
     */
    private String selectedBookId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_package_courses);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        appLevel = ApplicationLevel.getInstance();
        prefs = UserSession2.getInstance(this);
        emptyListIcon = findViewById(R.id.empty_list_icon);
        noDataText = findViewById(R.id.no_data_text);
        courseList = findViewById(R.id.course_items_list);
        progressBar = findViewById(R.id.course_progress_bar);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,
                getResources().getInteger(R.integer.store_courses_columns_count_list));
        courseList.setLayoutManager(gridLayoutManager);

        Bundle data = getIntent().getExtras();
        if (data != null) {
            packageId = data.getString("PACKAGE_ID");
            getSupportActionBar().setTitle(data.getString("PACKAGE_TITLE"));
        }

        // The regex also strips spaces around commas, so "a, b ,c" becomes [a, b, c];
        // Arrays.asList gives a fixed-size list.
        if (!prefs.getCourseIdFilter().isEmpty())
            courseIdFilter = Arrays.asList(prefs.getCourseIdFilter().split("\\s*,\\s*"));

        adapter = new CourseListAdapter(this, this, courses, false);
        courseList.setAdapter(adapter);
        // The list is still empty on a fresh activity, so the first load always starts here.
        if (courses.size() == 0)
            loadCourses();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Passes the course's identity, type, validity and offline flag to CourseTocActivity2;
     * IS_SAMPLE is always false from this screen.
     */
    private void openCourseToc(BookEntity book, boolean isLocal) {
        String packageName = getResources().getString(R.string.packageName);
        Intent intent = new Intent(MyPackageCoursesActivity.this, CourseTocActivity2.class);
        intent.putExtra("IS_DOWNLOADED", isLocal);
        intent.putExtra("IS_ITEM_DOWNLOADABLE", book.isAllowOffLine());
        intent.putExtra("TITLE", book.getTitle());
        intent.putExtra("COURSE_ID", book.getBookId());
        intent.putExtra("COURSE_TYPE", book.getCourseType());
        intent.putExtra("IS_SAMPLE", false);
        intent.putExtra("VALIDITY_TYPE", book.getValidityType());
        startActivity(intent);
    }

    @Override
    public void onCourseClick(BookEntity book) {
        String nointernet = getString(R.string.nointernet);
        // Expired courses never open: a toast is shown when the course is not sold in the market,
        // otherwise the dialog offers the store.
        if (book.isExpired()) {
            if (!book.isAvailableForMarket()) {
                Toast.makeText(this, getString(R.string.course_expired_msg), Toast.LENGTH_SHORT).show();
            } else {
                showExpiredDialog(book.getTitle(), book.getWebUrlId());
            }
            return;
        }
        String packageName = getResources().getString(R.string.packageName);
        // Course types are compared ignoring case; a type that matches no branch does nothing
        // unless the app package name contains "idams".
        if (book.getCourseType().equalsIgnoreCase("normal")) {
            if (!AppUtils.isNetworkAvailable(this)) {
                // Offline, a normal course can still open if its contents were cached at
                // basePath/userId/bookId/course_toc.json, e.g. base "D", user "U", book "B" gives
                // D/U/B/course_toc.json; an empty base path skips the check.
                String basePath = prefs.getDownloadPath("normal");
                if (basePath.length() > 0) {
                    String tocPath = basePath + File.separator + appLevel.getUserId() + File.separator + book.getBookId() + File.separator + "course_toc.json";
                    //If toc found offline, open toc
                    if (new File(tocPath).exists()) {
                        openCourseToc(book, false);
                        return;
                    }
                }
                showToast(nointernet);
            } else {
                openCourseToc(book, false);
            }
        } else if (book.getCourseType().equalsIgnoreCase("gamified")) {
            // Gamified courses check the cached contents first but open even without a network,
            // with IS_DOWNLOADED taken from the adapter when nothing is cached.
            String basePath = prefs.getDownloadPath("gamified");
            if (basePath.length() > 0) {
                String tocPath = basePath + File.separator + appLevel.getUserId() + File.separator + book.getBookId() + File.separator + "course_toc.json";
                if (new File(tocPath).exists()) {
                    openCourseToc(book, false);
                    return;
                }
            }
            boolean isContentLocal = adapter.isCourseDownloaded(book.getBookId());
            openCourseToc(book, isContentLocal);
        } else if (book.getCourseType().equalsIgnoreCase("sdcard") || packageName.contains("idams")) {
            boolean isContentLocal = false;
            // A course not yet downloaded is never opened here: it is downloaded when the adapter
            // reports a download and the network is up, otherwise a message is shown.
            if (!adapter.isCourseDownloaded(book.getBookId())) {
                if (adapter.isDownloadAvailable(book.getBookId())) {
                    if (!AppUtils.isNetworkAvailable(this))
                        adapter.showNoInternetMessage();
                    else
                        adapter.downloadCourse(book);
                } else
                    adapter.showUnavailableMessage();
                return;
            } else isContentLocal = true;
            openCourseToc(book, isContentLocal);
        }
    }

    @Override
    public void onFilterSelected(String filterName, int categoryLevel) {

    }

    /**
     * Starts the system folder picker; request code 42 is the only one this class starts.
     */
    @Override
    public void onSdCardSelected(BookEntity book) {
        selectedBookId = book.getBookId();
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        startActivityForResult(intent, 42);
    }

    /**
     * Cancels any running CertificateTask so only one runs, then runs the new one on the shared
     * thread pool instead of the serial executor.
     */
    @Override
    public void startDownload(String bookId, int flag) {
        if (downloadTask != null) downloadTask.cancel(true);
        downloadTask = new CertificateTask(this, bookId);
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onFilterDismissed(String filterId, int categoryLevel) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any OK result is treated as the folder chosen after onSdCardSelected, and the book id
        // saved there is passed along with it.
        if (resultCode == RESULT_OK && adapter != null) {
            Uri treeUri = intent.getData();
            grantUriPermission(getPackageName(), treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
            // Taking a persistable permission keeps read and write access to the folder after the
            // app restarts.
            getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
            adapter.onFolderSelected(treeUri, selectedBookId);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // Opens HomeActivity on the library tab when AppUtils says so; super still finishes this
        // screen in both cases.
        if (AppUtils.shouldOpenHomeOnBack(this)) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("GO_TO_TAB", HomeTab.LIBRARY.name());
            startActivity(intent);
        }
        super.onBackPressed();
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static flag is cleared before reloading, so each time another screen sets it this
        // screen reloads just once.
        if (CourseProgressState.refreshCourses) {
            CourseProgressState.refreshCourses = false;
            loadCourses();
        }
    }

    private void showExpiredDialog(String title, final String webUrl) {
        final MyPackageCoursesActivity activity = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(getString(R.string.course_validity_expired_msg))
                .setCancelable(true)
                .setNegativeButton(getString(us.zoom.core.R.string.cancel),
                        (dialog, which) -> dismissDialog(dialog, which))
                .setPositiveButton(getString(R.string.gotostore),
                        (dialog, which) -> activity.openStore(webUrl, dialog, which));
        builder.show();
    }

    private void loadCourses() {
        // Cancels the previous load first; execute runs AsyncTask on its serial executor, and the
        // string argument is ignored by doInBackground.
        if (loadTask != null) loadTask.cancel(true);
        loadTask = new LoadCoursesTask();
        loadTask.execute("");
    }

    /**
     * Runs only after a successful load, so courses is non-empty here; a package with no title is
     * skipped.
     */
    private void checkExpiredPackage() {
        if (expiredPackage == null || TextUtils.isEmpty(expiredPackage.getTitle()))
            return;

        boolean isEmpty = true;
        // Scans until it finds a course that is not expired; one active course is enough to
        // suppress the message.
        for (int i = 0; i < courses.size(); i++) {
            if (!courses.get(i).isExpired()) {
                isEmpty = false;
                break;
            }
        }
        if (!isEmpty)
            return;

        // The store dialog needs both the market and the platform flag; otherwise only a toast is
        // shown.
        if (expiredPackage.isAvailableForMarket() && expiredPackage.isAvailableOnAndroid()) {
            showExpiredDialog(expiredPackage.getTitle(), expiredPackage.getWebUrlId());
        } else {
            Toast.makeText(this, getString(R.string.course_expired_msg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Not cancelable, so the user can only leave through goHome.
     */
    private void showSessionExpiredDialog(String message) {
        final MyPackageCoursesActivity activity = this;

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.time_error_label))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(us.zoom.core.R.string.ok),
                        (dialog, which) -> activity.goHome(dialog, which));
        builder.show();
    }

    private void showDaysWithoutLoginWarning(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.time_error_label))
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(getString(us.zoom.core.R.string.ok),
                        (dialog, which) -> dismissErrorDialog(dialog, which));
        builder.show();
    }

    /**
     * Finishes this screen and then opens the device home screen; NEW_TASK is set for that home
     * intent.
     */
    private void goHome(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish(); //finishing activity
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private static void dismissErrorDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * An empty course URL falls back to an error toast instead of opening the store.
     */
    private void openStore(String webUrl, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (!webUrl.isEmpty()) {
            Intent intent = AppUtils.getStoreIntent(this);
            intent.putExtra("COURSE_WEB_URL", webUrl);
            startActivity(intent);
        } else {
            showToast(getResources().getString(R.string.somethingwentwrong));
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The status field, not the returned string, drives onPostExecute; doInBackground sets it and
     * returns the same value.
     */
    public class LoadCoursesTask extends AsyncTask<String, String, String> {
        String status = "";
        /**
         * Written only when a load online returns no courses, from the organisation's active-user
         * count.
         */
        int activeUserCount = 0;

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            // "false" and "no_data" both reach the default branch and show the generic error
            // toast; the order of the cases does not matter.
            switch (status) {
                case "no_internet":
                    courseList.setVisibility(View.GONE);
                    emptyListIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_connection_large));
                    noDataText.setText(appLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"));
                    emptyListIcon.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.VISIBLE);
                    break;
                default:
                    Toast.makeText(MyPackageCoursesActivity.this, getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                    break;
                case "true":
                    // Run before the adapter refresh, so the expired-package message is shown
                    // against the freshly parsed list.
                    checkExpiredPackage();
                    adapter.updateCourses(courses);
                    // The stored online time is refreshed only when the network is up, so offline
                    // loads measure days since the last connected load.
                    if (AppUtils.isNetworkAvailable(MyPackageCoursesActivity.this))
                        prefs.updateLastOnlineTime();
                    String lastLogin = prefs.getLastOnlineTime();
                    if (!lastLogin.isEmpty()) {
                        long lastLoginMillis = Long.parseLong(lastLogin);
                        long loginDiffMillis = System.currentTimeMillis() - lastLoginMillis;
                        long diffDays = TimeUnit.MILLISECONDS.toDays(loginDiffMillis);

                        String daysWithoutOnline = prefs.getOrgString("daysWithoutOnline");
                        // A missing setting gives 0, which turns the check off; e.g. with a limit
                        // of 30, 31 days offline forces the blocking dialog, 26 to 30 days warn,
                        // and 25 or fewer do nothing.
                        int daysLimit = daysWithoutOnline.isEmpty() ? 0 : Integer.parseInt(daysWithoutOnline);
                        // Returning here leaves onPostExecute directly, skipping the days-offline
                        // dialogs.
                        if (daysLimit == 0)
                            return;
                        if (diffDays > daysLimit) {
                            showSessionExpiredDialog(getString(R.string.days_without_login_forced_msg));
                        } else if (diffDays > daysLimit - 5) {
                            showDaysWithoutLoginWarning(getString(R.string.days_without_login_flexible_msg));
                        }
                    }
                    break;
                case "Auth token do not match":
                    // Called after the background work has finished; the user is logged out and
                    // this screen closed.
                    cancel(true);
                    AppUtils.logoutUser(MyPackageCoursesActivity.this);
                    MyPackageCoursesActivity.this.finish();
                    break;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            noDataText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Offline, the stored JSON for this package goes through the same parser; the status
            // becomes "true" only if at least one course was parsed.
            if (!AppUtils.isNetworkAvailable(MyPackageCoursesActivity.this)) {
                status = OfflineCourseStore.readCourses(packageId, MyPackageCoursesActivity.this).trim();
                if (status.isEmpty()) {
                    status = "no_data";
                } else {
                    parseCourses(status);
                }
                if (courses.size() > 0)
                    status = "true";
                else
                    status = "no_data";

            } else {
                // Starts with an empty body, so when the request throws, the body checks below
                // still run on this value.
                HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                Map<String, String> getParams = new HashMap<>();
                getParams.put("type", "courses");
                try {
                    JSONObject paramObject = new JSONObject();
                    // The package id goes inside a JSON string in the queryData parameter; if
                    // building it fails, queryData is left out.
                    paramObject.put("packageId", packageId);
                    getParams.put("queryData", paramObject.toString());
                } catch (JSONException ex) {
                    /* pass */
                }
                getParams.put("categoryLevel", "1");
                getParams.put("isVerticalFilters", "false");
                // At most 500 courses are fetched in one request, starting from the first.
                getParams.put("limit", "500");
                getParams.put("skip", "0");
                getParams.put("apiVersion", "5");
                try {
                    response = HttpClient.get("v1/users/circleData/get", getParams, true);
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                    status = "false";
                }
                // The server signals an expired session by this exact body, which is checked
                // before the status code.
                if (response.getBody().equals("Auth token do not match")) { //session expired, logout
                    status = "Auth token do not match";
                    return status;
                }
                if (response.getStatusCode() != 200) {
                    status = "false";
                } else {
                    parseCourses(response.getBody());
                    // An empty list also fetches the active-user count, but the status is
                    // "no_data" whether or not that call succeeds.
                    if (courses.size() <= 0) {
                        getParams.clear();
                        try {
                            response = HttpClient.get("organizations/" + appLevel.getOrganisationId() + "/activeUsers/count", getParams, true);
                            if (response.getStatusCode() == 200) {
                                activeUserCount = (new JSONObject(response.getBody())).getInt("count");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        status = "no_data";
                    } else {
                        // The raw body is stored under packageId through OfflineCourseStore, the
                        // same store and key the offline branch reads.
                        OfflineCourseStore.saveCourses(packageId, MyPackageCoursesActivity.this, response.getBody());
                        status = "true";
                    }
                }
            }
            return status;
        }

        /**
         * Expects the courses at data.data; the list is cleared only after that array is found, so
         * malformed JSON leaves the previous courses in place.
         */
        private void parseCourses(String response) {
            BookEntity book;
            JSONObject courseObject;
            JSONArray jsonCoursesArray;
            try {
                jsonCoursesArray = new JSONObject(response).getJSONObject("data").getJSONArray("data");
                courses.clear();
                for (int i = 0; i < jsonCoursesArray.length(); i++) {
                    // Parsing stops at the first bad entry, leaving only the courses parsed before
                    // it.
                    book = AppUtils.parseBookEntity(prefs, jsonCoursesArray.getJSONObject(i), courseIdFilter);
                    courses.add(book);
                }

                // The response is parsed a second time to read the optional top-level package
                // expiry metadata.
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.has("packageExpiredMetaData")) {
                    courseObject = responseObject.getJSONObject("packageExpiredMetaData");
                    expiredPackage = new BookEntity();
                    // Each expiry field is copied only when present, so absent ones keep
                    // BookEntity's defaults.
                    if (courseObject.has("title"))
                        expiredPackage.setTitle(courseObject.getString("title"));
                    if (courseObject.has("courseUrl"))
                        expiredPackage.setWebUrlId(courseObject.getString("courseUrl"));
                    if (courseObject.has("availableForAndroid"))
                        expiredPackage.setAvailableOnAndroid(courseObject.getBoolean("availableForAndroid"));
                    if (courseObject.has("availableForMarket"))
                        expiredPackage.setAvailableForMarket(courseObject.getBoolean("availableForMarket"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

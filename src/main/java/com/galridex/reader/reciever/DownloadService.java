/*
 * Runs course-item downloads through the Fetch library and turns each finished file into an
 * offline item the app can open. A start intent becomes a Fetch request. Its tag is
 * "courseId-itemId" and its extras hold type, title, recording id, quality and a discussion flag,
 * so every later callback can rebuild that context from the download alone. Each status change is
 * stored through DownloadUtils in UserSession2, sent as a local broadcast and shown as a
 * notification. A completed file goes to DownloadTask, which extracts the archive, reports the
 * download to the server, then either marks it DOWNLOADED or clears it as failed. After each
 * success or failure the Fetch record is removed, and the service stops once Fetch reports nothing
 * active and no stored download is in progress.
 */
package com.galridex.reader.reciever;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.assessment.AppUtils;
import app.assessment.DownloadNotifier;
import app.assessment.DownloadUtils;
import app.assessment.UserSession2;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.CoursePdfPlayerActivity;
import com.galridex.reader.activity.CourseTocActivity2;
import com.galridex.reader.activity.ExoPlayerActivity;
import com.galridex.reader.activity.LiveClassActivity;
import com.galridex.reader.utility.CourseDecryptManager;
import com.witbox.courses.R;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Error;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2.Status;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.HttpClient;
import network.HttpResponse;

import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Extras;

public class DownloadService extends Service {

    /**
     * Default Fetch instance shared by every method; stopServiceIfIdle closes it and
     * enqueueDownload replaces it when it finds it closed.
     */
    private Fetch downloadManager;
    /**
     * Re-fetched lazily in broadcastProgress if it is ever null.
     */
    private LocalBroadcastManager broadcastManager;
    private ApplicationLevel application;

    /**
     * Returning null means the service can only be started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The listener field is set when the object is created, so it already exists here when it is
     * registered with Fetch.
     */
    @Override
    public void onCreate() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        application = ApplicationLevel.getInstance();
        downloadManager = Fetch.Impl.getDefaultInstance();
        downloadManager.addListener(downloadListener);
    }

    @Override
    public void onLowMemory() {
        // Only warns the user with a long toast; no downloads are paused or released.
        Toast.makeText(this, application.getLocalizedString(R.string.low_memory_message, "low_memory_message"), Toast.LENGTH_LONG).show();
    }

    /**
     * Each start creates its own HandlerThread, so enqueueing and resume handling run off the main
     * thread, in post order on that looper.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HandlerThread handlerThread = new HandlerThread("ServiceStartArguments");
        handlerThread.start();
        Looper serviceLooper = handlerThread.getLooper();
        Handler handler = new Handler(serviceLooper);
        // A resume request asks Fetch for its saved downloads asynchronously and re-handles each
        // one; any other intent, including a null one, is treated as a new enqueue.
        if (intent != null && intent.hasExtra("RESUME_DOWNLOAD")) {
            downloadManager.getDownloads(downloads -> resumeSavedDownloads(handler, downloads));
        } else {
            handler.post(() -> handleStartIntent(intent));
        }
        // START_NOT_STICKY: if the system kills the service, it is not recreated unless new start
        // intents are pending.
        return Service.START_NOT_STICKY;
    }

    /**
     * When the app's task is removed, the session records it and every download notification is
     * cleared.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        UserSession2 preferences = UserSession2.getInstance(this);
        preferences.setTaskRemoved(true);
        DownloadNotifier.getInstance(this).cancelAll();
    }

    private void handleStartIntent(Intent intent) {
        enqueueDownload(intent);
    }

    /**
     * Each saved download is posted separately, so they are handled one at a time on the handler
     * thread in list order.
     */
    private void resumeSavedDownloads(Handler handler, List<? extends Download> downloads) {
        for (Download download : downloads) {
            handler.post(() -> onDownloadUpdated(download));
        }
    }

    /**
     * Runs when Fetch has finished writing a file, either from onCompleted or from a resumed
     * COMPLETED download. It stores and broadcasts PROCESSING, shows the processing notification,
     * then hands the file to DownloadTask.
     */
    private void startProcessing(Download download) {
        // The tag is built in enqueueDownload as courseId + "-" + itemId; tag[1] is the full item
        // id only when neither id contains a hyphen.
        String[] tag = download.getTag().split("-");
        String courseId = tag[0];
        String itemId = tag[1];

        Map<String, String> extras = download.getExtras().getMap();
        String recordingId = extras.get("RECORDING_ID");
        String itemType = extras.get("ITEM_TYPE");

        // Holds "" rather than null when no quality was given at enqueue time.
        String quality = extras.get("QUALITY");

        UserSession2 preferences = UserSession2.getInstance(this);

        DownloadUtils.putDownloadStatus(preferences, courseId, itemId, "PROCESSING", download.getId());

        broadcastProgress(courseId, itemId, itemType, "PROCESSING", 0, download.getId());

        showProcessingNotification(extras.get("TITLE"), download.getId());

        DownloadTask processDownloadTask = new DownloadTask(
                preferences,
                courseId,
                itemId,
                extras.get("TITLE"),
                itemType,
                recordingId,
                download.getId(),
                download.getFileUri().getPath(),
                extras.get("ALLOW_DISCUSSION"),
                quality
        );
        // THREAD_POOL_EXECUTOR lets several completed downloads be processed in parallel instead
        // of waiting behind each other on AsyncTask's serial executor.
        processDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void removeNotification(int id) {
        DownloadNotifier.getInstance(this).cancelNotification(id);
    }

    /**
     * Every stop status except DELETED ends up here and shows the failed notification.
     */
    private void showStatusNotification(String title, int id) {
        DownloadNotifier.getInstance(this).showFailedNotification(title, id);
    }

    private void showPausedNotification(int id) {
        DownloadNotifier.getInstance(this).showPausedNotification(id);
    }

    private void showProcessingNotification(String title, int id) {
        DownloadNotifier.getInstance(this).showProcessingNotification(title, id);
    }

    /**
     * Builds the intent behind the "download complete" notification. PDFs open in the PDF player
     * and video or audio in the media player, with settings read from the extracted course at
     * downloadDir/userId/courseId. Any other type gets a plain completion notification with no
     * intent.
     */
    private void openCompletedItem(String courseId, String itemId, String itemType, String title, int id, boolean allowDiscussion) {
        String zipFilePath = DownloadUtils.getDownloadDir(this) + File.separator + ApplicationLevel.getInstance().getUserId() + File.separator + courseId;
        CourseDecryptManager courseDecryptManager = CourseDecryptManager.fromPath(courseId, zipFilePath);
        Intent intent = null;
        // contains() rather than equals(), so any type string that includes "pdf" takes this
        // branch.
        if (itemType.contains("pdf")) {
            String password = "";
            boolean allowDownload = false;
            boolean allowWaterMark = false;
            String errorMessage = null;
            // Any failure while reading details, such as a missing key or bad JSON, is swallowed
            // and leaves the defaults: empty password, no download, no watermark and no error
            // message.
            try {
                JSONObject itemDetails = new JSONObject(courseDecryptManager.getPdfItemDetails(itemId));

                // A time-based PDF is blocked outside its open window. For example, with startTime
                // 1000 and endTime 2000, a clock of 1000 or 2000 sets the message, and only 1001
                // to 1999 passes.
                if (itemDetails.has("availability") && itemDetails.getString("availability").equalsIgnoreCase("timebased")) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime <= itemDetails.getLong("startTime") || currentTime >= itemDetails.getLong("endTime")) {
                        String startTime = AppUtils.formatDate(itemDetails.getLong("startTime"), "dd/MM/yyyy hh:mm aaa");
                        String endTime = AppUtils.formatDate(itemDetails.getLong("endTime"), "dd/MM/yyyy hh:mm aaa");
                        errorMessage = application.getFormattedLocalizedString(R.string.item_availability_alert, "item_availability_alert", startTime, endTime);
                    }
                }

                // The password is read from "p" when present, otherwise from the nested resource
                // object; if neither exists the exception leaves the password empty.
                if (itemDetails.has("p")) {
                    password = itemDetails.getString("p");
                } else {
                    password = itemDetails.getJSONObject("galridex:resource").getString(("galridex:password"));
                }

                if (itemDetails.has("allowDownload")) {
                    allowDownload = itemDetails.getBoolean("allowDownload");
                }

                if (itemDetails.has("allowWatermark")) {
                    allowWaterMark = itemDetails.getBoolean("allowWatermark");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Read outside the try, so the PDF path is looked up even when parsing the details
            // failed.
            String path = courseDecryptManager.getPdfPath(itemId);
            intent = new Intent(DownloadService.this, CoursePdfPlayerActivity.class);
            intent.putExtra("TITLE", title);
            intent.putExtra("ITEM_ID", itemId);
            intent.putExtra("IS_DOWNLOADED", false);
            intent.putExtra("ALLOW_DOWNLOAD", allowDownload);
            intent.putExtra("ALLOW_WATER_MARK", allowWaterMark);
            intent.putExtra("IS_ITEM_DOWNLOADABLE", true);
            intent.putExtra("PASS", password);
            intent.putExtra("PATH", path);
            intent.putExtra("COURSE_ID", courseId);
            intent.putExtra("COURSE_TYPE", "normal");
            intent.putExtra("INDEX", "");
            intent.putExtra("IS_SAMPLE", false);
            intent.putExtra("ALLOW_DISCUSSION", allowDiscussion);
            intent.putExtra("FROM_NOTIFICATION", true);
            // ERROR_MESSAGE is only added when the availability check failed, so the player can
            // tell a blocked item by whether the extra exists.
            if (errorMessage != null) {
                intent.putExtra("ERROR_MESSAGE", errorMessage);
            }
            intent.putExtra("IS_COMPLETED", false);

        } else if (itemType.equals("video") || itemType.equals("audio")) {
            // isAudio is true only on the audio branch; the decrypt manager supplies a different
            // URI for each type.
            boolean isAudio = false;
            Uri path;
            if (itemType.equals("video")) {
                path = courseDecryptManager.getVideoUri(itemId);
            } else {
                path = courseDecryptManager.getAudioUri(itemId);
                isAudio = true;
            }
            String errorMessage = null;
            try {
                JSONObject itemDetails = new JSONObject(courseDecryptManager.getMediaItemDetails(itemId));

                // Media items use the stored "galridex:isAvailable" flag, treated as available when
                // absent, instead of comparing the clock.
                if (itemDetails.has("galridex:availability") && itemDetails.getString("galridex:availability").equalsIgnoreCase("timebased") && !itemDetails.optBoolean("galridex:isAvailable", true)) {
                    // Media items keep their window under the "galridex:"-prefixed keys, unlike
                    // PDF details.
                    String startTime = AppUtils.formatDate(itemDetails.getLong("galridex:startTime"), "dd/MM/yyyy hh:mm aaa");
                    String endTime = AppUtils.formatDate(itemDetails.getLong("galridex:endTime"), "dd/MM/yyyy hh:mm aaa");
                    errorMessage = application.getFormattedLocalizedString(R.string.item_availability_alert, "item_availability_alert", startTime, endTime);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Unlike the PDF branch, ALLOW_WATER_MARK is always true here, whatever the item
            // details say.
            intent = new Intent(DownloadService.this, ExoPlayerActivity.class);
            intent.setData(path);
            intent.putExtra("IS_ITEM_DOWNLOADED", true);
            intent.putExtra("IS_ITEM_DOWNLOADABLE", true);
            intent.putExtra("IS_DOWNLOADED", false);
            intent.putExtra("IS_COMPLETED", false);
            intent.putExtra("COURSE_ID", courseId);
            intent.putExtra("COURSE_TYPE", "normal");
            intent.putExtra("SEEK_TO", 0);
            intent.putExtra("ITEM_TITLE", title);
            intent.putExtra("IS_SAMPLE", false);
            intent.putExtra("IS_AUDIO", isAudio);
            intent.putExtra("ALLOW_DISCUSSION", allowDiscussion);
            intent.putExtra("ITEM_DESCRIPTION", "");
            intent.putExtra("FROM_NOTIFICATION", true);
            intent.putExtra("ALLOW_WATER_MARK", true);
            intent.putExtra("INDEX", "");
            if (errorMessage != null) {
                intent.putExtra("ERROR_MESSAGE", errorMessage);
            }
            intent.putExtra("ITEM_ID", itemId).setAction("com.google.android.exoplayer.demo.action.VIEW");
        }

        // intent stays null only for types that neither contain "pdf" nor equal "video" or
        // "audio", such as "liveclass".
        if (intent != null) {
            DownloadNotifier.getInstance(this).showCompleteWithIntent(title, id, intent);
        } else {
            DownloadNotifier.getInstance(this).showCompleteNotification(title, id);
        }
    }

    /**
     * Despite its name this starts no activity: it builds the intent that the progress
     * notification opens. PDF and media items lead to the course table of contents, and every
     * other type leads to the live-class screen in recording mode. The first argument is the
     * notification text and extras TITLE is the item name.
     */
    private void startItemActivity(String title, String courseId, String itemId, String itemType, int id, Map<String, String> extras) {
        Intent intent = null;
        if (itemType.equals("audio") || itemType.equals("video") || itemType.contains("pdf")) {

            intent = new Intent(DownloadService.this, CourseTocActivity2.class);
            intent.putExtra("IS_DOWNLOADED", false);
            intent.putExtra("IS_ITEM_DOWNLOADABLE", true);
            intent.putExtra("TITLE", extras.get("TITLE"));
            intent.putExtra("COURSE_ID", courseId);
            intent.putExtra("COURSE_TYPE", "normal");
            intent.putExtra("IS_SAMPLE", false);
        } else {
            intent = new Intent(getApplicationContext(), LiveClassActivity.class);
            intent.putExtra("URL", "");
            intent.putExtra("COURSE_ID", courseId);
            intent.putExtra("COURSE_TYPE", "normal");
            intent.putExtra("ITEM_TITLE", extras.get("TITLE"));
            intent.putExtra("TITLE", extras.get("TITLE"));
            intent.putExtra("TIME_TO_LIVE", 0);
            intent.putExtra("IS_LIVE", false);
            intent.putExtra("SHOW_RECORDING", true);
            intent.putExtra("SHOW_RECORDING2", true);
            intent.putExtra("RECORDING_ID", extras.get("RECORDING_ID"));
            intent.putExtra("IS_STREAM_ENDED", true);
            intent.putExtra("PRE_LIVE_MESSAGE", "");
            intent.putExtra("POST_LIVE_MESSAGE", "");
            intent.putExtra("START_DATE", "");
            intent.putExtra("ITEM_ID", itemId);
        }
        // When onDownloadUpdated sees a status it does not list, the text passed here is null.
        DownloadNotifier.getInstance(this).showDownloadProgress(intent, title, extras.get("TITLE"), id);
    }

    /**
     * Removes the finished or failed record from Fetch, then asks Fetch asynchronously whether
     * anything is still active and lets stopServiceIfIdle decide whether to stop.
     */
    private void releaseDownload(int downloadId) {
        UserSession2 preferences = UserSession2.getInstance(this);
        if (downloadManager != null) {
            try {
                // onRemoved is empty, so this removal does not trigger any further cleanup.
                downloadManager.remove(downloadId);
                downloadManager.hasActiveDownloads(false, idle -> stopServiceIfIdle(preferences, idle));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns a start intent into a Fetch request. Every value goes into the string-only Extras map,
     * so optional values get defaults here.
     */
    private void enqueueDownload(Intent intent) {
        if (intent != null) {
            Map<String, String> extras = new HashMap<>();
            String courseId = intent.getStringExtra("COURSE_ID");
            String itemId = intent.getStringExtra("ITEM_ID");
            String downloadUrl = intent.getStringExtra("DOWNLOAD_URL");
            String downloadFilePath = intent.getStringExtra("COURSE_PATH");
            String title = intent.getStringExtra("ITEM_TITLE");
            String itemType = intent.getStringExtra("ITEM_TYPE");

            // RECORDING_ID and QUALITY default to "" so later map lookups never return null for
            // them.
            if (intent.hasExtra("RECORDING_ID")) {
                extras.put("RECORDING_ID", intent.getStringExtra("RECORDING_ID"));
            } else {
                extras.put("RECORDING_ID", "");
            }

            if (intent.hasExtra("QUALITY")) {
                extras.put("QUALITY", intent.getStringExtra("QUALITY"));
            } else {
                extras.put("QUALITY", "");
            }

            // Stored as the text "true" or "false"; DownloadTask parses it with equals("true"),
            // which needs a non-null value.
            extras.put("ALLOW_DISCUSSION", (intent.hasExtra("ALLOW_DISCUSSION") && intent.getBooleanExtra("ALLOW_DISCUSSION", false)) ? "true" : "false");
            // ITEM_TYPE can be null if the intent lacks it; broadcastProgress then sends nothing
            // for this download.
            extras.put("ITEM_TYPE", itemType);
            extras.put("TITLE", title);

            Request downloadRequest = new Request(downloadUrl, downloadFilePath);
            downloadRequest.setPriority(Priority.HIGH);
            downloadRequest.setNetworkType(NetworkType.ALL);
            // This tag is the only place course and item ids are kept; every listener callback
            // splits it back on "-".
            downloadRequest.setTag(courseId + "-" + itemId);
            downloadRequest.setExtras(new Extras(extras));

            // the download manager is recreated if it has been closed
            if (downloadManager.isClosed()) {
                // A fresh instance has no listeners, so the listener must be re-added or no
                // progress or completion callbacks would arrive.
                downloadManager = Fetch.Impl.getDefaultInstance();
                downloadManager.addListener(downloadListener);
            }
            // Success reports the queued request through onDownloadQueued; an enqueue error
            // deletes any files and stored state through onDownloadFailed.
            downloadManager.enqueue(downloadRequest,
                    request -> onDownloadQueued(courseId, itemId, itemType, request),
                    error -> onDownloadFailed(courseId, itemId, itemType, error));
        }
    }

    /**
     * The parameter carries Fetch's "has active downloads" answer despite its name. The service
     * stops only when Fetch is idle and DownloadUtils records nothing in progress, which keeps it
     * alive while a DownloadTask is still processing. Any exception during shutdown is printed and
     * the service keeps running.
     */
    private void stopServiceIfIdle(UserSession2 preferences, Boolean connected) {
        if (!connected) {
            if (!DownloadUtils.hasInProgress(preferences)) {
                try {
                    downloadManager.removeListener(downloadListener);
                    // Closing the instance is why enqueueDownload checks isClosed() before using
                    // it again.
                    downloadManager.close();

                    DownloadNotifier.getInstance(this).reset();

                    stopSelf();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The request carries the id Fetch assigned, so the broadcast and the notification share the
     * id that later callbacks use.
     */
    private void onDownloadQueued(String courseId, String itemId, String itemType, Request download) {
        broadcastProgress(courseId, itemId, itemType, "QUEUED", 0, download.getId());
        startItemActivity(
                application.getLocalizedString(R.string.starting_download, "starting_download"),
                courseId,
                itemId,
                itemType,
                download.getId(),
                download.getExtras().getMap()
        );
    }

    /**
     * No download exists yet, so -1 is broadcast as the download id.
     */
    private void onDownloadFailed(String courseId, String itemId, String itemType, Error download) {
        clearDownloadData(courseId, itemId);
        broadcastProgress(courseId, itemId, itemType, "ERROR", 0, -1);
    }

    /**
     * Re-handles a saved download after a resume start. COMPLETED goes to processing, terminal
     * statuses are cleared as "FAILED", PAUSED and QUEUED are resumed, and every status then
     * refreshes the progress notification. For any other status, such as DOWNLOADING, the
     * notification text is null.
     */
    private void onDownloadUpdated(Download download) {
        String[] tag = download.getTag().split("-");
        String courseId = tag[0];
        String itemId = tag[1];

        Map<String, String> extras = download.getExtras().getMap();
        String itemType = extras.get("ITEM_TYPE");
        String title = extras.get("TITLE");

        String notification = null;
        if (download.getStatus() == Status.COMPLETED) {
            notification = (application.getLocalizedString(R.string.processing_download, "processing_download"));
            startProcessing(download);
        } else if (download.getStatus() == Status.FAILED
                || download.getStatus() == Status.REMOVED
                || download.getStatus() == Status.DELETED
                || download.getStatus() == Status.CANCELLED) {
            notification = application.getLocalizedString(R.string.download_failed, "download_failed");
            markDownloadFailed(title, courseId, itemId, itemType, download.getId(), "FAILED");
        } else if (download.getStatus() == Status.PAUSED || download.getStatus() == Status.QUEUED) {
            notification = application.getLocalizedString(R.string.resuming_download, "resuming_download");
            downloadManager.resume(download.getId());
        }
        startItemActivity(
                notification,
                courseId,
                itemId,
                itemType,
                download.getId(),
                download.getExtras().getMap()
        );
    }

    /**
     * Shared by the delete, cancel and error callbacks; the status text passes through to the
     * broadcast and decides the notification.
     */
    private void onDownloadStopped(Download download, String status) {
        String[] tag = download.getTag().split("-");
        String courseId = tag[0];
        String itemId = tag[1];

        Map<String, String> extras = download.getExtras().getMap();
        String itemType = extras.get("ITEM_TYPE");
        String title = extras.get("TITLE");

        DownloadUtils.removeDownload(UserSession2.getInstance(this), courseId, itemId);
        markDownloadFailed(title, courseId, itemId, itemType, download.getId(), status);
    }

    /**
     * Common failure path: deletes the item's files and stored status and broadcasts the status
     * with progress -1. It then removes the notification for DELETED or shows the failed
     * notification otherwise, and finally releases the Fetch record, which may stop the service.
     */
    private void markDownloadFailed(String title, String courseId, String itemId, String itemType, int id, String status) {
        clearDownloadData(courseId, itemId);
        broadcastProgress(courseId, itemId, itemType, status, -1, id);
        if (status.endsWith("DELETED")) {
            removeNotification(id);
        } else {
            showStatusNotification(title, id);
        }
        releaseDownload(id);
    }

    /**
     * Deletes the files first, then the stored download entry.
     */
    private void clearDownloadData(String courseId, String itemId) {
        UserSession2 preferences = UserSession2.getInstance(this);
        DownloadUtils.deleteDownloadedFiles(courseId, itemId, this);
        DownloadUtils.removeDownload(preferences, courseId, itemId);
    }

    /**
     * Listeners tell downloads apart by course and item id plus DOWNLOAD_ID; PROGRESS is 0 to 100,
     * or -1 for a failure.
     */
    private void broadcastProgress(String courseId, String itemId, String itemType, String status, int progress, int downloadId) {
        if (itemType == null) {
            return;
        }

        // Live-class recordings use a separate action so screens listening for the other action do
        // not receive them.
        String action = itemType.equals("liveclass") ? "PUBLISH_LIVE_CLASS_DOWNLOAD_PROGRESS" : "PUBLISH_DOWNLOAD_PROGRESS";

        Intent intent = new Intent(action);
        intent.putExtra("ITEM_ID", itemId);
        intent.putExtra("COURSE_ID", courseId);
        intent.putExtra("STATUS", status);
        intent.putExtra("PROGRESS", progress);
        intent.putExtra("DOWNLOAD_ID", downloadId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (broadcastManager == null) {
            broadcastManager = LocalBroadcastManager.getInstance(this);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Post-processes one completed file off the main thread. doInBackground returns "true" on
     * success, or "PROCESSING_ERROR" or "ERROR412" on failure, and onPostExecute turns that result
     * into stored state, a broadcast and a notification on the main thread.
     */
    private class DownloadTask extends AsyncTask<Void, Void, String> {

        UserSession2 prefs;
        String courseId;
        String itemId;
        String itemType;
        String recordingId;
        int notificationId;
        String filePath;
        String title;
        boolean allowDiscussion = false;
        String quality;

        private DownloadTask(UserSession2 prefs, String courseId, String itemId, String title, String itemType, String recordingId, int id, String downloadItemFilePath, String allowDiscussion, String quality) {
            this.prefs = prefs;
            this.courseId = courseId;
            this.itemId = itemId;
            this.itemType = itemType;
            this.recordingId = recordingId;
            this.notificationId = id;
            this.filePath = downloadItemFilePath;
            this.title = title;
            this.quality = quality;

            // Only the exact text "true" enables discussion; enqueueDownload always stores "true"
            // or "false".
            this.allowDiscussion = allowDiscussion.equals("true");
        }

        @Override
        protected String doInBackground(Void... params) {


            // The outer catch turns an IOException, such as a failure opening the archive, into
            // PROCESSING_ERROR.
            try {
                boolean isPdf = false;

                // A PDF is kept as is; the course path is four directories up. For example,
                // "/a/b/c/d/e/f.pdf" is cut to "/a/b/c/d/e", "/a/b/c/d", "/a/b/c", then "/a/b".
                // The path needs at least four '/' characters or substring receives -1 and throws.
                if (filePath.endsWith(".pdf")) {
                    isPdf = true;
                    String extractPath = filePath.substring(0, filePath.lastIndexOf('/'));
                    extractPath = extractPath.substring(0, extractPath.lastIndexOf('/'));
                    extractPath = extractPath.substring(0, extractPath.lastIndexOf('/'));
                    extractPath = extractPath.substring(0, extractPath.lastIndexOf('/'));
                    prefs.putCoursePath(extractPath, "");
                } else {

                    // unpack the downloaded archive next to it, then delete the archive
                    File courseZip = new File(filePath);
                    ZipFile zipFile = new ZipFile(courseZip);

                    // The entries go into the archive's own directory. For example, for
                    // "/a/b/c/x.zip", extractPath is "/a/b/c" and the course path stored two
                    // levels up is "/a".
                    String extractPath = filePath.substring(0, filePath.lastIndexOf('/'));

                    File mediaDir = new File(extractPath);
                    String coursePath = extractPath.substring(0, extractPath.lastIndexOf('/'));
                    coursePath = coursePath.substring(0, coursePath.lastIndexOf('/'));

                    prefs.putCoursePath(coursePath, "");

                    // The first entry that fails to extract stops the loop with PROCESSING_ERROR;
                    // entries already written stay on disk and the archive is not deleted.
                    for (Enumeration e = zipFile.entries(); e.hasMoreElements(); ) {
                        ZipEntry entry = (ZipEntry) e.nextElement();
                        try {
                            DownloadUtils.extractEntry(zipFile, entry, mediaDir, extractPath);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            return "PROCESSING_ERROR";
                        }
                    }

                    // The archive is removed only after every entry has been extracted; the
                    // boolean result of delete() is ignored.
                    courseZip.delete();
                }

                // A live-class recording only records its recording id and never calls the server.
                if (itemType.equals("liveclass")) {
                    prefs.addDownloadedItem(recordingId);
                    return "true";
                }

                // wait up to ten seconds for the network to come back
                if (!AppUtils.isNetworkAvailable(DownloadService.this)) {
                    // At most ten one-second waits; processing goes on whether or not the network
                    // came back, and an interrupted sleep just moves to the next check.
                    for (int i = 0; i < 10; i++) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                        }
                        if (AppUtils.isNetworkAvailable(DownloadService.this)) {
                            break;
                        }
                    }
                }

                // Starts with a default response so that, if the GET throws, the status check
                // below still has a value to test.
                HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);

                // The same map serves as the empty query for the report GET and is then filled as
                // the parameters of the POST.
                Map<String, String> costGetParams = new HashMap<String, String>();

                try {
                    response = HttpClient.get("courses/" + courseId + "/report/get", costGetParams);
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                }

                // Without a 200 report nothing is recorded and the item is failed.
                if (response.getStatusCode() == 200) {

                    try {
                        JSONObject postData = new JSONObject();
                        postData.put("course_id", courseId);
                        // The report body must be a JSON object; anything else raises
                        // JSONException and fails the item.
                        postData.put("report", new JSONObject(response.getBody()));
                        prefs.saveCourseReport(courseId, postData);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        return "PROCESSING_ERROR";
                    }

                    costGetParams.put("deviceId", AppUtils.getDeviceId(DownloadService.this));
                    costGetParams.put("model", ApplicationLevel.getInstance().getDeviceModel());
                    costGetParams.put("courseItemId", itemId);
                    costGetParams.put("apiVersion", "2");
                    // The empty default stored by enqueueDownload means no quality parameter is
                    // sent.
                    if (quality != null && !quality.isEmpty()) {
                        costGetParams.put("quality", quality);
                    }


                    HttpResponse costResponse = HttpClient.post("/offline/courses/" + courseId + "/downloaded", costGetParams);

                    // A 200 reply replaces the stored downloaded-course list, and 412 has its own
                    // result so the failure broadcast can report it separately.
                    if (costResponse.getStatusCode() == 200) {

                        try {
                            JSONObject costJSON = new JSONObject(costResponse.getBody());
                            JSONArray items = costJSON.getJSONArray("downloadedCourses");
                            // The course entry is reset before the new list is stored; only
                            // non-PDF items are added to the downloaded-item list.
                            prefs.resetCourse(courseId);
                            prefs.setDownloadedCourses(items.toString());
                            if (!isPdf) {
                                prefs.addDownloadedItem(itemId);
                            }

                        } catch (JSONException e2) {
                            e2.printStackTrace();
                            return "PROCESSING_ERROR";
                        }

                    } else if (costResponse.getStatusCode() == 412) {
                        return "ERROR412";
                    }

                } else {
                    return "PROCESSING_ERROR";
                }

            } catch (IOException e) {
                e.printStackTrace();
                return "PROCESSING_ERROR";
            }

            return "true";
        }

        /**
         * Both failure results go through markDownloadFailed, which also deletes the extracted
         * files. Any other result is treated as success.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            switch (result) {
                case "PROCESSING_ERROR":
                    markDownloadFailed(title, courseId, itemId, itemType, notificationId, "PROCESSING_ERROR");
                    return;
                case "ERROR412":
                    markDownloadFailed(title, courseId, itemId, itemType, notificationId, "ERROR412");
                    return;
            }

            // DOWNLOADED is stored before the broadcast so screens reacting to it read the new
            // status.
            DownloadUtils.putDownloadStatus(prefs, courseId, itemId, "DOWNLOADED", notificationId);
            if (itemType.equals("liveclass")) {
                DownloadUtils.setRecordingId(prefs, courseId, itemId, recordingId);
            }
            broadcastProgress(courseId, itemId, itemType, "DOWNLOADED", 100, notificationId);

            openCompletedItem(
                    courseId,
                    itemId,
                    itemType,
                    title,
                    notificationId,
                    allowDiscussion
            );

            // The Fetch record is removed even on success; the files stay because only
            // clearDownloadData deletes them.
            releaseDownload(notificationId);
        }
    }

    /**
     * Callbacks from Fetch. Most decode the tag and extras, store the status and broadcast it;
     * delete, cancel and error share the failure path. Callbacks with empty bodies are ignored on
     * purpose.
     */
    FetchListener downloadListener = new FetchListener() {

        @Override
        public void onAdded(Download download) {
        }

        @Override
        public void onQueued(Download download, boolean waitingNetwork) {
            // queued
            String[] tag = download.getTag().split("-");
            String courseId = tag[0];
            String itemId = tag[1];

            Map<String, String> extras = download.getExtras().getMap();
            String itemType = extras.get("ITEM_TYPE");

            UserSession2 preferences = UserSession2.getInstance(DownloadService.this);
            DownloadUtils.putDownloadStatus(preferences, courseId, itemId, "QUEUED", download.getId());

            // Fetch reports progress as a percentage, which is forwarded as is.
            broadcastProgress(courseId, itemId, itemType, "QUEUED", download.getProgress(), download.getId());
        }

        @Override
        public void onWaitingNetwork(Download download) {
        }

        @Override
        public void onResumed(Download download) {
            // downloading
            String[] tag = download.getTag().split("-");
            String courseId = tag[0];
            String itemId = tag[1];

            Map<String, String> extras = download.getExtras().getMap();
            String itemType = extras.get("ITEM_TYPE");

            UserSession2 preferences = UserSession2.getInstance(DownloadService.this);
            DownloadUtils.putDownloadStatus(preferences, courseId, itemId, "DOWNLOADING", download.getId());

            broadcastProgress(courseId, itemId, itemType, "DOWNLOADING", download.getProgress(), download.getId());
        }

        // Only broadcasts; the stored status stays at the value set by onStarted or onResumed.
        @Override
        public void onProgress(Download download, long etaMillis, long bytesPerSecond) {
            // progress update: broadcast it and refresh the notification
            Map<String, String> extras = download.getExtras().getMap();
            String title = extras.get("TITLE");

            String[] tag = download.getTag().split("-");
            String courseId = tag[0];
            String itemId = tag[1];
            String itemType = extras.get("ITEM_TYPE");

            broadcastProgress(courseId, itemId, itemType, "DOWNLOADING", download.getProgress(), download.getId());

            // Shown as downloaded/total, each part formatted by DownloadUtils.
            String fileSize = DownloadUtils.formatFileSize(download.getDownloaded()) + "/" + DownloadUtils.formatFileSize(download.getTotal());
            // Byte counts are cast to int, so sizes above 2,147,483,647 bytes wrap before they
            // reach the notifier.
            DownloadNotifier.getInstance(DownloadService.this).updateProgress(
                    title,
                    fileSize,
                    (int) download.getTotal(),
                    (int) download.getDownloaded(),
                    download.getId()
            );
        }

        @Override
        public void onCompleted(Download download) {
            // finished downloading
            startProcessing(download);
        }

        // Records DOWNLOADING just like onResumed, so a fresh start and a resume look the same to
        // listeners.
        @Override
        public void onStarted(Download download, List<? extends DownloadBlock> blocks, int totalBlocks) {
            // started
            String[] tag = download.getTag().split("-");
            String courseId = tag[0];
            String itemId = tag[1];

            Map<String, String> extras = download.getExtras().getMap();
            String itemType = extras.get("ITEM_TYPE");

            UserSession2 preferences = UserSession2.getInstance(DownloadService.this);
            DownloadUtils.putDownloadStatus(preferences, courseId, itemId, "DOWNLOADING", download.getId());

            broadcastProgress(courseId, itemId, itemType, "DOWNLOADING", download.getProgress(), download.getId());
        }

        @Override
        public void onDownloadBlockUpdated(Download download, DownloadBlock block, int totalBlocks) {
        }

        // A pause keeps the files and the Fetch record, so the download can be resumed later, for
        // example by onDownloadUpdated.
        @Override
        public void onPaused(Download download) {
            // paused
            String[] tag = download.getTag().split("-");
            String courseId = tag[0];
            String itemId = tag[1];

            Map<String, String> extras = download.getExtras().getMap();
            String itemType = extras.get("ITEM_TYPE");

            UserSession2 preferences = UserSession2.getInstance(DownloadService.this);
            DownloadUtils.putDownloadStatus(preferences, courseId, itemId, "PAUSED", download.getId());

            broadcastProgress(courseId, itemId, itemType, "PAUSED", download.getProgress(), download.getId());

            showPausedNotification(download.getId());
        }

        // Left empty because releaseDownload removes records itself after cleanup; acting here
        // would repeat it.
        @Override
        public void onRemoved(Download download) {
        }

        @Override
        public void onDeleted(Download download) {
            // DELETED is the only status for which markDownloadFailed removes the notification
            // instead of showing failure.
            onDownloadStopped(download, "DELETED");
        }

        @Override
        public void onCancelled(Download download) {
            onDownloadStopped(download, "CANCELLED");
        }

        @Override
        public void onError(Download download, Error error, Throwable throwable) {
            // The error and throwable are not used; listeners only receive the status "ERROR".
            onDownloadStopped(download, "ERROR");
        }
    };

}

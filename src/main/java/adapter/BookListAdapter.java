/*
 * Binds a list of book entries to RecyclerView rows, each with a title, author, thumbnail, a read
 * button and a download button whose label ("Download", "Downloading" or "Remove") also serves as
 * the book's download state. A download is enqueued with the platform DownloadManager, and the
 * pending book id, download id and book JSON are saved to preferences so the state survives a new
 * adapter or a restart. The finished file is read back either by the broadcast receivers or by
 * refreshDownloadList and handed to onDownloadSuccess, which unpacks the archive, reports the
 * download to the server and stores the book JSON offline. Removal runs the other way through
 * deleteBook: it reports removal to the server, deletes local files and JSON, then updates the row
 * for the current tab. State is shared through instance fields, static DownloadState flags and
 * preferences, and receivers only react between registerDownloadReceivers and
 * unregisterDownloadReceivers.
 */
package adapter;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;
import com.witbox.courses.R;

import imaging.ImageTransforms;

import activespeaker.ActiveSpeakerFragment;
import activespeaker.DownloadState;

import offline.OfflineCourseStore;

import app.assessment.ApiEndpoint;
import app.assessment.ApiUrlProvider;
import app.assessment.AppUtils;
import app.assessment.Logger;
import app.assessment.SupportInfo;
import app.assessment.UserSession2;
import app.assessment.DownloadUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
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

/**
 * Declared over the base ViewHolder type, but only one view type is ever created, so
 * onBindViewHolder casts every holder to BookViewHolder.
 */
public class BookListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final BookActionListener listener;
    private UserSession2 prefs;
    private ArrayList<BookEntity> books ;
    private Context context;
    private ActiveSpeakerFragment fragment;
    private ApplicationLevel appLevel ;
    private DownloadManager downloadManager;
    /**
     * The constructor replaces this default with the "readOnlineOnApp" feature flag; it is read
     * only when the read button is tapped on a fixed-layout book that is not downloaded, letting
     * that book open online even when the device download limit is reached.
     */
    private boolean readOnlineEnabled = true;
    private String supportEmail = "";
    /**
     * pendingBookId and pendingDownloadId mirror the JSON that savePendingDownload writes to
     * preferences; "" and -1 mean there is no pending download, and restorePendingDownload refills
     * both from preferences.
     */
    String pendingBookId = "";
    long pendingDownloadId = -1;
    /**
     * Holds the JSON of the book being downloaded; savePendingDownload and storeOfflineBookJson
     * fill it from the list only when it is empty, and it is cleared after a successful offline
     * save or by clearPendingDownload.
     */
    private String pendingBookJson = "";
    /**
     * Book id whose finished download is being processed; onDownloadSuccess uses it to skip a
     * second call for the same book, and updateBookDownloadStatus resets it when its task ends.
     */
    private String processingBookId = "";
    private RequestManager glideRequests;
    private BroadcastReceiver downloadClickedReceiver;
    private BroadcastReceiver downloadCompleteReceiver;
    private String downloadUrl = "";
    /**
     * Id of the book whose download this adapter instance enqueued; the completion receiver uses
     * it, not the persisted pending data, to pick the row to update.
     */
    private String downloadingBookId;
    /**
     * Static, so it is shared by every adapter instance; once set, setBooks stops calling
     * refreshDownloadList and bind stops calling enablePaging. Nothing in this class sets it back
     * to false.
     */
    public static boolean pagingEnabled ;
    /**
     * Id returned by enqueue in this instance; while it is -1 the receivers fall back to the
     * persisted pending data through refreshAfterBroadcast. Nothing in this class resets it after
     * completion.
     */
    private long activeDownloadId = -1;
    /**
     * Shared by the delete task and the download-update task: onPreExecute builds it only when
     * null, so whichever task creates it sets its message, and onPostExecute dismisses it and sets
     * it back to null.
     */
    ProgressDialog progressDialog ;
    /**
     * The list reference is kept, not copied, so removeBookFromList, clearBooks and setBooks on
     * "All eBooks" change the caller's list. An empty "supportEmailBCC" organisation setting falls
     * back to SupportInfo.supportEmail for the dialogs.
     */
    public BookListAdapter(Context context, ArrayList<BookEntity> books,ActiveSpeakerFragment fragment,BookActionListener listener) {
        this.books = books;
        this.context = context;
        this.fragment = fragment;
        this.listener = listener;
        prefs = UserSession2.getInstance(context);
        readOnlineEnabled = prefs.isFeatureEnabled("readOnlineOnApp");
        supportEmail = prefs.getOrgString("supportEmailBCC");
        if (supportEmail.length() == 0)
            supportEmail = SupportInfo.supportEmail;
        glideRequests = Glide.with(context);
        appLevel = ApplicationLevel.getInstance();
        downloadManager = (DownloadManager)context.getSystemService(context.DOWNLOAD_SERVICE);

    }


    /**
     * Runs on the background thread of updateBookDownloadStatus after the server confirms a
     * download. It returns early when an entry for bookId is already stored, because saveBookJson
     * appends without checking for duplicates. When no JSON is found in pendingBookJson or in the
     * list, nothing is saved and no message is shown.
     */
    private void storeOfflineBookJson(String bookId) {

        Logger.debug("MyBookListAdapter","Within addBookJsonToOfflineBookList ");

        if(isBookJsonStored(bookId)){
            return;
        }

        if(pendingBookJson.equals("")) {
            for (BookEntity book : books) {
                if (book.getBookIdExist().equals(bookId)) {
                    pendingBookJson = book.getBookJsonObject();
                    break;
                }
            }
        }

        // With the short-circuiting &&, the second saveBookJson runs only when the first returned
        // a negative status, so a first success does not append the entry twice.
        if(pendingBookJson.length() > 0){
            // a second attempt is made before giving up
            if (!(saveBookJson(pendingBookJson)>=0) && !(saveBookJson(pendingBookJson)>=0)) {
                // This runs in a background task, so the toast and deleteBook's task start on the
                // main thread. When both saves fail, deleteBook reports removal to the server and
                // deletes the local files.
                new Handler(Looper.getMainLooper()).post(() -> {
                    Toast.makeText(context,context.getResources().getString(R.string.somethingwentwrong),Toast.LENGTH_LONG).show();
                    deleteBook(bookId);
                });
            }
            else{
                // Clearing makes the next lookup read the JSON of whichever book is downloaded
                // next, instead of reusing this book's JSON.
                pendingBookJson="";
            }
        }
    }

    /**
     * Guards the download button. It returns true at once when the static flag is set. Otherwise
     * it reloads the pending download from preferences if the fields are empty and asks
     * DownloadManager for its status. A failed download, or a running or pending one with one of
     * the listed error reasons, has its files, stored data and fields cleared. Every assignment
     * after the first check sets the flag to false.
     */
    private boolean isDownloadInProgress(){

        if(DownloadState.downloadInProgress){
            return true;
        }

        if(pendingDownloadId==-1 || pendingBookId.equals("")) {
            restorePendingDownload();
        }


        // A restored id of 0 or -1, or an empty book id, skips the status check entirely.
        if(pendingDownloadId > 0 && pendingBookId.length() > 0) {

            int APIStatus = getDownloadStatus(pendingDownloadId);

            // Both branches do the same cleanup: one for a failed download, the other for a
            // download still running or pending for which getDownloadErrorReason reports one of
            // its four error reasons.
            if (APIStatus == DownloadManager.STATUS_FAILED) {
                DownloadState.downloadInProgress = false;
                deleteBookFiles(pendingBookId);
                prefs.setPendingDownloadData("");
                pendingDownloadId=-1;
                pendingBookId="";
            }
            else if( (APIStatus == DownloadManager.STATUS_RUNNING  || APIStatus == DownloadManager.STATUS_PENDING) && getDownloadErrorReason(pendingDownloadId).equals("error") ){
                DownloadState.downloadInProgress = false;
                deleteBookFiles(pendingBookId);
                prefs.setPendingDownloadData("");
                pendingDownloadId=-1;
                pendingBookId="";
            }
        }

        return DownloadState.downloadInProgress;

    }

    /**
     * The stored list has the form {"data":[...]}. Every entry is scanned without stopping at a
     * match. A JSON error, such as an entry without "galridex:resource", is printed and ends the
     * scan, and the method returns whatever was found before the error.
     */
    private boolean isBookJsonStored(String bookId){

        boolean isBookJsonStored = false;
        String offlineBooksJSONArray = OfflineCourseStore.getBookList(appLevel.getUserId(), context).trim();
        if (offlineBooksJSONArray.length() > 0) {
            // Stored means an entry of "data" whose "galridex:resource" id equals bookId.
            try {
                JSONArray storedBooks = new JSONObject(offlineBooksJSONArray).getJSONArray("data");
                for (int index = 0; index < storedBooks.length(); index++) {
                    if (storedBooks.getJSONObject(index).getJSONObject("galridex:resource").getString("id").equals(bookId)) {
                        isBookJsonStored = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return isBookJsonStored;
    }
    /**
     * True only for index size-1; for an empty list that is -1, so no position matches.
     */
    private boolean isLastPosition(int position){
        return (books.size() - 1 == position) ? true : false;
    }
    /**
     * Shows a spinner, posts /offline/bookId/{id}/remove with the device id, removes the local
     * copy and updates the row. The background result is the server's "downloadedBooks" array as a
     * string on success, "false" when the server or the local removal failed, and "" when the
     * retry is skipped offline or the body lacked the array. onPostExecute treats only a non-empty
     * value other than "false" as success.
     */
    private void deleteBook(String bookId) {


        AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Logger.debug("delete book Task", "Task onPreExecute ");
                if(progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage("Removing book from device... ");
                }

                if(!progressDialog.isShowing()) {
                    progressDialog.show();
                }

            }

            @Override
            protected String doInBackground(Void... voids) {

                String downloadedBooks = "";

                int reponseStatus;

                // Gives getStatusCode a response to read when post throws, so a network exception
                // continues into the retry branch instead of failing here.
                HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);

                Map<String, String> params = new HashMap<String, String>();

                String deviceId = AppUtils.getDeviceId(context);

                params.put("deviceId", deviceId);

                try {
                    Logger.debug("REMOVE_BOOK_CALL","doInBackground remove call 1");

                    response = HttpClient.post("/offline/bookId/" + bookId + "/remove", params);

                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }


                reponseStatus = response.getStatusCode();


                // On 200, a body without "downloadedBooks" leaves the result "" while
                // removeBookData still runs, so the local copy is gone and onPostExecute shows the
                // error toast.
                if (reponseStatus == 200) {
                    Logger.debug("REMOVE_BOOK_CALL","doInBackground status 200 ");
                    try {
                        JSONObject jsonObject = new JSONObject(response.getBody());
                        downloadedBooks = jsonObject.getJSONArray("downloadedBooks").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (removeBookData(bookId)) {
                        Logger.debug("REMOVE_BOOK_CALL","doInBackground status 200 removeBookData(bookId) returned true");
                        return downloadedBooks;
                    }else {
                        Logger.debug("REMOVE_BOOK_CALL","doInBackground status 200 removeBookData(bookId) returned false ");
                        return "false";
                    }
                } else {

                    // Only one retry is made, and only while a network is available; offline, ""
                    // is returned and onPostExecute shows the error toast.
                    if (AppUtils.isNetworkAvailable(context)){

                        try {
                            response = HttpClient.post("/offline/bookId/" + bookId + "/remove", params);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        reponseStatus = response.getStatusCode();

                        if (reponseStatus == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.getBody());
                                downloadedBooks = jsonObject.getJSONArray("downloadedBooks").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (removeBookData(bookId))
                                return downloadedBooks;
                            else
                                return "false";

                        } else {
                            return "false";

                        }
                    }else{
                        return "";
                    }

                }
            }

            @Override
            protected void onPostExecute(String result) {

                super.onPostExecute(result);

                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                String message ;
                // On success the id leaves the downloaded list in preferences (which
                // isBookDownloaded reads), the server's list replaces the saved one, and
                // onCheckIncompleted updates the row for the current tab.
                if ((!result.equals("false") && result.length() > 0) ){
                    prefs.removeBookId(bookId);
                    prefs.saveBookList(result);
                    onCheckIncompleted(bookId);
                    message = "Book removed from the device.";
                } else {
                    message = context.getResources().getString(R.string.somethingwentwrong);
                }
                Toast.makeText(context, message , Toast.LENGTH_LONG).show();
            }

            // The stored book JSON is always removed first, then the new-layout files (.spk
            // archive or extracted folder). When neither exists, the legacy store is tried: a JSON
            // object with "chapterIds" whose keys are deleted one by one. For book "b7" that
            // deletes "b7_toc", "b7_css" and each chapter id. It returns false only when neither
            // layout is found or the legacy JSON cannot be read.
            private boolean removeBookData(String bookId) {

                removeBookJsonFromDb(bookId);

                if (deleteBookFiles(bookId)) {
                    Logger.debug("REMOVE_BOOK_CALL","doInBackground status 200 within removeBookData(bookId) book found and deleted on file system");
                    return true;
                }else{

                    String bookListJsonArray = "";

                    bookListJsonArray = OfflineCourseStore.getLegacyBookJson(bookId,context);
                    if(bookListJsonArray.length() > 0) {
                        Logger.debug("REMOVE_BOOK_CALL", "doInBackground status 200 within removeBookData(bookId) old download code deleting file from database");
                        JSONArray ids = null;
                        try {
                            JSONObject jsonObjectTemp = new JSONObject(bookListJsonArray);
                            ids = jsonObjectTemp.getJSONArray("chapterIds");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return false;
                        }

                        OfflineCourseStore.deleteFile(bookId + "_" + "toc", context);
                        OfflineCourseStore.deleteFile(bookId + "_" + "css", context);
                        for (int index = 0; index < ids.length(); index++) {
                            String chapterId = "";
                            try {
                                chapterId = ids.getString(index);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return false;
                            }
                            OfflineCourseStore.deleteFile(chapterId, context);
                        }

                        return true;
                    }else{
                        return false;
                    }

                }

            }

        };

        // The three null arguments fill the Void varargs and are ignored by doInBackground.
        asyncTask.execute((Void) null, (Void) null, (Void) null);

    }
    /**
     * Looks under <download path>/<userId>/ for "<bookId>.spk" first, then for a folder named
     * <bookId>, which is deleted recursively. Example: path "/x", user "u1", book "b7" checks
     * "/x/u1/b7.spk", then "/x/u1/b7". It returns true when either one existed, whatever the
     * delete result, and false when the stored path is empty.
     */
    private boolean deleteBookFiles(String bookId){
        String pathName = prefs.getDownloadPath(""); // get from shared preference

        if(pathName.length() > 0){
            String absolutePath = pathName +"/"+ApplicationLevel.getInstance().getUserId()+"/"+bookId+".spk";
            File book =  new File(absolutePath);

            if(book.exists()){
                book.delete();
                return true;
            }else{
                absolutePath = pathName +"/"+ApplicationLevel.getInstance().getUserId()+"/"+bookId;
                book =  new File(absolutePath);
                if(book.exists()){
                    org.apache.commons.io.FileUtils.deleteQuietly(book);
                    return true;
                }
            }
        }

        return false;
    }
    /**
     * Only four COLUMN_REASON codes count: each is logged and gives "error". Any other reason
     * code, or no row for the id, gives "", which isDownloadInProgress treats as a healthy
     * download.
     */
    private String getDownloadErrorReason(long downloadId) {

        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);

        Cursor cursor = downloadManager.query(query);

        if(cursor!=null && cursor.moveToFirst()){
            String reason = "";

            switch(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON))){
                case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                    reason = "ERROR_INSUFFICIENT_SPACE";break;
                case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                    reason = "ERROR_DEVICE_NOT_FOUND";break;
                case DownloadManager.ERROR_CANNOT_RESUME:
                    reason = "ERROR_CANNOT_RESUME";break;
                case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                    reason = "ERROR_FILE_ALREADY_EXISTS";break;
                default:
                    return "";
            }

            Logger.error("DOWNLOAD_ERROR",reason);

            return "error";

        }

        return "";
    }
    /**
     * Reads the JSON written by savePendingDownload; "download_id" is stored as a string, so it is
     * parsed with Long.parseLong. A JSON error leaves the fields assigned before it, for example
     * id and book id without the book JSON. When nothing is stored, only the static flag is
     * cleared and the fields are left untouched.
     */
    private void restorePendingDownload() {

        String downloadDataJson = prefs.getPendingDownloadData();

        if (downloadDataJson.length() > 0) {
            JSONObject downloadDataObj = null;
            try {
                downloadDataObj = new JSONObject(downloadDataJson);
                pendingDownloadId = Long.parseLong(downloadDataObj.getString("download_id"));
                pendingBookId = downloadDataObj.getString("book_id_exist");
                pendingBookJson = downloadDataObj.getString("book_json");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            // there is no pending download
            DownloadState.downloadInProgress = false;
        }

    }
    /**
     * Below the "downloadsPerBook" limit any device may download. At or above it, for example a
     * limit of 2 with a count of 2, only a device that preferences already allow for this book may
     * download. A limit setting that is not an integer makes Integer.parseInt throw
     * NumberFormatException.
     */
    private boolean canDownloadBook(String bookId) {


        int downloadCount;

        int maxDownloadCount = Integer.parseInt(prefs.getOrgString("downloadsPerBook"));

        downloadCount = prefs.getDownloadCount(bookId);

        if (downloadCount < maxDownloadCount) {
            return true;
        }else{
            if(prefs.isDeviceAllowed(bookId, AppUtils.getDeviceId(context))){
                return true;
            }else{
                return false;
            }
        }
    }

    /**
     * Only the loaded list is searched, so a book that is not in it counts as non-PDF and
     * extraction of its archive is attempted.
     */
    private boolean isPdfBook(String bookId){
        boolean isPDF = false;

        for (BookEntity book : books) {
            if (book.getBookIdExist().equals(bookId) && book.getBookType().equalsIgnoreCase("pdf")) {
                isPDF = true;
                break;
            }
        }

        return isPDF;
    }
    /**
     * The threshold is the fragment's page size plus 12; with a page size of 20, a list of 32 or
     * more books turns paging on, and a shorter list leaves it off.
     */
    private void enablePaging(){

        int pageSize = fragment.getPageSize()+12;

        if(!(books.size() < pageSize)){
            pagingEnabled = true;
            fragment.setPagingEnabled(true);
        }
    }

    /**
     * Called after a successful removal. On "Downloaded" the row is dropped; on "Recent" and "All
     * eBooks" the label goes back to "Download". For any other tab name only the pending fields
     * are cleared and the list redrawn.
     */
    private void onCheckIncompleted(String bookId) {

        Logger.debug("MyBookListAdapter","Within onCheckIncompleted " + fragment.tabName);

        if(fragment.tabName.equals("Downloaded")) {
            DownloadState.downloadStarted = true;
            removeBookFromList(bookId);
        }else if(fragment.tabName.equals("Recent")) {
            DownloadState.listRefreshRequired = true;
            DownloadState.downloadStarted=true;
            setBookDownloadStatus(bookId,"Download");
        }else if(fragment.tabName.equals("All eBooks")) {
            DownloadState.listRefreshRequired = true;
            setBookDownloadStatus(bookId,"Download");
        }

        //reset pendingDownload values
        clearPendingDownload();

        notifyDataSetChanged();

        if(fragment.tabName.equals("Downloaded") && books.size() == 0){
            this.fragment.showEmptyMessage();
        }

    }

    /**
     * The download URL carries the device id, organisation id, user id and session id as query
     * parameters. The steps run in order: the request is enqueued to get an id, the static flag is
     * set, and then the id is persisted so refreshDownloadList or a later adapter can pick the
     * download up.
     */
    private void startDownload(final BookEntity book) {

        downloadingBookId = book.getBookIdExist();

        downloadUrl = ApiUrlProvider.INSTANCE.getApiUrl(ApiEndpoint.BASE_URL.name()) + "v3/offline/book/" + downloadingBookId + "/download?deviceId=" + AppUtils.getDeviceId(context) + "&orgId=" + appLevel.getOrganisationId() + "&userId=" + appLevel.getUserId() + "&authToken=" + appLevel.getSessionId();

        Uri downloadUri = Uri.parse(downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);

        // Network Connectivity Configuration
        request.setDescription("").setTitle( book.getTitle());
        // Both Wi-Fi and mobile data are allowed, so a large book may download over a metered
        // connection.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI |
                DownloadManager.Request.NETWORK_MOBILE);

        // Notification Configuration
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Hidden from the system Downloads app, so the finished file is reached only through the
        // id kept here and in preferences.
        request.setVisibleInDownloadsUi(false);

        // Local Path Configuration
        File fileObj = new File(Environment.DIRECTORY_DOWNLOADS+"/"+appLevel.getUserId().trim()+"/"+downloadingBookId + ".spk");

        if(fileObj.exists()){
            fileObj.delete();
        }

        // The file lands in the app's external files directory under
        // Downloads/<userId>/<bookId>.spk; that path comes back later as COLUMN_LOCAL_URI and is
        // what onDownloadSuccess parses.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS+"/"+appLevel.getUserId().trim(),downloadingBookId + ".spk");

        // commit request to DownloadManager
        activeDownloadId = downloadManager.enqueue(request);

        DownloadState.downloadInProgress = true;

        Logger.debug("MyBookListAdapter", "mDownloadManager Starting download Id>>" + activeDownloadId);

        Toast.makeText(context, "Starting download...", Toast.LENGTH_SHORT).show();

        Logger.debug("MyBookListAdapter", "savePendingDownloadId>>");
        savePendingDownload(downloadingBookId, activeDownloadId);

    }

    /**
     * Files not ending in ".spk" are left alone. Example: ".../u1/b7.spk" extracts into
     * ".../u1/b7". An entry that fails stops the extraction with an IOException, and the archive
     * is deleted only after every entry is extracted.
     */
    private void extractBookArchive(String downloadUrlPath) throws IOException {
        if (!downloadUrlPath.endsWith(".spk")) {
            return;
        }

        File downloadedFile = new File(downloadUrlPath);
        ZipFile zipFile = new ZipFile(downloadedFile);

        String bookFolderPath = downloadUrlPath.replace(".spk","");
        File destDir =  new File(bookFolderPath);
        Enumeration<? extends ZipEntry> entries = zipFile.entries();

        while (entries.hasMoreElements()) {
            final ZipEntry entry = entries.nextElement();
            try {
                DownloadUtils.extractEntry(zipFile, entry, destDir,bookFolderPath);
            } catch (Exception e) {
                e.printStackTrace();
                throw new IOException(e);
            }
        }

        // The archive is deleted only after the loop. When an entry fails, the .spk stays,
        // updateBookDownloadStatus returns "false", and onDownloadFailed's deleteBookFiles then
        // finds and deletes the .spk before it would reach the partly extracted folder.
        downloadedFile.delete();

    }

    /**
     * Used by the receivers when this instance has no activeDownloadId. Unlike
     * refreshDownloadList, a successful download goes straight to onDownloadCompleted, with no
     * extraction, no server report, no offline JSON and no clearing of the stored pending data. A
     * failure only resets the label and the stored data, leaving files and fields in place.
     */
    private void refreshAfterBroadcast() {

        Logger.debug("MyBookListAdapter","within refreshList2");

        restorePendingDownload();

        // getDownloadStatus returns -1 when no id is stored and 0 when DownloadManager has no row
        // for it; neither matches a branch, so only the redraw runs.
        int APIStatus = getDownloadStatus(pendingDownloadId);

        if (APIStatus == DownloadManager.STATUS_SUCCESSFUL) {

            Logger.debug("MyBookListAdapter", "within refreshList2 STATUS_SUCCESSFUL & starting onDownloadcompleted(), pendingBookId" + pendingBookId);
            DownloadState.downloadInProgress = false;
            onDownloadCompleted(pendingBookId);
            return;

        }
        else if (APIStatus == DownloadManager.STATUS_FAILED) {
            Logger.debug("MyBookListAdapter", "within refreshList2 STATUS_FAILED " +  this.fragment.tabName);

            DownloadState.downloadInProgress = false;

            setBookDownloadStatus(pendingBookId,"Download");

            prefs.setPendingDownloadData("");
        }
        else if ((APIStatus == DownloadManager.STATUS_RUNNING || APIStatus == DownloadManager.STATUS_PENDING) ) {
            Logger.debug("MyBookListAdapter", "within refreshList2 STATUS_RUNNING || STATUS_PENDING " +  this.fragment.tabName);

            DownloadState.downloadInProgress = true;

            setBookDownloadStatus(pendingBookId, "Downloading");



        }

        notifyDataSetChanged();


    }

    /**
     * Removes only the first entry with this id.
     */
    private void removeBookFromList(String bookId){
        for(int index = 0; index < books.size(); index++) {
            if (books.get(index).getBookIdExist().equals(bookId)) {
                books.remove(index);
                break;
            }
        }
    }
    /**
     * Clears only the in-memory fields; callers that also need the stored copy gone call
     * prefs.setPendingDownloadData("") themselves.
     */
    private void clearPendingDownload(){
        pendingBookId = "";
        pendingDownloadId = -1;
        downloadingBookId="";
        pendingBookJson = "";
    }
    /**
     * Writes {"book_id_exist": id, "download_id": "<id as string>", "book_json": json}; for
     * download id 42 the value is "42", which restorePendingDownload parses back. onDownloadStart
     * normally fills pendingBookJson first, so the list lookup is only a fallback.
     */
    private void savePendingDownload(String bookIdExist,long downloadId) {

        JSONObject downloadData = new JSONObject();
        try {
            downloadData.put("book_id_exist",bookIdExist);
            downloadData.put("download_id",""+downloadId);

            if(pendingBookJson.equals("")) {
                for (BookEntity book : books) {
                    if (book.getBookIdExist().equals(bookIdExist)) {
                        pendingBookJson = book.getBookJsonObject();
                        break;
                    }
                }
            }
            downloadData.put("book_json",pendingBookJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        prefs.setPendingDownloadData(downloadData.toString());
    }
    /**
     * Runs after DownloadManager reports success. In the background it unpacks the archive unless
     * the book is a PDF, posts /offline/bookId/{id}/downloaded with device id and model, and on
     * 200 returns the server's "downloadedBooks" string and stores the book JSON offline; the
     * result follows the same "", "false" and list contract as deleteBook. If the fragment is no
     * longer added, nothing in onPostExecute runs, including the dialog dismissal and the
     * processingBookId reset.
     */
    private void updateBookDownloadStatus(final String bookId,final String downloadUrlPath){

        AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                if(progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage("Processing... ");
                }

                if(!progressDialog.isShowing()) {
                    progressDialog.show();
                }

            }

            @Override
            protected String doInBackground(Void... voids) {

                try {
                    if (!isPdfBook(bookId))
                        extractBookArchive(downloadUrlPath);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A book that could not be unpacked is not reported as downloaded.
                    return "false";
                }

                String downloadedBooks = "";

                int reponseStatus;

                HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);

                Map<String, String> params = new HashMap<String, String>();

                String deviceIdentifier = AppUtils.getDeviceId(context);

                params.put("deviceId", deviceIdentifier);
                params.put("model",appLevel.getDeviceModel());

                try {
                    response = HttpClient.post("/offline/bookId/" + bookId + "/downloaded", params);

                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                reponseStatus = response.getStatusCode();

                if (reponseStatus == 200) {
                    Logger.debug("MyBookListAdapter","updateBookDowloadStatusInBackground response 200" + fragment.tabName);
                    try {
                        JSONObject jsonObject = new JSONObject(response.getBody());
                        downloadedBooks = jsonObject.getJSONArray("downloadedBooks").toString();
                        // This runs on the background thread; if both offline saves fail,
                        // storeOfflineBookJson posts deleteBook to the main thread while this task
                        // still returns the list as a success.
                        storeOfflineBookJson(bookId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return downloadedBooks;
                }else {
                    if (AppUtils.isNetworkAvailable(context)){
                        Logger.debug("MyBookListAdapter","Retry updateBookDowloadStatusInBackground" + fragment.tabName);
                        try {
                            response = HttpClient.post("/offline/bookId/" + bookId + "/downloaded", params);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        reponseStatus = response.getStatusCode();

                        if (reponseStatus == 200) {
                            Logger.debug("MyBookListAdapter","Retry updateBookDowloadStatusInBackground response 200");

                            try {
                                JSONObject jsonObject = new JSONObject(response.getBody());
                                downloadedBooks = jsonObject.getJSONArray("downloadedBooks").toString();
                                storeOfflineBookJson(bookId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            return downloadedBooks;
                        } else {
                            return "false";

                        }
                    }else{
                        return "";
                    }
                }
            }

            @Override
            protected void onPostExecute(String downloadedBooks) {
                super.onPostExecute(downloadedBooks);

                if(fragment.isAdded()) {
                    if(progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    // Success adds the id to the downloaded list that isBookDownloaded reads and
                    // labels the row "Remove". Failure removes the JSON and files through
                    // onDownloadFailed and shows a dialog.
                    if ((!downloadedBooks.equals("false") && downloadedBooks.length() > 0)) {
                            Logger.debug("MyBookListAdapter", "updateBookDowloadStatusInBackground onPostExecute success");
                            prefs.addDownloadedBook(bookId);
                            prefs.saveBookList(downloadedBooks);
                            onDownloadCompleted(bookId);

                    } else {

                        Logger.debug("MyBookListAdapter", "updateBookDowloadStatusInBackground onPostExecute Failure");

                        String errorMessage = context.getResources().getString(R.string.somethingwentwrong);

                        onDownloadFailed(bookId);
                        AppUtils.showDialog(context, "Download Error", errorMessage);
                    }

                    processingBookId = "";
                }
            }


        };

        asyncTask.execute((Void) null, (Void) null, (Void) null);

    }

    /**
     * Changes only the first matching book and does not redraw; callers call notifyDataSetChanged.
     * The labels "Download", "Downloading" and "Remove" are compared literally in bind and in the
     * click handler, so only these exact strings change button behaviour.
     */
    private void setBookDownloadStatus(String bookId,String status) {

        Logger.debug("MyBookListAdapter","Within updateBookDownloadStatusInListItem" + status);

        for (BookEntity book :books) {

            if (book.getBookIdExist().equals(bookId)) {

                book.setDonloadStatus(status.trim());
                break;

            }
        }

    }

    /**
     * Appends to the stored {"data":[...]} without checking for duplicates: a stored [A] plus B
     * becomes [A,B]. It returns storeBookList's status, or -1 when the stored list or bookJson is
     * not valid JSON, which storeOfflineBookJson reads as failure.
     */
    public long saveBookJson(String bookJson) {

        Logger.debug("MyBookListAdapter", "Within addBookJsonToDb ");

        JSONObject objBooks = new JSONObject();
        JSONArray arrBooks ;
        long status = -1l;

        String offlineBooksJSONArray = OfflineCourseStore.getBookList(appLevel.getUserId(), context).trim();
        try {
            if (offlineBooksJSONArray != null && offlineBooksJSONArray.length() > 0) {
                JSONObject objOfflineBooks = new JSONObject(offlineBooksJSONArray);
                arrBooks = objOfflineBooks.getJSONArray("data");

            } else {
                arrBooks = new JSONArray();
            }

            arrBooks.put(new JSONObject(bookJson));

            objBooks.put("data", arrBooks);


            status = OfflineCourseStore.storeBookList(appLevel.getUserId(), context, objBooks.toString());


        } catch (JSONException e) {
            e.printStackTrace();

        }


        return status;
    }
    /**
     * The list is cleared in place, so the caller's list passed to the constructor or setBooks is
     * emptied too.
     */
    public void clearBooks() {
        if (books != null) {
            books.clear();
            notifyDataSetChanged();
        }
    }

    public String getDownloadedFilePath(long intentExtra) {

        String uri = "";
        String result = "";

        if (intentExtra == -1) {
            return result;
        }
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(intentExtra);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                uri = cursor.getString(index);
                Uri mUri = Uri.parse(uri);
                result = mUri.getPath();

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns -1 for no id, 0 when DownloadManager has no row for the id, and otherwise one of the
     * DownloadManager.STATUS_ values; callers compare only against those values, so -1 and 0 match
     * no branch.
     */
    public int getDownloadStatus(long downloadId) {

        if (downloadId == -1) {
            return -1;
        }

        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);

        Cursor cursor = null;

        int status = 0; // current download status of the id

        try {

            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                status = cursor.getInt(index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return status;
    }

    /**
     * The preference is a comma-separated list and whitespace around commas is dropped, so "b1, b7
     * ,b9" gives [b1, b7, b9]; the match must be exact.
     */
    public boolean isBookDownloaded(String bookId) {

        ArrayList<String> downloadedBookList = new ArrayList<>();
        boolean status = false;
        Logger.debug("Reflowreader prefs.getDownloadedBookList()", prefs.getDownloadedBookList());
        downloadedBookList = new ArrayList<>(Arrays.asList(prefs.getDownloadedBookList().split("\\s*,\\s*")));

        if (downloadedBookList.contains(bookId)) {
            status = true;


        }
        return status;
    }


    /**
     * downloadStarted is set even when there is no network. The book's JSON is kept before
     * startDownload so savePendingDownload persists it with the download id.
     */
    public void onDownloadStart(final BookEntity prevBook) {

        DownloadState.downloadStarted = true;

        if (AppUtils.isNetworkAvailable(context)) {
             pendingBookJson = prevBook.getBookJsonObject();
            Logger.debug("MyBookListAdapter", "onDownLoadStart");
            startDownload(prevBook);

        }else {
            Toast toast = Toast.makeText(context, "No Internet Connection", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Clears the stored JSON and local files and resets the label, but leaves pending fields and
     * preferences alone; each caller clears those itself.
     */
    public void onDownloadFailed(String bookId){

        Logger.debug("MyBookListAdapter", "within onDownloadFailed >> removeBookJsonFromDb" + fragment.tabName);

        removeBookJsonFromDb(bookId);

        Logger.debug("MyBookListAdapter", "within onDownloadFailed >> deleteBookOnFileSystem" + fragment.tabName);

        deleteBookFiles(bookId);

        Logger.debug("MyBookListAdapter", "within onDownloadFailed >> updateBookDownloadStatusInListItem" + fragment.tabName);

        setBookDownloadStatus(bookId,"Download");

        notifyDataSetChanged();
    }

    /**
     * A second call for the same book while it is being processed clears processingBookId and
     * returns, so the book is not processed twice: a first call with "b7" sets the field, a second
     * "b7" call resets it, and a third would process again. Dropping the last two path parts turns
     * ".../Download/u1/b7.spk" into ".../Download", the base path that is saved to preferences.
     */
    public void onDownloadSuccess(String bookId,String downloadUrlPath){

        if(processingBookId.equals(bookId)) {
            processingBookId = "";
            return ;
        }else{
            processingBookId = bookId;
        }

        String bookPath = downloadUrlPath.substring(0,downloadUrlPath.lastIndexOf('/'));
        bookPath = bookPath.substring(0,bookPath.lastIndexOf('/'));

        prefs.setBookPath(bookPath,"");

        Logger.debug("MyBookListAdapter", "within onDownloadSuccess, init updateBookDowloadStatusInBackground" +  fragment.tabName);

        updateBookDownloadStatus(bookId, downloadUrlPath);

    }


    /**
     * Marks the row "Remove", clears the pending fields and asks for a list refresh; the stored
     * pending data in preferences is not touched here.
     */
    public void onDownloadCompleted(String bookId) {

        Logger.debug("MyBookListAdapter", "Within onDownloadcompleted " +  fragment.tabName);

        DownloadState.listRefreshRequired = true;

        setBookDownloadStatus(bookId,"Remove");

        clearPendingDownload();

        notifyDataSetChanged();

    }

    /**
     * Brings the list in line with the download recorded in preferences: success starts processing
     * the file and clears the stored data, failure removes local data and resets the row, and
     * running or pending relabels the row "Downloading". Rows are matched by book id, so a pending
     * book that is not in the current list changes no row.
     */
    public void refreshDownloadList(){

        Logger.debug("MyBookListAdapter", "within refreshList " +  this.fragment.tabName);

        restorePendingDownload();

        int APIStatus = getDownloadStatus(pendingDownloadId);

        if (APIStatus == DownloadManager.STATUS_SUCCESSFUL) {

            Logger.debug("MyBookListAdapter", "within refreshList STATUS_SUCCESSFUL" +  this.fragment.tabName);

            DownloadState.downloadInProgress = false;

            String downloadUrlPath = getDownloadedFilePath(pendingDownloadId);


            onDownloadSuccess(pendingBookId, downloadUrlPath);

            prefs.setPendingDownloadData("");
            return;


        }
        else if (APIStatus == DownloadManager.STATUS_FAILED) {

            Logger.debug("MyBookListAdapter", "within refreshList STATUS_FAILED" +  this.fragment.tabName);

            DownloadState.downloadInProgress = false;

            onDownloadFailed(pendingBookId);
            clearPendingDownload();
            prefs.setPendingDownloadData("");
        }
        else if ((APIStatus == DownloadManager.STATUS_RUNNING || APIStatus == DownloadManager.STATUS_PENDING) ) {
            Logger.debug("MyBookListAdapter", "within refreshList STATUS_RUNNING || STATUS_PENDING");

            DownloadState.downloadInProgress = true;

            setBookDownloadStatus(pendingBookId, "Downloading");

        }
        notifyDataSetChanged();
    }

    /**
     * Registers two receivers on the stored context. The click receiver refreshes only when this
     * instance has no active download. The completion receiver falls back to refreshAfterBroadcast
     * when there is no active id, handles only its own download id otherwise, and ignores the ids
     * of other downloads.
     */
    public void registerDownloadReceivers(){
        // Receiver for notification click
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        downloadClickedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);

                if(activeDownloadId == -1) {
                    refreshAfterBroadcast();
                }
            }
        };
        context.registerReceiver(downloadClickedReceiver, intentFilter);


        // Receiver for download completion
        IntentFilter intentFilterCompleted = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        downloadCompleteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long downloadCompleteId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                if(activeDownloadId == -1) {
                    Logger.debug("MyBookListAdapter", "within mDownloadCompleteReciever -1" + fragment.tabName);
                    DownloadState.listRefreshRequired = true;
                    refreshAfterBroadcast();
                }else if ((activeDownloadId == downloadCompleteId)) {

                    Logger.debug("MyBookListAdapter", "within mDownloadCompleteReciever" + fragment.tabName);

                DownloadState.downloadInProgress = false;

                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadCompleteId);
                Cursor cursor = downloadManager.query(query);
                cursor.moveToFirst();

                // No row means DownloadManager no longer knows the download; the id is removed and
                // the row goes back to "Download" without any file cleanup.
                if (cursor.getCount() == 0) {

                    downloadManager.remove(activeDownloadId);

                    setBookDownloadStatus(downloadingBookId,"Download");

                    prefs.setPendingDownloadData("");

                    notifyDataSetChanged();

                }else {

                    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = cursor.getInt(columnIndex);
                    int fileNameIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);

                    String savedFileLocation = cursor.getString(fileNameIndex);

                    String downloadPath = null;

                    if (savedFileLocation != null) {
                        Uri uri = Uri.parse(savedFileLocation);
                        downloadPath = uri.getPath();
                    }


                    // A missing local URI is treated as a failure whatever the reported status.
                    if (downloadPath == null) {

                        //restore previous download status and value
                        onDownloadFailed(downloadingBookId);

                        prefs.setPendingDownloadData("");

                    } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        Logger.debug("MyBookListAdapter", "within mDownloadCompleteReciever active tab >> STATUS_SUCCESSFUL" + fragment.tabName);

                        onDownloadSuccess(downloadingBookId, downloadPath);

                        prefs.setPendingDownloadData("");

                    } else if (status == DownloadManager.STATUS_FAILED) {

                        Logger.debug("MyBookListAdapter", "within mDownloadCompleteReciever active tab >> STATUS_FAILED" + fragment.tabName);


                        onDownloadFailed(downloadingBookId);

                        prefs.setPendingDownloadData("");
                    }
                }

                cursor.close();

                }

            }
        };
        context.registerReceiver(downloadCompleteReceiver, intentFilterCompleted);

    }

    /**
     * Rewrites "data" without every entry whose "galridex:resource" id equals bookId. Nothing is
     * written when the stored list is empty or a JSON error occurs, because the write comes after
     * the loop.
     */
    public void removeBookJsonFromDb(String bookId) {
        JSONObject objBooks = new JSONObject();
        JSONArray arrBooks = new JSONArray();
        String offlineBooksJSONArray = OfflineCourseStore.getBookList(appLevel.getUserId(), context).trim();
        JSONObject objOfflineBooks ;

        try{
            if (offlineBooksJSONArray!= null && offlineBooksJSONArray.length() > 0) {

                objOfflineBooks = new JSONObject(offlineBooksJSONArray);
                JSONArray arrOffdownloadedBooks = objOfflineBooks.getJSONArray("data");

                for(int index = 0; index < arrOffdownloadedBooks.length(); index++) {

                    JSONObject jsonBook = arrOffdownloadedBooks.getJSONObject(index);
                    if (!jsonBook.getJSONObject("galridex:resource").getString("id").equals(bookId)) {
                        arrBooks.put(jsonBook);
                    }
                }

                objBooks.put("data", arrBooks);
                OfflineCourseStore.storeBookList(appLevel.getUserId(), context, objBooks.toString());

            }

        } catch(JSONException e){
            e.printStackTrace();
        }


    }

    /**
     * Exceptions are swallowed, for example when the receivers were never registered. Both calls
     * share one try, so a failure on the first one skips the second.
     */
    public void unregisterDownloadReceivers(){
        try
        {
            context.unregisterReceiver(downloadCompleteReceiver);
            context.unregisterReceiver(downloadClickedReceiver);
        }
        catch (Exception e){

        }

    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    /**
     * Ids are row positions, so they shift when rows are removed or the list is replaced.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }


    /**
     * On "All eBooks" each page is appended to the existing list; other tabs replace the list
     * reference. The first load of "All eBooks", before paging is on, also reconciles the pending
     * download state through refreshDownloadList, which redraws; other cases only redraw.
     */
    public void setBooks(ArrayList<BookEntity> paginatedBooks){
        if(fragment.tabName.equalsIgnoreCase("All eBooks")) {
            if(this.books == null){
                this.books = new ArrayList<BookEntity>();
            }
            books.addAll(paginatedBooks);
        }else{
            books = paginatedBooks;
        }

        if(fragment.tabName.equalsIgnoreCase("All eBooks") && !pagingEnabled){
            refreshDownloadList();
        }else{
            notifyDataSetChanged();
        }
    }

    /**
     * Ignored on every tab other than "All eBooks".
     */
    public void appendBooks(ArrayList<BookEntity> paginationList) {
        if(fragment.tabName.equalsIgnoreCase("All eBooks")) {
            books.addAll(paginationList);
            notifyDataSetChanged();
        }
    }

    /**
     * Every book becomes either "Remove" or "Download", so any "Downloading" label is overwritten.
     * There is no redraw here; the caller must notify.
     */
    public void updateDownloadStatuses(List<String> downloadedIds) {
        for (BookEntity book : books) {
            book.setDonloadStatus(downloadedIds.contains(book.getBookIdExist()) ? "Remove" : "Download");
        }
    }


    public interface BookActionListener{
        void openBook(BookEntity book);
    }

    /**
     * Non-static inner class, so its handlers read and change the adapter's list, preferences and
     * download state directly.
     */
    private class BookViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView thumbnailView;
        TextView authorView;
        Button readButton;
        Button downloadButton;

        BookViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.library_book_title);
            thumbnailView = itemView.findViewById(R.id.library_book_thumbnail);
            authorView = itemView.findViewById(R.id.library_book_author);
            readButton = itemView.findViewById(R.id.library_button_read);
            downloadButton = itemView.findViewById(R.id.library_button_download);
        }

        /**
         * The position comes from the tag set in bind; the bounds check stops a stale tag from
         * reading past a list that has since shrunk.
         */
        private void onReadClick(View v) {
            Integer selectedPosition = (Integer) v.getTag();

            if (selectedPosition >= 0 && selectedPosition < books.size()) {

                // Fixed-layout books open offline once downloaded. Otherwise they open online only
                // when a download would be allowed or online reading is enabled, and a connection
                // exists; failing those, the one-device dialog is shown.
                if (books.get(selectedPosition).getBookType().equalsIgnoreCase("fixed")) {
                    if (isBookDownloaded(books.get(selectedPosition).getBookIdExist())) {
                        fragment.openFixedBook(books.get(selectedPosition), true);
                    } else if (canDownloadBook(books.get(selectedPosition).getBookIdExist()) || readOnlineEnabled) {
                        if (AppUtils.isNetworkAvailable(context)) {
                            fragment.openFixedBook(books.get(selectedPosition), false);
                        } else {
                            AppUtils.showDialog(context, "Error", "No internet connection.This book is not yet downloaded. Please connect to internet to read the book.");
                        }
                    } else {
                        AppUtils.showDialog(context, "", "You can read the book on one device. Please remove the book from another device to read here. If you have any doubt, write to us on: " + supportEmail);

                    }
                } else if (books.get(selectedPosition).getBookType().equalsIgnoreCase("pdf")) {
                    // A downloaded PDF opens; one that is not downloaded but still allowed does
                    // nothing, since bind hides the read button for it; otherwise the one-device
                    // dialog is shown.
                    if (isBookDownloaded(books.get(selectedPosition).getBookIdExist())) {
                        fragment.openPdfBook(books.get(selectedPosition));
                    } else if (canDownloadBook(books.get(selectedPosition).getBookIdExist())) {
                        // nothing happens for a pdf that is not downloaded yet
                    } else {
                        AppUtils.showDialog(context, "", "You can read the book on one device. Please remove the book from another device to read here. If you have any doubt, write to us on: " + supportEmail);

                    }
                } else {

                    // Every other type is treated as reflowable: offline when downloaded, online
                    // when connected, with no device-limit check.
                    if (isBookDownloaded(books.get(selectedPosition).getBookIdExist())) {
                        Logger.debug("Reflowreader", "Read Reflow book offline");
                        fragment.openReflowBook(books.get(selectedPosition), true);
                    } else if (AppUtils.isNetworkAvailable(context)) {
                        Logger.debug("Reflowreader", "Read Reflow book onLine");
                        fragment.openReflowBook(books.get(selectedPosition), false);
                    } else {
                        AppUtils.showDialog(context, "Error", "No internet connection.This book is not yet downloaded. Please connect to internet to read the book.");
                    }
                }
            }
        }

        /**
         * Binding the last row of "All eBooks" is what switches paging on. The placeholder is set
         * before the Glide load so a recycled row does not show the previous cover while the new
         * one loads. Positions are stored as button tags for the click handlers.
         */
        public void bind(final BookEntity book, int position, final BookActionListener listener) {

            if(fragment.tabName.equalsIgnoreCase("All eBooks") && isLastPosition(position) && !pagingEnabled){
                enablePaging();
            }

            titleView.setText(book.getTitle());
            thumbnailView.setImageResource(R.drawable.book_background);
            // An author of "{}" is shown as empty, the same as null or "".
            if (!(book.getAuthor() == null) && !book.getAuthor().equals("{}") && book.getAuthor().length() > 0) {
                authorView.setText(book.getAuthor());
            } else {
                authorView.setText("");
            }

            readButton.setTag(position);
            downloadButton.setTag(position);

            downloadButton.setText(book.getDonloadStatus());

            // Downloaded books ("Remove") get a dimmer button; every other label gets nearly full
            // opacity.
            float alpha = (book.getDonloadStatus().equals("Remove")) ? 0.75f : 0.99f;
            downloadButton.setAlpha(alpha);

            // Fixed-layout and PDF books can only be read after download, so their read button is
            // gone until the label is "Remove"; reflowable books always show it. Example: a PDF
            // labelled "Download" hides it.
            int visibility = (((book.getBookType().equalsIgnoreCase("fixed") || book.getBookType().equalsIgnoreCase("pdf")) && !book.getDonloadStatus().equals("Remove"))) ? View.GONE : View.VISIBLE;
            readButton.setVisibility(visibility);

            glideRequests
                    .load(book.getThumbnailUrl())
                    .placeholder(R.drawable.book_background)
                    .transform(ImageTransforms.centerCrop())
                    .into(thumbnailView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.openBook(book);
                }
            });

            readButton.setOnClickListener(this::onReadClick);


            downloadButton.setOnClickListener(new  View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int buttonTag = (Integer) v.getTag();

                    // This check comes first, so while a download is in progress "Remove" is
                    // blocked as well as "Download".
                    if (isDownloadInProgress()) {
                        Toast.makeText(context, context.getString(R.string.download_in_progress_alert), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The button's current text picks the action; a "Downloading" label matches
                    // neither branch, so the tap does nothing.
                    if (downloadButton.getText().equals("Download")) {
                        //check the device download limit for this book
                        if (!canDownloadBook(books.get(buttonTag).getBookIdExist())) {
                            String alert = " You have exceeded device limit for this book. You can download this book on " + Integer.parseInt(prefs.getOrgString("downloadsPerBook")) + " device only. If you have any doubt, write to us on: " + supportEmail;
                            AppUtils.showDialog(context, "Download failed", alert);
                            return;
                        }

                        // The label and model are switched to "Downloading" before
                        // onDownloadStart, so the row shows the new state even before the request
                        // is enqueued.
                        if (AppUtils.isNetworkAvailable(context)) {
                            downloadButton.setPressed(true);
                            downloadButton.setText("Downloading");
                            books.get(buttonTag).setDonloadStatus("Downloading");
                            Logger.debug("MyBookListAdapter", "onDownLoadButtonclicked");
                            onDownloadStart(books.get(buttonTag));
                        } else {
                            Toast.makeText(context, "No internet connection.", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else if (downloadButton.getText().equals("Remove")) {

                        // Removal needs a network because deleteBook reports to the server before
                        // deleting anything locally.
                        if (AppUtils.isNetworkAvailable(context)) {
                            new AlertDialog.Builder(context)
                                    .setTitle("Delete Book")
                                    .setMessage("Do you really want to remove this eBook from this device ?")
                                    .setCancelable(true)
                                    .setNeutralButton("Ok",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // buttonTag was captured when the button was tapped;
                                                    // only a non-empty list is checked before the index
                                                    // is used, after the dialog is confirmed.
                                                    if (books != null && books.size() > 0) {
                                                        deleteBook(books.get(buttonTag).getBookIdExist());
                                                    }
                                                }

                                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        } else {
                            Toast.makeText(context, "No internet connection. You need internet connection to remove book from the device.", Toast.LENGTH_LONG).show();
                        }

                    }
                }
            });

        }
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent but without attaching, as RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_book_list_row_view, parent, false);
        return new BookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BookViewHolder) holder).bind(books.get(position), position, listener);
    }

}

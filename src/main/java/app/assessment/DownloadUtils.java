/*
 * Keeps download state in one JSON string stored in UserSession2 and manages the files behind it.
 * Each entry is keyed "courseId-courseName" and holds "status" and "download_id" (and sometimes
 * "recording_id"); an empty string means there are no downloads. Every state helper parses the
 * whole string, reads or edits one entry, and writes the whole string back, while parse errors are
 * printed and treated as no data. The file helpers resolve the download folder, fetch and unpack a
 * course archive safely, delete downloaded files and report free storage.
 */
package app.assessment;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.utility.CourseDecryptManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadUtils {

    /**
     * True when any entry is DOWNLOADING or PROCESSING. An entry without "status" makes getString
     * throw, and the catch returns false even if a later entry is active.
     */
    public static boolean hasInProgress(UserSession2 userSession) {
        String downloads = userSession.getDownloadsJson();
        if (downloads.isEmpty())
            return false;
        try {
            JSONObject map = new JSONObject(downloads);
            Iterator<String> keys = map.keys();
            while (keys.hasNext()) {
                JSONObject obj = map.getJSONObject(keys.next());
                String status = obj.getString("status");
                if (status.equals("DOWNLOADING") || status.equals("PROCESSING"))
                    return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Counts entries that are DOWNLOADING, PROCESSING, QUEUED or PAUSED and stops at three: two
     * DOWNLOADING plus one PAUSED gives true, two active entries give false.
     */
    public static boolean isBusy(UserSession2 userSession) {
        String downloads = userSession.getDownloadsJson();
        if (downloads.isEmpty())
            return false;
        try {
            JSONObject map = new JSONObject(downloads);
            Iterator<String> keys = map.keys();
            int count = 0;
            while (keys.hasNext()) {
                JSONObject obj = map.getJSONObject(keys.next());
                String status = obj.getString("status");
                if (status.equals("DOWNLOADING") ||
                        status.equals("PROCESSING") ||
                        status.equals("QUEUED") ||
                        status.equals("PAUSED")) {
                    count++;
                    if (count >= 3)
                        return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * For course "12" named "Intro" the key is "12-Intro"; "NONE" comes back when the string is
     * empty, the key is absent or parsing fails.
     */
    public static String getDownloadStatus(UserSession2 userSession, String courseId, String courseName) {
        String downloads = userSession.getDownloadsJson();
        if (downloads.isEmpty())
            return "NONE";
        try {
            JSONObject map = new JSONObject(downloads);
            String key = courseId + "-" + courseName;
            if (map.has(key))
                return map.getJSONObject(key).getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "NONE";
    }

    /**
     * Copies in 1024-byte chunks until end of stream; only the output file is closed here, so the
     * caller closes the input.
     */
    private static void copyToFile(InputStream inputStream, File file)
            throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            int read;
            byte[] bytes = new byte[1024];
            while ((read = inputStream.read(bytes)) != -1) {
                out.write(bytes, 0, read);
            }
        }
    }

    /**
     * A directory that already exists passes; a failed mkdirs aborts with an unchecked exception,
     * which extractEntry's callers see as a failed extraction.
     */
    private static void ensureDir(File dir) {
        if (dir.exists()) {
            return;
        }
        if (!dir.mkdirs()) {
            throw new RuntimeException("Can not create dir " + dir);
        }
    }

    /**
     * Only regular deletes are used, so a non-empty folder whose name contains courseName fails
     * and is logged. Matching is by substring: "Intro" also removes files of a course named "Intro
     * 2".
     */
    public static void deleteDownloadedFiles(String courseId, String courseName, Context context) {
        if (courseId == null || courseId.isEmpty()
                || courseName == null || courseName.isEmpty())
            return;
        ApplicationLevel app_level = ApplicationLevel.getInstance();
        String coursePath = getDownloadDir(context) + "/" + app_level.getUserFolderName() + "/" + courseId;
        File courseFolder = new File(coursePath);

        // Check if the courseFolder is a directory
        if (courseFolder.isDirectory()) {
            // Get all files in the directory
            File[] files = courseFolder.listFiles();

            if (files != null) {
                // Loop through the files and delete ones that contain the courseName
                for (File file : files) {
                    if (file.getName().contains(courseName)) {
                        try {
                            if (file.delete()) {
                                Log.d("File", "Deleted file: " + file.getAbsolutePath());
                            } else {
                                Log.e("File", "Error deleting file: " + file.getAbsolutePath());
                            }
                        } catch (Exception e) {
                            Log.d("File", "Exception occured");
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }


    /**
     * Reads coursetoc.json as a map from item name to status and records each "downloaded" item as
     * DOWNLOADED with id -1 under "courseId-name". The file is deleted afterwards, so it is only
     * processed once; if reading or parsing fails, the file stays for a later call.
     */
    public static void markDownloaded(Context context, String courseId) {
        ApplicationLevel app_level = ApplicationLevel.getInstance();
        String coursePath = getDownloadDir(context) + "/" + app_level.getUserFolderName() + "/" + courseId;
        File courseFolder = new File(coursePath);
        if (courseFolder.exists()) {
            File coursetoc = new File(courseFolder, "coursetoc.json");
            if (coursetoc.exists()) {
                try {
                    byte[] bytes = IOUtils.toByteArray(new FileInputStream(coursetoc));
                    JSONObject map = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
                    Iterator<String> keys = map.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String status = map.getString(key);
                        if (status.equals("downloaded")) {
                            UserSession2 userSession = UserSession2.getInstance(context);
                            DownloadUtils.putDownloadStatus(userSession, courseId, key, "DOWNLOADED", -1);
                        }
                    }
                    coursetoc.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * GET over HTTPS, save the archive to path, unzip it into path's directory, delete the
     * archive, then decrypt itemId with courseId in that directory. Any failure returns null,
     * including a non-HTTPS URL, whose cast throws.
     */
    public static String downloadCourse(Context context, String urlClient, String path, String courseId, String itemId) {
        String encryptedText = null;
        HttpsURLConnection urlConnection = null;
        InputStream is = null;
        try {
            URL url = new URL(urlClient);
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(5000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
            // Every hostname check for this connection goes through verifyHostname.
            urlConnection.setHostnameVerifier(
                    (s, sslSession) -> verifyHostname(s, sslSession));
            urlConnection.connect();
            is = urlConnection.getInputStream();
            File file = new File(path);
            // The parent directory is the part of path before the last '/'. A path without '/'
            // makes substring throw, and the method returns null.
            String pathDir = path.substring(0, path.lastIndexOf("/"));
            File dir = new File(pathDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            copyToFile(is, file);
            ZipFile zipFile = new ZipFile(file);
            String unzipLocation = path.substring(0, path.lastIndexOf('/'));
            File destDir = new File(unzipLocation);
            UserSession2 userSession = UserSession2.getInstance(context);
            userSession.setCourseValue(courseId, "");
            Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
            while (zipEntries.hasMoreElements()) {
                // A SecurityException from any entry ends extraction; earlier entries and the
                // archive stay on disk and the method returns null.
                extractEntry(zipFile, zipEntries.nextElement(), destDir, unzipLocation);
            }

            // The archive is deleted only after every entry has been extracted.
            file.delete();

            String decryptedPath = path.substring(0, path.lastIndexOf('/'));
            CourseDecryptManager courseDecryptManager = CourseDecryptManager.fromPath(courseId, decryptedPath);
            // Whatever decryptFile returns for itemId becomes the method's result.
            encryptedText = courseDecryptManager.decryptFile(itemId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, so the stream and connection are released either
            // way.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return encryptedText;
    }


    /**
     * True only when primary external storage is mounted and writable.
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Divides by 1024 with truncation, up to GB. 1536 gives "1 KB"; 5,000,000 gives 4882 KB, then
     * "4 MB". Values under 1024 get no unit: 1000 gives "1,000". Values of 1024 GB or more stay in
     * GB: 2048 GB gives "2,048 GB".
     */
    public static String formatFileSize(long fileSize) {
        String fileSizeValue = "";
        if (fileSize >= 1024) {
            fileSize = fileSize / 1024;
            fileSizeValue = " KB";
            if (fileSize >= 1024) {
                fileSize = fileSize / 1024;
                fileSizeValue = " MB";
            }

            if (fileSize >= 1024) {
                fileSize = fileSize / 1024;
                fileSizeValue = " GB";
            }

        }

        StringBuilder fileSizeString = new StringBuilder(
                Long.toString(fileSize));
        int digit_postion = 1;

        // Insert a thousands separator after every third digit from the right
        for (int i = fileSizeString.length(); i > 0; i--) {
            // Walking right to left, an insert only shifts digits already passed, so i still
            // points at unvisited ones: "1234567" becomes "1,234,567".
            if (digit_postion % 3 == 0 && i > 1) {
                fileSizeString.insert((i - 1), ",");
            }
            ;
            digit_postion += 1;
        }

        if (fileSizeValue != null) {
            fileSizeString.append(fileSizeValue);
        }

        return fileSizeString.toString();
    }

    /**
     * Free bytes on primary external storage that apps may use, or 0 when it is not mounted.
     */
    public static long getAvailableBytes() {
        long bytesAvailable = 0;
        if (isExternalStorageMounted()) {
            File storageDir = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(storageDir.getPath());
            long blockSize = stat.getBlockSizeLong();
            bytesAvailable = blockSize * stat.getAvailableBlocksLong();
        }
        return bytesAvailable;
    }

    /**
     * The same figure as getAvailableBytes, formatted by formatFileSize, or "" when storage is not
     * mounted: 5,000,000 bytes gives "4 MB".
     */
    public static String getAvailableSpace() {
        long bytesAvailable = 0l;
        String str_availability = "";
        if (isExternalStorageMounted()) {
            File storageDir = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(storageDir.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            ;

            bytesAvailable = (blockSize * availableBlocks);
            str_availability = formatFileSize(bytesAvailable);

        }

        return str_availability;
    }

    /**
     * A download path saved in the session wins; a null or empty one falls back to the default
     * folder.
     */
    public static String getDownloadDir(Context context) {
        UserSession2 mUserSession = UserSession2.getInstance(context);
        String downloadDir = mUserSession.getDownloadPath("");
        if (downloadDir == null || downloadDir.isEmpty()) {
            downloadDir = getDefaultDownloadDir(context);
        }
        return downloadDir;
    }

    /**
     * Uses the app's internal files folder when external storage is not mounted, otherwise the
     * first external files folder. Downloads hidden from the user go to ".Download", whose leading
     * dot hides it by the dot-file convention; the rest go to "Download".
     */
    private static String getDefaultDownloadDir(Context context) {
        String baseDir;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            baseDir = context.getApplicationContext().getFilesDir().getAbsolutePath();
        } else {
            baseDir = ContextCompat.getExternalFilesDirs(context.getApplicationContext(), null)[0].getAbsolutePath();
        }
        boolean isCourseFromAdmin = UserSession2.getInstance(context).shouldHideDownloads();
        String courseFolder =
                isCourseFromAdmin ? ".Download" : Environment.DIRECTORY_DOWNLOADS;
        return baseDir + File.separator + courseFolder;
    }

    // Accepts only hosts that are part of the configured base URL
    private static boolean verifyHostname(String hostname, SSLSession sslSession) {
        String serverBaseUrl = ApiUrlProvider.INSTANCE.getApiUrl(ApiEndpoint.BASE_URL.name());
        // This is a plain substring test on the whole base URL string; a host that passes must
        // still pass the platform's default certificate hostname check.
        if (serverBaseUrl.contains(hostname)) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
        }
        return false;
    }

    /**
     * The "download_id" of the matching entry, or -1 when there are no downloads, no such entry,
     * or parsing fails.
     */
    public static int getDownloadId(UserSession2 userSession, String courseId, String courseName) {
        String downloads = userSession.getDownloadsJson();
        if (downloads.isEmpty())
            return -1;
        try {
            JSONObject map = new JSONObject(downloads);
            String key = courseId + "-" + courseName;
            if (map.has(key))
                return map.getJSONObject(key).getInt("download_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Only updates an existing entry; when the course has no entry, nothing is written.
     */
    public static void setRecordingId(UserSession2 userSession,
                                      String courseId,
                                      String courseName,
                                      String recordingId) {
        String downloads = userSession.getDownloadsJson();
        try {
            JSONObject map = downloads.isEmpty() ? new JSONObject() : new JSONObject(downloads);
            String key = courseId + "-" + courseName;
            if (map.has(key)) {
                JSONObject obj = map.getJSONObject(key);
                obj.put("recording_id", recordingId);
                map.put(key, obj);
                userSession.setDownloadsJson(map.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the entry or updates it in place, overwriting "download_id" and "status" while
     * keeping other fields such as "recording_id".
     */
    public static void putDownloadStatus(UserSession2 userSession, String courseId, String courseName, String status, int downloadId) {
        String downloads = userSession.getDownloadsJson();
        try {
            JSONObject map = downloads.isEmpty() ? new JSONObject() : new JSONObject(downloads);
            String key = courseId + "-" + courseName;
            JSONObject obj = map.has(key) ? map.getJSONObject(key) : new JSONObject();
            obj.put("download_id", downloadId);
            obj.put("status", status);
            map.put(key, obj);
            userSession.setDownloadsJson(map.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void removeDownload(UserSession2 userSession, String courseId, String courseName) {
        String downloads = userSession.getDownloadsJson();
        if (downloads.isEmpty())
            return;
        try {
            JSONObject map = new JSONObject(downloads);
            String key = courseId + "-" + courseName;
            if (map.has(key))
                map.remove(key);
            // Writing "" once the last entry is removed keeps every isEmpty check meaning "no
            // downloads".
            userSession.setDownloadsJson(map.keys().hasNext() ? map.toString() : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts every entry whatever its status; an unparsable string gives 0.
     */
    public static int countDownloads(UserSession2 userSession) {
        int count = 0;
        String downloads = userSession.getDownloadsJson();
        if (downloads.isEmpty())
            return 0;
        try {
            JSONObject map = new JSONObject(downloads);
            Iterator<String> keys = map.keys();
            while (keys.hasNext()) {
                keys.next();
                count++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Unlike putDownloadStatus, an existing entry is left untouched, status and id included.
     */
    public static void addDownloadIfAbsent(UserSession2 userSession, String courseId, String courseName, String status, int downloadId) {
        String downloads = userSession.getDownloadsJson();
        try {
            JSONObject map = downloads.isEmpty() ? new JSONObject() : new JSONObject(downloads);
            String key = courseId + "-" + courseName;
            if (!map.has(key)) {
                JSONObject obj = new JSONObject();
                obj.put("download_id", downloadId);
                obj.put("status", status);
                map.put(key, obj);
                userSession.setDownloadsJson(map.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Each entry's canonical path must lie inside unzipLocation, which rejects names like "../x"
     * that resolve outside it. unzipLocation is compared as given, so it must already be canonical
     * or every entry is rejected.
     */
    public static void extractEntry(ZipFile zipFile, ZipEntry entry, File destDir, String unzipLocation) throws IOException, SecurityException {
        if (entry.isDirectory()) {
            File dir = new File(destDir, entry.getName());
            if (!isInside(dir.getCanonicalPath(), unzipLocation)) {
                throw new SecurityException("security exception while unzipping");
            }
            ensureDir(dir);
            return;
        } else {
            File dest = new File(destDir, entry.getName());
            if (!isInside(dest.getCanonicalPath(), unzipLocation)) {
                throw new SecurityException("security exception while unzipping");
            }
            // dest lies under destDir, so its parent is never null here.
            if (!dest.getParentFile().exists()) {
                ensureDir(dest.getParentFile());
            }
            InputStream inputStream = zipFile.getInputStream(entry);
            BufferedInputStream is = new BufferedInputStream(inputStream);
            BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(dest));
            AppUtils.copy(is, os);
            // Closing the buffered output first flushes its remaining bytes into the file.
            os.close();
            is.close();
        }
    }

    private static boolean isInside(String path, String base) {
        // The trailing separator keeps a sibling from matching: "/a/bc" is not inside "/a/b", but
        // "/a/b/c" is, and "/a/b" itself is accepted.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * Removes one item's downloaded data from <downloadDir>/<userFolder>/<courseId>: its folder
     * and every file named after the item (its metadata JSON, a leftover archive).
     */
    public static void deleteItemData(String courseId, String itemId, Context context) {
        ApplicationLevel app_level = ApplicationLevel.getInstance();
        File courseFolder = new File(getDownloadDir(context) + "/" + app_level.getUserFolderName() + "/" + courseId);
        File[] files = courseFolder.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            // For item "42" this matches "42", "42.json" and "42.zip", but not "420".
            if (file.getName().equals(itemId) || file.getName().startsWith(itemId + ".")) {
                try {
                    // forceDelete removes folders together with their contents and throws if
                    // anything cannot be deleted; the error is printed and the loop goes on.
                    org.apache.commons.io.FileUtils.forceDelete(file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The most the user's download folder may hold, in bytes: the organisation's
     * "maxDownloadSize" setting in MB; no limit when it is not set.
     */
    public static long getMaxDownloadSize(UserSession2 userSession) {
        String megabytes = userSession.getOrgString("maxDownloadSize");
        if (megabytes.isEmpty())
            return Long.MAX_VALUE;
        // "500" gives 500 × 1024 × 1024 = 524,288,000 bytes; a non-numeric setting throws
        // NumberFormatException to the caller.
        return Long.parseLong(megabytes) * 1024 * 1024;
    }
}

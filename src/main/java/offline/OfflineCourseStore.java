/*
 * Keeps JSON records as plain UTF-8 files under the app's private files folder, one file per key,
 * read and written with commons-io. read and write never throw, so callers treat "" as "nothing
 * stored". saveProgress is the one read-modify-write step, and it is synchronized so concurrent
 * saves in this process do not lose each other's entries.
 */
package offline;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON kept on the device for offline use, one file per record under the app's files folder
 * ("offline/<name>"): the downloaded books of each user, older per-book records, the courses of
 * each package as last loaded, and each user's course progress.
 */
public class OfflineCourseStore {

    /**
     * The name is used unchanged as the file name, so a book id becomes the file name of its
     * legacy record.
     */
    private static File file(Context context, String name) {
        return new File(new File(context.getFilesDir(), "offline"), name);
    }

    private static String read(Context context, String name) {
        File file = file(context, name);
        // A missing file and an unreadable one both yield "", and callers cannot tell them apart.
        if (!file.exists()) {
            return "";
        }
        try {
            return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Writes the record; returns its size in bytes, or -1 when it could not be written. */
    private static long write(Context context, String name, String json) {
        try {
            FileUtils.writeStringToFile(file(context, name), json, StandardCharsets.UTF_8);
            return json.length();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** The user's downloaded books as {"data": [book JSON, ...]}; "" when none were stored. */
    public static String getBookList(String userId, Context context) {
        return read(context, "books_" + userId);
    }

    public static long storeBookList(String userId, Context context, String json) {
        return write(context, "books_" + userId, json);
    }

    /** A book kept as separate records (older downloads): its own record; "" when absent. */
    public static String getLegacyBookJson(String bookId, Context context) {
        return read(context, bookId);
    }

    public static void deleteFile(String name, Context context) {
        // The result of File.delete is ignored, so a missing file or a failed delete passes
        // silently.
        file(context, name).delete();
    }

    /** The courses of a package as last loaded online (the server's reply); "" when none was kept. */
    public static String readCourses(String packageId, Context context) {
        return read(context, "package_courses_" + packageId);
    }

    public static long saveCourses(String packageId, Context context, String json) {
        return write(context, "package_courses_" + packageId, json);
    }

    /** Keeps a course's progress (percent) for the user, in the record {courseId: progress}. */
    public static synchronized void saveProgress(Context context, String userId, String courseId, int progress) throws JSONException {
        // Example: with {"c1":40} stored, saving c2 at 75 writes {"c1":40,"c2":75}, and saving c1
        // again replaces its 40. Stored text that is not valid JSON makes the JSONObject
        // constructor throw JSONException to the caller.
        String stored = read(context, "course_progress_" + userId);
        JSONObject progressByCourse = stored.isEmpty() ? new JSONObject() : new JSONObject(stored);
        progressByCourse.put(courseId, progress);
        write(context, "course_progress_" + userId, progressByCourse.toString());
    }
}

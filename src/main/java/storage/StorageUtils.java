/*
 * Builds per-name folder paths under the app's own storage.
 */
package storage;

import android.content.Context;

import java.io.File;

/**
 * Folders the app keeps its files in.
 */
public class StorageUtils {

    /** The named folder under the app's external files (or internal files when there are none). */
    public static String getDirectory(Context context, String name) {
        File base = context.getExternalFilesDir(null);
        File directory = new File(base != null ? base : context.getFilesDir(), name);
        // The result of mkdirs is ignored: the path comes back even when it returns false, as it
        // does for a folder that already exists.
        directory.mkdirs();
        return directory.getAbsolutePath();
    }
}

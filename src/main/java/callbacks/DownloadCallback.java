package callbacks;

/**
 * Progress of a course item task (marking an item complete): started, done, or failed.
 */
public interface DownloadCallback {

    void onTaskStarted();

    void onNoInternet();

    void onError(String message);

    void onItemCompleted(String courseId, String itemId);
}

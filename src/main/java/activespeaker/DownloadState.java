/*
 * Process-wide static flags that any screen reads or assigns directly; each starts false when the
 * process starts.
 */
package activespeaker;

/**
 * E-book download state shared by every tab of the book list: whether a download is running,
 * whether one was started since the lists were loaded, and whether the lists must be reloaded.
 */
public class DownloadState {
    public static boolean downloadInProgress = false;
    public static boolean downloadStarted = false;
    public static boolean listRefreshRequired = false;
}

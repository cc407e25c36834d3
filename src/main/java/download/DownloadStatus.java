/*
 * The constant names are matched to Fetch's status names through DownloadItem's valueOf.
 */
package download;

/**
 * The state of a download, as the download library (Fetch) reports it.
 */
public enum DownloadStatus {
    NONE, QUEUED, DOWNLOADING, PAUSED, COMPLETED, CANCELLED, FAILED, REMOVED, DELETED, ADDED
}

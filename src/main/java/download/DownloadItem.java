/*
 * Wraps a Fetch Download. getStatus converts Fetch's status by enum name, so DownloadStatus must
 * have a constant for every Fetch status name or valueOf throws.
 */
package download;

import com.tonyodev.fetch2.Download;

/**
 * One download held by the download library, seen through the app's own names.
 */
public class DownloadItem {

    private final Download download;

    DownloadItem(Download download) {
        this.download = download;
    }

    public DownloadStatus getStatus() {
        return DownloadStatus.valueOf(download.getStatus().name());
    }
}

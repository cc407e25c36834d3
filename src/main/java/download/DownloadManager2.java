/*
 * A singleton whose get returns itself. init configures Fetch's default instance, which
 * setListener, cancel and publish all use. setListener registers the change handler and publishes
 * at once. Every status-changing callback republishes by asking Fetch for all downloads
 * asynchronously and wrapping each one in a DownloadItem for the listener. Block and progress
 * updates are ignored, so progress alone triggers nothing.
 */
package download;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Error;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2core.DownloadBlock;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's entry to the download library (Fetch): init sets its configuration once at start;
 * get() gives the manager, whose listener receives the list of downloads at once and again after
 * every change, and which cancels a download by id.
 */
public class DownloadManager2 {

    public static final DownloadManager2 INSTANCE = new DownloadManager2();

    /** Receives every download the library holds. */
    public interface Listener {
        void onDownloads(List<DownloadItem> downloads);
    }

    /**
     * Holds at most one listener; setting another replaces it.
     */
    private Listener listener;
    private final FetchListener changes = new FetchListener() {
        @Override
        public void onAdded(Download download) {
            publish();
        }

        @Override
        public void onQueued(Download download, boolean waitingOnNetwork) {
            publish();
        }

        @Override
        public void onWaitingNetwork(Download download) {
            publish();
        }

        @Override
        public void onCompleted(Download download) {
            publish();
        }

        @Override
        public void onError(Download download, Error error, Throwable throwable) {
            publish();
        }

        // Left empty so that frequent per-block updates cause no publish.
        @Override
        public void onDownloadBlockUpdated(Download download, DownloadBlock downloadBlock, int totalBlocks) {
        }

        @Override
        public void onStarted(Download download, List<? extends DownloadBlock> downloadBlocks, int totalBlocks) {
            publish();
        }

        // Left empty so that progress ticks do not reload the whole download list.
        @Override
        public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
        }

        @Override
        public void onPaused(Download download) {
            publish();
        }

        @Override
        public void onResumed(Download download) {
            publish();
        }

        @Override
        public void onCancelled(Download download) {
            publish();
        }

        @Override
        public void onRemoved(Download download) {
            publish();
        }

        @Override
        public void onDeleted(Download download) {
            publish();
        }
    };

    private DownloadManager2() {
    }

    public void init(DownloadConfig config) {
        Fetch.Impl.setDefaultInstanceConfiguration(config.fetchConfiguration);
    }

    public DownloadManager2 get() {
        return this;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        Fetch.Impl.getDefaultInstance().addListener(changes);
        // Publishes right away, so a new listener gets the current list without waiting for a
        // change.
        publish();
    }

    public void cancel(int id) {
        Fetch.Impl.getDefaultInstance().cancel(id);
    }

    private void publish() {
        // Read once, so the callback reports to the listener that was current when the request was
        // made, even if it is replaced meanwhile.
        Listener current = listener;
        if (current == null) {
            return;
        }
        // getDownloads answers asynchronously through the callback, and every publish re-reads the
        // whole list, not just the download that changed.
        Fetch.Impl.getDefaultInstance().getDownloads(downloads -> {
            List<DownloadItem> items = new ArrayList<>();
            for (Download download : downloads) {
                items.add(new DownloadItem(download));
            }
            current.onDownloads(items);
        });
    }
}

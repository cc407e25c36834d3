package com.tonyodev.fetch2;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Fetch2's FetchImpl, which no registry serves. Downloads run over OkHttp on a pool
 * of background threads (the configured concurrent limit); a transfer broken by an I/O error is
 * retried up to the configured number of times. A download waits (still QUEUED) while no network
 * is connected, unless its network type is GLOBAL_OFF. Downloads are saved in SharedPreferences: one
 * that was transferring when the process ended is QUEUED again on the next start, and resuming
 * continues from the bytes already in its file (HTTP Range).
 */
class FetchImpl implements Fetch {

    private static final String TAG = "Fetch";
    private static final String PREFS = "fetch2_downloads";
    private static final long PROGRESS_INTERVAL_MILLIS = 300;

    private final FetchConfiguration configuration;
    private final SharedPreferences prefs;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor;
    private final OkHttpClient client = new OkHttpClient();
    private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, DownloadInfo> downloads = new LinkedHashMap<>();
    private volatile boolean closed;

    FetchImpl(FetchConfiguration configuration) {
        this.configuration = configuration;
        prefs = configuration.appContext.getSharedPreferences(PREFS, 0);
        executor = Executors.newFixedThreadPool(Math.max(1, configuration.concurrentLimit));
        for (Object value : prefs.getAll().values()) {
            try {
                DownloadInfo info = DownloadInfo.fromJson(new JSONObject((String) value));
                // A restored QUEUED download is not started here until resume() or a new enqueue
                // of its id; Fetch2's queue picks queued downloads up on its own.
                if (info.status == Status.DOWNLOADING) {
                    info.status = Status.QUEUED;
                }
                downloads.put(info.id, info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Fetch addListener(FetchListener listener) {
        listeners.add(listener);
        return this;
    }

    @Override
    public Fetch removeListener(FetchListener listener) {
        listeners.remove(listener);
        return this;
    }

    @Override
    public Fetch enqueue(Request request, Func<Request> func, Func<Error> func2) {
        // A closed instance reports FETCH_ALREADY_CLOSED through func2 here; Fetch2 throws a
        // FetchException instead, as it does for most calls after close().
        if (closed) {
            if (func2 != null) func2.call(Error.FETCH_ALREADY_CLOSED);
            return this;
        }
        DownloadInfo info = DownloadInfo.from(request);
        synchronized (this) {
            DownloadInfo previous = downloads.get(info.id);
            if (previous != null) {
                previous.run++;
            }
            info.status = Status.QUEUED;
            downloads.put(info.id, info);
            save(info);
        }
        DownloadInfo snapshot = info.copy();
        notifyListeners(listener -> listener.onAdded(snapshot));
        notifyListeners(listener -> listener.onQueued(snapshot, false));
        if (func != null) func.call(request);
        start(info.id);
        return this;
    }

    @Override
    public Fetch getDownloads(Func<List<Download>> func) {
        List<Download> list = new ArrayList<>();
        synchronized (this) {
            for (DownloadInfo info : downloads.values()) {
                list.add(info.copy());
            }
        }
        Collections.sort(list, Comparator.comparingLong(d -> ((DownloadInfo) d).created));
        func.call(list);
        return this;
    }

    @Override
    public Fetch hasActiveDownloads(boolean includeAddedDownloads, Func<Boolean> func) {
        boolean active = false;
        synchronized (this) {
            for (DownloadInfo info : downloads.values()) {
                if (info.status == Status.QUEUED || info.status == Status.DOWNLOADING
                        || (includeAddedDownloads && info.status == Status.ADDED)) {
                    active = true;
                    break;
                }
            }
        }
        func.call(active);
        return this;
    }

    @Override
    public Fetch pause(int id) {
        DownloadInfo snapshot = change(id, Status.PAUSED, Status.QUEUED, Status.DOWNLOADING);
        if (snapshot != null) notifyListeners(listener -> listener.onPaused(snapshot));
        return this;
    }

    @Override
    public Fetch resume(int id) {
        DownloadInfo snapshot = change(id, Status.QUEUED, Status.PAUSED, Status.QUEUED);
        if (snapshot != null) {
            notifyListeners(listener -> listener.onResumed(snapshot));
            start(id);
        }
        return this;
    }

    @Override
    public Fetch cancel(int id) {
        DownloadInfo snapshot = change(id, Status.CANCELLED, Status.QUEUED, Status.DOWNLOADING, Status.PAUSED, Status.FAILED);
        if (snapshot != null) notifyListeners(listener -> listener.onCancelled(snapshot));
        return this;
    }

    @Override
    public Fetch remove(int id) {
        DownloadInfo snapshot = forget(id, Status.REMOVED);
        if (snapshot != null) notifyListeners(listener -> listener.onRemoved(snapshot));
        return this;
    }

    @Override
    public Fetch delete(int id) {
        DownloadInfo snapshot = forget(id, Status.DELETED);
        if (snapshot != null) {
            new File(snapshot.file).delete();
            notifyListeners(listener -> listener.onDeleted(snapshot));
        }
        return this;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
        listeners.clear();
        synchronized (this) {
            for (DownloadInfo info : downloads.values()) {
                info.run++;
                if (info.status == Status.DOWNLOADING) {
                    info.status = Status.QUEUED;
                    save(info);
                }
            }
        }
        executor.shutdownNow();
    }

    /** Moves a download in one of the given states to the new one; null when it is in none. */
    private synchronized DownloadInfo change(int id, Status to, Status... from) {
        DownloadInfo info = downloads.get(id);
        if (info == null) return null;
        for (Status status : from) {
            if (info.status == status) {
                info.run++;
                info.status = to;
                save(info);
                return info.copy();
            }
        }
        return null;
    }

    private synchronized DownloadInfo forget(int id, Status status) {
        DownloadInfo info = downloads.remove(id);
        if (info == null) return null;
        info.run++;
        info.status = status;
        prefs.edit().remove(String.valueOf(id)).apply();
        return info.copy();
    }

    private void save(DownloadInfo info) {
        try {
            prefs.edit().putString(String.valueOf(info.id), info.toJson().toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void notifyListeners(Consumer<FetchListener> event) {
        uiHandler.post(() -> {
            for (FetchListener listener : listeners) {
                event.accept(listener);
            }
        });
    }

    private void start(int id) {
        if (closed) return;
        final int run;
        synchronized (this) {
            DownloadInfo info = downloads.get(id);
            if (info == null || info.status != Status.QUEUED) return;
            run = ++info.run;
        }
        // Jobs run in the order they reach the pool; the stored Priority never ranks them, unlike
        // Fetch2, which starts higher-priority downloads first.
        executor.execute(() -> transfer(id, run));
    }

    /** True while this transfer is still the current one for the download. */
    private synchronized boolean current(DownloadInfo info, int run) {
        return !closed && downloads.get(info.id) == info && info.run == run;
    }

    private boolean networkConnected() {
        ConnectivityManager manager = configuration.appContext.getSystemService(ConnectivityManager.class);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    private void transfer(int id, int run) {
        DownloadInfo info;
        synchronized (this) {
            info = downloads.get(id);
            if (info == null || info.run != run || info.status != Status.QUEUED) return;
        }
        // Any connected network lets a download start here, so WIFI_ONLY does not wait for Wi-Fi;
        // Fetch2 holds such a download until a Wi-Fi network is up.
        if (info.networkType != NetworkType.GLOBAL_OFF && !networkConnected()) {
            DownloadInfo waiting = info.copy();
            notifyListeners(listener -> listener.onWaitingNetwork(waiting));
            while (!networkConnected()) {
                if (!current(info, run)) return;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        synchronized (this) {
            if (!current(info, run) || info.status != Status.QUEUED) return;
            info.status = Status.DOWNLOADING;
            save(info);
        }
        DownloadInfo started = info.copy();
        List<DownloadBlock> blocks = Collections.singletonList(started);
        notifyListeners(listener -> listener.onStarted(started, blocks, 1));
        int attempt = 0;
        while (true) {
            try {
                if (copy(info, run)) {
                    DownloadInfo done;
                    synchronized (this) {
                        if (!current(info, run)) return;
                        info.status = Status.COMPLETED;
                        info.total = info.downloaded;
                        save(info);
                        done = info.copy();
                    }
                    notifyListeners(listener -> listener.onCompleted(done));
                }
                return;
            } catch (HttpStatusException e) {
                fail(info, run, Error.REQUEST_NOT_SUCCESSFUL, e);
                return;
            } catch (IOException e) {
                if (!current(info, run)) return;
                if (attempt++ >= configuration.autoRetryMaxAttempts) {
                    fail(info, run, Error.UNKNOWN_IO_ERROR, e);
                    return;
                }
                if (configuration.loggingEnabled) Log.d(TAG, "retrying " + info.url + ": " + e);
            }
        }
    }

    private void fail(DownloadInfo info, int run, Error error, Throwable throwable) {
        DownloadInfo failed;
        synchronized (this) {
            if (!current(info, run)) return;
            info.status = Status.FAILED;
            info.error = error;
            save(info);
            failed = info.copy();
        }
        notifyListeners(listener -> listener.onError(failed, error, throwable));
    }

    /** Saves the body into the file, continuing a partial file; false when stopped on the way. */
    private boolean copy(DownloadInfo info, int run) throws IOException {
        File file = new File(info.file);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        long offset = file.exists() ? file.length() : 0;
        okhttp3.Request.Builder request = new okhttp3.Request.Builder().url(info.url);
        if (offset > 0) request.header("Range", "bytes=" + offset + "-");
        try (Response response = client.newCall(request.build()).execute()) {
            if (response.code() == 416 && offset > 0) {
                // the file is already whole
                info.downloaded = offset;
                return true;
            }
            if (!response.isSuccessful()) {
                throw new HttpStatusException(response.code());
            }
            boolean append = offset > 0 && response.code() == 206;
            if (!append) offset = 0;
            ResponseBody body = response.body();
            long length = body.contentLength();
            synchronized (this) {
                info.downloaded = offset;
                info.total = length < 0 ? -1 : offset + length;
            }
            long startTime = System.currentTimeMillis();
            long lastReport = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (!current(info, run)) return false;
                    out.write(buffer, 0, read);
                    info.downloaded += read;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= PROGRESS_INTERVAL_MILLIS) {
                        lastReport = now;
                        long elapsed = Math.max(1, now - startTime);
                        long bytesPerSecond = (info.downloaded - offset) * 1000 / elapsed;
                        long eta = info.total < 0 || bytesPerSecond == 0 ? -1
                                : (info.total - info.downloaded) * 1000 / bytesPerSecond;
                        DownloadInfo progress = info.copy();
                        notifyListeners(listener -> listener.onProgress(progress, eta, bytesPerSecond));
                    }
                }
            }
            return current(info, run);
        }
    }

    private static class HttpStatusException extends IOException {
        HttpStatusException(int code) {
            super("HTTP " + code);
        }
    }
}

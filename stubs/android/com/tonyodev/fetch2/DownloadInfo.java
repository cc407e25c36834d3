package com.tonyodev.fetch2;

import android.net.Uri;

import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Extras;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Fetch2's DownloadInfo, which no registry serves: the Download record Fetch keeps
 * (and saves as JSON) for each request. Listeners and callers receive copies.
 */
class DownloadInfo implements Download, DownloadBlock {

    int id;
    String url;
    String file;
    String tag;
    Map<String, String> extras = new HashMap<>();
    Priority priority = Priority.NORMAL;
    NetworkType networkType = NetworkType.ALL;
    Status status = Status.NONE;
    Error error = Error.NONE;
    long downloaded;
    long total = -1;
    long created;
    /** Raised each time a transfer starts, so an older transfer of the same download stops. */
    transient int run;

    static DownloadInfo from(Request request) {
        DownloadInfo info = new DownloadInfo();
        info.id = request.getId();
        info.url = request.getUrl();
        info.file = request.getFile();
        info.tag = request.getTag();
        info.extras = request.getExtras().getMap();
        info.priority = request.getPriority();
        info.networkType = request.getNetworkType();
        info.created = System.currentTimeMillis();
        return info;
    }

    DownloadInfo copy() {
        DownloadInfo copy = new DownloadInfo();
        copy.id = id;
        copy.url = url;
        copy.file = file;
        copy.tag = tag;
        copy.extras = new HashMap<>(extras);
        copy.priority = priority;
        copy.networkType = networkType;
        copy.status = status;
        copy.error = error;
        copy.downloaded = downloaded;
        copy.total = total;
        copy.created = created;
        return copy;
    }

    /**
     * Fetch2 keeps its downloads in a Room database; here each record becomes one JSON object,
     * which fromJson reads back key for key.
     */
    JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("id", id)
                .put("url", url)
                .put("file", file)
                .put("tag", tag == null ? JSONObject.NULL : tag)
                .put("extras", new JSONObject(extras))
                .put("priority", priority.name())
                .put("networkType", networkType.name())
                .put("status", status.name())
                .put("error", error.name())
                .put("downloaded", downloaded)
                .put("total", total)
                .put("created", created);
    }

    static DownloadInfo fromJson(JSONObject json) throws JSONException {
        DownloadInfo info = new DownloadInfo();
        info.id = json.getInt("id");
        info.url = json.getString("url");
        info.file = json.getString("file");
        info.tag = json.isNull("tag") ? null : json.getString("tag");
        JSONObject extras = json.getJSONObject("extras");
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            info.extras.put(key, extras.isNull(key) ? null : extras.getString(key));
        }
        info.priority = Priority.valueOf(json.getString("priority"));
        info.networkType = NetworkType.valueOf(json.getString("networkType"));
        info.status = Status.valueOf(json.getString("status"));
        info.error = Error.valueOf(json.getString("error"));
        info.downloaded = json.getLong("downloaded");
        info.total = json.getLong("total");
        info.created = json.getLong("created");
        return info;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getFile() {
        return file;
    }

    @Override
    public Uri getFileUri() {
        return Uri.fromFile(new File(file));
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public Extras getExtras() {
        return new Extras(extras);
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public Error getError() {
        return error;
    }

    @Override
    public long getDownloaded() {
        return downloaded;
    }

    @Override
    public long getTotal() {
        return total;
    }

    @Override
    public int getProgress() {
        if (total <= 0) {
            return status == Status.COMPLETED ? 100 : -1;
        }
        return (int) (downloaded * 100 / total);
    }

    @Override
    public int getDownloadId() {
        return id;
    }

    /**
     * Here one block always spans the whole file from byte 0, while Fetch2 can split a download
     * into several blocks fetched in parallel.
     */
    @Override
    public long getStartByte() {
        return 0;
    }

    @Override
    public long getEndByte() {
        return total;
    }

    @Override
    public long getDownloadedBytes() {
        return downloaded;
    }
}

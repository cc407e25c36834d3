/*
 * Fetch2's Download also has getGroup() and getRequest(); these are absent.
 */
package com.tonyodev.fetch2;

import android.net.Uri;

import com.tonyodev.fetch2core.Extras;

/**
 * Stand-in for Fetch2's Download, which no registry serves: a snapshot of one download's state as
 * Fetch holds it.
 */
public interface Download {

    int getId();

    String getUrl();

    String getFile();

    Uri getFileUri();

    String getTag();

    Extras getExtras();

    Status getStatus();

    Error getError();

    /** Bytes saved so far. */
    long getDownloaded();

    /** The file's size in bytes; -1 while unknown. */
    long getTotal();

    /** 0 to 100; -1 while the size is unknown. */
    int getProgress();
}

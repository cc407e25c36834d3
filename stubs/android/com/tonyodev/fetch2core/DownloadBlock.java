package com.tonyodev.fetch2core;

/**
 * Stand-in for Fetch2's DownloadBlock (com.tonyodev.fetch2core), which no registry serves: one
 * byte range of a download. This stand-in downloads each file as a single block.
 */
public interface DownloadBlock {

    int getDownloadId();

    long getStartByte();

    long getEndByte();

    /**
     * Fetch2's DownloadBlock also gives the block's position and progress, which this stub leaves
     * out.
     */
    long getDownloadedBytes();
}

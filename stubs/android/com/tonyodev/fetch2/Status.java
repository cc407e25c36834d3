package com.tonyodev.fetch2;

/**
 * Stand-in for Fetch2's Status, which no registry serves: the states of a download.
 */
public enum Status {
    /**
     * Fetch2's Status entries each carry an int value, which these lack.
     */
    NONE, QUEUED, DOWNLOADING, PAUSED, COMPLETED, CANCELLED, FAILED, REMOVED, DELETED, ADDED
}

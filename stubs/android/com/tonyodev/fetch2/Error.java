package com.tonyodev.fetch2;

/**
 * Stand-in for Fetch2's Error, which no registry serves: why a download or a request failed.
 */
public enum Error {
    /**
     * Fetch2's Error has many more constants, each carrying an int value.
     */
    NONE, UNKNOWN, REQUEST_NOT_SUCCESSFUL, CONNECTION_TIMED_OUT, UNKNOWN_IO_ERROR, FETCH_ALREADY_CLOSED
}

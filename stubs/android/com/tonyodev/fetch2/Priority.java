package com.tonyodev.fetch2;

/**
 * Stand-in for Fetch2's Priority, which no registry serves: queued downloads of higher priority
 * start first.
 */
public enum Priority {
    /**
     * Fetch2's Priority entries each carry an int value, which these lack.
     */
    LOW, NORMAL, HIGH
}

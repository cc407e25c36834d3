package com.tonyodev.fetch2;

/**
 * Stand-in for Fetch2's NetworkType, which no registry serves: the networks a download may use.
 */
public enum NetworkType {
    /**
     * Fetch2's NetworkType entries each carry an int value, which these lack.
     */
    GLOBAL_OFF, ALL, WIFI_ONLY, UNMETERED
}

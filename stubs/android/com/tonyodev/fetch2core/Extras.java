package com.tonyodev.fetch2core;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Fetch2's Extras (com.tonyodev.fetch2core), which no registry serves: the string
 * key/value pairs a request carries along with its download.
 */
public class Extras {

    private final Map<String, String> data;

    public Extras(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    /**
     * Fetch2's Extras also reads single values by key and type.
     */
    public Map<String, String> getMap() {
        return new HashMap<>(data);
    }
}

package com.facebook.stetho;

import android.content.Context;

/**
 * Stand-in for Facebook's Stetho debug bridge, which no registry serves. Stetho opens the app to
 * Chrome's developer tools; there is no such debugger here, so initialising it only records
 * that the app asked for it.
 */
public final class Stetho {

    private static Context initialized;

    public static void initializeWithDefaults(Context context) {
        initialized = context.getApplicationContext();
    }
}

/*
 * A one-call wrapper over MultiDex.install, which must run before any class from a secondary dex
 * is loaded.
 */
package dex;

import android.content.Context;

import androidx.multidex.MultiDex;

/**
 * Loads the app's secondary dex files where the platform doesn't.
 */
public class DexHelper {

    public static void install(Context context) {
        MultiDex.install(context);
    }
}

/*
 * Thin wrapper over android.util.Log. Debug, info and warning lines all go out under the one fixed
 * tag.
 */
package logging

import android.util.Log

/**
 * Log lines of the meeting code, under one tag.
 */
object Logger {
    private const val TAG = "Meeting"

    fun d(message: String) {
        Log.d(TAG, message)
    }

    fun i(message: String) {
        Log.i(TAG, message)
    }

    fun w(message: String) {
        Log.w(TAG, message)
    }
}

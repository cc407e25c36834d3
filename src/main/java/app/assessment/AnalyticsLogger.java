/*
 * Sends one named event with its parameter bundle to Firebase Analytics, using the instance for
 * the given context.
 */
package app.assessment;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogger {

    public static void logEvent(Context context, android.os.Bundle params, String eventName) {
        FirebaseAnalytics analyticsInstance = FirebaseAnalytics.getInstance(context);
        analyticsInstance.logEvent(eventName, params);
    }
}

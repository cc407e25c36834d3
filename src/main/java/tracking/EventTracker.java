/*
 * Sends each event with a single property named value holding the given string.
 */
package tracking;

import java.util.Collections;

import app.assessment.AnalyticsTracker;

/**
 * Named screen events with one value (such as a course title), sent through AnalyticsTracker.
 */
public class EventTracker {

    /**
     * One shared instance; the class keeps no state.
     */
    public static final EventTracker instance = new EventTracker();

    public void trackEvent(String name, String value) {
        AnalyticsTracker.trackEvent(name, Collections.singletonMap("value", value));
    }
}

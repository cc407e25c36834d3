/*
 * Builds a three-key map for a started course item and hands it to AnalyticsTracker, which drops
 * it unless analytics is running.
 */
package app.assessment;

import java.util.HashMap;
import java.util.Map;

/**
 * Course item analytics: sends "course_item_started" through AnalyticsTracker.
 */
public class AnalyticsTracker2 {

    /**
     * Created eagerly when the class loads, and getInstance always returns this one object.
     */
    private static final AnalyticsTracker2 instance = new AnalyticsTracker2();

    public static AnalyticsTracker2 getInstance() {
        return instance;
    }

    public void trackItemStarted(String itemId, String courseId, String description) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("itemId", itemId);
        properties.put("courseId", courseId);
        properties.put("description", description);
        AnalyticsTracker.trackEvent("course_item_started", properties);
    }
}

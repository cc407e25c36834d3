/*
 * Stores the application in AnalyticsTracker's static mApp field; readers of that field see it
 * only after init runs.
 */
package startup;

import com.galridex.applicationlevel.ApplicationLevel;

import app.assessment.AnalyticsTracker;

/**
 * Wires the application object into the static access points that the rest of startup reads
 * (the API URLs read the session through AnalyticsTracker).
 */
public class Bootstrap {

    public static void init(ApplicationLevel app) {
        AnalyticsTracker.mApp = app;
    }
}

package backend;

import java.util.List;

/**
 * Backend replacement for the app's server: the areas it serves. A new routes class is added to
 * this list, one line each.
 */
public final class RouteList {

    static final List<Routes> ALL = List.of(
            new LoginRoutes(),
            new CourseRoutes(),
            new AssessmentRoutes(),
            new DownloadRoutes(),
            new CommunityRoutes(),
            new PurchaseRoutes(),
            new HomeRoutes(),
            new LiveRoutes()
    );

    private RouteList() {
    }
}

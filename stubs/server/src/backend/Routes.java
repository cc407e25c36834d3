package backend;

/**
 * Backend replacement for the app's server: one area's paths (login, courses, ...). Each area is
 * one class implementing this, listed once in RouteList.
 */
public interface Routes {

    void register(Router router, DataStore store);
}

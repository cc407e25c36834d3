package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.Func;

import java.util.List;

/**
 * Stand-in for Fetch2's Fetch, which no registry serves: a download manager that saves files
 * from URLs on background threads, keeps its downloads across restarts and reports their changes
 * to its listeners on the main thread. Results of calls (Func) are handed over on the calling
 * thread.
 */
public interface Fetch {

    Fetch addListener(FetchListener listener);

    Fetch removeListener(FetchListener listener);

    Fetch enqueue(Request request, Func<Request> func, Func<Error> func2);

    Fetch getDownloads(Func<List<Download>> func);

    Fetch hasActiveDownloads(boolean includeAddedDownloads, Func<Boolean> func);

    Fetch pause(int id);

    Fetch resume(int id);

    Fetch cancel(int id);

    Fetch remove(int id);

    Fetch delete(int id);

    boolean isClosed();

    void close();

    /** The shared instance, built from the configuration set once at start. */
    final class Impl {

        /**
         * Fetch2's Impl also has getInstance(configuration), which builds a separate instance;
         * here only the shared one exists.
         */
        private static FetchConfiguration defaultConfiguration;
        private static Fetch defaultInstance;

        private Impl() {
        }

        /** The configuration of the default instance; one made from another configuration is closed. */
        public static synchronized void setDefaultInstanceConfiguration(FetchConfiguration configuration) {
            if (defaultInstance != null && configuration != defaultConfiguration) {
                defaultInstance.close();
            }
            defaultConfiguration = configuration;
        }

        public static synchronized Fetch getDefaultInstance() {
            if (defaultConfiguration == null) {
                throw new IllegalStateException("Global Fetch Configuration not set");
            }
            if (defaultInstance == null || defaultInstance.isClosed()) {
                defaultInstance = new FetchImpl(defaultConfiguration);
            }
            return defaultInstance;
        }
    }
}

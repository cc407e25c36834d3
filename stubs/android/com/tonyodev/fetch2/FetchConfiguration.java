package com.tonyodev.fetch2;

import android.content.Context;

/**
 * Stand-in for Fetch2's FetchConfiguration, which no registry serves: how many downloads run at
 * once and how often a broken transfer is retried.
 */
public class FetchConfiguration {

    final Context appContext;
    final int concurrentLimit;
    final int autoRetryMaxAttempts;
    final boolean loggingEnabled;

    private FetchConfiguration(Builder builder) {
        appContext = builder.context.getApplicationContext();
        concurrentLimit = builder.concurrentLimit;
        autoRetryMaxAttempts = builder.autoRetryMaxAttempts;
        loggingEnabled = builder.loggingEnabled;
    }

    /**
     * Fetch2's builder offers many more settings, such as a namespace and the HTTP downloader;
     * only these three are kept here.
     */
    public static class Builder {

        private final Context context;
        private int concurrentLimit = 1;
        private int autoRetryMaxAttempts = 0;
        private boolean loggingEnabled = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDownloadConcurrentLimit(int limit) {
            concurrentLimit = limit;
            return this;
        }

        public Builder setAutoRetryMaxAttempts(int attempts) {
            autoRetryMaxAttempts = attempts;
            return this;
        }

        public Builder enableLogging(boolean enabled) {
            loggingEnabled = enabled;
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(this);
        }
    }
}

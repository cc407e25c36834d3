/*
 * The Builder maps the app's three settings onto a Fetch configuration builder, and build wraps
 * the resulting FetchConfiguration. Any setting that is not called keeps Fetch's default.
 */
package download;

import android.content.Context;

import com.tonyodev.fetch2.FetchConfiguration;

/**
 * Settings of the download library: how many downloads run at once, how often a broken transfer
 * is retried, and whether it logs.
 */
public class DownloadConfig {

    /**
     * Package-private so that DownloadManager2.init can hand it to Fetch.
     */
    final FetchConfiguration fetchConfiguration;

    private DownloadConfig(FetchConfiguration fetchConfiguration) {
        this.fetchConfiguration = fetchConfiguration;
    }

    public static class Builder {

        private final FetchConfiguration.Builder builder;

        public Builder(Context context) {
            builder = new FetchConfiguration.Builder(context);
        }

        public Builder setMaxConcurrent(int maxConcurrent) {
            builder.setDownloadConcurrentLimit(maxConcurrent);
            return this;
        }

        public Builder setDebug(boolean debug) {
            builder.enableLogging(debug);
            return this;
        }

        /**
         * Passed to Fetch as its maximum number of automatic retry attempts.
         */
        public Builder setRetryCount(int retryCount) {
            builder.setAutoRetryMaxAttempts(retryCount);
            return this;
        }

        public DownloadConfig build() {
            return new DownloadConfig(builder.build());
        }
    }
}

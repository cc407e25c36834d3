/*
 * Android application object that keeps the signed-in user's identity values (user, organisation,
 * tokens, device details) in memory fields and persists them through UserSession2. Getters fill an
 * empty field from stored keys on first use, and setters update the field and write the same key
 * back, so the two must use identical key strings. onCreate sets up the download manager, Facebook
 * SDK and Segment analytics, resumes queued or pending downloads, and prepares tracking.
 * startTracking later hands the collected values to SessionTracker, and localized strings cached
 * per language override bundled resources.
 */
package com.galridex.applicationlevel;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.facebook.stetho.Stetho;
import com.segment.analytics.Analytics;
import com.galridex.reader.reciever.DownloadService;
import com.witbox.courses.R;

import dex.DexHelper;

import tracking.SessionTracker;

import download.DownloadConfig;
import download.DownloadItem;
import download.DownloadManager2;
import download.DownloadStatus;

import startup.Bootstrap;

import callback.AppCallback;

import java.util.List;
import java.util.Map;

import storage.StorageUtils;

import app.assessment.AnalyticsTracker;
import app.assessment.ApiEndpoint;
import app.assessment.ApiUrlProvider;
import app.assessment.AppUtils;
import assessment.LocaleHelper;
import app.assessment.UserSession2;

public class ApplicationLevel extends MultiDexApplication {
    public static final String TAG = ApplicationLevel.class.getSimpleName();
    private static ApplicationLevel instance;
    public String userId = "";
    public String organisationId = "";
    public String sessionAuthToken = "";
    public String microToken = "";
    public String communityToken = "";
    public String cloudfrontBase = "";
    public String androidId = "";
    public String deviceName = "";
    public String appPackage = "";
    protected String cacheDirectory;
    UserSession2 session;
    private Map<String, String> localizedStrings;
    private boolean analyticsEnabled = false;
    private boolean hasQueuedDownloads = false;
    private boolean loggingEnabled = false;
    private boolean notificationsEnabled = true;

    /**
     * Returns the object stored by onCreate; a call made before onCreate constructs a separate
     * instance with no base context.
     */
    public static synchronized ApplicationLevel getInstance() {
        if (instance == null) {
            instance = new ApplicationLevel();
        }
        return instance;
    }

    /**
     * Download listener registered in onCreate; it sets the flag on the first QUEUED item and
     * never clears it, and onCreate reads the flag when deciding whether to start DownloadService.
     */
    private void checkQueuedDownloads(final List<DownloadItem> downloads) {
        for (DownloadItem item : downloads) {
            final DownloadStatus status = item.getStatus();
            if (status == DownloadStatus.QUEUED) {
                hasQueuedDownloads = true;
                break;
            }
        }
    }

    public void setMicroToken(String token) {
        microToken = token;
        UserSession2.get(this).putString("session_micro_token", token);
    }

    public void setOrganisationId(String orgId) {
        organisationId = orgId;
        UserSession2.get(this).putString("organisation_id", orgId);
    }

    public void setAppPackage(String appPackageName) {
        appPackage = appPackageName;
    }

    public void setAnalyticsEnabled(boolean analyticsEnabled) {
        this.analyticsEnabled = analyticsEnabled;
    }

    public void setSessionAuthToken(String token) {
        sessionAuthToken = token;
        // The key is spelled exactly as getSessionId reads it, so changing one spelling alone
        // would stop the token from being restored.
        UserSession2.get(this).putString("session_auth_tocken", token);
    }

    public void setUserId(String id) {
        userId = id;
        UserSession2.get(this).putString("user_id", id);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context with the stored language makes every resource lookup through
        // this application use that locale; DexHelper.install runs only after the base context is
        // attached.
        super.attachBaseContext(LocaleHelper.wrap(base, LocaleHelper.getLanguage(base)));
        DexHelper.install(this);
    }

    public String getAndroidId() {
        // Cached after the first lookup; there is no setter, so the value stays fixed for the
        // process.
        if (androidId.isEmpty()) androidId = AppUtils.getAndroidId(this);
        return androidId;
    }

    public String getCommunityToken() {
        // Both null and empty trigger a reload, and the stored value may itself be missing, so the
        // return falls back to an empty string rather than null.
        if (communityToken == null || communityToken.equals(""))
            communityToken = UserSession2.get(this).
                    getString("session_community_token");
        return communityToken != null ? communityToken : "";
    }

    public String getDeviceName() {
        if (deviceName.isEmpty()) deviceName = getDeviceModel();
        return deviceName;
    }

    public String getTenant() {
        return UserSession2.get(this).getTenant();
    }

    public String getMicroToken() {
        // Same lazy pattern as getCommunityToken, reading the key written by setMicroToken.
        if (microToken == null || microToken.equals(""))
            microToken = UserSession2.get(this).getString("session_micro_token");
        return microToken != null ? microToken : "";
    }

    /**
     * Precedence: the Galridex domain when is_galridex_app is set, then a non-empty custom domain,
     * then the bundled org_domain_name string.
     */
    public String getDomain() {
        final UserSession2 session = UserSession2.get(this);
        if (getResources().getBoolean(R.bool.is_galridex_app)) {
            return session.getGalridexDomain();
        }
        if (session.getCustomDomain().isEmpty()) {
            return getString(R.string.org_domain_name);
        }
        return session.getCustomDomain();
    }

    public String getOrganisationId() {
        if (TextUtils.isEmpty(organisationId)) {
            // The stored organisation, else the bundled one this install belongs to.
            organisationId = UserSession2.get(this).getOrgId();
        }
        return organisationId;
    }

    public String getAppPackage() {
        if (appPackage.isEmpty()) appPackage = AppUtils.getPackageName();
        return appPackage;
    }

    public String getSessionId() {
        Log.d(TAG, "getSessionId");
        // An empty in-memory token is replaced by the stored one on each call until a non-empty
        // value is found.
        if (sessionAuthToken == null || sessionAuthToken.equals("")) {
            sessionAuthToken = UserSession2.get(this).
                    getString("session_auth_tocken");
            Log.d(TAG, "getSessionId");
        }
        return sessionAuthToken != null ? sessionAuthToken : "";
    }

    public UserSession2 getSession() {
        return session;
    }

    public String getLocalizedString(int resId, String key) {
        // The map is loaded once for the language current at first use; after a language change
        // clearLocalizedStrings must be called or the old language's texts keep being returned.
        if (localizedStrings == null) {
            localizedStrings = UserSession2.get(this).
                    getLocalizedStrings(LocaleHelper.getLanguage(this));
        }
        // Example: a key present in the stored map returns that text, while a missing key falls
        // back to the bundled resource resId.
        if (localizedStrings.containsKey(key)) {
            return localizedStrings.get(key);
        }
        return getString(resId);
    }

    public String getFormattedLocalizedString(int resId, String key, Object... formatArgs) {
        if (localizedStrings == null) {
            localizedStrings = UserSession2.get(this).
                    getLocalizedStrings(LocaleHelper.getLanguage(this));
        }
        if (localizedStrings.containsKey(key)) {
            // The stored text is used as the format template, so its placeholders must match
            // formatArgs just as the resource's do.
            return String.format(localizedStrings.get(key), formatArgs);
        }
        return getString(resId, formatArgs);
    }

    public String getUserId() {
        if (TextUtils.isEmpty(userId)) {
            userId = UserSession2.get(this).getString("user_id");
        }
        return userId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned right after super.onCreate so getInstance returns the system-created
        // application from here on.
        instance = this;
        cacheDirectory = StorageUtils.getDirectory(this, "ExoPlayerDemo");
        session = UserSession2.get(this);
        Stetho.initializeWithDefaults(this);
        // Up to three downloads run at once and each is retried up to ten times.
        final DownloadConfig config = new DownloadConfig.Builder(this)
                .setMaxConcurrent(3)
                .setDebug(true)
                .setRetryCount(10)
                .build();
        DownloadManager2.INSTANCE.init(config);
        // The method reference passes this object's checkQueuedDownloads as the download listener.
        DownloadManager2.INSTANCE.get().setListener(this::checkQueuedDownloads);
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();
        Bootstrap.init(this);
        // When no value is stored, the literal default is returned, so analytics is enabled unless
        // an empty value was explicitly stored.
        final String segmentKey = session.getStringOrDefault("segmentSnippet", "androidId");
        if (!segmentKey.isEmpty()) {
            analyticsEnabled = true;
            Analytics analytics = new Analytics.Builder(this, segmentKey)
                    .trackApplicationLifecycleEvents()
                    .recordScreenViews()
                    .build();
            // Makes this configured client the one returned by Segment's shared instance for the
            // rest of the process.
            Analytics.setSingletonInstance(analytics);
        }
        // Resume downloads that were queued or left pending
        if (hasQueuedDownloads || session.hasPendingDownloads()) {
            // The pending flag is cleared before starting the service so a later launch does not
            // resume the same downloads again.
            session.setPendingDownloads(false);
            try {
                final Intent intent = new Intent(this, DownloadService.class);
                intent.putExtra("RESUME_DOWNLOAD", true);
                startService(intent);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        AnalyticsTracker.INSTANCE.start(this);
        // Restores the value saved by setCloudfrontBase in a previous run.
        cloudfrontBase = session.getString("cloudfront_base");
        // Clears any earlier tracking state; tracking resumes only when startTracking is called.
        SessionTracker.INSTANCE.reset();
    }

    public void startTracking() {
        // Each value comes through its lazy getter, so empty fields are filled from storage at
        // call time; later changes are not passed on unless this is called again.
        SessionTracker.INSTANCE.start(this,
                getOrganisationId(),
                getSessionId(),
                getMicroToken(),
                getAndroidId(),
                ApiUrlProvider.INSTANCE.getApiUrl(ApiEndpoint.BASE_URL.name()),
                getTenant(),
                getCommunityToken(),
                getUserId(),
                UserSession2.get(this).getString("role"),
                UserSession2.get(this).hasAccess(),
                isLoggingEnabled(),
                new AppCallback(this)
        );
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public boolean areNotificationsEnabled() {
        return notificationsEnabled;
    }

    public boolean isAnalyticsEnabled() {
        return analyticsEnabled;
    }

    /**
     * Forces the next localized lookup to reload the map for the current language.
     */
    public void clearLocalizedStrings() {
        localizedStrings = null;
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    public void setCloudfrontBase(String cloudfrontUrl) {
        cloudfrontBase = cloudfrontUrl;
        // Persisted so onCreate can restore it on the next launch.
        UserSession2.get(this).putString("cloudfront_base", cloudfrontBase);
    }

    public void setCommunityToken(final String token) {
        communityToken = token;
        UserSession2.get(this).putString("session_community_token", token);
    }

    public void setDeviceName(final String name) {
        deviceName = name;
    }

    public boolean isSecureModeEnabled() {
        // Reads the feature flag from storage on every call rather than caching it.
        return UserSession2.get(this).isFeatureEnabled("secureMode");
    }

    /**
     * Only written here; this class never reads these keys back.
     */
    public void setUserAccountId(String accountId) {
        UserSession2.get(this).putString("user_account_id", accountId);
    }

    public void setUserType(String userType) {
        UserSession2.get(this).putString("user_type", userType);
    }

    public void setSpaceId(String spaceId) {
        UserSession2.get(this).putString("space_id", spaceId);
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getAppVersion() {
        return AppUtils.getAppVersion();
    }

    /** Folder of the signed-in user's downloads, under the app's download folder. */
    public String getUserFolderName() {
        // The folder name is the user id, so it depends on getUserId having a stored or set value.
        return getUserId();
    }
}

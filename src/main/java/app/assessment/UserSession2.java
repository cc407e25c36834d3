package app.assessment;

import android.content.Context;
import android.content.SharedPreferences;

import com.galridex.applicationlevel.ApplicationLevel;
import com.witbox.courses.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The app's session store over SharedPreferences: the signed-in user and their tokens, the
 * organisation's settings and feature flags as the backend sent them at sign-in, and the
 * download and progress records kept on the device.
 */
public class UserSession2 {

    private static final String PREFS = "user_session";
    private static final String USER_DATA = "user_data";
    private static final String ORG_SETTINGS = "org_settings";
    private static UserSession2 instance;

    private final Context context;
    private final SharedPreferences prefs;

    private UserSession2(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized UserSession2 getInstance(Context context) {
        if (instance == null || instance.context != (context.getApplicationContext() != null ? context.getApplicationContext() : context)) {
            instance = new UserSession2(context);
        }
        return instance;
    }

    public static UserSession2 get(Context context) {
        return getInstance(context);
    }

    // ---- plain values ----

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    /** The value stored under key, else the one stored under fallbackKey, else "". */
    public String getStringOrDefault(String key, String fallbackKey) {
        return prefs.getString(key, prefs.getString(fallbackKey, ""));
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    private JSONObject getJson(String key) {
        try {
            return new JSONObject(prefs.getString(key, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    // ---- backend and organisation ----

    /** The backend's host (and port) when set for this install; empty means the bundled one. */
    public String getCustomDomain() {
        return getString("custom_domain");
    }

    public String getCustomAlias() {
        return getString("custom_alias");
    }

    public String getGalridexDomain() {
        return prefs.getString("galridex_domain", context.getString(R.string.org_domain_name));
    }

    public String getHost() {
        return ApplicationLevel.getInstance().getDomain();
    }

    public String getTenant() {
        return getOrgString("tenant");
    }

    /** The organisation this install belongs to: the one signed in to, else the bundled one. */
    public String getOrgId() {
        return prefs.getString("organisation_id", context.getString(R.string.org_id));
    }

    /** Stores the organisation's settings object as the backend sent it. */
    public void saveOrgSettings(String settingsJson) {
        putString(ORG_SETTINGS, settingsJson);
    }

    public String getOrgString(String key) {
        Object value = getJson(ORG_SETTINGS).opt(key);
        return value == null || value == JSONObject.NULL ? "" : value.toString();
    }

    public String getOrgNestedString(String group, String key) {
        JSONObject object = getJson(ORG_SETTINGS).optJSONObject(group);
        return object == null ? "" : object.optString(key, "");
    }

    public boolean isFeatureEnabled(String key) {
        return "true".equalsIgnoreCase(getOrgString(key));
    }

    public boolean getConfigBoolean(String group, String key, boolean defaultValue) {
        JSONObject object = getJson(ORG_SETTINGS).optJSONObject(group);
        return object == null ? defaultValue : object.optBoolean(key, defaultValue);
    }

    public int getConfigInt(String key, int defaultValue) {
        return getJson(ORG_SETTINGS).optInt(key, defaultValue);
    }

    public String getStoreConfig() {
        return getOrgString("storeConfig");
    }

    public boolean isPriceDisplayEnabled() {
        return !"false".equalsIgnoreCase(getOrgString("showPrice"));
    }

    public boolean isStoreEnabled() {
        return isFeatureEnabled("store");
    }

    public boolean isNewStoreEnabled() {
        return isFeatureEnabled("newStore");
    }

    public boolean isNewLayout() {
        return isFeatureEnabled("newLayout");
    }

    public boolean isMessagingEnabled() {
        return isFeatureEnabled("messaging");
    }

    public boolean hasCommunity() {
        return isFeatureEnabled("community");
    }

    public boolean shouldHideDownloads() {
        return isFeatureEnabled("hideDownloads");
    }

    public boolean useQuestionIds() {
        return isFeatureEnabled("useQuestionIds");
    }

    public boolean usesNestedDownloads() {
        return isFeatureEnabled("nestedDownloads");
    }

    public boolean isCountryEnabled() {
        return isFeatureEnabled("countrySupport");
    }

    public String getCurrencyCode() {
        return getOrgString("currency");
    }

    public String getCurrencySymbol() {
        return getOrgString("currencySymbol");
    }

    public String getCountry() {
        return getString("country");
    }

    public boolean hasCountry() {
        return !getCountry().isEmpty();
    }

    /** The backend's overrides of the app's texts in the given language, by key. */
    public Map<String, String> getLocalizedStrings(String language) {
        Map<String, String> strings = new HashMap<>();
        JSONObject object = getJson("localized_strings_" + language);
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            strings.put(key, object.optString(key));
        }
        return strings;
    }

    // ---- the signed-in user ----

    public boolean isLoggedIn() {
        return !getString("session_auth_tocken").isEmpty();
    }

    public boolean isGuest() {
        return !isLoggedIn();
    }

    public boolean hasAccess() {
        return isLoggedIn() && !"blocked".equalsIgnoreCase(getUserField("status"));
    }

    public String getUserId() {
        return getString("user_id");
    }

    /** The user object as the backend sent it, as JSON. */
    public String getUserData() {
        return prefs.getString(USER_DATA, "{}");
    }

    public void saveUserData(String userJson) {
        putString(USER_DATA, userJson);
    }

    public String getUserField(String key) {
        Object value = getJson(USER_DATA).opt(key);
        return value == null || value == JSONObject.NULL ? "" : value.toString();
    }

    public boolean getUserBoolean(String key) {
        return getJson(USER_DATA).optBoolean(key, false);
    }

    public int getUserInt(String key, int defaultValue) {
        return getJson(USER_DATA).optInt(key, defaultValue);
    }

    public void updateUserField(String key, String value) {
        try {
            saveUserData(getJson(USER_DATA).put(key, value).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updateUserBooleanField(String key, boolean value) {
        try {
            saveUserData(getJson(USER_DATA).put(key, value).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> details = new HashMap<>();
        JSONObject user = getJson(USER_DATA);
        for (Iterator<String> keys = user.keys(); keys.hasNext(); ) {
            String key = keys.next();
            details.put(key, user.optString(key));
        }
        details.put("email", getUserEmail());
        details.put("password", getString("login_password"));
        details.put("organisation_id", getOrgId());
        return details;
    }

    public String getUserEmail() {
        String email = getUserField("email");
        return email.isEmpty() ? getString("login_email") : email;
    }

    public void setUserEmail(String email) {
        updateUserField("email", email);
    }

    public String getUserName() {
        return (getUserField("fname") + " " + getUserField("lname")).trim();
    }

    /** The name shown in watermarks: the user's name, else their email. */
    public String getUserLabel() {
        String name = getUserName();
        return name.isEmpty() ? getUserEmail() : name;
    }

    public void saveUserInfo(String email, String name, String phone, String role, String userId,
                             String authToken) {
        putString("login_email", email);
        if (!name.isEmpty()) updateUserField("fname", name);
        if (!phone.isEmpty()) updateUserField("phone", phone);
        if (!role.isEmpty()) putString("role", role);
        putString("user_id", userId);
        putString("session_auth_tocken", authToken);
    }

    // ---- sign-in (login screen) ----

    /** The user id of the session; the application object keeps the same value. */
    public void saveUserId(String userId) {
        ApplicationLevel.getInstance().setUserId(userId);
    }

    /** The id the user signed in with (an email, with the organisation prefix, or a phone). */
    public void setLoginId(String loginId) {
        putString("login_id", loginId);
    }

    /** How the user signed in: "password", "otp", "emailOtp", "google"... */
    public void setLoginType(String loginType) {
        putString("login_type", loginType);
    }

    /**
     * Keeps a sign-in without a password: the login id (also the fallback of getUserEmail), the
     * method used, the user's name and phone, and the session token the app sends (authToken).
     */
    public void saveLoginSession(String loginId, String method, String name, String phone,
                                 String authToken, String sessionId) {
        putString("login_email", loginId);
        putString("login_method", method);
        putString("login_name", name);
        putString("login_phone", phone);
        putString("session_auth_tocken", authToken);
    }

    /** As saveLoginSession, for a password sign-in: the password is kept for signing in again. */
    public void saveLoginCredentials(String email, String password, String name, String phone,
                                     String authToken, String sessionId) {
        saveLoginSession(email, "password", name, phone, authToken, sessionId);
        putString("login_password", password);
    }

    public void setPhoneVerified(boolean verified) {
        updateUserBooleanField("phoneVerified", verified);
    }

    /** The ISO code of the country the phone field starts on; null when the organisation sets none. */
    public String getDefaultCountryCode() {
        String code = getOrgString("defaultCountryCode");
        return code.isEmpty() ? null : code;
    }

    /** Whether the home screen opens on the user's courses rather than on the store. */
    public boolean isCourseLandingDefault() {
        return isFeatureEnabled("courseLandingDefault");
    }

    /** The purchase started before sign-in ("buy now"); null clears it. */
    public void setBuyNowData(String data) {
        putString("buy_now_data", data == null ? "" : data);
    }

    public void setBuyNowObj(String obj) {
        putString("buy_now_obj", obj == null ? "" : obj);
    }

    /** About this device: "device_category" is "tablet" or "mobile", "device_model" its model. */
    public String getDeviceInfo(String key) {
        switch (key) {
            case "device_category":
                return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "mobile";
            case "device_model":
                return android.os.Build.MODEL;
            default:
                return "";
        }
    }

    /** Forgets the downloads recorded on this device (their files are gone). */
    public void clearDownloads() {
        prefs.edit().remove("downloads_json").remove("downloaded_items").remove("downloaded_books").apply();
    }

    public String getSsoToken() {
        return getString("sso_token");
    }

    public void setSsoToken(String token) {
        putString("sso_token", token);
    }

    public String getPubId() {
        return getString("pub_id");
    }

    public void setLoginMessage(String message) {
        putString("login_message", message);
    }

    public String getAffiliateData() {
        return getString("affiliate_data");
    }

    public void clearAffiliateData() {
        putString("affiliate_data", "");
    }

    public String getUtmParams() {
        return getString("utm_params");
    }

    public boolean hasMembership() {
        return getJson(USER_DATA).optJSONObject("membership") != null;
    }

    public boolean hasActiveMembership() {
        JSONObject membership = getJson(USER_DATA).optJSONObject("membership");
        return membership != null && membership.optLong("expiry", 0) > System.currentTimeMillis();
    }

    public void updateLastOnlineTime() {
        putString("last_online_time", String.valueOf(System.currentTimeMillis()));
    }

    public String getLastOnlineTime() {
        return getString("last_online_time");
    }

    public String getCourseIdFilter() {
        return getOrgString("courseIdFilter");
    }

    // ---- downloads ----

    /** The folder downloads of the given kind go to (the general one when the kind has none); empty until one is chosen. */
    public String getDownloadPath(String kind) {
        String path = getString("download_path" + kind);
        return path.isEmpty() ? getString("download_path") : path;
    }

    public void setDownloadPath(String path, String kind) {
        putString("download_path" + kind, path);
    }

    public void clearStoragePath() {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith("download_path")) editor.remove(key);
        }
        editor.apply();
    }

    /** The folder course downloads went to: the same setting as setDownloadPath. */
    public void putCoursePath(String path, String kind) {
        setDownloadPath(path, kind);
    }

    /** The folder book downloads went to: the same setting as setDownloadPath. */
    public void setBookPath(String path, String kind) {
        setDownloadPath(path, kind);
    }

    public String getDownloadsJson() {
        return getString("downloads_json");
    }

    public void setDownloadsJson(String json) {
        putString("downloads_json", json);
    }

    public boolean hasPendingDownloads() {
        return getBoolean("pending_downloads", false);
    }

    public void setPendingDownloads(boolean pending) {
        putBoolean("pending_downloads", pending);
    }

    public String getPendingDownloadData() {
        return getString("pending_download_data");
    }

    public void setPendingDownloadData(String data) {
        putString("pending_download_data", data);
    }

    /** A task removed while downloads ran leaves them pending, for the next start to resume. */
    public void setTaskRemoved(boolean removed) {
        putBoolean("pending_downloads", removed);
    }

    public String getQuality() {
        return getString("video_quality");
    }

    public void saveQuality(String quality) {
        putString("video_quality", quality);
    }

    public String getRecordingsJson() {
        return getString("recordings_json");
    }

    public void setCourseValue(String courseId, String value) {
        putString("course_" + courseId, value);
    }

    /** Comma-separated ids of the books downloaded on this device. */
    public String getDownloadedBookList() {
        return getString("downloaded_books");
    }

    /**
     * The books the backend lists as downloaded by the user (its "downloadedBooks" array: each
     * {bookId, deviceIds}); the same record as setDownloadedBooks.
     */
    public void saveBookList(String booksJsonArray) {
        setDownloadedBooks(booksJsonArray);
    }

    public void addDownloadedBook(String bookId) {
        List<String> ids = idList("downloaded_books");
        if (!ids.contains(bookId)) ids.add(bookId);
        putString("downloaded_books", String.join(",", ids));
    }

    public void removeBookId(String bookId) {
        List<String> ids = idList("downloaded_books");
        ids.remove(bookId);
        putString("downloaded_books", String.join(",", ids));
    }

    public void setDownloadedBooks(String booksJsonArray) {
        putString("downloaded_books_json", booksJsonArray);
    }

    public void setBooksLastReadLocation(String locationsJson) {
        putString("books_last_read_location", locationsJson);
    }

    /** Keeps, of the books the backend lists as downloaded by this user, those on this device. */
    public void syncDownloadedBooks(Context context, String userId) {
        List<String> kept = new ArrayList<>();
        try {
            JSONArray books = new JSONArray(prefs.getString("downloaded_books_json", "[]"));
            String deviceId = AppUtils.getDeviceId(context);
            for (int i = 0; i < books.length(); i++) {
                JSONObject book = books.optJSONObject(i);
                if (book != null && contains(book.optJSONArray("deviceIds"), deviceId)
                        && userId.equals(book.optString("userId", userId))) {
                    kept.add(book.optString("bookId"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        putString("downloaded_books", String.join(",", kept));
    }

    /** The courses the backend lists as downloaded, each with its deviceIds, as a JSON array. */
    public void setDownloadedCourses(String coursesJsonArray) {
        putString("downloaded_courses", coursesJsonArray);
    }

    private JSONArray downloadedCourses() {
        try {
            return new JSONArray(prefs.getString("downloaded_courses", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /** How many devices hold a download of the course or book. */
    public int getDownloadCount(String id) {
        JSONObject record = downloadRecord(id);
        return record == null ? 0 : record.optJSONArray("deviceIds") == null ? 1 : record.optJSONArray("deviceIds").length();
    }

    /** True when the course may be downloaded here: under its device limit, or already here. */
    public boolean isAllowedOnDevice(String courseId, String deviceId) {
        JSONObject record = downloadRecord(courseId);
        if (record == null || record.optJSONArray("deviceIds") == null) return true;
        JSONArray devices = record.optJSONArray("deviceIds");
        for (int i = 0; i < devices.length(); i++) {
            if (deviceId.equals(devices.optString(i))) return true;
        }
        int limit = Integer.parseInt(getOrgString("downloadsPerCourse").isEmpty() ? "0" : getOrgString("downloadsPerCourse"));
        return limit <= 0 || devices.length() < limit;
    }

    /** True when the backend lists the book as downloaded on this device. */
    public boolean isDeviceAllowed(String bookId, String deviceId) {
        JSONObject record = downloadRecord(bookId);
        return record != null && contains(record.optJSONArray("deviceIds"), deviceId);
    }

    private static boolean contains(JSONArray values, String value) {
        if (values == null) return false;
        for (int i = 0; i < values.length(); i++) {
            if (value.equals(values.optString(i))) return true;
        }
        return false;
    }

    /** The backend's download record of the course (downloadedCourses) or book (downloadedBooks). */
    private JSONObject downloadRecord(String id) {
        JSONArray courses = downloadedCourses();
        for (int i = 0; i < courses.length(); i++) {
            JSONObject course = courses.optJSONObject(i);
            if (course != null && id.equals(course.optString("courseId"))) {
                return course;
            }
        }
        try {
            JSONArray books = new JSONArray(prefs.getString("downloaded_books_json", "[]"));
            for (int i = 0; i < books.length(); i++) {
                JSONObject book = books.optJSONObject(i);
                if (book != null && id.equals(book.optString("bookId"))) {
                    return book;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void removeCourse(String courseId) {
        JSONArray courses = downloadedCourses();
        JSONArray kept = new JSONArray();
        for (int i = 0; i < courses.length(); i++) {
            JSONObject course = courses.optJSONObject(i);
            if (course != null && !courseId.equals(course.optString("courseId"))) kept.put(course);
        }
        setDownloadedCourses(kept.toString());
        resetCourse(courseId);
    }

    private List<String> idList(String key) {
        String value = getString(key);
        return value.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(value.split("\\s*,\\s*")));
    }

    /** Items downloaded on this device. */
    public void addDownloadedItem(String itemId) {
        List<String> ids = idList("downloaded_items");
        if (!ids.contains(itemId)) ids.add(itemId);
        putString("downloaded_items", String.join(",", ids));
    }

    public void removeDownloadedItem(String itemId) {
        List<String> ids = idList("downloaded_items");
        ids.remove(itemId);
        putString("downloaded_items", String.join(",", ids));
    }

    public void resetItem(String itemId) {
        removeDownloadedItem(itemId);
        prefs.edit().remove("accessed_" + itemId).apply();
    }

    public void resetCourse(String courseId) {
        prefs.edit().remove("course_report_" + courseId).remove("course_" + courseId).apply();
    }

    public void updateDownloadedItem(String courseId, String itemId) {
        putString("accessed_" + itemId, courseId + ":" + System.currentTimeMillis());
    }

    public void markDownloadedItemAccessed(String courseId, String itemId) {
        updateDownloadedItem(courseId, itemId);
    }

    // ---- course progress kept offline ----

    /**
     * Marks the item completed in the course report kept for offline use (courseItems as an object
     * keyed by item id, or as an array of {id, ...}), so the contents show it done offline.
     */
    public void markItemCompleted(String courseId, String itemId) {
        String stored = getString("course_report_" + courseId);
        if (stored.isEmpty()) return;
        try {
            JSONObject saved = new JSONObject(stored);
            JSONObject report = saved.has("report") ? saved.getJSONObject("report") : saved;
            Object items = report.opt("courseItems");
            if (items instanceof JSONArray) {
                JSONArray array = (JSONArray) items;
                JSONObject entry = null;
                for (int i = 0; i < array.length(); i++) {
                    if (itemId.equals(array.getJSONObject(i).optString("id"))) entry = array.getJSONObject(i);
                }
                if (entry == null) array.put(entry = new JSONObject().put("id", itemId));
                entry.put("completed", true);
            } else {
                JSONObject byId = items instanceof JSONObject ? (JSONObject) items : new JSONObject();
                JSONObject entry = byId.optJSONObject(itemId);
                if (entry == null) byId.put(itemId, entry = new JSONObject());
                entry.put("completed", true);
                report.put("courseItems", byId);
            }
            putString("course_report_" + courseId, saved.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void markCourseAccessed(String courseId, String courseTitle, boolean accessed) {
        try {
            JSONObject courses = getJson("accessed_courses");
            courses.put(courseId, new JSONObject().put("title", courseTitle).put("accessed", accessed)
                    .put("time", System.currentTimeMillis()));
            putString("accessed_courses", courses.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The course report saved for offline use ({course_id, report} is saved; the report is returned); null when none. */
    public JSONObject getCourseReport(String courseId) {
        if (getString("course_report_" + courseId).isEmpty()) return null;
        JSONObject saved = getJson("course_report_" + courseId);
        return saved.has("report") ? saved.optJSONObject("report") : saved;
    }

    public void saveCourseReport(String courseId, JSONObject report) {
        putString("course_report_" + courseId, report.toString());
    }

    public void saveTimeSpent(String courseId, String assessmentId, long time) {
        putString("time_spent_" + courseId + "_" + assessmentId, String.valueOf(time));
    }

    /** Seconds of watch time left in a time-limited course; null when the course has no limit. */
    public Integer getCourseTimeRemaining(String courseId) {
        String key = "time_remaining_" + courseId;
        return prefs.contains(key) ? (int) prefs.getLong(key, 0) : null;
    }

    public void saveCourseTimeRemaining(String courseId, long remaining, boolean reset) {
        if (reset) {
            prefs.edit().remove("time_remaining_" + courseId).apply();
        } else {
            prefs.edit().putLong("time_remaining_" + courseId, remaining).apply();
        }
    }

    // ---- home screen (community, membership, app update, notification prompt) ----

    public boolean isChatEnabled() {
        return isFeatureEnabled("chat");
    }

    public boolean isCommunityChatOnly() {
        return isFeatureEnabled("communityChatOnly");
    }

    public boolean isChatMember() {
        return getUserBoolean("chatMember");
    }

    public boolean isChatAdmin() {
        return getUserBoolean("chatAdmin");
    }

    /** Whether the first sign-up through a social account has been handled on this device. */
    public boolean isSignUpHandled() {
        return getBoolean("sign_up_handled", false);
    }

    public String getPaymentGateway() {
        return getOrgString("paymentGateway");
    }

    public boolean isCashfreeMembershipEnabled() {
        return isFeatureEnabled("cashfreeMembership");
    }

    /** An update of at least the organisation's "mandatoryUpdatePriority" (4 when unset) must be installed. */
    public boolean isUpdateMandatory(int priority) {
        return priority >= getConfigInt("mandatoryUpdatePriority", 4);
    }

    public boolean isForceUpdateEnabled() {
        return isFeatureEnabled("forceUpdate");
    }

    public void setLastUpdatePromptTime(long time) {
        putString("last_update_prompt_time", String.valueOf(time));
    }

    /** Asks for notifications while they are off for the app and the user has not said no. */
    public boolean shouldShowNotificationPrompt() {
        return !getBoolean("notification_prompt_declined", false)
                && !androidx.core.app.NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}

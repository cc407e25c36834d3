/*
 * Static helpers used across screens, stateless apart from the sessionExpired flag that logoutUser
 * sets. Most reach ApplicationLevel.getInstance or UserSession2.getInstance themselves rather than
 * taking them as arguments, so they need the application to be running. The date helpers build a
 * new SimpleDateFormat on each call, and the parsing helpers report failure with 0, null or ""
 * instead of throwing. The JSON readers instead let JSONException reach the caller. Course-type
 * checks ignore case, and a null type matches none of the named types.
 */
package app.assessment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.onboarding.activities.LoginActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tabs.HomeTab;

/**
 * Helpers shared by the screens: network state, device identity, dates, dialogs and the
 * intents that lead home or back to sign-in.
 */
public class AppUtils {

    /** Status of an HttpResponse made before any call: not a success. */
    public static final int DEFAULT_RESPONSE_CODE = 0;

    /** Set when the backend refused the session; the next sign-in clears it. */
    public static boolean sessionExpired = false;

    /** Whether the JSON array holds the string value. */
    public static boolean jsonArrayContains(org.json.JSONArray array, String value) {
        // value must not be null. Entries are compared through optString, so a number 5 in the
        // array matches "5".
        for (int i = 0; i < array.length(); i++) {
            if (value.equals(array.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns a list of {"questionId": id, "options"|"answer": [...]} entries into one object keyed
     * by question id, each holding its array of selected options.
     */
    public static org.json.JSONObject jsonArrayToObject(org.json.JSONArray array) throws org.json.JSONException {
        org.json.JSONObject result = new org.json.JSONObject();
        for (int i = 0; i < array.length(); i++) {
            org.json.JSONObject entry = array.getJSONObject(i);
            // "options" wins when an entry has both, and with neither getJSONArray throws and the
            // whole conversion fails. A repeated questionId keeps the last entry's array, because
            // put replaces.
            org.json.JSONArray options = entry.has("options") ? entry.getJSONArray("options") : entry.getJSONArray("answer");
            result.put(entry.getString("questionId"), options);
        }
        return result;
    }

    /** Courses read from a memory card or an offline copy, whose answers are not saved online. */
    public static boolean isOfflineCourseType(String courseType) {
        // A null type gives false, since the literal is the receiver.
        return "sdcard".equalsIgnoreCase(courseType) || "offline".equalsIgnoreCase(courseType);
    }

    /** Offline copies of a course must have each assessment checked with the backend first. */
    public static boolean isValidationRequired(String courseType) {
        return "offline".equalsIgnoreCase(courseType);
    }

    /** Lets the user pick any openable file. */
    public static Intent getFileChooserIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        // CATEGORY_OPENABLE limits the picker to items that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    /** The MIME type for a URL's file extension, or application/octet-stream. */
    public static String getMimeType(String url) {
        String extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(url);
        String type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // Fills in ttf only when the platform map knows no type for it; every other unknown
        // extension, or a URL with none, ends as octet-stream.
        if (type == null && "ttf".equalsIgnoreCase(extension)) {
            type = "font/ttf";
        }
        return type != null ? type : "application/octet-stream";
    }

    /** Whether the text reads as a number, such as "12", "-3" or "4.5". */
    public static boolean isNumeric(String text) {
        try {
            // Follows Java's double syntax, so "1e3", "NaN" and " 7 " with spaces also count. text
            // must not be null, as parseDouble then throws NullPointerException rather than
            // NumberFormatException.
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network yields false, and so does a network that exists
        // but is not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String formatDate(long millis, String pattern) {
        // A new format on each call keeps SimpleDateFormat, which is not thread-safe, out of
        // shared state, and names follow the device locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** Live session times ("yyyy-MM-dd'T'HH:mm:ss.SSSZ") in the given pattern; "" if unreadable. */
    public static String formatDate(String date, String pattern) {
        long millis = parseDateMillis(date, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US));
        return millis == 0 ? "" : formatDate(millis, pattern);
    }

    /** Epoch millis of a date in the given format; 0 if unreadable. */
    public static long parseDateMillis(String date, SimpleDateFormat format) {
        try {
            // DateFormat.parse reads from the start of the text and ignores anything after a
            // readable date.
            return format.parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Parses an ISO-8601 UTC date such as the backend's "$date" values; null if unreadable. */
    public static Date parseDate(String isoDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // The pattern matches Z only as a literal letter, so the zone is set here; without it the
        // time would be read in the device's zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(isoDate);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String parseDate(String isoDate, SimpleDateFormat outputFormat) {
        Date date = parseDate(isoDate);
        // Goes through parseDate above, so unreadable input gives "", and the output format
        // decides the zone shown.
        return date == null ? "" : outputFormat.format(date);
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing ANDROID_ID becomes "", so callers never get null.
        return id == null ? "" : id;
    }

    public static String getDeviceId(Context context) {
        return getAndroidId(context);
    }

    public static String getAppVersion() {
        ApplicationLevel app = ApplicationLevel.getInstance();
        try {
            // Reads the versionName of the app's own package, or "" if the package manager cannot
            // find it.
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getPackageName() {
        return ApplicationLevel.getInstance().getPackageName();
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // Every permission must be granted, and an empty list returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static int dpToPx(Context context, int dp) {
        // Rounded to the nearest pixel: 16 dp at density 2.75 gives 44 px, and 10 dp at 1.5 gives
        // 15.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void showToast(String message) {
        // Uses the application context, so it can be called without an activity.
        Toast.makeText(ApplicationLevel.getInstance(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showDialog(Context context, String title, String message) {
        // The OK button has no listener, so tapping it only closes the dialog.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void openAppSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    /** The tab the home screen opens on when no other is asked for. */
    public static String getDefaultTab(Context context) {
        // The tab is returned as the HomeTab constant's name string.
        return UserSession2.getInstance(context).isStoreEnabled() ? HomeTab.STORE.name() : HomeTab.LIBRARY.name();
    }

    /** Whether leaving a screen opened from outside the app (a link, a notification) goes home. */
    public static boolean shouldOpenHomeOnBack(Activity activity) {
        // True when this activity is the first in its task, so no app screen lies beneath it to go
        // back to.
        return activity.isTaskRoot();
    }

    public static Intent getStoreIntent(Context context) {
        return new Intent(context, HomeActivity.class).putExtra("GO_TO_TAB", HomeTab.STORE.name());
    }

    public static boolean isValidEmail(String email) {
        // null gives false instead of throwing.
        return email != null && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The calling code, with "+", of a phone number written with one (e.g. "+91" for
     * "+919812345670"); for other numbers, the code of the device's country.
     */
    public static String getCountryCode(Context context, String phone) {
        com.google.i18n.phonenumbers.PhoneNumberUtil util = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
        try {
            // With a null region the number must start with "+"; otherwise parse throws and the
            // code for the device locale's country is used.
            return "+" + util.parse(phone, null).getCountryCode();
        } catch (com.google.i18n.phonenumbers.NumberParseException e) {
            String region = context.getResources().getConfiguration().locale.getCountry();
            return "+" + util.getCountryCodeForRegion(region);
        }
    }

    /** The number without its calling code: "9812345670" for "+919812345670" and "+91". */
    public static String getFormattedPhoneNumber(String phone, String countryCode) {
        // The rest is trimmed only when the prefix matched; an unprefixed number comes back as it
        // is.
        return phone.startsWith(countryCode) ? phone.substring(countryCode.length()).trim() : phone;
    }

    /** Tells analytics who the signed-in user is, from the stored user object (JSON). */
    public static void syncUserData(String userJson) {
        ApplicationLevel app = ApplicationLevel.getInstance();
        try {
            org.json.JSONObject user = new org.json.JSONObject(userJson);
            String userId = user.optString("userId");
            // Nothing is sent while analytics is off or the stored user has no userId, and missing
            // fields read as "".
            if (!app.isAnalyticsEnabled() || userId.isEmpty()) {
                return;
            }
            // The name is first and last name joined and trimmed, so a missing last name leaves no
            // trailing space.
            com.segment.analytics.Analytics.with(app).identify(userId, new com.segment.analytics.Traits()
                    .putEmail(user.optString("email"))
                    .putName((user.optString("fname") + " " + user.optString("lname")).trim())
                    .putPhone(user.optString("phone")), null);
        } catch (org.json.JSONException e) {
            // Malformed JSON is logged and skipped, and no identify call is made.
            e.printStackTrace();
        }
    }

    /** Deletes the folder with all it holds; true when it is gone. */
    public static boolean deleteDirectory(java.io.File directory) {
        java.io.File[] files = directory.listFiles();
        if (files != null) {
            for (java.io.File file : files) {
                // Children go first because File.delete fails on a directory that still holds
                // files. listFiles gives null for a plain file or an I/O error, and then only the
                // entry itself is deleted.
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        // A child that could not be removed keeps the folder non-empty and makes this delete
        // return false, so the result covers the whole tree.
        return directory.delete();
    }

    /** The bytes the folder's files take, sub-folders included. */
    public static long getFolderSize(java.io.File directory) {
        long size = 0;
        java.io.File[] files = directory.listFiles();
        if (files != null) {
            for (java.io.File file : files) {
                // Recurses into sub-folders; a folder's own entry adds nothing, and an unreadable
                // folder counts as 0.
                size += file.isDirectory() ? getFolderSize(file) : file.length();
            }
        }
        return size;
    }

    /** The tab with the user's courses, where the home screen opens when courses are its landing. */
    public static String getCourseLandingTab(Context context) {
        return HomeTab.LIBRARY.name();
    }

    /** Whether "Get started" leads to sign-up rather than sign-in. */
    public static boolean isSignUpFlow(Context context) {
        return UserSession2.getInstance(context).isFeatureEnabled("signUpFirst");
    }

    /** Ends the session on this device and opens sign-in on a new task. */
    public static void logoutUser(Context context) {
        UserSession2 session = UserSession2.getInstance(context);
        // The stored tokens and user are cleared first, then the in-memory copies on the
        // application, so neither source keeps the old session.
        session.putString("session_auth_tocken", "");
        session.putString("session_micro_token", "");
        session.putString("session_community_token", "");
        session.saveUserData("{}");
        ApplicationLevel app = ApplicationLevel.getInstance();
        app.setSessionAuthToken("");
        app.setMicroToken("");
        app.setCommunityToken("");
        app.setUserId("");
        // Set after the tokens are emptied, so code that sees the flag finds no old session.
        sessionExpired = true;
        // NEW_TASK lets a non-activity context start sign-in, and CLEAR_TASK removes every earlier
        // screen, so back leaves the app instead of returning to signed-in screens.
        context.startActivity(new Intent(context, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /** The video id of a YouTube watch, short or embed link; empty when there is none. */
    public static String getYoutubeVideoId(String url) {
        if (url == null) return "";
        // The first 11-character id after one of the markers wins, so "v=abcdefghijk&t=3" gives
        // "abcdefghijk"; a shorter run after the marker gives no match.
        Matcher matcher = Pattern.compile("(?:v=|youtu\\.be/|embed/|live/|shorts/)([A-Za-z0-9_-]{11})").matcher(url);
        return matcher.find() ? matcher.group(1) : "";
    }

    /** Copies the stream to its end; neither stream is closed. */
    public static void copy(java.io.InputStream in, java.io.OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        int read;
        // read returns -1 only at the end of the stream. Only the bytes read each time are
        // written, and the 8 KB buffer is reused.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * A community post as the backend sends it: _id, text, userId, userName, courseId, createdAt
     * and its comments (each _id, text, userName).
     */
    public static com.galridex.reader.entities.DiscussionEntity parseDiscussion(org.json.JSONObject post)
            throws org.json.JSONException {
        com.galridex.reader.entities.DiscussionEntity feed = new com.galridex.reader.entities.DiscussionEntity();
        // _id is required, so a post or comment without one throws; the other fields read as ""
        // when missing.
        feed.setId(post.getString("_id"));
        feed.setText(post.optString("text"));
        feed.setUserId(post.optString("userId"));
        feed.setUserName(post.optString("userName"));
        feed.setCourseId(post.optString("courseId"));
        feed.setCreatedAt(post.optString("createdAt"));
        org.json.JSONArray comments = post.optJSONArray("comments");
        // A post without a comments array gets no comments, because the null check is part of the
        // loop condition.
        for (int i = 0; comments != null && i < comments.length(); i++) {
            org.json.JSONObject comment = comments.getJSONObject(i);
            feed.getComments().add(new com.galridex.reader.entities.DiscussionEntity.Comment(
                    comment.getString("_id"), comment.optString("text"), comment.optString("userName")));
        }
        return feed;
    }

    /**
     * The entry of the item's "assets" list of the given kind (such as "eBooks") for the country:
     * the one naming the country, else the first one. Throws when the item has no such list.
     */
    public static org.json.JSONObject getAssetForCountry(org.json.JSONObject item, String kind, String country)
            throws org.json.JSONException {
        org.json.JSONArray assets = item.getJSONObject("assets").getJSONArray(kind);
        for (int i = 0; i < assets.length(); i++) {
            // The first entry naming the country wins, ignoring case. With no match the first
            // entry is used, and an empty list throws JSONException.
            if (assets.getJSONObject(i).optString("country").equalsIgnoreCase(country)) {
                return assets.getJSONObject(i);
            }
        }
        return assets.getJSONObject(0);
    }

    /**
     * A course, package or book from the backend's course object (see BookEntity for the names).
     * The backend prices the list for the country the request sent, so the country is not read
     * here. The item's JSON is kept as bookJsonObject, its sample sections and contents as JSON
     * array text.
     */
    public static com.galridex.reader.entities.BookEntity parseBookEntity(UserSession2 session,
            org.json.JSONObject json, String country) {
        // Gson fills the entity from the JSON text by BookEntity's field names, and the same text
        // is kept alongside.
        com.galridex.reader.entities.BookEntity book = new com.google.gson.Gson()
                .fromJson(json.toString(), com.galridex.reader.entities.BookEntity.class);
        book.setBookJsonObject(json.toString());
        org.json.JSONArray sections = json.optJSONArray("sampleSections");
        // Missing arrays are stored as "[]", so readers always get valid JSON array text.
        book.setSampleSectionJsonArray(sections == null ? "[]" : sections.toString());
        org.json.JSONArray items = json.optJSONArray("tocItems");
        book.setCourseTocItemsJsonArray(items == null ? "[]" : items.toString());
        return book;
    }

    /** The same; the fourth value (the store settings or the user the list is for) is not needed to read the item. */
    public static com.galridex.reader.entities.BookEntity parseBookEntity(UserSession2 session,
            org.json.JSONObject json, String country, String listContext) {
        return parseBookEntity(session, json, country);
    }

    /** The course details screen; the caller adds COURSE_WEB_URL (and ITEM_TYPE, IS_PACKAGE_COURSE). */
    public static Intent getCourseIntent(Context context) {
        return new Intent(context, com.galridex.reader.activity.CourseDetailsActivity.class);
    }

    /** The symbol of an ISO 4217 currency code ("INR" gives "\u20b9"); the code itself when unknown. */
    public static String getCurrencySymbol(String currencyCode) {
        try {
            // An unknown code throws IllegalArgumentException and falls back to the code itself.
            // The symbol depends on the device locale, so "USD" may read "$" or "US$".
            return java.util.Currency.getInstance(currencyCode).getSymbol(Locale.getDefault());
        } catch (IllegalArgumentException e) {
            return currencyCode;
        }
    }

    /** A date for display ("12 Mar 2025") from epoch milliseconds. */
    public static String formatDate(long millis) {
        // Month names follow the device locale.
        return formatDate(millis, "dd MMM yyyy");
    }

    /**
     * A backend "$date" value as an ISO-8601 UTC string: epoch milliseconds are converted, an ISO
     * string is kept as it is.
     */
    public static String toIsoDate(String date) {
        // Only numeric text is converted; an ISO string, or any other non-numeric text, passes
        // through unchanged. The number is read as a long of epoch milliseconds and written in UTC
        // with a literal Z.
        if (!isNumeric(date)) {
            return date;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(Long.parseLong(date)));
    }

    /** The amount rounded to two decimals (199.999 gives 200.0, 12.345 gives 12.35). */
    public static double roundOff(double amount) {
        // Math.round rounds halves toward positive infinity: -0.125 becomes -12.5, then -12, then
        // -0.12.
        return Math.round(amount * 100.0) / 100.0;
    }

    /** Opens the user's mail app on a new mail to the address, through a chooser with the title. */
    public static void sendEmail(Activity activity, String email, String subject, String body, String chooserTitle) {
        // SENDTO with a bare mailto: URI limits the chooser to mail apps, and the address goes as
        // a one-element array in EXTRA_EMAIL.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    /**
     * The ISO code of the country a phone field starts on: the organisation's default, else the
     * country of the given number (when it has a calling code), else the device's.
     */
    public static String getCountryNameCode(Context context, String phone) {
        String code = UserSession2.getInstance(context).getDefaultCountryCode();
        // The organisation's default wins whenever it is non-null, and the phone is then not
        // looked at.
        if (code != null) {
            return code;
        }
        com.google.i18n.phonenumbers.PhoneNumberUtil util = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
        if (phone != null) {
            try {
                // With a null region only numbers starting with "+" parse; others fall through to
                // the device locale's country.
                return util.getRegionCodeForNumber(util.parse(phone, null));
            } catch (com.google.i18n.phonenumbers.NumberParseException e) {
                // not a number with a calling code: the device's country below
            }
        }
        return context.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * The launcher that opens a web page in the browser; null when the device has no browser, and
     * the caller then shows the page in its own web view.
     */
    public static launcher.TabLauncher getTabLauncher(Context context) {
        // A bare https URL probes for any app that handles web links, and the launcher is created
        // only when one is found.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"));
        return view.resolveActivity(context.getPackageManager()) == null ? null : new launcher.TabLauncher();
    }

    // ---- course contents (course area) ----

    /** Course types whose contents are kept on the device (item downloads, cached contents). */
    public static boolean isDownloadableType(String courseType) {
        // "normal" and "gamified" are both downloadable; of them only "normal" counts as offline
        // and only "gamified" as flow-controlled.
        return "normal".equalsIgnoreCase(courseType) || "gamified".equalsIgnoreCase(courseType);
    }

    /** Course types whose items are downloaded one by one from the contents list. */
    public static boolean isOfflineCourse(String courseType) {
        return "normal".equalsIgnoreCase(courseType);
    }

    /** Course types taken strictly in order (each item opens once the one before is completed). */
    public static boolean isFlowControlledType(String courseType) {
        return "gamified".equalsIgnoreCase(courseType);
    }

    /** Course types whose assessments are described by the backend (not read from a memory card). */
    public static boolean hasAssessmentMeta(String courseType) {
        // Any type other than "sdcard", including null, counts as having backend metadata.
        return !"sdcard".equalsIgnoreCase(courseType);
    }

    /** True when a time-limited course has no watch time left (no limit: null). */
    public static boolean isCourseExpired(Context context, String courseId, Integer remainingSeconds) {
        // null means no limit and gives false; 0 or less means expired, so 0 seconds left is
        // already expired.
        return remainingSeconds != null && remainingSeconds <= 0;
    }

    /** "h:mm:ss", or "m:ss" under an hour. */
    public static String formatDuration(int seconds) {
        // Integer division splits the seconds: 3725 gives 1:02:05, and 125 gives 2:05.
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    /** A course section's subtitle: how many of each kind of item it holds ("2 Videos | 1 PDF"). */
    public static String buildLabelSubtitle(int videos, int pdfs, int files, int assessments, int liveClasses) {
        android.content.res.Resources res = ApplicationLevel.getInstance().getResources();
        int[] counts = {videos, pdfs, files, assessments, liveClasses};
        int[] plurals = {com.witbox.courses.R.plurals.toc_videos, com.witbox.courses.R.plurals.toc_pdfs,
                com.witbox.courses.R.plurals.toc_files, com.witbox.courses.R.plurals.toc_assessments,
                com.witbox.courses.R.plurals.toc_live_classes};
        StringBuilder subtitle = new StringBuilder();
        // Kinds appear in the fixed order of the arrays. Zero counts are skipped and " | " goes
        // only between parts, so all zeros give "".
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] > 0) {
                if (subtitle.length() > 0) {
                    subtitle.append(" | ");
                }
                // getQuantityString picks the plural form for the count and formats the count into
                // it.
                subtitle.append(res.getQuantityString(plurals[i], counts[i], counts[i]));
            }
        }
        return subtitle.toString();
    }

    /** The path of a course file the user opened by its name: the file of that name in the user's download folder. */
    public static String resolveFilePath(Context context, String name) {
        String decoded = Uri.decode(name);
        // Decoding first means an encoded slash also splits the path, so "a%2Fb.pdf" gives
        // "b.pdf"; a name with no slash is used whole.
        String fileName = decoded.substring(decoded.lastIndexOf('/') + 1);
        // Files live in a per-user folder under the download directory, named by the current user
        // id.
        return DownloadUtils.getDownloadDir(context) + java.io.File.separator
                + ApplicationLevel.getInstance().getUserId() + java.io.File.separator + fileName;
    }

    /** A course of a list filtered to some course ids; the filter is not needed to read the item. */
    public static com.galridex.reader.entities.BookEntity parseBookEntity(UserSession2 session,
            org.json.JSONObject json, java.util.List<String> courseIdFilter) {
        // The country comes from the session.
        return parseBookEntity(session, json, session.getCountry());
    }
}

/*
 * Adds one item to the signed-in user's library by posting to "/bs/users/" plus the type string,
 * then reports the outcome on the UI thread. onPreExecute shows a progress dialog. doInBackground
 * may refresh the login through loginAndSync and then calls submitAddItem. onPostExecute turns the
 * returned "true" or "false" into a success dialog or an error toast. submitAddItem sets orderId
 * and utmTracked on the background thread: trackPurchase reads orderId straight after, and
 * onPostExecute reads utmTracked later. The type string also picks the request parameter name, the
 * progress and success texts, and the library sub-tab to open.
 */
package app.assessment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.home.activities.HomeActivity;
import com.witbox.courses.R;

import tabs.HomeTab;

import network.HttpClient;
import network.HttpResponse;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddItemTask extends AsyncTask<Void, Void, String> {
    /**
     * Held weakly so a running task does not keep the screen in memory; get() can return null once
     * the Context has been collected.
     */
    private final WeakReference<Context> contextRef;
    /**
     * One of "addCourse", "addBook", "addVideo", "addPackage" or "addAssessment" in the switches
     * below. It is appended to the endpoint path unchanged, and onPreExecute drops its first three
     * characters to name the item.
     */
    public String type;
    /**
     * When true and the session is logged in, doInBackground logs in again before adding the item.
     */
    private final boolean loginFirst;
    private final ApplicationLevel app;
    /**
     * Filled from the ORDERID field of a 200 response and left empty otherwise; trackPurchase
     * sends it as the transaction id.
     */
    public String orderId = "";
    private final UserSession2 session;
    private final BookEntity book;
    private ProgressDialog progressDialog;
    /**
     * Set when any UTM field is sent, so that onPostExecute empties the stored UTM data only after
     * a successful add that actually used it.
     */
    private boolean utmTracked = false;

    public AddItemTask(Context ctx, boolean loginFirst, BookEntity book, String type) {
        this.contextRef = new WeakReference<>(ctx);
        this.loginFirst = loginFirst;
        this.app = ApplicationLevel.getInstance();
        this.session = UserSession2.getInstance(ctx);
        this.book = book;
        this.type = type;
    }

    private String submitAddItem() {
        // Starting from a placeholder response keeps res non-null at the status check even when
        // the post throws.
        HttpResponse res = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
        Map<String, String> prms = new HashMap<>();
        prms.put("userId", app.getUserId());

        // Only "addCourse" adds extra fields (country, variant ids, affiliate code, UTM fields).
        // Each other type sends the user id plus one id under its own key, and an unknown type
        // sends only the user id.
        switch (type) {
            case "addCourse":
                prms.put("courseId", book.getBookId());
                // Country is sent only when the session enables it and holds a value.
                if (session.isCountryEnabled() && session.getCountry() != null) {
                    prms.put("country", session.getCountry());
                }
                if (book.isProductVariant()) {
                    try {
                        // For a variant, pid and vid come from the item's stored JSON. If "vid" is
                        // missing, the JSONException is logged and the request still goes out,
                        // with pid already in the map.
                        JSONObject jObjPayment = new JSONObject(book.getBookJsonObject());
                        prms.put("pid", jObjPayment.getString("pid"));
                        prms.put("vid", jObjPayment.getString("vid"));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                String affCodeJson = session.getAffiliateData();
                if (!affCodeJson.isEmpty()) {
                    try {
                        JSONObject affObj = new JSONObject(affCodeJson);
                        // A "lifelong" affiliate code is always sent. Any other code is sent only
                        // while it is younger than its "days" window (default 1); otherwise the
                        // stored data is cleared.
                        if (affObj.has("type") && affObj.getString("type").equalsIgnoreCase("lifelong")) {
                            prms.put("affiliateCode", affObj.getString("affCode"));
                        } else if ((System.currentTimeMillis() - affObj.getLong("timeStamp")) / 3600000 < affObj.optInt("days", 1) * 24) {
                            prms.put("affiliateCode", affObj.getString("affCode"));
                        } else {
                            session.clearAffiliateData();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                String utmParamJson = session.getUtmParams();
                try {
                    if (!utmParamJson.isEmpty()) {
                        JSONObject utmJson = new JSONObject(utmParamJson);
                        if (utmJson.has("utm_source")) {
                            utmTracked = true;
                            prms.put("utmSource", utmJson.getString("utm_source"));
                        }
                        if (utmJson.has("utm_medium")) {
                            utmTracked = true;
                            prms.put("utmMedium", utmJson.getString("utm_medium"));
                        }
                        if (utmJson.has("utm_content")) {
                            utmTracked = true;
                            // Whenever utm_content is present, the fixed value "course" is sent
                            // rather than the stored value.
                            prms.put("utmContent", "course");
                        }
                        if (utmJson.has("utm_campaign")) {
                            utmTracked = true;
                            prms.put("utmCampaign", utmJson.getString("utm_campaign"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case "addBook":
                prms.put("bookId", book.getBookId());
                break;
            case "addVideo":
                prms.put("videoId", book.getBookId());
                break;
            case "addPackage":
                prms.put("packageId", book.getBookId());
                break;
            case "addAssessment":
                prms.put("assessmentId", book.getBookId());
                break;
        }
        try  {
            // Request failures are only logged, and res keeps its placeholder response.
            res = HttpClient.post("/bs/users/"+ type, prms);
        }
        catch (IllegalStateException | IOException e1) {
            e1.printStackTrace();
        }

        // Only status 200 counts as success. An unreadable body leaves orderId empty, but the add
        // still reports "true" and the purchase is still tracked.
        if ( res.getStatusCode() == 200) {
            try {
                orderId = new JSONObject(res.getBody()).optString("ORDERID", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            trackPurchase();
            return "true";
        }
        return "false";
    }

    /**
     * Logs in again with the stored credentials or SSO token. On success it puts the new
     * organisation id, user id and tokens on the application object and may reload the user
     * profile. It returns "true" only when the profile was fetched and saved, and doInBackground
     * goes on to submitAddItem either way.
     */
    private String loginAndSync() throws JSONException {

        String result = "false";
        AppUtils.sessionExpired = false;
        app.setOrganisationId(session.getOrgId());
        HashMap<String, String> userData = session.getUserDetails();
        int ssoEnabled;

        HttpResponse res = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
        Map<String, String> prms = new HashMap<>();
        app.setOrganisationId(userData.get("organisation_id"));
        app.setUserId(userData.get("user_id"));

        // With SSO on, the token goes in the email field with an empty password and group
        // "SSOTOKEN". An empty token ends the method with "false" before any request is made.
        if (session.getBoolean("ssoEnabled", false)) {
            ssoEnabled = 1;
            if (session.getSsoToken().isEmpty()) {
                return result;
            }
            prms.put("email", session.getSsoToken());
            prms.put("password", "");
            prms.put("group", "SSOTOKEN");
        } else {
            ssoEnabled = 0;
            prms.put("email", userData.get("email"));
            prms.put("password", userData.get("password"));
        }

        prms.put("app", "android");
        prms.put("deviceId", AppUtils.getDeviceId(app.getApplicationContext()));
        prms.put("model", app.getDeviceModel());
        prms.put("osversion", app.getOsVersion());
        if (session.getPubId().length() > 0) {
            prms.put("pubId", session.getPubId());
        }
        try  {
            res = HttpClient.post("login", prms );
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
        }

        if ( res.getStatusCode() == 200 ) {
            JSONObject obj = new JSONObject(res.getBody());
            // The login is accepted only when the returned _id equals the stored organisation id.
            // Otherwise nothing on the application object changes and the result is "false".
            if (obj.getString("_id").equals(userData.get("organisation_id"))) {
                app.setOrganisationId(obj.getString("_id"));
                app.setUserId(obj.getString("userId"));
                app.setSessionAuthToken(obj.getString("authToken"));
                app.setMicroToken(obj.optString("microserviceAuthToken"));
                // The new tokens are already stored at this point, so this early "false" for a
                // password login skips only the profile reload. That reload runs only when the
                // session email differs from the login email.
                if (ssoEnabled == 0 && session.getString("email").equalsIgnoreCase(userData.get("email"))) {
                    return result;
                }
                prms.clear();
                HttpResponse res1 = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                // With SSO, the profile is looked up by the email the login returned, because the
                // request sent the token instead of an email.
                prms.put("email", (ssoEnabled == 1) ? obj.getString("userEmail") : userData.get("email"));

                try  {
                    res1 = HttpClient.get("/user/get", prms);
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                }

                if (res1.getStatusCode() == 200) {
                    JSONObject jsonUObj = new JSONObject(res1.getBody());
                    // The whole profile JSON is saved back into the session.
                    session.saveUserData(jsonUObj.toString());
                    return "true";
                }
            }
        }
        return result;
    }

    /**
     * Finishes the current Activity and starts HomeActivity in a fresh task (CLEAR_TASK together
     * with NEW_TASK), opened on the library tab.
     */
    private void onGoToLibraryClicked(DialogInterface dialog, int which) {
        ((Activity) contextRef.get()).finish();
        dialog.dismiss();
        Intent mIntent = new Intent(contextRef.get(), HomeActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Every type opens the library tab. Only "addBook", "addPackage" and unknown types also
        // pass the "All eBooks" sub-tab.
        switch (type) {
            case "addCourse":
                mIntent.putExtra("GO_TO_TAB", HomeTab.LIBRARY.name());
                break;
            case "addBook":
            case "addPackage":
            default:
                mIntent.putExtra("GO_TO_TAB", HomeTab.LIBRARY.name());
                mIntent.putExtra("GO_TO_SUB_TAB", "All eBooks");
                break;
            case "addVideo":
                mIntent.putExtra("GO_TO_TAB", HomeTab.LIBRARY.name());
                break;
            case "addAssessment":
                mIntent.putExtra("GO_TO_TAB", HomeTab.LIBRARY.name());
                break;
        }
        contextRef.get().startActivity(mIntent);
    }

    private static void onLaterClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Reports the bought item twice: once through AnalyticsTracker and once as a Firebase
     * "purchase" event. Both use quantity 1, the session currency, the price parsed as a double
     * and orderId as the transaction id.
     */
    private void trackPurchase() {
        if (book != null && this.contextRef != null) {
            String currency = session.getCurrencyCode();

            Bundle item = new Bundle();
            item.putString("item_id", book.getBookId());
            item.putString("item_name", book.getTitle());
            item.putString("item_category", book.getCategory());
            item.putDouble("price", Double.parseDouble(book.getPrice()));
            item.putString("currency", currency);
            item.putInt("quantity", 1);

            // Here the price is passed as a string, and every remaining optional argument is null.
            AnalyticsTracker.INSTANCE.logPurchase(
                    new Bundle[]{item},
                    currency,
                    String.valueOf(book.getPrice()),
                    null,
                    orderId,
                    true,
                    null, null, null, null, null,
                    null, null, null, null, null
            );

            Bundle purchaseBundle = new Bundle();
            purchaseBundle.putString("currency", currency);
            purchaseBundle.putParcelableArray("items", new Bundle[]{item});
            purchaseBundle.putDouble("value", Double.parseDouble(book.getPrice()));
            purchaseBundle.putString("transaction_id", orderId);
            AnalyticsLogger.logEvent(contextRef.get(), purchaseBundle, "purchase");
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        // The re-login runs only when requested and when a session exists. A JSON error inside it
        // is logged, and the add still runs.
        if (this.loginFirst && this.session.isLoggedIn()) {
            try {
                loginAndSync();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        return submitAddItem();
    }

    @Override
    protected void onPostExecute(String s) {
        try {
            // Dismissing can throw IllegalArgumentException when the dialog's window is already
            // gone. That is ignored, and the field is cleared either way.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (final IllegalArgumentException e1) {
            // Do nothing.
        } finally {
            progressDialog = null;
        }
        if (s.equals("true")) {
            String msg = "";
            // For "addBook" the success dialog shows an empty message; unknown types fall through
            // to the "Package" wording.
            switch (this.type) {
                case "addCourse":
                    msg = app.getFormattedLocalizedString(R.string.adding_item_to_library_msg, "adding_item_to_library_msg", app.getLocalizedString(R.string.course_label, "course_label"));
                    break;
                case "addBook":
                    msg = "";
                    break;
                case "addVideo":
                    msg = app.getFormattedLocalizedString(R.string.adding_item_to_library_msg, "adding_item_to_library_msg", "Book");
                    break;
                case "addAssessment":
                    msg = app.getFormattedLocalizedString(R.string.adding_item_to_library_msg, "adding_item_to_library_msg", "Assessment");
                    break;
                default:
                    msg = app.getFormattedLocalizedString(R.string.adding_item_to_library_msg, "adding_item_to_library_msg", "Package");
                    break;

            }
            // Emptying the stored UTM string after a successful add that sent it keeps those
            // fields from going out again.
            if (utmTracked) {
                session.putString("utm_params", "");
            }

            Context ctx = contextRef.get();
            // A dialog cannot be shown on a collected, finishing or destroyed Activity, so the
            // success dialog is skipped in those cases. The UTM clearing above has already
            // happened.
            if (ctx == null || (ctx instanceof Activity
                    && (((Activity) ctx).isFinishing() || ((Activity) ctx).isDestroyed()))) {
                return;
            }
            new AlertDialog.Builder(ctx)
                    .setTitle(app.getLocalizedString(R.string.success, "success"))
                    .setMessage(msg)
                    .setCancelable(true)
                    .setPositiveButton(app.getLocalizedString(R.string.gotolibrary, "gotolibrary"), (dialogInterface, i) -> onGoToLibraryClicked(dialogInterface, i))
                    .setNegativeButton(app.getLocalizedString(R.string.later, "later"), (dialogInterface, i) -> onLaterClicked(dialogInterface, i))
                    .show();
        } else {
            Context context = contextRef.get();
            if (context != null) {
                Toast.makeText(context, app.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // "addCourse" becomes "Course" and "addAssessment" becomes "Assessment". The course case
        // shows a localized label; every other type puts this English word in the message.
        String itemType = type.substring(3);
        // The dialog is created once per task and cannot be dismissed by the user; onPostExecute
        // closes it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this.contextRef.get());
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        if (itemType.equalsIgnoreCase("course")) {
            progressDialog.setMessage(app.getFormattedLocalizedString(R.string.adding_item_to_library, "adding_item_to_library", app.getLocalizedString(R.string.course_label, "course_label")));
        } else {
            progressDialog.setMessage(app.getFormattedLocalizedString(R.string.adding_item_to_library, "adding_item_to_library", itemType));
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
}

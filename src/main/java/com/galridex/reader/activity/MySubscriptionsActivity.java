/*
 * Shows the user's subscriptions as a paged list and lets them cancel a subscription or undo a
 * pending cancellation. onCreate builds the list and starts the first load. The adapter calls back
 * into loadSubscriptions, getOffset and onSubscriptionAction. SubscriptionsLoadTask asks the
 * server for 12 entries at the shared offset, parses them on a background thread and appends them
 * to the shared subscriptions list on the main thread. SubscriptionActionTask calls a remove or
 * revoke endpoint and, on success, reloads the list from the first page. Only one load task is
 * kept at a time, and starting a new one cancels the previous one.
 */
package com.galridex.reader.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.SubscriptionEntity;
import com.galridex.reader.home.activities.HomeActivity;
import com.witbox.courses.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapter.SubscriptionsAdapter;

import network.HttpClient;

import app.assessment.ApiEndpoint;
import app.assessment.ApiUrlProvider;
import app.assessment.AppUtils;
import app.assessment.UserSession2;

public class MySubscriptionsActivity extends AppCompatActivity implements SubscriptionsAdapter.SubscriptionActionListener {

    /**
     * Number of entries to skip in the next request, always moved in steps of the page size 12. A
     * load-more adds 12 in onPreExecute and a fresh load sets it to 0. It is stepped back by 12
     * when a load-more fails or is replaced before it finishes.
     */
    private int offset = 0;

    /**
     * Set by loadSubscriptions just before a task starts. onPreExecute copies it into the task's
     * own flag, so later calls cannot change how that running task is handled.
     */
    private boolean loadingMore = false;

    /**
     * The same list is handed to the adapter. The load task appends to it in onPostExecute, right
     * before the adapter is notified.
     */
    private final ArrayList<SubscriptionEntity> subscriptions = new ArrayList<>();
    private SubscriptionsAdapter adapter;
    private LinearLayoutCompat emptyLayout;
    private ShimmerFrameLayout shimmerLayout;
    private ProgressBar progressBar;
    private ApplicationLevel applicationLevel;

    /**
     * The only load task tracked. loadSubscriptions reads it to cancel it and to undo its offset
     * step.
     */
    private SubscriptionsLoadTask loadTask;
    private AppCompatTextView titleView;
    private AppCompatTextView emptyMessageView;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applicationLevel = ApplicationLevel.getInstance();
        if (applicationLevel.isSecureModeEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_purchase_history);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        shimmerLayout = findViewById(R.id.shimmer_layout_vertical);
        progressBar = findViewById(R.id.footer_progress_bar);
        emptyLayout = findViewById(R.id.ll_empty);
        titleView = findViewById(R.id.txt_title);
        emptyMessageView = emptyLayout.findViewById(R.id.txt_error_message);
        ImageView backButton = findViewById(R.id.back);

        String currency = UserSession2.getInstance(MySubscriptionsActivity.this).getCurrencyCode();

        if (currency.isEmpty()) {
            getResources().getString(R.string.currency_symbol);
        }
        titleView.setText(applicationLevel.getLocalizedString(R.string.subscriptions, "subscriptions"));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SubscriptionsAdapter(this, this, subscriptions);
        recyclerView.setAdapter(adapter);

        // The list field is newly created and empty at this point, so the first page is requested
        // every time the activity is created.
        if (subscriptions.size() == 0) {
            loadSubscriptions(false);
        }

        backButton.setOnClickListener(this::onBackClicked);

    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onSubscriptionAction(SubscriptionEntity subscription, String action) {
        // Trigger action API with appropriate params
        new SubscriptionActionTask(subscription.isMemv1()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, subscription.getId(), action);
    }

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public void loadSubscriptions(boolean loadMore) {
        loadingMore = loadMore;
        // The pending load-more's onPreExecute has already added 12 to the offset. Once that task
        // is cancelled, its onPostExecute never runs to undo the step, so it is undone here.
        // Example: a load-more from 12 raised offset to 24; this line puts it back to 12 before
        // the new task applies its own step.
        if (loadTask != null && loadTask.more && loadTask.getStatus() != AsyncTask.Status.FINISHED) offset -= 12;
        // A cancelled AsyncTask skips onPostExecute, so its parsed entries never reach the shared
        // list.
        if (loadTask != null) loadTask.cancel(true);
        loadTask = new SubscriptionsLoadTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    public class SubscriptionActionTask extends AsyncTask<String, Void, String> {

        /**
         * Filled in doInBackground together with the endpoint choice, then shown by onPostExecute
         * when the request succeeds.
         */
        String cancelMessage = "";
        boolean isMembership;

        SubscriptionActionTask(boolean isMembership) {
            this.isMembership = isMembership;
        }


        @Override
        protected String doInBackground(String... params) {
            network.HttpResponse response = new network.HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            Map<String, String> urlParams = new HashMap<>();
            // params[0] is the subscription id and params[1] the action code, in the order
            // onSubscriptionAction passes them.
            urlParams.put("id", params[0]); // ID
            String endpoint;
            if (params[1].equalsIgnoreCase("0")) {
                cancelMessage = isMembership ? applicationLevel.getLocalizedString(R.string.membership_will_be_canceled_on_next_billing_date, "membership_will_be_canceled_on_next_billing_date") : applicationLevel.getLocalizedString(R.string.subscription_will_be_canceled_on_next_billing_date, "subscription_will_be_canceled_on_next_billing_date");
                endpoint = "subscription/remove";
            } else if (params[1].equalsIgnoreCase("2")) {
                cancelMessage = isMembership ? applicationLevel.getLocalizedString(R.string.successfully_revoked_cancellation, "successfully_revoked_cancellation") : applicationLevel.getLocalizedString(R.string.subscription_revoked, "subscription_revoked");
                endpoint = "subscription/revoke";
            } else {
                return "false";
            }
            // On an exception, response stays the placeholder built with
            // AppUtils.DEFAULT_RESPONSE_CODE, and its status code decides the result below.
            try {
                response = HttpClient.get(endpoint, urlParams);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            if (response.getStatusCode() == 200) {
                return "true";
            }
            return "false";
        }

        @Override
        protected void onPreExecute() {
        }

        @SuppressLint("WrongConstant")
        @Override
        protected void onPostExecute(String result) {
            shimmerLayout.setVisibility(View.GONE);
            if (result.equals("true")) {
                Toast.makeText(MySubscriptionsActivity.this, cancelMessage, Toast.LENGTH_LONG).show();
                // Refresh list
                offset = 0;
                adapter.reset();
                loadSubscriptions(false);
            } else {
                Toast.makeText(MySubscriptionsActivity.this, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class SubscriptionsLoadTask extends AsyncTask<Void, String, String> {

        /**
         * Filled on the background thread and kept apart from the shared list. The shared list is
         * only touched on the main thread, in onPostExecute.
         */
        private final ArrayList<SubscriptionEntity> loaded = new ArrayList<>();
        /**
         * Snapshot of loadingMore taken when the task starts. loadSubscriptions and onPostExecute
         * read it to decide whether to undo the 12-entry offset step.
         */
        private boolean more;

        @Override
        protected String doInBackground(Void... params) {
            if (!AppUtils.isNetworkAvailable(MySubscriptionsActivity.this)) {
                // This marker makes onPostExecute show the no-internet message in the empty layout
                // instead of a toast.
                return "no_internet";
            }
            network.HttpResponse response = new network.HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            Map<String, String> urlParams = new HashMap<String, String>();
            // The page size of 12 must match the step added to and removed from offset.
            urlParams.put("limit", "12");
            urlParams.put("skip", "" + offset);
            JSONObject query = new JSONObject();
            // The queries parameter is always an empty JSON object.
            urlParams.put("queries", query.toString());

            try {
                response = HttpClient.get("user/courses/subscriptions/get", urlParams);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            // Returns "true" only after every element is parsed. A non-200 response returns
            // "false", and a JSONException falls through to the final "false".
            if (response.getStatusCode() == 200) {
                try {
                    JSONObject object = new JSONObject(response.getBody());
                    JSONArray array = object.getJSONArray("data");
                    for (byte i = 0; i < array.length(); i++) {
                        JSONObject subscriptionObject = array.getJSONObject(i);
                        SubscriptionEntity subscription = new SubscriptionEntity();
                        subscription.setTitle(subscriptionObject.optString("cname", ""));
                        // getInt/getString throw on a missing field. That ends the loop, drops
                        // entries parsed so far, and makes the task return "false".
                        subscription.setPaidCount(subscriptionObject.getInt("paid"));
                        subscription.setPlan(subscriptionObject.getString("planName"));
                        subscription.setStatus(subscriptionObject.getString("status"));
                        // memV1 is read from the nested plan object, and a missing plan object
                        // throws.
                        subscription.setMemv1(subscriptionObject.getJSONObject("plan").optBoolean("memV1", false));
                        if (subscriptionObject.has("_id")) {
                            subscription.setId(subscriptionObject.getString("_id"));
                        }
                        // Provider id in priority order: razorpaySubscriptionId, then
                        // stripeSubscriptionId, then the record's own _id when the plan is memV1.
                        // If none applies, no subscription id is set.
                        if (subscriptionObject.has("razorpaySubscriptionId")) {
                            subscription.setSubscriptionId(subscriptionObject.getString("razorpaySubscriptionId"));
                        } else if (subscriptionObject.has("stripeSubscriptionId")) {
                            subscription.setSubscriptionId(subscriptionObject.getString("stripeSubscriptionId"));
                        } else if (subscriptionObject.getJSONObject("plan").optBoolean("memV1", false)) {
                            subscription.setSubscriptionId(subscriptionObject.getString("_id"));
                        }
                        subscription.setNextBillingDate(subscriptionObject.getString("nextBillingDate"));
                        String date;
                        // startDate comes either as an object with a "time" number or with a
                        // "$date" string. Both are turned into "dd/MM/yyyy hh:mm aaa" text.
                        if (subscriptionObject.getJSONObject("startDate").has("time")) {
                            date = AppUtils.formatDate(subscriptionObject.getJSONObject("startDate").getLong("time"), "dd/MM/yyyy hh:mm aaa");
                        } else {
                            date = AppUtils.parseDate(subscriptionObject.getJSONObject("startDate").getString("$date"), new java.text.SimpleDateFormat("dd/MM/yyyy hh:mm aaa", java.util.Locale.getDefault()));
                        }
                        subscription.setDate(date);
                        if (subscriptionObject.has("courseId")) {
                            // The cover URL is the configured base URL followed by
                            // courses/<courseId>/cover.
                            subscription.setThumbnailUrl(ApiUrlProvider.INSTANCE.getApiUrl(ApiEndpoint.BASE_URL.name()) + "courses/" + subscriptionObject.getString("courseId") + "/cover");
                        }
                        loaded.add(subscription);
                    }
                    return "true";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                return "false";
            }

            return "false";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emptyMessageView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            more = loadingMore;
            // A load-more advances offset before doInBackground reads it. From 0 it becomes 12, so
            // the request sends skip=12 for the second page. A fresh load instead clears the list,
            // restarts at 0 and shows the shimmer placeholder.
            if (loadingMore) {
                offset += 12;
                shimmerLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                subscriptions.clear();
                offset = 0;
                shimmerLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPostExecute(String booksArrayList) {

            // Skips every view update if the activity is already finishing.
            if (!isFinishing()) {

                progressBar.setVisibility(View.GONE);
                shimmerLayout.setVisibility(View.GONE);
                loadingMore = false;
                // A failed load-more steps the offset back, so the next attempt asks for the same
                // page: 12 becomes 0.
                if (more && !booksArrayList.equals("true")) offset -= 12;

                if (booksArrayList.equals("true")) {
                    // Appending also serves fresh loads, because their onPreExecute already
                    // cleared the list.
                    subscriptions.addAll(loaded);
                    adapter.notifyDataSetChanged();
                    // A successful response that leaves the adapter empty shows the
                    // no-subscriptions message instead of a blank list.
                    if (adapter.getItemCount() == 0) {
                        emptyMessageView.setText(applicationLevel.getLocalizedString(R.string.no_data_my_subscription, "no_data_my_subscription"));
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyMessageView.setVisibility(View.VISIBLE);
                    }
                } else if (booksArrayList.equals("no_internet")) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyMessageView.setText(applicationLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"));
                    emptyMessageView.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(MySubscriptionsActivity.this, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                }

                // Clears the adapter's static refresh flag once a load has completed.
                if (SubscriptionsAdapter.needsRefresh) {
                    SubscriptionsAdapter.needsRefresh = false;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (AppUtils.shouldOpenHomeOnBack(MySubscriptionsActivity.this)) {
            Intent homeIntent = new Intent(MySubscriptionsActivity.this, HomeActivity.class);
            homeIntent.putExtra("GO_TO_TAB", AppUtils.getDefaultTab(MySubscriptionsActivity.this));
            startActivity(homeIntent);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

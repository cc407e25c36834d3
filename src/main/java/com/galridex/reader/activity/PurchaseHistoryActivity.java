/*
 * Shows the signed-in user's purchase transactions as a paged list and opens shipment tracking for
 * an order. onCreate binds an adapter to the shared historyItems list and starts the first load.
 * The adapter reaches back through the Callback methods loadHistory and getPageOffset. Each load
 * runs a FetchHistoryTask: onPreExecute moves pageOffset and picks a loading indicator, and
 * doInBackground requests 12 records with that offset as "skip", parses them into
 * PurchaseHistoryEntity objects and appends them to historyItems. It then returns a status string,
 * which onPostExecute switches on to refresh the list, show the empty state, show a toast or log
 * the user out.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.PurchaseHistoryEntity;
import com.galridex.reader.entities.PurchaseItemEntity;
import com.galridex.reader.entities.TrackItem;
import com.witbox.courses.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapter.PurchaseHistoryAdapter;
import launcher.TabLauncher;
import network.HttpClient;
import network.HttpResponse;
import app.assessment.ApiEndpoint;
import app.assessment.ApiUrlProvider;
import app.assessment.AppUtils;
import app.assessment.UserSession2;

public class PurchaseHistoryActivity extends AppCompatActivity implements PurchaseHistoryAdapter.Callback {

    private PurchaseHistoryAdapter adapter;
    /**
     * Handed to the adapter by reference, so rows appended by the task show up once onPostExecute
     * calls notifyDataSetChanged.
     */
    private final ArrayList<PurchaseHistoryEntity> historyItems = new ArrayList<>();
    private ShimmerFrameLayout shimmerLayout;
    private LinearLayoutCompat emptyLayout;
    private ProgressBar footerProgressBar;
    private AppCompatTextView emptyMessageView;
    /**
     * The most recently started fetch; it is cancelled before a new one starts and when the
     * activity is destroyed.
     */
    private FetchHistoryTask currentTask;
    /**
     * Sent as the "skip" parameter and moved in steps of 12, the same as the "limit", so pages
     * start at 0, 12, 24 and so on.
     */
    private int pageOffset = 0;
    /**
     * Fallback symbol for records that carry no currencyCode; set once in onCreate from the
     * session, or from resources when the session value is empty.
     */
    private String currencySymbol;
    /**
     * Written by loadHistory before the task starts and read in onPreExecute, which decides
     * whether to advance to the next page or restart at 0; onPostExecute clears it.
     */
    private boolean loadingMore = false;
    private ApplicationLevel applicationLevel;

    private void goBack(View view) {
        onBackPressed();
    }

    @Override
    public void openTracking(final String trackingId) {
        TabLauncher tabLauncher = AppUtils.getTabLauncher(PurchaseHistoryActivity.this);
        if (tabLauncher != null) {
            tabLauncher.launch(PurchaseHistoryActivity.this, Uri.parse("https://www.pickrr.com/tracking/#/?tracking_id=" + trackingId));
        } else {
            Intent intent = new Intent(PurchaseHistoryActivity.this, WebviewActivity.class);
            intent.putExtra("TITLE", "");
            intent.putExtra("URL", "https://www.pickrr.com/tracking/#/?tracking_id=" + trackingId);
            startActivity(intent);
        }
    }

    @Override
    public int getPageOffset() {
        return pageOffset;
    }

    @Override
    public void loadHistory(boolean loadPending) {
        loadingMore = loadPending;
        // Cancel any running fetch
        if (currentTask != null) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so only the newest
            // task updates the views.
            currentTask.cancel(true);
        }
        currentTask = new FetchHistoryTask();
        currentTask.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applicationLevel = ApplicationLevel.getInstance();

        if (applicationLevel.isSecureModeEnabled()) {
            // FLAG_SECURE keeps the window out of screenshots and non-secure displays while the
            // app's secure mode is on.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_purchase_history);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        shimmerLayout = findViewById(R.id.shimmer_layout_vertical);
        footerProgressBar = findViewById(R.id.footer_progress_bar);
        emptyLayout = findViewById(R.id.ll_empty);
        emptyMessageView = emptyLayout.findViewById(R.id.txt_error_message);
        ImageView backButton = findViewById(R.id.back);
        AppCompatTextView txtTitle = findViewById(R.id.txt_title);
        txtTitle.setText(applicationLevel.getLocalizedString(R.string.purchasehistory, "purchasehistory"));
        currencySymbol = UserSession2.getInstance(this).getCurrencySymbol();
        if (currencySymbol.isEmpty())
            currencySymbol = getResources().getString(R.string.currency_symbol);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PurchaseHistoryAdapter(this, historyItems, this);
        recyclerView.setAdapter(adapter);

        // On a new activity instance historyItems is empty, so the first page is requested with
        // loadingMore false, which means offset 0 and the shimmer placeholder.
        if (historyItems.size() == 0) {
            loadHistory(false);
        }

        backButton.setOnClickListener(this::goBack);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (currentTask != null) {
            // Stops a pending fetch from running onPostExecute against the views of a destroyed
            // activity.
            currentTask.cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Reports its outcome as one of the strings "true", "false", "no_internet" or the server's
     * "Auth token do not match" body, and onPostExecute switches on exactly these.
     */
    public class FetchHistoryTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            // Without a connection no request is made and onPostExecute only shows a toast.
            if (!AppUtils.isNetworkAvailable(PurchaseHistoryActivity.this)) {
                return "no_internet";
            }

            // If HttpClient.get throws, this preset response is the one checked against 200 below.
            HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            Map<String, String> params = new HashMap<>();
            // The page size of 12 must stay equal to the step added to pageOffset in onPreExecute,
            // or pages would overlap or skip records.
            params.put("limit", "12");
            params.put("skip", pageOffset + "");
            try {
                response = HttpClient.get("/users/transactions/get", params, true);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            if (response.getStatusCode() == 200) {
                String jsonStr = response.getBody();
                // The server reports a session mismatch as a 200 response with this plain-text
                // body; it is returned unchanged so that it matches its case in onPostExecute.
                if (jsonStr.trim().equals("Auth token do not match")) {
                    return jsonStr;
                }
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // A missing "data" array or a missing required field below throws
                    // JSONException and the page ends as "false"; records already appended from
                    // earlier in the same page stay in the list.
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    if (dataArray.length() > 0) {
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject data = dataArray.getJSONObject(i);
                            PurchaseHistoryEntity historyEntity = new PurchaseHistoryEntity();
                            historyEntity.setTransactionId(data.optString("TXNID", "NA"));
                            historyEntity.setOrderId(data.optString("ORDERID", ""));
                            historyEntity.setPaymentMode(data.optString("PAYMENTMODE", ""));
                            // The amount is the symbol for the record's currencyCode (or for the
                            // fallback symbol), then a space, then TXNAMOUNT, so TXNAMOUNT "499"
                            // becomes "<symbol> 499". TXNAMOUNT is required.
                            historyEntity.setAmount(AppUtils.getCurrencySymbol(data.optString("currencyCode", currencySymbol)) + " " + data.getString("TXNAMOUNT"));
                            // createdDate is an object whose "$date" member holds the timestamp;
                            // PurchaseTransactionActivity later parses the converted value as a
                            // UTC yyyy-MM-dd'T'HH:mm:ss.SSS'Z' string.
                            String createdDate = data.getJSONObject("createdDate").getString("$date");
                            historyEntity.setDate(AppUtils.toIsoDate(createdDate));

                            if (data.has("promoDiscount")) {
                                // When the key is absent the discount stays unset, and the detail
                                // screen then hides its promo rows.
                                historyEntity.setPromoDiscount(data.getDouble("promoDiscount"));
                            }

                            if (data.has("promocode")) {
                                historyEntity.setPromoCode(data.getString("promocode"));
                            } else {
                                historyEntity.setPromoCode("NA");
                            }
                            historyEntity.setPickrrTrackingId(data.optString("pickrrTrackingId", ""));

                            // Each tracking entry becomes a TrackItem, and an entry lacking
                            // item_name or its tracking id is still added with empty fields.
                            if (data.has("newtransactionPickrrResponseDataArray")) {
                                ArrayList<TrackItem> trackItemArrayList = new ArrayList<>();
                                JSONArray trackArray = data.getJSONArray("newtransactionPickrrResponseDataArray");
                                for (int j = 0; j < trackArray.length(); j++) {
                                    JSONObject obj = trackArray.getJSONObject(j);
                                    TrackItem trackItem = new TrackItem();
                                    if (obj.has("item_name") && obj.has("pickrrTrackingId")) {
                                        trackItem.setItemName(obj.getString("item_name"));
                                        trackItem.setPickrrTrackingId(obj.getString("pickrrTrackingId"));
                                    }
                                    trackItemArrayList.add(trackItem);
                                }
                                historyEntity.setTrackItemList(trackItemArrayList);
                            }
                            ArrayList<PurchaseItemEntity> purchaseItemsList = new ArrayList<>();
                            // "items" is required. An empty array leaves the summary text, item
                            // list and thumbnail unset on the entity.
                            JSONArray itemsArray = data.getJSONArray("items");
                            if (itemsArray.length() > 0) {
                                StringBuilder itemDescription = new StringBuilder();
                                String thumbNail = "";
                                for (int j = 0; j < itemsArray.length(); j++) {
                                    PurchaseItemEntity itemEntity = new PurchaseItemEntity();
                                    JSONObject itemObj = itemsArray.getJSONObject(j);
                                    if (j == 0) {
                                        // The thumbnail is the cover address of the first item's
                                        // id under the configured base URL.
                                        thumbNail = ApiUrlProvider.INSTANCE.getApiUrl(ApiEndpoint.BASE_URL.name()) + "courses/" + itemObj.getString("id") + "/cover";
                                    }
                                    // Titles are joined with ", " and the final separator is
                                    // trimmed after the loop, so titles A and B become "A, B, "
                                    // and then "A, B".
                                    itemDescription.append(itemObj.getString("title")).append(", ");
                                    itemEntity.setType(itemObj.getString("type"));
                                    itemEntity.setId(itemObj.getString("id"));
                                    itemEntity.setTitle(itemObj.optString("title", ""));
                                    itemEntity.setQuantity(itemObj.optString("quantity"));
                                    itemEntity.setPrice(itemObj.optString("price"));
                                    itemEntity.setDiscount(itemObj.getDouble("discount"));
                                    itemEntity.setMrp(itemObj.optString("mrp"));
                                    itemEntity.setPubProductId(itemObj.optString("pubProductId", ""));
                                    if (itemObj.has("eid"))
                                        itemEntity.setEid(itemObj.getString("eid"));
                                    purchaseItemsList.add(itemEntity);
                                }
                                // Runs only after at least one title and separator were appended,
                                // so the length is at least 2.
                                itemDescription.setLength(itemDescription.length() - 2);
                                historyEntity.setItems(itemDescription.toString());
                                historyEntity.setPurchasedItemsList(purchaseItemsList);
                                historyEntity.setThumbnailUrl(thumbNail);
                            }
                            historyItems.add(historyEntity);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    return "false";
                }

            } else {
                return "false";
            }

            return "true";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emptyMessageView.setVisibility(View.GONE);
            if (loadingMore) {
                // Runs on the UI thread before doInBackground builds its parameters. A load-more
                // moves the offset from 0 to 12, for example, and shows the footer spinner, while
                // a fresh load resets to 0 and shows the shimmer.
                pageOffset += 12;
                shimmerLayout.setVisibility(View.GONE);
                footerProgressBar.setVisibility(View.VISIBLE);
            } else {
                pageOffset = 0;
                shimmerLayout.setVisibility(View.VISIBLE);
                footerProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Both loading indicators are hidden whatever the result.
            footerProgressBar.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.GONE);
            loadingMore = false;
            switch (result) {
                case "true":
                    adapter.notifyDataSetChanged();
                    // The empty-state message appears only when a successful load leaves the
                    // adapter with no rows.
                    if (adapter.getItemCount() == 0) {
                        emptyMessageView.setText(applicationLevel.getLocalizedString(R.string.no_data_purchase_history, "no_data_purchase_history"));
                        emptyMessageView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyMessageView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                    }
                    break;
                case "no_internet":
                    Toast.makeText(PurchaseHistoryActivity.this, applicationLevel.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_LONG).show();
                    // Returns early, so the adapter's refreshPending flag is left as it is when
                    // there is no connection.
                    return;
                case "Auth token do not match":
                    // A session mismatch logs the user out and closes this screen.
                    this.cancel(true);
                    AppUtils.logoutUser(PurchaseHistoryActivity.this);
                    finish();
                    break;
                default:
                    Toast.makeText(PurchaseHistoryActivity.this, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                    break;
            }
            // The adapter's static refreshPending flag is cleared after every outcome except no
            // connection.
            if (PurchaseHistoryAdapter.refreshPending) {
                PurchaseHistoryAdapter.refreshPending = false;
            }
        }
    }

}

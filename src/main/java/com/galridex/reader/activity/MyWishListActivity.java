/*
 * Shows the user's wishlist as a paged list of courses and opens a course when one is tapped.
 * onCreate reads the country and currency symbol from the user session, builds a CourseAdapter
 * over the books list and starts the first load. The adapter calls back into loadCourses and
 * getOffset. WishListLoadTask requests 12 items at the current offset, parses each one with
 * AppUtils.parseBookEntity on a background thread, and passes the page to adapter.setItems. The
 * static refreshNeeded flag makes onResume reload from the first page.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;
import com.witbox.courses.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapter.CourseAdapter;

import network.HttpClient;

import app.assessment.AppUtils;
import app.assessment.UserSession2;

public class MyWishListActivity extends AppCompatActivity implements CourseAdapter.BookClickListener {

    private int offset = 0;
    private boolean loadingMore = false;

    /**
     * Given to the adapter at creation and cleared by onResume before a reload. Load results reach
     * the adapter through setItems rather than being added here.
     */
    private final ArrayList<BookEntity> books = new ArrayList<>();
    private CourseAdapter adapter;
    private ProgressBar progressBar;
    private ShimmerFrameLayout shimmerLayout;
    private LinearLayoutCompat emptyLayout;
    private AppCompatTextView emptyMessageView;
    private UserSession2 userSession;
    private ApplicationLevel applicationLevel;
    /**
     * Stays null when the session has no country, and then the country parameter is left out of
     * the request.
     */
    private String country;
    /**
     * Static, so it outlives any single activity instance. It is checked and cleared in both
     * onCreate and onResume.
     */
    public static boolean refreshNeeded = false;
    public WishListLoadTask loadTask;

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
        TextView titleView = findViewById(R.id.txt_title);
        emptyMessageView = emptyLayout.findViewById(R.id.txt_error_message);
        ImageView backButton = findViewById(R.id.back);

        progressBar = findViewById(R.id.footer_progress_bar);
        titleView.setText(applicationLevel.getLocalizedString(R.string.wishlist, "wishlist"));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        userSession = UserSession2.getInstance(this);
        if (userSession.hasCountry()) {
            country = userSession.getCountry();
        }

        String currencySymbol = userSession.getCurrencySymbol();
        // Falls back to the currency symbol resource when the session has none.
        if (currencySymbol.isEmpty()) {
            currencySymbol = getResources().getString(R.string.currency_symbol);
        }

        adapter = new CourseAdapter(MyWishListActivity.this, books, currencySymbol, false, this);
        recyclerView.setAdapter(adapter);

        // Always true at creation. Clearing a pending refreshNeeded here stops the onResume that
        // follows onCreate from starting a second, duplicate load.
        if (books.size() == 0) {
            if (refreshNeeded) {
                refreshNeeded = false;
            }
            loadCourses(false);
        }
        backButton.setOnClickListener(this::onBackClicked);

    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onCourseClick(BookEntity book) {
        // AppUtils picks the target intent, and the extras carry the course's web URL id and
        // product type.
        Intent intent = AppUtils.getCourseIntent(MyWishListActivity.this);
        intent.putExtra("COURSE_WEB_URL", book.getWebUrlId());
        intent.putExtra("ITEM_TYPE", book.getProductType());
        startActivity(intent);
    }

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public void loadCourses(boolean loadMore) {
        // onPreExecute of the new task reads loadingMore to decide between advancing the offset
        // and restarting at 0.
        loadingMore = loadMore;
        if (loadTask != null) loadTask.cancel(true);
        loadTask = new WishListLoadTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    public class WishListLoadTask extends AsyncTask<Void, String, ArrayList<BookEntity>> {

        @Override
        protected ArrayList<BookEntity> doInBackground(Void... params) {
            network.HttpResponse response = new network.HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            Map<String, String> urlParams = new HashMap<String, String>();
            urlParams.put("limit", "12");
            // offset has already been adjusted by onPreExecute by the time this runs.
            urlParams.put("skip", "" + offset);
            if (country != null) {
                urlParams.put("country", country);
            }

            try {
                response = HttpClient.get("wishlist/get", urlParams, true);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            // A failed request leaves this list empty. A JSON error partway through leaves it
            // holding the items parsed before the error.
            ArrayList<BookEntity> booksArrayList = new ArrayList<>();

            if (response.getStatusCode() == 200) {
                try {
                    JSONObject object = new JSONObject(response.getBody());
                    JSONArray array = object.getJSONArray("data");
                    for (byte i = 0; i < array.length(); i++) {
                        BookEntity book = AppUtils.parseBookEntity(userSession, array.getJSONObject(i), country, userSession.getUserId());
                        booksArrayList.add(book);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return booksArrayList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emptyLayout.setVisibility(View.GONE);
            emptyMessageView.setVisibility(View.GONE);
            // A load-more moves the offset one page ahead, so 0 becomes 12 and the request sends
            // skip=12. A fresh load restarts at 0 and shows the shimmer placeholder.
            if (loadingMore) {
                offset += 12;
                shimmerLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                offset = 0;
                shimmerLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }

        @SuppressLint("WrongConstant")
        @Override
        protected void onPostExecute(ArrayList<BookEntity> booksArrayList) {

            progressBar.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.GONE);
            loadingMore = false;

            if (booksArrayList != null) {
                // If the adapter holds no items after taking this page, the empty-wishlist message
                // is shown.
                adapter.setItems(booksArrayList);
                if (adapter.getItemCount() == 0) {
                    emptyMessageView.setText(applicationLevel.getLocalizedString(R.string.no_data_my_wishlist, "no_data_my_wishlist"));
                    emptyMessageView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(MyWishListActivity.this, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
            }

            // Clears the adapter's static refresh flag after each load finishes.
            if (CourseAdapter.needsRefresh) {
                CourseAdapter.needsRefresh = false;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When refreshNeeded is set, resets paging and the list and reloads from the first page.
        if (refreshNeeded) {
            refreshNeeded = false;
            offset = 0;
            books.clear();
            loadCourses(false);
        }
    }
}

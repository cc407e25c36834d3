/*
 * Shows a store course's details and the one action that fits its state. DetailsTask fetches
 * courses/description/{COURSE_WEB_URL}, sending ITEM_TYPE as the type parameter when present, and
 * passes the data object to AppUtils.parseBookEntity. show then fills in the cover, title, prices
 * and HTML description and chooses the action button. The checks run in this order: open the
 * contents when enrolled, disable for a paid course opened from a package, enroll a free course
 * through AddItemTask, or add a paid course to the cart and open the cart. Both the enroll and
 * cart actions first let askLogin stop a guest.
 */
package com.galridex.reader.activity;

import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;
import com.google.android.material.button.MaterialButton;
import com.witbox.courses.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.assessment.AddItemTask;
import app.assessment.AppUtils;
import app.assessment.UserSession2;
import network.HttpClient;
import network.HttpResponse;
import tabs.HomeTab;
import utility.CartDbHelper;
import utility.CartNavigator;
import utility.LoginPromptHelper;

/**
 * A course (or package) of the store, from its web URL id (COURSE_WEB_URL; ITEM_TYPE is sent with
 * the request): cover, title, price and description (GET courses/description/{id}). An enrolled
 * user opens its contents; a free course is added to the library; a paid one goes into the cart and
 * on to checkout, unless it was opened from a package (IS_PACKAGE_COURSE), which sells it.
 */
public class CourseDetailsActivity extends AppCompatActivity {

    private final ApplicationLevel app = ApplicationLevel.getInstance();
    private UserSession2 session;
    private String courseUrl;
    private String itemType;
    private boolean packageCourse;
    private ProgressBar progressBar;
    private TextView titleText;
    private TextView priceText;
    private TextView mrpText;
    private TextView descriptionText;
    private ImageView cover;
    private MaterialButton actionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_details);
        session = UserSession2.getInstance(this);
        courseUrl = getIntent().getStringExtra("COURSE_WEB_URL");
        itemType = getIntent().getStringExtra("ITEM_TYPE");
        packageCourse = getIntent().getBooleanExtra("IS_PACKAGE_COURSE", false);

        findViewById(R.id.ib_back).setOnClickListener(v -> finish());
        progressBar = findViewById(R.id.progress_bar);
        titleText = findViewById(R.id.course_title);
        priceText = findViewById(R.id.course_price);
        mrpText = findViewById(R.id.course_mrp);
        descriptionText = findViewById(R.id.course_description);
        cover = findViewById(R.id.course_cover);
        actionButton = findViewById(R.id.btn_action);
        new DetailsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void show(BookEntity course, String description, boolean enrolled) {
        ((TextView) findViewById(R.id.txt_title)).setText(course.getTitle());
        titleText.setText(course.getTitle());
        descriptionText.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT));
        Glide.with(this).load(course.getThumbnailUrl()).placeholder(R.drawable.bg_course_cover).into(cover);

        String symbol = session.getCurrencySymbol();
        // A course is free only when its price string is exactly "0". Otherwise the symbol goes in
        // front of the price, e.g. symbol "$" and price "499" show as "$499".
        boolean free = "0".equals(course.getPrice());
        if (free) {
            priceText.setText(app.getLocalizedString(R.string.free, "free"));
        } else {
            priceText.setText(symbol + course.getPrice());
            // The struck-through MRP shows only when there is one and it differs from the price,
            // e.g. price 499 with MRP 999 shows 499 next to a struck 999.
            if (course.getMrp() != null && !course.getMrp().equals(course.getPrice())) {
                mrpText.setText(symbol + course.getMrp());
                mrpText.setPaintFlags(mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }

        actionButton.setVisibility(View.VISIBLE);
        // Enrollment is checked before any price case, so an enrolled user always gets the
        // contents, even for a package course.
        if (enrolled) {
            actionButton.setText(app.getLocalizedString(R.string.go_to_course, "go_to_course"));
            actionButton.setOnClickListener(v -> startActivity(LibraryCourses.INSTANCE.openIntent(this, course)));
        } else if (packageCourse && !free) {
            // Sold with its package only.
            actionButton.setText(app.getLocalizedString(R.string.part_of_package, "part_of_package"));
            actionButton.setEnabled(false);
        } else if (free) {
            actionButton.setText(app.getLocalizedString(R.string.enroll_free, "enroll_free"));
            actionButton.setOnClickListener(v -> {
                if (!askLogin()) {
                    // The add action depends on the item type: "addBook" when ITEM_TYPE is "book",
                    // otherwise "addCourse".
                    new AddItemTask(this, false, course, "book".equals(itemType) ? "addBook" : "addCourse").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        } else {
            actionButton.setText(app.getLocalizedString(R.string.add_to_cart, "add_to_cart"));
            actionButton.setOnClickListener(v -> {
                if (!askLogin()) {
                    // The item is stored together with the currency symbol shown on this screen,
                    // and then the cart opens.
                    CartDbHelper.getInstance(this).addItem(course.getBookId(), course.getTitle(),
                            course.getThumbnailUrl(), course.getPrice(), symbol);
                    CartNavigator.openCart(this);
                }
            });
        }
    }

    /** True when a guest was asked to sign in first. */
    private boolean askLogin() {
        return LoginPromptHelper.INSTANCE.showLoginPromptIfRequired(this, HomeTab.STORE.name(),
                app.getLocalizedString(R.string.login_course_alert, "login_course_alert"), "course_details");
    }

    private class DetailsTask extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            Map<String, String> params = new HashMap<>();
            // The type parameter is sent only when the intent had ITEM_TYPE.
            if (itemType != null) {
                params.put("type", itemType);
            }
            try {
                HttpResponse response = HttpClient.get("courses/description/" + courseUrl, params);
                if (response.getStatusCode() == 200) {
                    // Only the data object is kept; a body without it throws JSONException and the
                    // task returns null.
                    return new JSONObject(response.getBody()).getJSONObject("data");
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject data) {
            // The screen may be closing by the time the request ends. Returning here keeps the
            // task from touching its views or starting Glide, which rejects a destroyed activity.
            if (isFinishing()) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            // On failure the error text takes the description's place and the action button stays
            // hidden, because show never runs.
            if (data == null) {
                descriptionText.setText(app.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"));
                return;
            }
            // enrolled defaults to false when it is missing, so such a course is offered for
            // enrollment or sale.
            show(AppUtils.parseBookEntity(session, data, session.getCountry()),
                    data.optString("description"), data.optBoolean("enrolled"));
        }
    }
}

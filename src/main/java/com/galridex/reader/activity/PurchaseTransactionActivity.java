/*
 * Shows the details of one purchase passed in the intent under "Items": its purchased items in a
 * list, the order and transaction ids, the creation time in the device's time zone, the amount
 * and, when a discount exists, the promo code and discount. A Contact Us button opens an email to
 * the support address with a message naming the order id.
 */
package com.galridex.reader.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.PurchaseHistoryEntity;
import com.galridex.reader.entities.PurchaseItemEntity;
import com.witbox.courses.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import adapter.PurchaseItemsAdapter;
import app.assessment.AppUtils;
import app.assessment.SupportInfo;
import app.assessment.UserSession2;

public class PurchaseTransactionActivity extends AppCompatActivity {

    private void goBack(View view) {
        onBackPressed();
    }

    private void contactSupport(String supportMail, String message, View view) {
        // Passes the support address, the prepared message, an empty third argument and the
        // chooser title to AppUtils.sendEmail; the clicked view is not used.
        AppUtils.sendEmail(PurchaseTransactionActivity.this, supportMail, message, "", "Complete action using");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationLevel applicationLevel = ApplicationLevel.getInstance();

        if (applicationLevel.isSecureModeEnabled()) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_purchase_transaction);
        Toolbar toolbar = findViewById(R.id.toolbar);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        Button contactUsButton = findViewById(R.id.contact_us_button);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(applicationLevel.getLocalizedString(R.string.order_summary, "order_summary"));
        }
        toolbar.setNavigationOnClickListener(this::goBack);

        // The starting intent must carry a PurchaseHistoryEntity under "Items", since its fields
        // are read straight away.
        PurchaseHistoryEntity item = (PurchaseHistoryEntity) getIntent().getSerializableExtra("Items");

        ArrayList<PurchaseItemEntity> itemList = item.getPurchasedItemsList();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        PurchaseItemsAdapter adapter = new PurchaseItemsAdapter(this, itemList);
        recyclerView.setAdapter(adapter);

        // Populate TextViews with transaction details
        TextView orderId = findViewById(R.id.order_id_view);
        TextView transactionId = findViewById(R.id.transaction_id_view);
        TextView date = findViewById(R.id.date_view);
        TextView amount = findViewById(R.id.amount_view);
        TextView promoCode = findViewById(R.id.promo_code_view);
        TextView promoDiscount = findViewById(R.id.promo_discount_view);

        orderId.setText(item.getOrderId());
        transactionId.setText(item.getTransactionId());
        // The stored date is a UTC timestamp with milliseconds. It is parsed in UTC and
        // reformatted in the device's time zone as day-month-year with a 12-hour clock and AM/PM,
        // and a parse failure leaves the date view's layout text.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date givenDate = inputFormat.parse(item.getDate());
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
            outputFormat.setTimeZone(TimeZone.getDefault());
            date.setText(outputFormat.format(givenDate));
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        amount.setText(item.getAmount());
        // A discount that is null or 0 hides the layouts linear_layout5 and linear_layout6;
        // otherwise the promo code and the discount's Double text are shown.
        if (item.getPromoDiscount() == null || item.getPromoDiscount() == 0) {
            findViewById(R.id.linear_layout5).setVisibility(View.GONE);
            findViewById(R.id.linear_layout6).setVisibility(View.GONE);
        } else {
            promoCode.setText(item.getPromoCode());
            promoDiscount.setText(item.getPromoDiscount().toString());
        }

        // The enquiry text is the localized template filled with the order id.
        String message = applicationLevel.getFormattedLocalizedString(R.string.enquiry_for_order_id, "enquiry_for_order_id", item.getOrderId());
        String bccMail = UserSession2.getInstance(this).getOrgString("supportEmailBCC");
        // A non-empty organisation "supportEmailBCC" value is used as the recipient; otherwise
        // SupportInfo.supportEmail is.
        String supportMail = (bccMail.length() <= 0) ? SupportInfo.supportEmail : bccMail;

        // Attach a click listener to the "Contact Us" button
        contactUsButton.setOnClickListener(view -> {
            contactSupport(supportMail, message, view);
        });
    }
}

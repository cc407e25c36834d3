/*
 * Opens the purchase history for the first user, then follows a tracking link and an order summary
 * by reading the intents the activities start. Robolectric only records these intents and does not
 * launch them. So the summary screen is built by hand from the recorded intent before its contact
 * button is tested.
 */
package purchases;

import static backend.TestApp.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static purchases.PurchasesTestSupport.startSignedIn;
import static purchases.PurchasesTestSupport.text;
import static purchases.PurchasesTestSupport.waitFor;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.activity.PurchaseHistoryActivity;
import com.galridex.reader.activity.PurchaseTransactionActivity;
import com.galridex.reader.activity.WebviewActivity;
import com.witbox.courses.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * The purchase history lists the user's transactions; a shipped item's tracking opens the courier's
 * page, and a transaction opens its order summary, whose contact button writes to support.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseHistoryTest {

    private BackendServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void historyTrackingAndOrderSummary() throws Exception {
        server = startSignedIn("asha@example.com");
        PurchaseHistoryActivity history = Robolectric.buildActivity(PurchaseHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.recycler_view);
        // The two transactions arrive asynchronously. The list is then laid out, because
        // findViewHolderForAdapterPosition returns null for rows that have no view yet; row 0 is
        // the chemistry notes purchase.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        layOut(list);
        View newest = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Printed Chemistry Notes", text(newest, R.id.txt_items));

        ((ViewGroup) newest.findViewById(R.id.ll_track_items)).getChildAt(0).performClick();
        Intent tracking = shadowOf(history).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), tracking.getComponent().getClassName());
        assertTrue(tracking.getStringExtra("URL").endsWith("tracking_id=PKR123456789"));

        newest.performClick();
        Intent summaryIntent = shadowOf(history).getNextStartedActivity();
        PurchaseTransactionActivity summary = Robolectric.buildActivity(PurchaseTransactionActivity.class, summaryIntent).setup().get();
        assertEquals("order_7a6b5c4d3e", text(summary.getWindow().getDecorView(), R.id.order_id_view));
        assertEquals("FLAT100", text(summary.getWindow().getDecorView(), R.id.promo_code_view));

        summary.findViewById(R.id.contact_us_button).performClick();
        // Contact starts a chooser; the mail itself is the intent wrapped in EXTRA_INTENT,
        // addressed to support with the order id in its subject.
        Intent chooser = shadowOf(summary).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@acmelearn.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Enquiry for order id order_7a6b5c4d3e", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}

/*
 * Cancels the first user's first listed subscription and then revokes that cancellation, checking
 * both the row's button label and the status the backend stores. Each step waits for the list to
 * reload with two rows and for the button label to flip.
 */
package purchases;

import static backend.TestApp.layOut;
import static org.junit.Assert.assertEquals;
import static purchases.PurchasesTestSupport.startSignedIn;
import static purchases.PurchasesTestSupport.text;
import static purchases.PurchasesTestSupport.waitFor;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.activity.MySubscriptionsActivity;
import com.witbox.courses.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The user's subscriptions: an active one is cancelled, and the cancellation then revoked. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTest {

    private BackendServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void cancelsAndRevokes() throws Exception {
        server = startSignedIn("asha@example.com");
        MySubscriptionsActivity activity = Robolectric.buildActivity(MySubscriptionsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Cancel subscription", text(row(list), R.id.btn_action));

        row(list).findViewById(R.id.btn_action).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2 && "Revoke cancellation".equals(text(row(list), R.id.btn_action)));
        assertEquals("cancelled", status());

        row(list).findViewById(R.id.btn_action).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2 && "Cancel subscription".equals(text(row(list), R.id.btn_action)));
        assertEquals("active", status());
    }

    /**
     * Lays the list out and returns the view of row 0. Before that row exists it falls back to the
     * list itself, where findViewById still finds the first btn_action, so text(...) does not fail
     * while waiting.
     */
    private static View row(RecyclerView list) {
        layOut(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        return holder == null ? list : holder.itemView;
    }

    /**
     * Reads the first subscription in the store, which these assertions treat as the one shown in
     * row 0.
     */
    private String status() {
        return server.store().section("subscriptions").get(0).getAsJsonObject().get("status").getAsString();
    }
}

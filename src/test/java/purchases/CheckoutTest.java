/*
 * Drives the checkout screen end to end under Robolectric, against the backend replacement that
 * PurchasesTestSupport.startSignedIn starts in each test and stopServer stops afterwards. Every
 * test opens the order screen for one catalogue item through checkout. It then acts on the bottom
 * sheets and dialogs the screen shows, found by fragment tag through shown, while waitFor pumps
 * the looper. Results are checked both on screen and in the backend's store, whose orders and
 * purchases sections are read through order and lastPurchase.
 */
package purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static purchases.PurchasesTestSupport.click;
import static purchases.PurchasesTestSupport.composeRoot;
import static purchases.PurchasesTestSupport.fill;
import static purchases.PurchasesTestSupport.hasText;
import static purchases.PurchasesTestSupport.openBillingForm;
import static purchases.PurchasesTestSupport.shown;
import static purchases.PurchasesTestSupport.startSignedIn;
import static purchases.PurchasesTestSupport.text;
import static purchases.PurchasesTestSupport.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.OrderDetailsActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.witbox.courses.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import activespeaker.BillingDetailsFragment;
import backend.BackendServer;
import billing.BillingService;

/**
 * The checkout: the order with its best promo code, the billing form (its errors and the profile
 * it saves), the payment options with their saving, promo codes typed in, the "already enrolled"
 * warning, the recurring-plan alert, and payments that end unpaid (then cancelled) or paid.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * Item ids handed to checkout as the ITEM_ID extra; the prices and promo results asserted
     * below belong to these items in the backend's store.
     */
    private static final String PYTHON = "6571a3f2c9e8b4d1a2f3e201";
    private static final String JAVA = "6571a3f2c9e8b4d1a2f3e202";
    private static final String CHEMISTRY = "6571a3f2c9e8b4d1a2f3e203";
    private static final String MEMBERSHIP = "6571a3f2c9e8b4d1a2f3e204";

    /**
     * Set by the first line of each test, because the signed-in user differs from test to test,
     * and stopped after every test so that the next test starts its own.
     */
    private BackendServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Opens the order screen for one item and returns once its proceed button is enabled, which
     * the tests treat as the screen being ready to act on; setup() takes the activity through
     * create, start and resume before the wait begins.
     */
    private OrderDetailsActivity checkout(String itemId) throws Exception {
        Intent intent = new Intent(ApplicationLevel.getInstance(), OrderDetailsActivity.class).putExtra("ITEM_ID", itemId);
        OrderDetailsActivity activity = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.btn_proceed).isEnabled());
        return activity;
    }

    @Test
    public void billingFormErrorsProfileSaveAndUnpaidPayment() throws Exception {
        server = startSignedIn("asha@example.com");
        OrderDetailsActivity activity = checkout(PYTHON);
        // LEARN20 is the best code for 499: 20% off.
        waitFor(() -> shown(activity, "promo_applied") != null);
        // 20% of 499 is 99.80, which leaves 399.20 as the total on the screen behind the sheet.
        assertEquals("You saved \u20b999.80 with this promo code!", text(shown(activity, "promo_applied").getView(), R.id.txt_discount));
        assertEquals("\u20b9399.20", text(activity.getWindow().getDecorView(), R.id.txt_total));
        shown(activity, "promo_applied").dismiss();

        openBillingForm(activity);
        View proceed = activity.findViewById(R.id.btn_proceed);
        // A blank name keeps proceed disabled, while a whitespace-only phone next to a name still
        // enables it: the phone is checked only on click, and the failure shows as a plain alert
        // dialog, read here through ShadowDialog.
        fill(activity, "", "9812300000");
        assertFalse(proceed.isEnabled());

        fill(activity, "Asha Rao", "   ");
        assertTrue(proceed.isEnabled());
        proceed.performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Please enter a valid phone number", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.dismiss();

        // With a valid form, proceeding saves the profile to the store and the payment then ends
        // unpaid on the cancel_transaction sheet. The stored phone carries +91 in front of the ten
        // typed digits, which matches the IN default country set at sign-in.
        fill(activity, "Asha Rao", "9812300000");
        proceed.performClick();
        waitFor(() -> shown(activity, "cancel_transaction") != null);
        JsonObject asha = server.store().userByEmail("asha@example.com");
        assertEquals("Asha Rao", asha.get("fname").getAsString());
        assertEquals("+919812300000", asha.get("phone").getAsString());
        View sheet = shown(activity, "cancel_transaction").getView();
        assertTrue(text(sheet, R.id.txt_title).startsWith("Payment not completed"));

        // The sheet's second button cancels: the activity finishes and the newest order in the
        // store is marked cancelled.
        sheet.findViewById(R.id.second_button).performClick();
        waitFor(activity::isFinishing);
        assertEquals("cancelled", order().get("status").getAsString());
    }

    @Test
    public void paymentOptionsShowSavingAndPaidOrderIsKept() throws Exception {
        server = startSignedIn("meera@example.com");
        OrderDetailsActivity activity = checkout(CHEMISTRY);
        openBillingForm(activity);
        fill(activity, "Meera Iyer", "9876500011");
        activity.findViewById(R.id.btn_proceed).performClick();
        waitFor(() -> shown(activity, "payment_options") != null);
        View options = shown(activity, "payment_options").getView();
        // Google Play asks 349 for what costs 299 directly.
        assertEquals("Save \u20b950", text(options, R.id.tv_save));
        // the card that pays directly says so; the other one pays through Google Play
        assertEquals("Pay directly via Razorpay", text(options.findViewById(R.id.card_billing_payment), R.id.tv_default_pay));
        assertEquals("Pay via Google Play", text(options.findViewById(R.id.card_default_payment), R.id.tv_billing_pay));
        // Choosing the direct card updates the percentage line: 50 saved out of the 349 asked
        // through Google Play is 14.327%, shown rounded to two places as 14.33%.
        options.findViewById(R.id.card_billing_payment).performClick();
        waitFor(() -> "You save 14.33%".equals(text(options, R.id.tv_save_percentage)));

        // Makes the next payment come back paid under this id, so submitting leads to the
        // post_payment sheet, and the id is stored as TXNID on the purchase.
        BillingService.setNextPaymentPaid("pay_test_42");
        options.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> shown(activity, "post_payment") != null);
        assertEquals("Your payment has been successfully received",
                text(shown(activity, "post_payment").getView(), R.id.txt_has_been_successfully_received));
        JsonObject transaction = lastPurchase();
        assertEquals("pay_test_42", transaction.get("TXNID").getAsString());
        // The purchase is recorded against the signed-in user's id in the backend's store.
        assertEquals("6571a3f2c9e8b4d1a2f31003", transaction.get("userId").getAsString());
    }

    @Test
    public void promoCodeTypedInGivesNewPrice() throws Exception {
        server = startSignedIn("meera@example.com");
        OrderDetailsActivity activity = checkout(JAVA);
        // The total settles at 399.50 once the best code is applied automatically. The later 699
        // with 100 saved puts the undiscounted price at 799, so the automatic code had taken half.
        waitFor(() -> "\u20b9399.50".equals(text(activity.getWindow().getDecorView(), R.id.txt_total)));
        shown(activity, "promo_applied").dismiss();

        activity.findViewById(R.id.txt_apply_promo).performClick();
        // The sheet's list fills asynchronously, so the wait also covers its adapter being set
        // before the three offered codes are counted.
        waitFor(() -> shown(activity, "promo_codes") != null
                && ((RecyclerView) shown(activity, "promo_codes").getView().findViewById(R.id.rv_promo_codes)).getAdapter() != null);
        View sheet = shown(activity, "promo_codes").getView();
        assertEquals(3, ((RecyclerView) sheet.findViewById(R.id.rv_promo_codes)).getAdapter().getItemCount());
        ((EditText) sheet.findViewById(R.id.edt_promo_code)).setText("BOGUS");
        // An unknown code leaves the price alone and shows the invalid-code line inside the same
        // sheet.
        sheet.findViewById(R.id.txt_apply).performClick();
        waitFor(() -> sheet.findViewById(R.id.txt_invalid_promo_code).getVisibility() == View.VISIBLE);
        assertEquals("This promo code is not valid for your order", text(sheet, R.id.txt_invalid_promo_code));

        ((EditText) sheet.findViewById(R.id.edt_promo_code)).setText("FLAT100");
        sheet.findViewById(R.id.txt_apply).performClick();
        // A valid typed code changes the total (799 less 100 is 699) and brings the promo_applied
        // sheet back with the flat saving.
        waitFor(() -> "\u20b9699".equals(text(activity.getWindow().getDecorView(), R.id.txt_total)));
        waitFor(() -> shown(activity, "promo_applied") != null);
        assertEquals("You saved \u20b9100 with this promo code!", text(shown(activity, "promo_applied").getView(), R.id.txt_discount));
    }

    @Test
    public void alreadyEnrolledWarnsThenContinues() throws Exception {
        server = startSignedIn("asha@example.com");
        // For the first user this item raises the already_enrolled sheet; Continue carries on to
        // the billing form, which is BillingDetailsFragment in fragment_container.
        OrderDetailsActivity activity = checkout(JAVA);
        waitFor(() -> shown(activity, "already_enrolled") != null);
        View sheet = shown(activity, "already_enrolled").getView();
        assertTrue(text(sheet, R.id.txt_description).startsWith("You are already enrolled in this course, valid till"));
        assertEquals("Cancel", text(sheet, R.id.btn_cancel));
        assertEquals("Continue", text(sheet, R.id.btn_continue));
        sheet.findViewById(R.id.btn_continue).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof BillingDetailsFragment);
    }

    @Test
    public void recurringPlanAlertLeadsToPayment() throws Exception {
        server = startSignedIn("asha@example.com");
        OrderDetailsActivity activity = checkout(MEMBERSHIP);
        openBillingForm(activity);
        fill(activity, "Asha Rao", "9812300000");
        activity.findViewById(R.id.btn_proceed).performClick();
        // A one-element array lets the lambda hand the found Compose root out, since a captured
        // local must be effectively final. The wait passes only when the latest dialog is showing,
        // holds Compose content and shows the Recurring payment text.
        ViewRootForTest[] alert = new ViewRootForTest[1];
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            alert[0] = dialog != null && dialog.isShowing() ? composeRoot(dialog) : null;
            return alert[0] != null && hasText(alert[0].getSemanticsOwner().getRootSemanticsNode(), "Recurring payment");
        });
        // Tapping OK goes on to the payment, which ends on the cancel_transaction sheet with an
        // order recorded in the store.
        click(alert[0].getSemanticsOwner().getRootSemanticsNode(), "OK");
        waitFor(() -> shown(activity, "cancel_transaction") != null);
        assertNotNull(order());
    }

    /**
     * The newest order is taken as the last entry of the store's orders section, so callers need
     * at least one order to exist.
     */
    private JsonObject order() {
        JsonElement last = server.store().section("orders").get(server.store().section("orders").size() - 1);
        return last.getAsJsonObject();
    }

    /**
     * Same rule for purchases: the last entry counts as the newest.
     */
    private JsonObject lastPurchase() {
        return server.store().section("purchases").get(server.store().section("purchases").size() - 1).getAsJsonObject();
    }
}

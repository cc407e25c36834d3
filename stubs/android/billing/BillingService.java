/*
 * Stands in for the billing services a checkout pays through: Google Play billing and the payment
 * gateways (Razorpay, Stripe, Cashfree, Paytm), none of which this build can reach. It takes no
 * payment: every purchase it is asked for ends unpaid. Only a test may make the next purchase end
 * paid, by its own call to setNextPaymentPaid; the backend still has to accept that payment
 * before anything counts as bought.
 */
package billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class BillingService {

    /** How a purchase ended. */
    public interface PurchaseListener {
        void onPaid(String paymentId);

        void onUnpaid(String reason);
    }

    public static final String GOOGLE_PLAY = "google_play";

    private static String nextPaymentId;

    private BillingService() {
    }

    /** For tests only: the next purchase ends paid with this payment id. */
    public static synchronized void setNextPaymentPaid(String paymentId) {
        nextPaymentId = paymentId;
    }

    /**
     * Asks the service (GOOGLE_PLAY or a gateway's name) to take the order's amount; the listener
     * is told on the main thread how it ended.
     */
    public static void purchase(Activity activity, String service, String orderId, double amount, String currency,
                                PurchaseListener listener) {
        String paymentId;
        synchronized (BillingService.class) {
            paymentId = nextPaymentId;
            nextPaymentId = null;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (paymentId != null) {
                listener.onPaid(paymentId);
            } else {
                listener.onUnpaid(service + " is not available on this device");
            }
        });
    }
}

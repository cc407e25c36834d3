/*
 * Reads the session's sign-in state on every call and starts the matching screen on the given
 * activity; nothing is kept between calls.
 */
package utility

import android.app.Activity
import android.content.Intent
import app.assessment.UserSession2
import com.galridex.reader.activity.BillingDetailsActivity
import com.galridex.reader.onboarding.activities.LoginActivity

/**
 * Opens checkout for the cart: the billing details screen, or sign-in first (which goes on to
 * checkout when IS_CART_READY is "true").
 */
object CartNavigator {
    @JvmStatic
    fun openCart(activity: Activity) {
        val intent = if (UserSession2.getInstance(activity).isLoggedIn()) {
            Intent(activity, BillingDetailsActivity::class.java)
        } else {
            // This is a String extra, not a boolean, so getBooleanExtra would not find it.
            Intent(activity, LoginActivity::class.java).putExtra("IS_CART_READY", "true")
        }
        activity.startActivity(intent)
    }
}

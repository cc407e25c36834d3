/*
 * Routes a plan purchase by sign-in state: a guest goes to LoginActivity with the plan's recur
 * period stored as pending, a plan without an id shows an error toast, and otherwise
 * OrderDetailsActivity opens with the plan id, membership id and optional promo code as extras.
 */
package app.assessment

import android.app.Activity
import android.content.Intent
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.activity.OrderDetailsActivity
import com.galridex.reader.entities.MembershipModel
import com.galridex.reader.entities.Subscription
import com.galridex.reader.onboarding.activities.LoginActivity
import com.witbox.courses.R
import utility.PendingState

/**
 * Starts the checkout of a membership plan; a guest signs in first, the plan kept in PendingState.
 */
object CheckoutLauncher {

    fun startCheckout(
        activity: Activity,
        session: UserSession2,
        plan: Subscription?,
        membership: MembershipModel,
        promoCode: String?
    ) {
        if (!session.isLoggedIn()) {
            // The home screen continues this plan's checkout once the guest has signed in.
            PendingState.setPendingMembership(plan?.subscriptionRecurPeriod)
            activity.startActivity(Intent(activity, LoginActivity::class.java))
            return
        }
        // Checked after the sign-in branch, so a guest with a null plan still reaches sign-in,
        // passing null as the pending period.
        if (plan?.id == null) {
            AppUtils.showToast(ApplicationLevel.getInstance().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"))
            return
        }
        val intent = Intent(activity, OrderDetailsActivity::class.java)
            .putExtra("ITEM_ID", plan.id)
            .putExtra("MEMBERSHIP_ID", membership.id)
        promoCode?.let { intent.putExtra("PROMO_CODE", it) }
        activity.startActivity(intent)
    }
}

/*
 * Looks up the plan chosen before sign-in among the membership's subscriptions and hands the first
 * enabled match to CheckoutLauncher. A null or empty plan, or no match, ends quietly with no
 * checkout.
 */
package utility

import android.app.Activity
import app.assessment.CheckoutLauncher
import app.assessment.UserSession2
import com.galridex.reader.entities.MembershipModel

/**
 * Continues a membership purchase chosen before signing in: the plan whose recur period matches
 * goes to checkout, where the purchase rules apply as for any plan.
 */
object MembershipHelper {

    fun applyMembership(
        activity: Activity,
        session: UserSession2,
        pendingPlan: String?,
        membershipModel: MembershipModel,
        couponCode: String?
    ) {
        if (pendingPlan.isNullOrEmpty()) return
        val plan = membershipModel.subscriptions?.firstOrNull {
            // This is a substring test, so "month" would match "monthly". A plan whose enabled is
            // false or null is skipped, and list order decides between several matches.
            it.subscriptionRecurPeriod.contains(pendingPlan) && it.enabled == true
        } ?: return
        CheckoutLauncher.startCheckout(activity, session, plan, membershipModel, couponCode)
    }
}

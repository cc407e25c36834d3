/*
 * Builds the account tab from the session each time the view is created. A signed-in user sees
 * their name and email, links to purchase history, subscriptions and wishlist, and a sign-out
 * action. A guest sees a guest label and a sign-in action, with the email and the three links
 * hidden. Sign-in state is read only in onViewCreated, so a change shows only when the view is
 * created again.
 */
package screens

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import app.assessment.AppUtils
import app.fragments.BaseAppFragment
import com.galridex.reader.activity.MySubscriptionsActivity
import com.galridex.reader.activity.MyWishListActivity
import com.galridex.reader.activity.PurchaseHistoryActivity
import com.galridex.reader.onboarding.activities.LoginActivity
import com.witbox.courses.R
import tabs.HomeTab

/**
 * The account tab: who is signed in, their purchases, subscriptions and wishlist, and signing out;
 * for a guest, signing in.
 */
class AccountFragment : BaseAppFragment() {

    companion object {
        /**
         * Takes no arguments, because the fragment reads everything it shows from the session.
         */
        fun newInstance(): AccountFragment = AccountFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_account, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireViewById throws when an id is missing, so fragment_account must keep all seven of
        // these ids.
        val name = view.requireViewById<AppCompatTextView>(R.id.txt_name)
        val email = view.requireViewById<AppCompatTextView>(R.id.txt_email)
        val purchases = view.requireViewById<AppCompatTextView>(R.id.txt_purchases)
        val subscriptions = view.requireViewById<AppCompatTextView>(R.id.txt_subscriptions)
        val wishlist = view.requireViewById<AppCompatTextView>(R.id.txt_wishlist)
        val signInOut = view.requireViewById<AppCompatTextView>(R.id.txt_sign_in_out)

        view.requireViewById<AppCompatTextView>(R.id.txt_title).text =
            applicationLevel.getLocalizedString(R.string.account, "account")
        purchases.text = applicationLevel.getLocalizedString(R.string.my_purchases, "my_purchases")
        subscriptions.text = applicationLevel.getLocalizedString(R.string.my_subscriptions, "my_subscriptions")
        wishlist.text = applicationLevel.getLocalizedString(R.string.my_wishlist, "my_wishlist")

        if (sessionUtility.isLoggedIn()) {
            name.text = sessionUtility.getUserName()
            email.text = sessionUtility.getUserEmail()
            signInOut.text = applicationLevel.getLocalizedString(R.string.logout, "logout")
            signInOut.setOnClickListener { AppUtils.logoutUser(requireActivity()) }
            // The row listeners are set only in this branch. In the guest branch the rows are
            // hidden and have no listener.
            purchases.setOnClickListener { startActivity(Intent(requireContext(), PurchaseHistoryActivity::class.java)) }
            subscriptions.setOnClickListener { startActivity(Intent(requireContext(), MySubscriptionsActivity::class.java)) }
            wishlist.setOnClickListener { startActivity(Intent(requireContext(), MyWishListActivity::class.java)) }
        } else {
            name.text = applicationLevel.getLocalizedString(R.string.guest, "guest")
            // GONE rather than INVISIBLE, so the hidden rows take no space for a guest.
            email.visibility = View.GONE
            purchases.visibility = View.GONE
            subscriptions.visibility = View.GONE
            wishlist.visibility = View.GONE
            signInOut.text = applicationLevel.getLocalizedString(R.string.login, "login")
            signInOut.setOnClickListener {
                // The login screen receives the store tab's enum name as a plain string under
                // "GO_TO_TAB".
                startActivity(Intent(requireContext(), LoginActivity::class.java).putExtra("GO_TO_TAB", HomeTab.STORE.name))
            }
        }
    }
}

/*
 * newInstance puts the order id and price into the arguments, and onCreateView inflates the
 * binding. onViewCreated fills in the texts and wires the single button. Both the button's label
 * and where it leads depend on whether UserSession2 reports a signed-in user when the view is
 * created.
 */
package activespeaker

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.assessment.UserSession2
import app.databinding.CheckoutPostPaymentBinding
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.home.activities.HomeActivity
import com.galridex.reader.onboarding.activities.LoginActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.witbox.courses.R
import tabs.HomeTab

/**
 * Shown once the backend has verified a payment: the amount and the order id. Its button leads
 * to the user's courses, or to sign-in for a guest, and closes the checkout.
 */
class PostPaymentSheet : BottomSheetDialogFragment() {
    /**
     * Set in onCreateView; reading it before then throws.
     */
    private lateinit var binding: CheckoutPostPaymentBinding

    companion object {
        fun newInstance(orderId: String, price: String): PostPaymentSheet {
            val fragment = PostPaymentSheet()
            fragment.arguments = Bundle().apply {
                putString("ORDER_ID", orderId)
                putString("PRICE", price)
            }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CheckoutPostPaymentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back presses and taps outside don't close the sheet, so the button is the only way out.
        isCancelable = false
        val appLevel = ApplicationLevel.getInstance()
        // Read only once, so if the sign-in state changes while the sheet is open, the label and
        // the target stay as computed here.
        val loggedIn = UserSession2.getInstance(requireContext()).isLoggedIn()
        binding.txtPrice.text = arguments?.getString("PRICE")
        binding.txtHasBeenSuccessfullyReceived.text =
            appLevel.getLocalizedString(R.string.payment_received, "payment_received")
        // A missing ORDER_ID is formatted as an empty string.
        binding.txtOrderId.text = appLevel.getFormattedLocalizedString(
            R.string.order_id_label, "order_id_label", arguments?.getString("ORDER_ID") ?: ""
        )
        binding.txtKeepLearning.text = appLevel.getLocalizedString(R.string.keep_learning, "keep_learning")
        binding.btnLogin.text = if (loggedIn) appLevel.getLocalizedString(R.string.go_to_my_courses, "go_to_my_courses")
        else appLevel.getLocalizedString(R.string.login, "login")
        binding.btnLogin.setOnClickListener {
            val intent = if (loggedIn) {
                // With CLEAR_TOP, if HomeActivity is already in the task, the activities above it
                // are closed and it receives this intent with the library tab name.
                Intent(requireActivity(), HomeActivity::class.java).putExtra("GO_TO_TAB", HomeTab.LIBRARY.name)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            } else {
                Intent(requireActivity(), LoginActivity::class.java)
            }
            startActivity(intent)
            dismiss()
            // Finishing the host after starting the next screen takes the checkout off the back
            // stack.
            requireActivity().finish()
        }
    }
}

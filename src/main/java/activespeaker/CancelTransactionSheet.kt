/*
 * Bottom sheet shown after a payment did not complete. Its title is built from the REASON
 * argument, and its two buttons close the sheet, then call retryPayment or cancelTransaction on
 * the host OrderDetailsActivity. It must be shown from that activity, since each button casts
 * requireActivity() to it.
 */
package activespeaker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.CancelTransactionSheetBinding
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.activity.OrderDetailsActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.witbox.courses.R

/**
 * Shown when a payment ended unpaid: retry the payment, or cancel the transaction and leave the
 * checkout. It closes only through its buttons.
 */
class CancelTransactionSheet : BottomSheetDialogFragment() {
    private lateinit var binding: CancelTransactionSheetBinding

    companion object {
        /**
         * The reason goes into the arguments so it survives recreation.
         */
        fun newInstance(reason: String): CancelTransactionSheet {
            val fragment = CancelTransactionSheet()
            fragment.arguments = Bundle().apply { putString("REASON", reason) }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CancelTransactionSheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The back key and touches outside the sheet do not close it.
        isCancelable = false
        val appLevel = ApplicationLevel.getInstance()
        // A missing REASON becomes an empty string in the formatted title.
        binding.txtTitle.text = appLevel.getFormattedLocalizedString(
            R.string.payment_not_completed, "payment_not_completed", arguments?.getString("REASON") ?: ""
        )
        binding.firstButton.text = appLevel.getLocalizedString(R.string.retry_payment, "retry_payment")
        binding.secondButton.text = appLevel.getLocalizedString(R.string.cancel_transaction, "cancel_transaction")
        // Each button dismisses the sheet before handing the choice to the activity.
        binding.firstButton.setOnClickListener {
            dismiss()
            (requireActivity() as OrderDetailsActivity).retryPayment()
        }
        binding.secondButton.setOnClickListener {
            dismiss()
            (requireActivity() as OrderDetailsActivity).cancelTransaction()
        }
    }
}

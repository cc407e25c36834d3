/*
 * Shows a bottom sheet telling the user they are already enrolled. The user can exit, which
 * finishes the host activity, or continue, which hands control back to the OrderDetailsActivity
 * host. newInstance stores the optional VALID_TILL and TIME_REMAINING longs in the fragment
 * arguments. onViewCreated reads them back to pick one of three alert messages, checking the
 * validity date before the remaining time. The continue path casts the host to
 * OrderDetailsActivity, so the sheet has to be shown from that activity.
 */
package activespeaker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.reader.activity.OrderDetailsActivity
import com.witbox.courses.R

import app.databinding.ConfirmDialogBinding

import app.assessment.AnalyticsHelper
import app.assessment.AnalyticsTracker
import app.assessment.AppUtils

class AlreadyEnrolledSheet : BottomSheetDialogFragment() {
    lateinit var binding: ConfirmDialogBinding

    companion object Factory {
        fun newInstance(
            validTill: Long?,
            remainingTime: Long?
        ): AlreadyEnrolledSheet {
            val fragment = AlreadyEnrolledSheet()
            val args = Bundle()

            // A null value leaves its key out of the bundle; getLong then returns 0, so the
            // message selection below falls through to the next case.
            validTill?.let {
                args.putLong("VALID_TILL", it)
            }
            remainingTime?.let {
                args.putLong("TIME_REMAINING", it)
            }
            fragment.arguments = args
            return fragment
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_already_enrolled,
            container,
            false
        )
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupView()
        // Tapping outside or pressing back does not close the sheet, so only the two buttons can
        // dismiss it.
        setCancelable(false)
        binding.btnExit.setOnClickListener {
            AnalyticsTracker.Analytics2.onAlreadyEnrolledExit()
            dismiss()
            // Finishing the activity after dismissing the sheet closes the order screen as well.
            requireActivity().finish()
        }
        binding.btnContinue.setOnClickListener {
            // The sheet is dismissed first, then the host's refreshOrder,
            // setAlreadyEnrolled(false) and continuePurchase run in that order; each cast throws
            // ClassCastException if the host is any other activity.
            dismiss()
            AnalyticsHelper.logEvent(requireActivity())
            (requireActivity() as OrderDetailsActivity).refreshOrder()
            (requireActivity()as OrderDetailsActivity).setAlreadyEnrolled(false)
            (requireActivity()as OrderDetailsActivity).continuePurchase()
        }

        // Time remaining is given in seconds and shown in hours
        when {
            (arguments?.getLong("VALID_TILL") ?: 0L) > 0L -> {
                val valid = AppUtils.formatDate(arguments?.getLong("VALID_TILL") ?: 0L)
                binding.tvAlertMessage.setText(getString(R.string.already_enrolled_alert_1, valid))
            }

            (arguments?.getLong("TIME_REMAINING") ?: 0L) > 0L -> {
                // Integer division truncates, so 7200 seconds gives 2 hours, while 3599 gives 0
                // hours and still selects this message.
                val hours = (arguments?.getLong("TIME_REMAINING") ?: 0L) / 3600
                binding.tvAlertMessage.setText(getString(R.string.already_enrolled_alert_2, hours))
            }

            else -> binding.tvAlertMessage.setText(getString(R.string.already_enrolled_alert))
        }
    }

    private fun setupView() {

    }
}

/*
 * Shows a bottom sheet that compares two ways to pay: paying the order amount directly through a
 * named gateway, or paying the gateway amount through Google Play billing. It also shows the
 * difference between them as a saving. newInstance packs the amounts and labels into the arguments
 * and keeps the listener in a field. bindAmounts derives savingAmount and googleBillingAmount once
 * the view exists. Observers on the FlagViewModel LiveData then switch the highlighted option and
 * the saving text, report the chosen option to the listener, or close the sheet. Cancelling the
 * dialog, or a true submitted value, also finishes the host OrderDetailsActivity.
 */
package activespeaker

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import app.viewmodels.FlagViewModel

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.activity.OrderDetailsActivity
import com.witbox.courses.R

import app.assessment.AnalyticsTracker
import app.assessment.AppUtils
import app.assessment.toAmountString
import app.databinding.AbstractPaymentOptionsBinding

import listeners.PaymentOptionListener

class OrderSavingsSheet : BottomSheetDialogFragment() {
    private lateinit var viewModel: FlagViewModel
    private lateinit var binding: AbstractPaymentOptionsBinding
    /**
     * The listener lives only on this instance and is not stored in the arguments; the completed
     * observer calls it with ?., so a null listener skips the callback.
     */
    private var listener: PaymentOptionListener? = null
    /**
     * Set in bindAmounts to the Google billing amount minus the order amount, and read by
     * percentage when the billing card is highlighted.
     */
    private var savingAmount: Double = 0.0
    private var googleBillingAmount: Double = 0.0

    companion object Factory {
        fun newInstance(
            orderAmount: Double,
            gatewayAmount: Double,
            paymentGateway: String,
            currencySymbol: String,
            digitalCoin: String,
            listener: PaymentOptionListener?
        ): OrderSavingsSheet {
            val fragment = OrderSavingsSheet()
            val args = Bundle()
            args.putDouble("TOTAL_PAYABLE_AMOUNT", orderAmount)
            args.putDouble("TOTAL_PAYABLE_GOOGLE_BILLING_AMOUNT", gatewayAmount)
            args.putString("PAYMENT_GATEWAY", paymentGateway)
            args.putString("CURRENCY_SYMBOL", currencySymbol)
            args.putString("DIGITAL_COIN", digitalCoin)
            fragment.arguments = args
            fragment.listener = listener
            return fragment
        }
    }

    /**
     * Gives adProvidedDiscount as a percent of totalPurchaseAmount, rounded by AppUtils.roundOff;
     * for example, 20.0 of 200.0 gives 10.0 before formatting.
     */
    private fun percentage(adProvidedDiscount: Double, totalPurchaseAmount: Double): String {
        return AppUtils.roundOff(((adProvidedDiscount / totalPurchaseAmount) * 100)).toAmountString()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The peek height depends on laid-out views, so it is set from a show listener rather than
        // at creation time.
        dialog.setOnShowListener { onDialogShow(it) }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = AbstractPaymentOptionsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to this fragment; binding must already be inflated because
        // bindAmounts and the observers write straight to its views.
        viewModel = ViewModelProvider(this).get(FlagViewModel::class.java)
        binding.setViewModel(viewModel)
        bindAmounts()
        observeViewModel()
    }

    /**
     * Only an OrderDetailsActivity host is finished; any other host is left running.
     */
    private fun finishOrderDetails() {
        if (activity is OrderDetailsActivity) {
            (activity as OrderDetailsActivity).finish()
        }
    }

    private fun observeViewModel() {
        // Hooks cancel into onDialogCancel so that backing out of the sheet also ends the host;
        // getDialog() is used because the dialog already exists by the time onViewCreated runs.
        getDialog()?.setOnCancelListener { onDialogCancel(it) }
        // A true value closes both the sheet and the host; false is ignored.
        viewModel.getSubmitted().observe(viewLifecycleOwner) {
            if (it) {
                getDialog()?.dismiss()
                finishOrderDetails()
            }
        }

        // Highlights the selected payment option and shows the saving of paying directly
        viewModel.getVisible().observe(viewLifecycleOwner) { isGoogleBilling ->
            if (!isGoogleBilling) {
                // A false value highlights the billing card in blue, greys out the default card
                // and shows the saving in green; with a billing amount of 120.0 and an order
                // amount of 100.0, savingAmount is 20.0 and percentage gives 20/120*100 = 16.67
                // before rounding.
                binding.radioDefaultPayment.setChecked(false)
                binding.cardDefaultPayment.setBackground(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.bg_rounded_corner_grey
                    )
                )
                binding.radioBillingPayment.setChecked(true)
                binding.cardBillingPayment.setBackground(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.bg_rounded_corner_blue
                    )
                )
                binding.tvSavingPercentage.setText(
                    AnalyticsTracker.Analytics2.applicationLevel().getFormattedLocalizedString(
                        R.string.save_percentage,
                        "save_percentage",
                        "${percentage(savingAmount, googleBillingAmount)}%"
                    )
                )
                binding.tvSavingPercentage.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorCheckGreen
                    )
                )
                binding.tvSavingPercentage.setBackground(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.color.colorCheckGreen50
                    )
                )
            } else {
                // A true value highlights the default card instead and replaces the percentage
                // with the neutral no-additional-saving text.
                binding.radioDefaultPayment.setChecked(true)
                binding.cardDefaultPayment.setBackground(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.bg_rounded_corner_blue
                    )
                )
                binding.radioBillingPayment.setChecked(false)
                binding.cardBillingPayment.setBackground(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.bg_rounded_corner_grey
                    )
                )
                binding.tvSavingPercentage.setText(resources.getString(R.string.no_additional_saving))
                binding.tvSavingPercentage.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorNeutral50
                    )
                )
                binding.tvSavingPercentage.setBackground(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.color.colorNeutral95
                    )
                )
            }
        }

        // A true value passes the current visible flag to the listener and then closes only the
        // sheet; unlike submitted, it leaves the host activity open.
        viewModel.getCompleted().observe(viewLifecycleOwner) {
            if (it) {
                listener?.onPaymentOptionSelected(viewModel.getVisible().value!!)
                getDialog()?.dismiss()
            }
        }
    }


    /**
     * Any cancel of the sheet, such as a back press or an outside tap, leaves the order screen as
     * well.
     */
    private fun onDialogCancel(dialog: DialogInterface) {
        finishOrderDetails()
    }

    // Expands the sheet far enough to show the whole content
    private fun onDialogShow(dialog: DialogInterface) {
        val bottomSheetDialog = dialog as BottomSheetDialog
        // design_bottom_sheet is the Material container view that BottomSheetDialog puts the
        // content into, and BottomSheetBehavior is attached to that container.
        val bottomSheet = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
        val behavior = BottomSheetBehavior.from<FrameLayout>(bottomSheet)
        // The collapsed height is set to the measured height of the root layout, which is only
        // known once the dialog is on screen.
        behavior.setPeekHeight(binding.rootLayout.getHeight())
    }

    /**
     * Missing doubles read as 0.0; with a gateway amount of 120.0 and an order amount of 100.0,
     * savingAmount is 20.0 and is shown as the currency symbol followed by the rounded 20.
     */
    private fun bindAmounts() {
        val appLevel = ApplicationLevel.getInstance()
        val currencySymbol = arguments?.getString("CURRENCY_SYMBOL")
        val d = arguments?.getDouble("TOTAL_PAYABLE_AMOUNT")
        googleBillingAmount = arguments?.getDouble("TOTAL_PAYABLE_GOOGLE_BILLING_AMOUNT") ?: 0.0
        savingAmount = googleBillingAmount - (d ?: 0.0)
        // The save_amount text joins the symbol and the number into one argument, whereas
        // payable_amount below takes them as two separate format arguments.
        binding.tvSaveAmount.setText(
            appLevel.getFormattedLocalizedString(
                R.string.save_amount,
                "save_amount",
                "$currencySymbol${AppUtils.roundOff(savingAmount).toAmountString()}"
            )
        )
        binding.tvPayDirectly.setText(
            appLevel.getFormattedLocalizedString(
                R.string.pay_directly_via,
                "pay_directly",
                arguments?.getString("PAYMENT_GATEWAY")
            )
        )
        // Both amount lines use the same payable_amount string, once with the order amount and
        // once with the Google billing amount.
        binding.tvDirectAmount.setText(
            appLevel.getFormattedLocalizedString(
                R.string.payable_amount,
                "payable_amount",
                currencySymbol,
                "${AppUtils.roundOff(d ?: 0.0).toAmountString()}"
            )
        )
        binding.tvGoogleBillingAmount.setText(
            appLevel.getFormattedLocalizedString(
                R.string.payable_amount,
                "payable_amount",
                currencySymbol,
                "${AppUtils.roundOff(googleBillingAmount).toAmountString()}"
            )
        )
        binding.tvPayViaGooglePlay.setText(appLevel.getLocalizedString(R.string.pay_via_google_play, "google_billing_pay"))
        binding.tvPromocodeApplicable.setText(
            appLevel.getFormattedLocalizedString(
                R.string.default_payment_msg1,
                "promocode_applicable",
                arguments?.getString("DIGITAL_COIN")
            )
        )
        binding.tvDirectSupportedMethod.setText(
            appLevel.getLocalizedString(
                R.string.play_with_supported_method,
                "supported_method"
            )
        )
        binding.tvEarnPlayPoints.setText(appLevel.getLocalizedString(R.string.billing_payment_msg1, "earn_play_points"))
        // The same supported_method string labels both payment cards.
        binding.tvGoogleSupportedMethod.setText(
            appLevel.getLocalizedString(
                R.string.play_with_supported_method,
                "supported_method"
            )
        )
        binding.btnSubmit.setText(appLevel.getLocalizedString(R.string.proceed_to_payment, "proceed_to_payment"))
    }
}

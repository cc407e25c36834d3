/*
 * Shows a dialog confirming an applied promo code. createInstance stores an AppliedPromoCode in
 * the arguments under "PROMO_CODE", and onViewCreated reads it back to show the discount as a bold
 * amount in the primary color inside a localized message. The window is full width, transparent,
 * centered and closes on an outside touch, and the continue button dismisses it.
 */
package activespeaker

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.models.AppliedPromoCode
import com.witbox.courses.R
import app.databinding.ChaChingBaseBinding
import app.assessment.UserSession2
import app.assessment.PriceFormatter

class PromoAppliedDialog : DialogFragment() {
    lateinit var binding: ChaChingBaseBinding
    private lateinit var sessionUtility: UserSession2
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature must come before the content view is set, which is why it runs here
        // before the view is created.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)

        val layoutParams = dialog.window?.attributes
        layoutParams?.gravity = Gravity.CENTER
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_code_applied, container, false)
        return binding.root
    }

    /**
     * The full-width, transparent window settings are applied again once the dialog starts
     * showing.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        dialog?.let {
            val width = LinearLayout.LayoutParams.MATCH_PARENT
            val height = LinearLayout.LayoutParams.WRAP_CONTENT
            it.window!!.setLayout(width, height)
            it.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // bindTexts does not use the session, but showAppliedCode does, so sessionUtility must be
        // set before the argument is read.
        bindTexts()
        sessionUtility = UserSession2.getInstance(requireActivity())
        binding.continueButton.setOnClickListener { dismiss() }
        // Without a "PROMO_CODE" argument, the discount text keeps whatever the layout defines.
        arguments?.getParcelable<AppliedPromoCode>("PROMO_CODE")?.let {
            showAppliedCode(it)
        }
    }

    private fun bindTexts() {
        val analyticsWrapper = ApplicationLevel.getInstance()
        binding.chaChingText.text =
            analyticsWrapper.getLocalizedString(R.string.bingo, "bingo")
        binding.continueButton.text =
            analyticsWrapper.getLocalizedString(R.string.continue_label, "continue_label")
    }

    private fun showAppliedCode(promoCode: AppliedPromoCode?) {
        // An empty session symbol falls back to the app's currency_symbol resource.
        var currency = sessionUtility.getCurrencySymbol()
        if (currency.isEmpty())
            currency = resources.getString(R.string.currency_symbol)

        currency = currency + PriceFormatter.formatPrice(promoCode?.discount)
        // The mask drops the alpha byte, so a color of 0xFF3F51B5 becomes 0x3F51B5 and is written
        // as "#3f51b5".
        val colorValue =
            "#" + Integer.toHexString(ContextCompat.getColor(requireActivity(), R.color.colorPrimary) and 0x00ffffff)
        val discount = "<span style='color:$colorValue'><b>$currency</b></span>"

        // The HTML span is passed as a format argument, so the localized message places the styled
        // amount itself.
        val successMessage = ApplicationLevel.getInstance().getFormattedLocalizedString(
            R.string.auto_applied_promocode_success_message,
            "auto_applied_promocode_success_message", discount
        )
        binding.discountText.text = Html.fromHtml(successMessage)
        // A TextView marquee scrolls only while the view is selected.
        binding.discountText.isSelected = true
    }

    companion object {

        /**
         * The code is stored as a Parcelable under the same "PROMO_CODE" key that onViewCreated
         * reads.
         */
        fun createInstance(code: AppliedPromoCode): PromoAppliedDialog {
            val fragment = PromoAppliedDialog()
            val bundle = Bundle()
            bundle.putParcelable("PROMO_CODE", code)
            fragment.arguments = bundle
            return fragment
        }
    }
}

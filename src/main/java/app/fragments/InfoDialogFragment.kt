/*
 * Shows a bottom sheet that loads a membership offer and lets the user pick a yearly, quarterly or
 * monthly plan, then hands the chosen plan to checkout. The factory stores a plan type and an
 * optional default plan in the arguments. onViewCreated wires the close button and starts the
 * load. A successful load fills the cards through bindMembership, and a failed one shows the error
 * and dismisses. Each card tap runs the same steps in order: gateway check, analytics event,
 * checkout launch, dismiss. Gateway, currency and the cashfree flag come from the ApplicationLevel
 * session when the fragment is constructed.
 */
package app.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.databinding.FragmentMembershipBinding
import app.assessment.AnalyticsTracker
import app.assessment.AppUtils
import app.assessment.CheckoutLauncher
import app.assessment.CourseCallbacks
import app.assessment.CourseHelper
import app.assessment.CourseImageHelper
import app.assessment.IntentKeys
import app.reader.api.ApiError
import adapter.BenefitAdapter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.entities.MembershipModel
import com.galridex.reader.entities.Subscription
import com.witbox.courses.R

class InfoDialogFragment : BottomSheetDialogFragment() {

    private lateinit var binding: FragmentMembershipBinding
    private var appLevel: ApplicationLevel = ApplicationLevel.getInstance()
    /**
     * Read once when the fragment is built, so a gateway change in the session while the sheet is
     * open is not seen by the plan checks.
     */
    private val paymentGateway: String = appLevel.session.paymentGateway
    private val currencyCode: String = appLevel.session.currencyCode
    private val cashfreeEnabled: Boolean = appLevel.session.isCashfreeMembershipEnabled

    companion object {
        /**
         * Both values go into the arguments, so they survive fragment recreation. A null or empty
         * defaultPlan makes styleRecommendedPlan badge the model's recommended plan instead of
         * highlighting a card. planType is only passed on to analytics.
         */
        fun newInstance(planType: String?, defaultPlan: String? = null): InfoDialogFragment {
            val fragment = InfoDialogFragment()
            val bundle = Bundle()
            bundle.putString(IntentKeys.planType(), planType)
            bundle.putString(IntentKeys.defaultPlan(), defaultPlan)
            Log.d("dsadasdasd", "setDefaultPlan: $defaultPlan");
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the dialog is created, because onCreateDialog reads the style set here.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The listener runs once the dialog is shown, when the sheet container and the binding's
        // views are in place to be measured.
        dialog.setOnShowListener { di -> expandBottomSheet(di) }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Not attached to the container, because the dialog fragment adds the returned root to its
        // own window itself.
        binding = FragmentMembershipBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.tvChoosePlan.text = appLevel.getLocalizedString(R.string.choose_a_membership_plan, "choose_a_membership_plan")
        binding.btnClose.setOnClickListener { dismissOnClick(it) }
        // Runs on each view creation, so a recreated sheet requests the membership again and
        // starts from the loading state.
        fetchMembership()
    }

    private fun expandBottomSheet(di: DialogInterface) {
        val bottomSheetDialog = di as BottomSheetDialog
        val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        // The !! throws if the dialog layout has no design_bottom_sheet container.
        val behavior = BottomSheetBehavior.from(bottomSheet!!)

        // Set the height of the views to be shown initially
        behavior.peekHeight = binding.layoutPeek.getHeight()
    }

    private fun dismissOnClick(view: View) {
        dismiss()
    }

    private fun fetchMembership() {
        CourseCallbacks.loadMembership(object : CourseCallbacks.MembershipCallback {
            override fun onSuccess(membershipModel: MembershipModel) {
                // The callback can arrive after the fragment is detached or its view destroyed.
                // Touching binding then would reach a stale view, so the result is dropped.
                if (!isAdded || view == null) return
                bindMembership(membershipModel)
            }

            override fun onError(error: ApiError?) {
                CourseHelper.showError(error?.message)
                // The state-loss variant avoids the IllegalStateException that a plain dismiss
                // throws once the host has saved its state.
                dismissAllowingStateLoss()
            }
        })
    }

    /**
     * Returns true and shows a localized error when cashfree memberships are off and the gateway
     * string contains "cashfree". The match is a case-sensitive substring, so "cashfree_v2" is
     * rejected and "Cashfree" is not. A false result lets the caller go on to checkout.
     */
    private fun rejectCashfree(gateway: String): Boolean {
        if (!cashfreeEnabled && gateway.contains("cashfree")) {
            CourseHelper.showError(appLevel.getLocalizedString(R.string.membership_not_allowed_cashfree, "membership_not_allowed_cashfree"))
            return true
        }
        return false
    }

    private fun bindMembership(membershipModel: MembershipModel) {
        styleRecommendedPlan(membershipModel)
        binding.tvMembershipTitle.text = membershipModel.title
        CourseImageHelper.loadCourseCover(binding.ivCover, membershipModel.coverImageUrl, R.drawable.membership_cover)
        binding.rvBenefits.adapter = BenefitAdapter(requireContext(), membershipModel.benefits)
        // Setting 0 clears any minimum height from the layout, so the list is only as tall as its
        // benefit rows.
        binding.rvBenefits.minimumHeight = 0
        var totalVisiblePlans: Int = 0

        // Each period is matched by substring and the first hit wins. When subscriptions is null,
        // all three lookups are null, every card is hidden and the visible count stays 0.
        val yearlyPlan = membershipModel.subscriptions?.firstOrNull { it.subscriptionRecurPeriod.contains("yearly") }
        val quarterlyPlan = membershipModel.subscriptions?.firstOrNull { it.subscriptionRecurPeriod.contains("quarterly") }
        val monthlyPlan = membershipModel.subscriptions?.firstOrNull { it.subscriptionRecurPeriod.contains("monthly") }

        // A null enabled flag counts as disabled. Cards that pass keep their layout visibility,
        // and the count ends between 0 and 3.
        if (yearlyPlan != null && yearlyPlan.enabled == true) {
            totalVisiblePlans++
        } else {
            binding.cardYearly.visibility = View.GONE
        }

        if (quarterlyPlan != null && quarterlyPlan.enabled == true) {
            totalVisiblePlans++
        } else {
            binding.cardQuarterly.visibility = View.GONE
        }

        if (monthlyPlan != null && monthlyPlan.enabled == true) {
            totalVisiblePlans++
        } else {
            binding.cardMonthly.visibility = View.GONE
        }

        val bundle = arguments
        val planType = bundle?.getString(IntentKeys.planType())

        // The listeners capture the count and planType as they are after all three checks, and
        // analytics reports those values.
        binding.cardMonthly.setOnClickListener { selectMonthlyPlan(membershipModel, planType, totalVisiblePlans, monthlyPlan, it) }
        binding.cardYearly.setOnClickListener { selectAnnualPlan(membershipModel, planType, totalVisiblePlans, yearlyPlan, it) }
        binding.cardQuarterly.setOnClickListener { selectQuarterlyPlan(membershipModel, planType, totalVisiblePlans, quarterlyPlan, it) }

        // When the model has no currency, INR is used; the symbol is then prefixed to every price
        // below.
        val currency = membershipModel.currency ?: "INR"
        val symbol = AppUtils.getCurrencySymbol(currency)
        // Every subscription is rendered, disabled ones too, although their cards are already
        // gone. When two entries share a period, the later entry's text is what stays on screen.
        membershipModel.subscriptions?.forEach {
            // Branches are tried in order, so a period string containing both "monthly" and
            // "yearly" is rendered as monthly.
            when {
                it.subscriptionRecurPeriod.contains("monthly") -> {
                    // The monthly amount is shown as is, with no division, since it is already a
                    // per-month price.
                    binding.tvMonthlyPrice.text = "$symbol${it.subscriptionAmount}"
                    // A null discount counts as 0. A positive one reveals the discount label and
                    // the discounted price and strikes through the original price.
                    if ((it.subscriptionDiscount ?: 0.0) > 0.0) {
                        binding.tvMonthlyDiscount.visibility = View.VISIBLE
                        binding.tvMonthlyDiscountedPrice.visibility = View.VISIBLE
                        // Only the integer part is shown, so a discount of 25.7 becomes "25"
                        // followed by the localized suffix.
                        binding.tvMonthlyDiscount.text = it.subscriptionDiscount?.toInt().toString() + appLevel.getLocalizedString(R.string.per_discount, "per_discount")
                        binding.tvMonthlyPrice.paintFlags = binding.tvMonthlyPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                        binding.tvMonthlyDiscountedPrice.text = "$symbol${it.subscriptionDiscountedAmount} "
                    }

                    binding.tvMonthlyTitle.text = appLevel.getLocalizedString(R.string.monthly, "monthly")
                    binding.tvMonthlyPerMonth.text = appLevel.getLocalizedString(R.string.slash_month, "slash_month")
                    binding.tvMonthlyBilling.text = appLevel.getLocalizedString(R.string.recurring_monthly_billing, "recurring_monthly_billing")
                }
                it.subscriptionRecurPeriod.contains("yearly") -> {
                    // Shown per month: an amount of 1200.0 becomes 100.0, formatted by
                    // CourseHelper.formatAmount. A null amount shows as 0.
                    binding.tvYearlyPrice.text = "$symbol${CourseHelper.formatAmount((it.subscriptionAmount ?: 0.0) / 12.0)}"
                    if ((it.subscriptionDiscount ?: 0.0) > 0.0) {
                        binding.tvYearlyDiscount.visibility = View.VISIBLE
                        binding.tvYearlyDiscountedPrice.visibility = View.VISIBLE
                        binding.tvYearlyDiscount.text = it.subscriptionDiscount?.toInt().toString() + appLevel.getLocalizedString(R.string.per_discount, "per_discount")
                        binding.tvYearlyPrice.paintFlags = binding.tvYearlyPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                        binding.tvYearlyDiscountedPrice.text = "$symbol${CourseHelper.formatAmount((it.subscriptionDiscountedAmount ?: 0.0) / 12.0)} "
                    }
                    binding.tvYearlyTitle.text = appLevel.getLocalizedString(R.string.yearly, "yearly")
                    binding.tvYearlyPerMonth.text = appLevel.getLocalizedString(R.string.slash_month, "slash_month")
                    // The billing line shows the full annual charge, preferring a positive
                    // discounted amount. A discounted 960.0 appends the symbol and "960.0", the
                    // raw Double text, not the formatted form.
                    if ((it.subscriptionDiscountedAmount ?: 0.0) > 0.0) {
                        binding.tvYearlyBilling.text = appLevel.getLocalizedString(R.string.billed_yearly, "billed_yearly") + "$symbol${it.subscriptionDiscountedAmount}"
                    } else {
                        binding.tvYearlyBilling.text = appLevel.getLocalizedString(R.string.billed_yearly, "billed_yearly") + "$symbol${it.subscriptionAmount}"
                    }
                }
                it.subscriptionRecurPeriod.contains("quarterly") -> {
                    // Per month over three months: 300.0 becomes 100.0 before formatting.
                    binding.tvQuarterlyPrice.text = "$symbol${CourseHelper.formatAmount((it.subscriptionAmount ?: 0.0) / 3.0)}"
                    if ((it.subscriptionDiscount ?: 0.0) > 0.0) {
                        binding.tvQuarterlyDiscount.visibility = View.VISIBLE
                        binding.tvQuarterlyDiscountedPrice.visibility = View.VISIBLE
                        binding.tvQuarterlyDiscount.text = it.subscriptionDiscount?.toInt().toString() + appLevel.getLocalizedString(R.string.per_discount, "per_discount")
                        binding.tvQuarterlyPrice.paintFlags = binding.tvQuarterlyPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                        binding.tvQuarterlyDiscountedPrice.text = "$symbol${CourseHelper.formatAmount((it.subscriptionDiscountedAmount ?: 0.0) / 3.0)} "
                    }
                    binding.tvQuarterlyTitle.text = appLevel.getLocalizedString(R.string.quarterly, "quarterly")
                    binding.tvQuarterlyPerMonth.text = appLevel.getLocalizedString(R.string.slash_month, "slash_month")
                    // Same choice as the yearly billing line: a positive discounted amount wins,
                    // otherwise the full quarterly amount is shown, unformatted.
                    if ((it.subscriptionDiscountedAmount ?: 0.0) > 0.0) {
                        binding.tvQuarterlyBilling.text = appLevel.getLocalizedString(R.string.billed_every_3_months, "billed_every_3_months") + "$symbol${it.subscriptionDiscountedAmount}"
                    } else {
                        binding.tvQuarterlyBilling.text = appLevel.getLocalizedString(R.string.billed_every_3_months, "billed_every_3_months") + "$symbol${it.subscriptionAmount}"
                    }
                }
            }
        }
        // The loading view is swapped for content only here, after everything is bound. On error
        // the sheet is dismissed instead.
        binding.layoutLoading.visibility = View.GONE
        binding.layoutContent.visibility = View.VISIBLE
    }

    private fun selectMonthlyPlan(membershipModel: MembershipModel, planType: String?, totalVisiblePlans: Int, monthlyPlan: Subscription?, view: View) {
        // When memV1 is true the gateway check is skipped. Otherwise a rejection returns before
        // analytics and checkout, and the sheet stays open.
        if (!membershipModel.memV1 && rejectCashfree(paymentGateway)) return
        // Analytics gets the label "monthly", while the other plans send "annual" and "quarter",
        // not their period strings.
        AnalyticsTracker.trackPlanSelection("monthly", totalVisiblePlans, ApplicationLevel.getInstance().session.userId, planType, membershipModel.id)
        // The monthly card is gone when this plan is null or disabled, so a tap only reaches here
        // with an enabled plan.
        CheckoutLauncher.startCheckout(requireActivity(), appLevel.session, monthlyPlan, membershipModel, null)
        // Closes the sheet once checkout has been started, so returning from checkout does not
        // show the picker again.
        dismissAllowingStateLoss()
    }

    private fun selectAnnualPlan(membershipModel: MembershipModel, planType: String?, totalVisiblePlans: Int, yearlyPlan: Subscription?, view: View) {
        // Same gate as the monthly path: only memberships that are not memV1 are checked against
        // the session gateway.
        if (!membershipModel.memV1 && rejectCashfree(paymentGateway)) return
        AnalyticsTracker.trackPlanSelection("annual", totalVisiblePlans, ApplicationLevel.getInstance().session.userId, planType, membershipModel.id)
        CheckoutLauncher.startCheckout(requireActivity(), appLevel.session, yearlyPlan, membershipModel, null)
        dismissAllowingStateLoss()
    }

    private fun selectQuarterlyPlan(membershipModel: MembershipModel, planType: String?, totalVisiblePlans: Int, quarterlyPlan: Subscription?, view: View) {
        // A rejected quarterly tap returns here without sending the analytics event.
        if (!membershipModel.memV1 && rejectCashfree(paymentGateway)) return
        AnalyticsTracker.trackPlanSelection("quarter", totalVisiblePlans, ApplicationLevel.getInstance().session.userId, planType, membershipModel.id)
        CheckoutLauncher.startCheckout(requireActivity(), appLevel.session, quarterlyPlan, membershipModel, null)
        dismissAllowingStateLoss()
    }

    // Without a preselected plan, badge the recommended one; otherwise highlight the preselected card.
    private fun styleRecommendedPlan(membershipModel: MembershipModel) {
        // Despite its name, this holds the default plan string taken from the arguments.
        val bundle:String? = arguments?.getString(IntentKeys.defaultPlan())
        // A missing or empty default plan leads to the recommended-badge path. Any other value
        // highlights a card and skips the badge.
        if(bundle.isNullOrEmpty()){
        val recommendedPlan = membershipModel.recommendedPlan
        if (recommendedPlan.isNullOrEmpty()) return
        val recommededText = appLevel.getLocalizedString(R.string.recommended, "recommended")
        // An exact match, unlike the substring matching in bindMembership, so a value such as
        // "Yearly" shows no badge.
        when (membershipModel.recommendedPlan) {
            "monthly" -> {
                binding.tvMonthlyRecommended.text = recommededText
                binding.tvMonthlyRecommended.visibility = View.VISIBLE
            }
            "yearly" -> {
                binding.tvYearlyRecommended.text = recommededText
                binding.tvYearlyRecommended.visibility = View.VISIBLE
            }
            "quarterly" -> {
                binding.tvQuarterlyRecommended.text = recommededText
                binding.tvQuarterlyRecommended.visibility = View.VISIBLE
            }
        }
    }
       else{
        // A highlighted card takes the primary colour for fill and stroke, and its texts switch to
        // light neutral shades so they stay readable.
        if(bundle=="yearly"){
            binding.cardYearly.setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
            binding.cardYearly.strokeColor = ContextCompat.getColor(requireContext(), R.color.colorPrimary)
            binding.tvYearlyTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNeutral95))
            binding.tvYearlyDiscount.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNeutral95))
            binding.tvYearlyDiscountedPrice.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNeutral99))
            binding.tvYearlyBilling.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNeutral90))
            binding.tvYearlyPerMonth.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNeutral99))
            binding.tvYearlyPrice.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNeutral99))
        }
        else if(bundle=="monthly"){
            binding.cardMonthly.setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
            binding.cardMonthly.strokeColor = ContextCompat.getColor(requireContext(), R.color.colorPrimary)
            binding.tvMonthlyTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNeutral95))
            binding.tvMonthlyDiscount.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNeutral95))
            binding.tvMonthlyDiscountedPrice.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNeutral99))
            binding.tvMonthlyBilling.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNeutral90))
            binding.tvMonthlyPerMonth.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNeutral99))
            binding.tvMonthlyPrice.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNeutral99))
        }
        else{
            // Reached for any default plan other than "yearly" or "monthly", so an unknown value
            // such as "weekly" highlights the quarterly card.
            binding.cardQuarterly.setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
            binding.cardQuarterly.strokeColor = ContextCompat.getColor(requireContext(), R.color.colorPrimary)
            binding.tvQuarterlyTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNeutral95))
            binding.tvQuarterlyDiscount.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNeutral95))
            binding.tvQuarterlyDiscountedPrice.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNeutral99))
            binding.tvQuarterlyBilling.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNeutral90))
            binding.tvQuarterlyPerMonth.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNeutral99))
            binding.tvQuarterlyPrice.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNeutral99))
        }
    }
}}

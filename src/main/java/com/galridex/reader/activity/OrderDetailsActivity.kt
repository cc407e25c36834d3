/*
 * Drives a checkout through three stages held in fields. First the order summary, loaded by
 * loadOrder and shown by bindOrder. Then the billing form, BillingDetailsFragment, once
 * continuePurchase runs. Last, payment through BillingService, followed by backend verification.
 * Every backend call runs on the IO dispatcher inside lifecycleScope and goes through call, which
 * turns any exception into a failed response, so handlers only check the status. The public
 * methods take input from outside this class and read the order field, so an order must already be
 * bound when they run.
 */
package com.galridex.reader.activity

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.lifecycleScope
import activespeaker.AlreadyEnrolledSheet
import activespeaker.BillingDetailsFragment
import activespeaker.CancelTransactionSheet
import activespeaker.OrderSavingsSheet
import activespeaker.PostPaymentSheet
import activespeaker.PromoAppliedDialog
import activespeaker.PromoCodesSheet
import app.assessment.AnalyticsHelper
import app.assessment.PriceFormatter
import app.assessment.UserSession2
import app.databinding.ActivityOrderDetailsBinding
import app.reader.api.ApiClient
import app.reader.api.ReaderApi
import billing.BillingService
import com.belrozo.videobox.billing.ZmCustomDialog
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.models.AppliedPromoCode
import com.witbox.courses.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.PaymentOptionListener
import network.HttpClient
import network.HttpResponse
import org.json.JSONArray
import org.json.JSONObject
import utility.CartDbHelper

/**
 * The checkout. It makes the order on the backend from its extras (ORDER_ID: an order made
 * before; ITEM_IDS: the cart's items, with FROM_CART; ITEM_ID: one item or membership plan;
 * PROMO_CODE: a code to apply) and shows its summary, applying the best promo code on its own.
 * Proceed leads to the billing form and then to payment, through the payment options sheet when
 * Google Play billing is offered too. A payment is taken by the billing service and counts only
 * once the backend has verified it; an unpaid one offers to retry or cancel the transaction.
 */
class OrderDetailsActivity : AppCompatActivity(), PaymentOptionListener {

    private lateinit var binding: ActivityOrderDetailsBinding
    private lateinit var session: UserSession2
    private val appLevel: ApplicationLevel = ApplicationLevel.getInstance()

    /**
     * The latest order JSON from the backend; null until the first load, and orderId gives ""
     * until then.
     */
    private var order: JSONObject? = null
    /**
     * Null until the first order is bound; after that only the first order or setAlreadyEnrolled
     * sets it, and later orders do not change it.
     */
    private var alreadyEnrolled: Boolean? = null
    /**
     * Limits the automatic best-coupon lookup to one attempt per checkout, whether or not it finds
     * a code.
     */
    private var bestCouponTried = false
    /**
     * Null while on the summary and set once by continuePurchase; onProceed uses it to tell the
     * stages apart.
     */
    private var billingFragment: BillingDetailsFragment? = null
    /**
     * Kept so that retryPayment repeats the same way of paying.
     */
    private var lastPaymentViaGoogle = false

    /**
     * Billing details filled in through the setters; verifyPayment sends "" for any left unset.
     */
    private var phoneNumber: String? = null
    private var userName: String? = null
    private var email: String? = null
    private var selectedState: String? = null

    /** Shown before paying for a recurring plan; the Compose host below draws it. */
    private var showSubscriptionAlert by mutableStateOf(false)

    fun getBinding(): ActivityOrderDetailsBinding = binding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (appLevel.isSecureModeEnabled()) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
        binding = ActivityOrderDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        session = UserSession2.getInstance(this)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = appLevel.getLocalizedString(R.string.order_details, "order_details")
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }

        binding.txtSubTotalLabel.text = appLevel.getLocalizedString(R.string.sub_total, "sub_total")
        binding.txtTotalLabel.text = appLevel.getLocalizedString(R.string.total_payable, "total_payable")
        binding.txtApplyPromo.text = appLevel.getLocalizedString(R.string.apply_promo_code, "apply_promo_code")
        binding.txtApplyPromo.setOnClickListener {
            PromoCodesSheet.newInstance(orderId()).show(supportFragmentManager, "promo_codes")
        }
        binding.btnProceed.text = appLevel.getLocalizedString(R.string.proceed_to_checkout, "proceed_to_checkout")
        binding.btnProceed.isEnabled = false
        binding.btnProceed.setOnClickListener { onProceed() }

        // Compose reads showSubscriptionAlert as state, so proceedToPayment setting it shows the
        // dialog; OK hides it and goes on to choosePayment, while dismissing only hides it.
        binding.composeView.setContent {
            if (showSubscriptionAlert) {
                ZmCustomDialog(
                    activity = this,
                    title = appLevel.getLocalizedString(R.string.subscription_alert_title, "subscription_alert_title"),
                    message = appLevel.getLocalizedString(R.string.subscription_alert_message, "subscription_alert_message"),
                    okButton = appLevel.getLocalizedString(R.string.ok, "ok"),
                    cancelButton = appLevel.getLocalizedString(R.string.cancel, "cancel"),
                    onDismissClicked = {},
                    onOkClicked = {
                        showSubscriptionAlert = false
                        choosePayment()
                    },
                    setShowDialog = { showSubscriptionAlert = it }
                )
            }
        }

        // The first load sends what the extras ask for; later loads send only the order id.
        loadOrder(initialParams())
    }

    /** The order/checkout parameters the extras ask for. */
    private fun initialParams(): HashMap<String, String> {
        val params = HashMap<String, String>()
        val extras = intent
        val items = JSONArray()
        // Precedence: a non-empty ORDER_ID wins, then ITEM_IDS, else a single ITEM_ID; when none
        // is given, an item with an empty id is still sent.
        when {
            !extras.getStringExtra("ORDER_ID").isNullOrEmpty() -> params["orderId"] = extras.getStringExtra("ORDER_ID")!!
            extras.getStringArrayListExtra("ITEM_IDS") != null ->
                extras.getStringArrayListExtra("ITEM_IDS")!!.forEach { items.put(JSONObject().put("id", it)) }
            else -> items.put(JSONObject().put("id", extras.getStringExtra("ITEM_ID") ?: ""))
        }
        // With ORDER_ID the items array stays empty and is not sent; ITEM_IDS ["a","b"] gives
        // items = [{"id":"a"},{"id":"b"}].
        if (items.length() > 0) params["items"] = items.toString()
        // PROMO_CODE is sent together with whichever of the above applies.
        extras.getStringExtra("PROMO_CODE")?.let { params["promocode"] = it }
        return params
    }

    private fun orderId(): String = order?.optString("orderId") ?: ""

    private fun loadOrder(params: Map<String, String>) {
        binding.progressBar.visibility = View.VISIBLE
        lifecycleScope.launch {
            val response = withContext(Dispatchers.IO) { call { HttpClient.post("order/checkout", params) } }
            binding.progressBar.visibility = View.GONE
            // Any status but 200, including the one call returns for an exception, shows the
            // message and closes the checkout.
            if (response.getStatusCode() == 200) {
                bindOrder(JSONObject(response.getBody()))
            } else {
                showError(response)
                finish()
            }
        }
    }

    /** Shows the order's items and amounts; the first time, warns when an item is owned already. */
    private fun bindOrder(newOrder: JSONObject) {
        order = newOrder
        val symbol = currencySymbol()
        val items = newOrder.getJSONArray("items")
        // Item titles are joined with ", ", and an item without a title adds an empty entry.
        binding.txtOrderItems.text = (0 until items.length()).joinToString(", ") { items.getJSONObject(it).optString("title") }
        binding.txtSubTotal.text = symbol + PriceFormatter.formatPrice(newOrder.optDouble("subTotal", 0.0))
        val discount = newOrder.optDouble("promoDiscount", 0.0)
        // The discount row and the "change promo code" label appear only with a positive discount.
        if (discount > 0) {
            binding.llDiscount.visibility = View.VISIBLE
            binding.txtDiscountLabel.text = appLevel.getFormattedLocalizedString(
                R.string.promo_discount_label, "promo_discount_label", newOrder.optString("promocode")
            )
            binding.txtDiscount.text = "- " + symbol + PriceFormatter.formatPrice(discount)
            binding.txtApplyPromo.text = appLevel.getLocalizedString(R.string.change_promo_code, "change_promo_code")
        } else {
            binding.llDiscount.visibility = View.GONE
        }
        binding.txtTotal.text = symbol + PriceFormatter.formatPrice(newOrder.optDouble("total", 0.0))
        // Proceed starts disabled in onCreate and is enabled once an order is bound.
        binding.btnProceed.isEnabled = true

        // Only the first bound order decides enrolment, so an order refreshed after a promo code
        // does not show the sheet again.
        if (alreadyEnrolled == null) {
            alreadyEnrolled = newOrder.optBoolean("alreadyEnrolled", false)
            if (alreadyEnrolled == true) showAlreadyEnrolled()
        }
        // The best coupon is tried once, for an order not owned and without a code; a PROMO_CODE
        // extra the backend applied sets promocode and skips the lookup.
        if (alreadyEnrolled == false && !bestCouponTried && newOrder.optString("promocode").isEmpty()) {
            bestCouponTried = true
            applyBestCoupon()
        }
    }

    private fun currencySymbol(): String {
        val symbol = order?.optString("currencySymbol") ?: ""
        // Falls back from the order's symbol to the session's, then to the app resource, using
        // each only when the one before is empty.
        return symbol.ifEmpty { session.getCurrencySymbol().ifEmpty { resources.getString(R.string.currency_symbol) } }
    }

    private fun showAlreadyEnrolled() {
        val current = order ?: return
        AlreadyEnrolledSheet.newInstance(
            if (current.has("validTill")) current.getLong("validTill") else null,
            if (current.has("timeRemaining")) current.getLong("timeRemaining") else null
        ).show(supportFragmentManager, "already_enrolled")
    }

    // ── Promo codes ──────────────────────────────────────────────────────────

    /** Applies the backend's best promo code for the order, when there is one. */
    private fun applyBestCoupon() {
        val id = orderId()
        lifecycleScope.launch {
            val best = withContext(Dispatchers.IO) {
                try {
                    val reply = ApiClient.primary().create(ReaderApi::class.java)
                        .getBestCoupon(mapOf("orderId" to id)).execute()
                    if (reply.isSuccessful) JSONObject(reply.body() ?: "{}") else null
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
            val code = best?.optString("code") ?: ""
            // The error callback is empty, so a best code that fails to apply changes nothing on
            // screen.
            if (code.isNotEmpty()) applyPromoCode(code) {}
        }
    }

    /**
     * Applies the code to the order; on success the new amounts are shown with the "promo
     * applied" dialog, else onError gets the backend's message.
     */
    fun applyPromoCode(code: String, onError: (String) -> Unit) {
        val params = mapOf("orderId" to orderId(), "code" to code)
        lifecycleScope.launch {
            val response = withContext(Dispatchers.IO) { call { HttpClient.post("new/checkout/coupon/apply", params) } }
            if (response.getStatusCode() == 200) {
                val applied = JSONObject(response.getBody())
                // The reply is the whole order with the discount applied, and it replaces the
                // current order.
                bindOrder(applied)
                // The promo sheet, when open, closes with state loss allowed, because the reply
                // may arrive after the activity saved its state.
                supportFragmentManager.findFragmentByTag("promo_codes")?.let {
                    (it as PromoCodesSheet).dismissAllowingStateLoss()
                }
                PromoAppliedDialog.createInstance(AppliedPromoCode(code, applied.optDouble("promoDiscount", 0.0)))
                    .show(supportFragmentManager, "promo_applied")
            } else {
                onError(errorMessage(response))
            }
        }
    }

    // ── Steps ────────────────────────────────────────────────────────────────

    private fun onProceed() {
        val fragment = billingFragment
        // The first matching branch wins: an owned order shows the sheet again, the summary moves
        // to the billing form, and the form submits only when its inputs validate.
        when {
            alreadyEnrolled == true -> showAlreadyEnrolled()
            fragment == null -> continuePurchase()
            fragment.validateInputs() -> {
                // The loader shown here is hidden again in proceedToPayment.
                if (session.isLoggedIn()) AnalyticsHelper.showLoader(this)
                fragment.submitBillingDetails()
            }
        }
    }

    /** Moves from the summary to the billing form. */
    fun continuePurchase() {
        // Keeps repeated taps from opening a second billing form.
        if (billingFragment != null) return
        val fragment = BillingDetailsFragment.createInstance()
        billingFragment = fragment
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
        binding.btnProceed.text = appLevel.getLocalizedString(R.string.proceed_to_payment, "proceed_to_payment")
    }

    /** Loads the order again from the backend. */
    fun refreshOrder() {
        // Only the order id is sent, so items and promo code come from the backend's record of the
        // order.
        loadOrder(mapOf("orderId" to orderId()))
    }

    fun setAlreadyEnrolled(enrolled: Boolean) {
        alreadyEnrolled = enrolled
    }

    fun setProceedEnabled(enabled: Boolean) {
        binding.btnProceed.isEnabled = enabled
    }

    fun setPhoneNumber(phone: String) {
        phoneNumber = phone
    }

    fun setUserName(name: String) {
        userName = name
    }

    fun setEmail(mail: String) {
        email = mail
    }

    fun setSelectedState(state: String) {
        selectedState = state
    }

    /** The state the order's GST is charged for: the one chosen in the billing form. */
    fun getGstState(): String? = selectedState

    /** After the billing details: a recurring plan is confirmed first, then the payment starts. */
    fun proceedToPayment() {
        AnalyticsHelper.hideLoader()
        // A missing or false recurring flag goes straight to payment.
        if (order?.optBoolean("recurring", false) == true) {
            showSubscriptionAlert = true
        } else {
            choosePayment()
        }
    }

    /** Offers Google Play billing next to paying directly when the order has a Play price. */
    private fun choosePayment() {
        val current = order ?: return
        val googleAmount = current.optDouble("googleBillingAmount", 0.0)
        // A positive Play price offers both ways of paying; otherwise the order's payment gateway
        // is used directly.
        if (googleAmount > 0) {
            OrderSavingsSheet.newInstance(
                current.optDouble("total", 0.0), googleAmount, current.optString("paymentGateway"),
                currencySymbol(), current.optString("paymentGateway"), this
            ).show(supportFragmentManager, "payment_options")
        } else {
            startPayment(false)
        }
    }

    /**
     * choosePayment passes this activity as the listener to the payment options sheet.
     */
    override fun onPaymentOptionSelected(isGoogleBilling: Boolean) {
        startPayment(isGoogleBilling)
    }

    private fun startPayment(viaGoogle: Boolean) {
        val current = order ?: return
        lastPaymentViaGoogle = viaGoogle
        // Service and amount go together: Play is charged googleBillingAmount, the order's gateway
        // is charged total; with a total of 499 and a Play price of 549, 549 is charged only when
        // Play is chosen.
        val service = if (viaGoogle) BillingService.GOOGLE_PLAY else current.optString("paymentGateway")
        val amount = if (viaGoogle) current.optDouble("googleBillingAmount") else current.optDouble("total")
        BillingService.purchase(this, service, orderId(), amount, current.optString("currency"),
            object : BillingService.PurchaseListener {
                override fun onPaid(paymentId: String) {
                    verifyPayment(paymentId, service)
                }

                override fun onUnpaid(reason: String) {
                    CancelTransactionSheet.newInstance(reason).show(supportFragmentManager, "cancel_transaction")
                }
            })
    }

    fun retryPayment() {
        startPayment(lastPaymentViaGoogle)
    }

    /** Cancels the order on the backend and leaves the checkout. */
    fun cancelTransaction() {
        val params = mapOf("orderId" to orderId())
        lifecycleScope.launch {
            // finish runs whatever the reply is; the toast with the backend's message shows only
            // on 200.
            val response = withContext(Dispatchers.IO) { call { HttpClient.post("order/cancel", params) } }
            if (response.getStatusCode() == 200) {
                Toast.makeText(this@OrderDetailsActivity, JSONObject(response.getBody()).optString("message"), Toast.LENGTH_LONG).show()
            }
            finish()
        }
    }

    /** Has the backend verify the payment; only then the order is shown as paid. */
    private fun verifyPayment(paymentId: String, service: String) {
        val params = HashMap<String, String>()
        params["orderId"] = orderId()
        params["paymentId"] = paymentId
        params["gateway"] = service
        params["name"] = userName ?: ""
        params["email"] = email ?: ""
        params["phone"] = phoneNumber ?: ""
        params["state"] = selectedState ?: ""
        binding.progressBar.visibility = View.VISIBLE
        lifecycleScope.launch {
            val response = withContext(Dispatchers.IO) { call { HttpClient.post("order/verify", params) } }
            binding.progressBar.visibility = View.GONE
            if (response.getStatusCode() == 200) {
                val reply = JSONObject(response.getBody())
                // the user's record as the purchase left it (a membership plan makes a member)
                val user = withContext(Dispatchers.IO) { call { HttpClient.get("user/getById", emptyMap()) } }
                if (user.getStatusCode() == 200) session.saveUserData(user.getBody())
                // The cart is cleared only for a checkout started from it, and only once the
                // payment has been verified.
                if (intent.getBooleanExtra("FROM_CART", false)) CartDbHelper.getInstance(this@OrderDetailsActivity).clear()
                // The sheet shows the order id and total from the verification reply.
                PostPaymentSheet.newInstance(reply.optString("orderId"), currencySymbol() + PriceFormatter.formatPrice(reply.optDouble("total")))
                    .show(supportFragmentManager, "post_payment")
            } else {
                // When the payment is not verified, only the error shows and the checkout stays
                // open.
                showError(response)
            }
        }
    }

    // ── Calls ────────────────────────────────────────────────────────────────

    private fun call(request: () -> HttpResponse): HttpResponse =
        try {
            // Any exception, from the network or elsewhere, becomes a response with an empty body
            // and DEFAULT_RESPONSE_CODE, which callers handle like any failed status.
            request()
        } catch (e: Exception) {
            e.printStackTrace()
            HttpResponse("", app.assessment.AppUtils.DEFAULT_RESPONSE_CODE)
        }

    private fun errorMessage(response: HttpResponse): String =
        try {
            // A body without a message, or one that is not JSON, falls back to the localized
            // generic message.
            JSONObject(response.getBody()).getString("message")
        } catch (e: Exception) {
            appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong")
        }

    private fun showError(response: HttpResponse) {
        Toast.makeText(this, errorMessage(response), Toast.LENGTH_LONG).show()
    }
}

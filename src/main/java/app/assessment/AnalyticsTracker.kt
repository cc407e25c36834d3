/*
 * Routes every event through one trackEvent, which checks that analytics is allowed before
 * building Segment properties and calling track. start must run first with the application object;
 * until then mApp is unset and events are silently dropped. Typed helpers and nested name and key
 * objects give callers fixed event names and property keys. A JSON overload flattens a
 * JSONObject's top level into the same map form.
 */
package app.assessment

import android.os.Bundle
import com.galridex.applicationlevel.ApplicationLevel
import com.segment.analytics.Analytics
import com.segment.analytics.Properties

/**
 * Sends the app's analytics events to Segment while analytics is enabled, and holds the
 * application object for the code that reaches it through here.
 */
object AnalyticsTracker {

    /**
     * Set by start; getApplicationLevel and Analytics2.applicationLevel read it directly and throw
     * if start has not run.
     */
    lateinit var mApp: ApplicationLevel

    fun start(app: ApplicationLevel) {
        mApp = app
        // Goes through the same check, so no app_open event is sent while analytics is disabled.
        trackEvent("app_open")
    }

    @JvmStatic
    fun getApplicationLevel(): ApplicationLevel = mApp

    /**
     * JvmOverloads adds a name-only form for Java callers, and JvmStatic lets Java call it without
     * INSTANCE.
     */
    @JvmStatic
    @JvmOverloads
    fun trackEvent(name: String, properties: Map<String, Any?> = emptyMap()) {
        // The isInitialized guard comes first so that reading isAnalyticsEnabled never touches an
        // unset mApp.
        if (!::mApp.isInitialized || !mApp.isAnalyticsEnabled) return
        val segmentProperties = Properties()
        // Each pair is copied over as it is, null values included.
        properties.forEach { (key, value) -> segmentProperties.putValue(key, value) }
        Analytics.with(mApp).track(name, segmentProperties)
    }

    /** The same event with its properties as a JSON object (one level: each key and its value). */
    @JvmStatic
    fun trackEvent(name: String, properties: org.json.JSONObject) =
        trackEvent(name, properties.keys().asSequence().associateWith { properties.opt(it) })

    fun trackForgotPassword() = trackEvent("forgot_password_clicked")

    fun trackLoginMethod(method: String) = trackEvent("login_method", mapOf("method" to method))

    fun trackLoginSuccess() = trackEvent("login_success")

    fun trackMultipleAccounts() = trackEvent("multiple_accounts_found")

    /**
     * Uses the shared user_id key constant so this event's key matches the one other callers use.
     */
    fun trackPlanSelection(plan: String, visiblePlans: Int, userId: String, planType: String?, membershipId: String?) =
        trackEvent(
            "plan_selected",
            mapOf("plan" to plan, "visible_plans" to visiblePlans, AnalyticsParamKeys.userIdKey to userId,
                "plan_type" to planType, "membership_id" to membershipId)
        )

    /**
     * The position is sent one-based: a zero-based index of 2 goes out as 3.
     */
    fun trackCategorySelected(label: String, isTopLevel: Boolean, position: Int, parent: String?, source: String) =
        trackEvent(
            "category_selected",
            mapOf("label" to label, "top_level" to isTopLevel, AnalyticsParamKeys.positionKey to position + 1,
                "parent" to parent, "source" to source)
        )

    /** A completed purchase; the optional values not given are left out of the event. */
    fun logPurchase(
        items: Array<Bundle>, currency: String?, value: String?, coupon: String?, transactionId: String?,
        success: Boolean, vararg extras: String?
    ) = trackEvent(
        "purchase",
        mapOf("items" to items.map { it.getString("item_id") }, "currency" to currency, "value" to value,
            "coupon" to coupon, "transaction_id" to transactionId, "success" to success)
    )

    /**
     * Event name strings for callers that send them through trackEvent themselves.
     */
    object EventNames {
        const val skipClicked = "skip_clicked"
        const val verifyPhoneResendClicked = "verify_phone_resend_clicked"
        const val loginPhoneResendClicked = "login_phone_resend_clicked"
        const val phoneOtpVerified = "phone_otp_verified"
        const val otpScreenShown = "otp_screen_shown"
        const val otpRequestTimeout = "otp_request_timeout"
        const val otpSent = "otp_sent"
        const val accountsChecked = "accounts_checked"
        const val emailVerified = "email_verified"
        const val emailOtpSent = "email_otp_sent"
        const val loginPhoneBackPressed = "login_phone_back_pressed"
        const val verifyEmailBackPressed = "verify_email_back_pressed"
        const val verifyPhoneBackPressed = "verify_phone_back_pressed"
    }

    object AnalyticsEventNames {
        const val courseCardTapped = "course_card_tapped"
    }

    object AnalyticsParamKeys {
        const val totalItemsKey = "total_items"
        const val listPositionKey = "list_position"
        const val courseIdKey = "course_id"
        const val bookIdKey = "book_id"
        const val hasVariantsKey = "has_variants"
        const val isPackageKey = "is_package"
        const val packageIdKey = "package_id"
        const val userIdKey = "user_id"
        const val priceKey = "price"
        const val positionKey = "position"
    }

    /**
     * Nested entry points that share mApp and trackEvent with the enclosing object, so they obey
     * the same start and enabled checks.
     */
    object Analytics2 {
        fun applicationLevel(): ApplicationLevel = mApp

        fun logBecomeMemberClicked(source: String) = trackEvent("become_member_clicked", mapOf("source" to source))

        fun onAlreadyEnrolledExit() = trackEvent("already_enrolled_exit")
    }
}

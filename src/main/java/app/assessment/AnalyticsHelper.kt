/*
 * Wraps AnalyticsTracker with fixed event names and property maps, and also keeps one progress
 * dialog for activities. The dialog lives in this object, so showLoader and hideLoader can be
 * called from different places and still act on the same dialog.
 */
package app.assessment

import android.app.Activity

/**
 * Screen-level analytics events, sent through AnalyticsTracker.
 */
object AnalyticsHelper {

    /**
     * The property is the activity's simple class name, so renaming the class changes what reports
     * show.
     */
    fun trackCategorySelected(activity: Activity) =
        AnalyticsTracker.trackEvent("category_opened", mapOf("screen" to activity.javaClass.simpleName))

    fun logEvent(activity: Activity) =
        AnalyticsTracker.trackEvent("already_enrolled_continue", mapOf("screen" to activity.javaClass.simpleName))

    fun logTabSwitch(tab: String, fromTab: String, position: Int, fromPosition: Int) =
        AnalyticsTracker.trackEvent(
            "tab_switched", mapOf("tab" to tab, "from_tab" to fromTab, "position" to position, "from_position" to fromPosition)
        )

    /**
     * Sends the same "tab_switched" event as logTabSwitch, with one extra chat_enabled property.
     */
    fun logCommunityTabSwitch(tab: String, fromTab: String, position: Int, fromPosition: Int, chatEnabled: Boolean) =
        AnalyticsTracker.trackEvent(
            "tab_switched",
            mapOf("tab" to tab, "from_tab" to fromTab, "position" to position, "from_position" to fromPosition,
                "chat_enabled" to chatEnabled)
        )

    fun getGoogleLoginMethod(): String = "google"

    fun logSignUp(method: String?, referralCode: String?, fromCheckout: Boolean) =
        AnalyticsTracker.trackEvent(
            "sign_up", mapOf("method" to method, "referral_code" to referralCode, "from_checkout" to fromCheckout)
        )

    fun logAppUpdateAccepted(mandatory: Boolean, stalenessDays: Int?) =
        AnalyticsTracker.trackEvent("app_update_accepted", mapOf("mandatory" to mandatory, "staleness_days" to stalenessDays))

    fun logAppUpdateCancelled(mandatory: Boolean, stalenessDays: Int?) =
        AnalyticsTracker.trackEvent("app_update_cancelled", mapOf("mandatory" to mandatory, "staleness_days" to stalenessDays))

    /**
     * Holds at most one dialog, and it keeps the activity it was shown on until hideLoader clears
     * it.
     */
    private var loader: android.app.Dialog? = null

    /** Shows a modal progress dialog over the activity until hideLoader is called. */
    fun showLoader(activity: Activity) {
        // Dismisses any dialog still showing, so a second call does not stack dialogs.
        hideLoader()
        loader = android.app.Dialog(activity).apply {
            setContentView(android.widget.ProgressBar(activity))
            // Back presses and outside taps leave the dialog up; only hideLoader removes it.
            setCancelable(false)
            show()
        }
    }

    fun hideLoader() {
        loader?.dismiss()
        loader = null
    }
}

/*
 * Three unrelated home-screen helpers. The profile check reads the organisation's field
 * definitions and the user's values from the same UserSession2.
 */
package utility

import android.app.Activity
import android.content.Context
import androidx.browser.customtabs.CustomTabsIntent
import app.assessment.UserSession2
import org.json.JSONArray

/**
 * Helpers of the home screen: the first social sign-up, profile completeness and the browser tab
 * for outside links.
 */
object Utility {

    /** Marks the first sign-up through a social account as handled on this device. */
    fun onSocialSignUp(activity: Activity) {
        UserSession2.getInstance(activity).putBoolean("sign_up_handled", true)
    }

    /**
     * True when the user has filled every required field of the organisation's "customFields"
     * setting (a JSON array of {key, label, required}).
     */
    fun isProfileComplete(context: Context): Boolean {
        val session = UserSession2.getInstance(context)
        val settings = session.getOrgString("customFields")
        // An empty "customFields" setting means nothing is required.
        if (settings.isEmpty()) return true
        // Malformed JSON makes JSONArray throw JSONException rather than return false.
        val definitions = JSONArray(settings)
        for (i in 0 until definitions.length()) {
            val definition = definitions.getJSONObject(i)
            // optBoolean is false when "required" is absent, and a blank value counts as unfilled.
            // For example, [{"key":"city","required":true}] with city "  " gives false. getString
            // throws when a definition has no "key".
            if (definition.optBoolean("required") && session.getUserField(definition.getString("key")).isBlank()) {
                return false
            }
        }
        return true
    }

    fun getCustomTabsIntent(activity: Activity): CustomTabsIntent? = CustomTabsIntent.Builder().build()
}

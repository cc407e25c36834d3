package chat

import app.assessment.AnalyticsTracker

/**
 * Analytics events of the community chat: where it was opened from and what was done.
 */
object ChatAnalytics {
    fun logEvent(source: String, action: String) =
        AnalyticsTracker.trackEvent("chat_event", mapOf("source" to source, "action" to action))
}

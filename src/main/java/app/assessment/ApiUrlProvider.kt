/*
 * Builds the server base URLs and the tenant alias from the current session. A default host and
 * alias are used when the session has no custom domain or alias.
 */
package app.assessment

object ApiUrlProvider {

    fun getApiUrl(clientType: String): String = when (clientType) {
        "BASE_URL" -> {
            if (AnalyticsTracker.mApp.session.customDomain.isNullOrEmpty()) "https://acmelearn.example/readerapi/"
            else "https://${AnalyticsTracker.mApp.session.customDomain}/readerapi/"
        }
        "MICRO_URL" -> {
            if (AnalyticsTracker.mApp.session.customDomain.isNullOrEmpty()) "https://acmelearn.example/t/api/"
            else "https://${AnalyticsTracker.mApp.session.customDomain}/t/api/"
        }
        "MICRO_CONTENT_URL" -> {
            if (AnalyticsTracker.mApp.session.customDomain.isNullOrEmpty()) "https://acmelearn.example/t/api/content/"
            else "https://${AnalyticsTracker.mApp.session.customDomain}/t/api/content/"
        }
        else -> ""
    }

    fun getTenantAlias(): String {
        return if (AnalyticsTracker.mApp.session.customAlias.isNullOrEmpty()) "acmelearn"
        else AnalyticsTracker.mApp.session.customAlias
    }
}

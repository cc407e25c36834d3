/*
 * Two pass-throughs: NotificationFilter decides whether a message is muted, and NotificationHelper
 * builds the intent for the message's screen; no state is kept here.
 */
package utility

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.assessment.NotificationHelper
import notifications.NotificationFilter

/**
 * Opens the screen a community push message names, from the message's data (as extras).
 */
object NotificationRouter {

    /** Messages of a muted community are not opened. */
    fun shouldIgnore(bundle: Bundle): Boolean = NotificationFilter.isMuted()

    fun getLaunchIntent(context: Context, bundle: Bundle): Intent =
        NotificationHelper.buildNotificationIntent(context, bundle)
}

/*
 * Reads the app-level notification setting on every call and returns its inverse, so a change
 * takes effect without caching.
 */
package notifications

import com.galridex.applicationlevel.ApplicationLevel

/**
 * Whether the user has turned the app's push messages off.
 */
object NotificationFilter {
    fun isMuted(): Boolean = !ApplicationLevel.getInstance().areNotificationsEnabled()
}

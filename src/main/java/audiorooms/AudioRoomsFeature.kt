/*
 * The flag is read from the current session on every call, so a settings change is seen at once.
 */
package audiorooms

import app.assessment.UserSession2
import com.galridex.applicationlevel.ApplicationLevel

/**
 * Whether the organisation's community opens on its audio rooms (setting "audioRooms").
 */
object AudioRoomsFeature {
    fun isEnabled(): Boolean =
        UserSession2.getInstance(ApplicationLevel.getInstance()).isFeatureEnabled("audioRooms")
}

/*
 * Turns push data into string extras and reads the user's mute setting.
 */
package util

import android.os.Bundle
import app.assessment.UserSession2
import com.galridex.applicationlevel.ApplicationLevel

/**
 * Helpers of the push messages: their data as extras, and the user's choice to mute mentions.
 */
object CommonUtils {

    fun toBundle(data: Map<String, String>): Bundle {
        val bundle = Bundle()
        // Every value is stored as a String extra under its own key.
        data.forEach { (key, value) -> bundle.putString(key, value) }
        return bundle
    }

    /** Set by the user ("mute_mentions") to receive no channel mentions. */
    fun isMentionMuted(): Boolean =
        UserSession2.getInstance(ApplicationLevel.getInstance()).getBoolean("mute_mentions", false)
}

/*
 * Formats amounts for display and shows errors as long toasts on the application context, so
 * showError needs no activity.
 */
package app.assessment

import android.widget.Toast
import com.galridex.applicationlevel.ApplicationLevel
import com.witbox.courses.R
import java.text.DecimalFormat

/**
 * Small helpers of the membership and course screens: amounts as shown, and error messages.
 */
object CourseHelper {

    /** At most two decimals, none when whole: 100.0 gives "100", 33.333 gives "33.33". */
    fun formatAmount(amount: Double): String = DecimalFormat("0.##").format(amount)

    /** The backend's message, or the app's "something went wrong" when there is none. */
    fun showError(message: String?) {
        val app = ApplicationLevel.getInstance()
        // An empty string is treated like null, so a blank backend message still yields the
        // localized fallback.
        val text = if (message.isNullOrEmpty()) app.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong") else message
        Toast.makeText(app, text, Toast.LENGTH_LONG).show()
    }
}

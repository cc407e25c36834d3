/*
 * Shared UI helpers; toasts and sizes use the application from ApplicationLevel, so they need no
 * activity, while dialogs need the given activity.
 */
package util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.galridex.applicationlevel.ApplicationLevel
import com.witbox.courses.R

/** Small view helpers of the sign-in screen: keyboard, toasts, dialogs, sizes. */
object ClickFunction {

    private val app: ApplicationLevel
        get() = ApplicationLevel.getInstance()

    /**
     * Rounds to the nearest pixel: 10dp at density 2.75 is 27.5, which becomes 28.
     */
    fun dpToPx(dp: Int): Int = Math.round(dp * app.resources.displayMetrics.density)

    fun showKeyboard(view: View, context: Context) {
        val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideKeyboard(activity: Activity) {
        // With nothing focused a new View stands in, and its window token is null.
        val view = activity.currentFocus ?: View(activity)
        hideKeyboardFrom(activity, view)
    }

    fun hideKeyboardFrom(context: Context, view: View) {
        val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showToast(message: String?) {
        // Only null falls back to the generic message; an empty string shows an empty toast.
        Toast.makeText(app, message ?: somethingWentWrong(), Toast.LENGTH_SHORT).show()
    }

    fun showLongToast(message: String?) {
        Toast.makeText(app, message ?: somethingWentWrong(), Toast.LENGTH_LONG).show()
    }

    /** An error the user must acknowledge; the generic one when there is no message. */
    fun showError(activity: Activity, message: String?) {
        AlertDialog.Builder(activity)
            .setMessage(if (message.isNullOrEmpty()) somethingWentWrong() else message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    fun showAlertDialog(activity: Activity, title: String?, message: String?) {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /** Seconds as m:ss, e.g. 0:29. */
    fun formatSeconds(seconds: Int): String = String.format("%d:%02d", seconds / 60, seconds % 60)

    private fun somethingWentWrong(): String =
        app.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong")
}

/*
 * Checks the session and, for a guest, builds a data-bound dialog. Its sign-in button carries the
 * target tab, and the source when one is given, to LoginActivity.
 */
package utility

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.LayoutInflater
import androidx.databinding.DataBindingUtil
import app.assessment.UserSession2
import app.databinding.DialogLoginRequiredBinding
import com.galridex.reader.onboarding.activities.LoginActivity
import com.witbox.courses.R

/**
 * Asks a guest to sign in before a part of the app that needs an account. Sign-in returns to the
 * given home tab.
 */
object LoginPromptHelper {

    /**
     * Shows the prompt with the message and returns true when the user is not signed in; returns
     * false (and shows nothing) otherwise. source tells sign-up where it started.
     */
    fun showLoginPromptIfRequired(activity: Activity, goToTab: String, message: String, source: String? = null): Boolean {
        // A signed-in user gets no dialog and false, so the caller goes ahead.
        if (UserSession2.getInstance(activity).isLoggedIn()) return false

        // Inflated with no parent and not attached; the dialog then takes the root as its whole
        // content.
        val binding: DialogLoginRequiredBinding = DataBindingUtil.inflate(
            LayoutInflater.from(activity), R.layout.dialog_login_required, null, false
        )
        val dialog = Dialog(activity)
        dialog.setContentView(binding.root)
        binding.txtMessage.text = message
        binding.btnLogin.setOnClickListener {
            // The dialog is closed before LoginActivity starts, so it is not left open behind the
            // sign-in screen.
            dialog.dismiss()
            val intent = Intent(activity, LoginActivity::class.java)
                .putExtra("GO_TO_TAB", goToTab)
            // With no source, the extra is left out entirely rather than put as null.
            if (source != null) intent.putExtra("source", source)
            activity.startActivity(intent)
        }
        binding.btnCancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
        // True is returned as soon as the dialog shows; whether the user signs in is only known
        // later, through the button.
        return true
    }
}

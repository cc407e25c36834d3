/*
 * Keeps the user in a non-cancellable dialog until the current terms version is accepted. accept
 * picks the config key by role and posts the key and version off the main thread. Only a 200 reply
 * records the version in the user and closes the dialog; any other outcome shows an error toast
 * and leaves the dialog open.
 */
package screens

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.assessment.AppUtils
import app.assessment.UserSession2
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.activity.LoginLogoutWebViewActivity
import com.witbox.courses.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.HttpClient
import java.io.IOException

/**
 * Shown when the organisation's terms of use are newer than the ones the user accepted: the user
 * can read them (the "termsOfUseUrl" setting) and must accept them to go on. Accepting sends the
 * version to the backend (POST users/termsOfUse/accept) and stores it in the user. Course admins
 * accept the "graphyTermsOfUseVersion" instead of "termsOfUseVersion".
 */
class TermsOfUseDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back presses and taps outside the dialog cannot dismiss it, so only a successful accept
        // closes it.
        isCancelable = false
        val appLevel = ApplicationLevel.getInstance()
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(appLevel.getLocalizedString(R.string.terms_of_use_updated, "terms_of_use_updated"))
            .setMessage(appLevel.getLocalizedString(R.string.terms_of_use_message, "terms_of_use_message"))
            .setPositiveButton(appLevel.getLocalizedString(R.string.accept, "accept"), null)
            .setNeutralButton(appLevel.getLocalizedString(R.string.read_terms, "read_terms"), null)
            .create()
        // Set on show so that the buttons do not close the dialog by themselves.
        dialog.setOnShowListener {
            // Each tap on accept starts a new request, and the dialog stays up while the request
            // runs.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { accept() }
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener {
                val session = UserSession2.getInstance(requireContext())
                startActivity(
                    Intent(requireContext(), LoginLogoutWebViewActivity::class.java)
                        .putExtra("URL", session.getOrgString("termsOfUseUrl"))
                )
            }
        }
        return dialog
    }

    private fun accept() {
        val session = UserSession2.getInstance(requireContext())
        // Any role other than "course-admin", including a missing role, uses "termsOfUseVersion".
        val key = if (session.getUserField("role") != "course-admin") "termsOfUseVersion" else "graphyTermsOfUseVersion"
        // Defaults to 0 when the key is absent, and that 0 is what gets sent and stored.
        val version = session.getConfigInt(key, 0)
        // lifecycleScope cancels the work if the fragment is destroyed, so no update or dismiss
        // runs after that.
        lifecycleScope.launch {
            val status = withContext(Dispatchers.IO) {
                try {
                    HttpClient.post("users/termsOfUse/accept", mapOf("key" to key, "version" to version.toString())).statusCode
                } catch (e: IOException) {
                    // A network failure becomes AppUtils.DEFAULT_RESPONSE_CODE, so it takes the
                    // same path as a server error.
                    AppUtils.DEFAULT_RESPONSE_CODE
                }
            }
            if (status != 200) {
                AppUtils.showToast(ApplicationLevel.getInstance().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"))
                return@launch
            }
            // The user record is updated only after the backend has confirmed, which keeps the
            // local and server versions in step.
            session.updateUserField(key, version.toString())
            // Uses the AllowingStateLoss variant because the reply can arrive after the fragment's
            // state was saved, when a plain dismiss would throw.
            dismissAllowingStateLoss()
        }
    }
}

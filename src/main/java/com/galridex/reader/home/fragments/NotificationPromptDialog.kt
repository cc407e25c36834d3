/*
 * newInstance stores the source in the arguments, so it survives recreation of the dialog, and
 * both buttons report it with their analytics event. The positive button either requests the
 * runtime permission or sends the user to the system's notification settings, depending on the
 * Android version.
 */
package com.galridex.reader.home.fragments

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.assessment.AnalyticsTracker
import app.assessment.UserSession2
import com.galridex.applicationlevel.ApplicationLevel
import com.witbox.courses.R

/**
 * Asks the user to turn on notifications: "Allow" asks for the permission (Android 13 and later)
 * or opens the app's notification settings; "Not now" is remembered, so the prompt is not shown
 * again.
 */
class NotificationPromptDialog : DialogFragment() {

    companion object {
        private const val SOURCE = "SOURCE"

        fun newInstance(source: String): NotificationPromptDialog {
            val dialog = NotificationPromptDialog()
            dialog.arguments = Bundle().apply { putString(SOURCE, source) }
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val appLevel = ApplicationLevel.getInstance()
        // A dialog created without newInstance has no argument and reports an empty source.
        val source = arguments?.getString(SOURCE) ?: ""
        return AlertDialog.Builder(requireContext())
            .setTitle(appLevel.getLocalizedString(R.string.notification_prompt_title, "notification_prompt_title"))
            .setMessage(appLevel.getLocalizedString(R.string.notification_prompt_message, "notification_prompt_message"))
            .setPositiveButton(appLevel.getLocalizedString(R.string.allow, "allow")) { _, _ ->
                AnalyticsTracker.trackEvent("notification_prompt_allowed", mapOf("source" to source))
                // TIRAMISU is API 33, the first level where POST_NOTIFICATIONS is a runtime
                // permission; older versions have nothing to request, so the user is sent to the
                // settings screen instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // The request is made on the activity, so its result, with this request code,
                    // arrives in the activity's onRequestPermissionsResult and not in this dialog.
                    requireActivity().requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 120)
                } else {
                    startActivity(
                        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName)
                    )
                }
            }
            .setNegativeButton(appLevel.getLocalizedString(R.string.not_now, "not_now")) { _, _ ->
                AnalyticsTracker.trackEvent("notification_prompt_declined", mapOf("source" to source))
                // Only this choice writes to the session; allowing stores nothing.
                UserSession2.getInstance(requireContext()).putBoolean("notification_prompt_declined", true)
            }
            .create()
    }
}

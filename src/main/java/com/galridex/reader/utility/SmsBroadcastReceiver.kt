/*
 * Accepts only the SMS-retrieved action and reads the status and consent intent from the extras.
 * Each matching broadcast gives exactly one callback to whatever listener is set at that moment;
 * with no listener set, the broadcast is dropped.
 */
package com.galridex.reader.utility

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

/**
 * Receives the SMS retriever's broadcast for the SMS user consent started by the sign-in screen:
 * on success the listener gets the consent intent to launch, which answers with the message.
 */
class SmsBroadcastReceiver : BroadcastReceiver() {

    interface Listener {
        fun onSuccess(intent: Intent)
        fun onFailure()
    }

    var listener: Listener? = null

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != SmsRetriever.SMS_RETRIEVED_ACTION) return
        val status = intent.extras?.get(SmsRetriever.EXTRA_STATUS) as? Status
        val consentIntent = intent.getParcelableExtra<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT)
        // Both parts must hold. A success status without a consent intent, or a missing or
        // non-Status extra, is reported as a failure.
        if (status?.statusCode == CommonStatusCodes.SUCCESS && consentIntent != null) {
            listener?.onSuccess(consentIntent)
        } else {
            listener?.onFailure()
        }
    }
}

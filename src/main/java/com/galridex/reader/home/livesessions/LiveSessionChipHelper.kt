/*
 * Sets the text of a live session's status chip from the session status string and the start time
 * in epoch milliseconds. An unknown status hides the chip. For an upcoming session, updateChip
 * returns a running one-second CountDownTimer that rewrites the chip until the start. The timer
 * keeps a reference to the chip, so the caller must hold on to it and cancel it before replacing
 * it or when the view goes away.
 */
package com.galridex.reader.home.livesessions

import android.os.CountDownTimer
import android.view.View
import com.galridex.applicationlevel.ApplicationLevel
import com.google.android.material.chip.Chip
import com.witbox.courses.R

/**
 * The status chip of a live session card: "Live now" while it runs, a countdown to its start while
 * upcoming (turning into "Live now" at the start), and after it whether its recording is ready.
 */
object LiveSessionChipHelper {

    /** Sets the chip; returns the countdown it started, for the caller to cancel, or null. */
    fun updateChip(
        applicationLevel: ApplicationLevel,
        chip: Chip,
        isRecordingAvailable: Boolean,
        sessionStatus: String,
        targetMillis: Long
    ): CountDownTimer? {
        // The chip is made visible first, and only the unknown-status branch hides it again.
        chip.visibility = View.VISIBLE
        // The match ignores case; a status that is missing or unrecognised gives null.
        when (LiveSessionStatus.parse(sessionStatus)) {
            LiveSessionStatus.LIVE -> chip.text = applicationLevel.getLocalizedString(R.string.live_now, "live_now")
            // An ended session shows whether its recording is ready.
            LiveSessionStatus.ENDED -> chip.text = if (isRecordingAvailable)
                applicationLevel.getLocalizedString(R.string.recording_available, "recording_available")
            else applicationLevel.getLocalizedString(R.string.session_ended, "session_ended")
            LiveSessionStatus.UPCOMING -> {
                // The time left is measured against the device clock: a target 90,000 ms ahead
                // starts a 90-second countdown that ticks once per second.
                val remaining = targetMillis - System.currentTimeMillis()
                // A start time already passed while the status still says upcoming is shown as
                // live, and no timer is created.
                if (remaining <= 0) {
                    chip.text = applicationLevel.getLocalizedString(R.string.live_now, "live_now")
                    return null
                }
                // This is the only path that returns a timer.
                return object : CountDownTimer(remaining, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        chip.text = applicationLevel.getFormattedLocalizedString(
                            R.string.starts_in, "starts_in", format(millisUntilFinished)
                        )
                    }

                    /**
                     * The chip switches to live at zero even though the session status itself is
                     * not re-read.
                     */
                    override fun onFinish() {
                        chip.text = applicationLevel.getLocalizedString(R.string.live_now, "live_now")
                    }
                }.start()
            }
            null -> chip.visibility = View.GONE
        }
        // Every case except a running countdown ends here, so there is nothing to cancel.
        return null
    }

    /** 3,725,000 ms gives "01h:02m:05s"; days are counted in the hours. */
    private fun format(millis: Long): String {
        // Integer division drops the leftover milliseconds. 90,061,000 ms becomes 90,061 s, which
        // prints as "25h:01m:01s".
        val seconds = millis / 1000
        return String.format("%02dh:%02dm:%02ds", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }
}

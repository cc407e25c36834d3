/*
 * Owns the side panel and two flags, at most one of them true, that record which fragment it
 * holds. openPanel replaces the panel's fragment, clears both flags and shows the panel; the
 * toggle method then sets its own flag. closePanel removes any fragment, clears both flags and
 * hides the panel. For example, with chat open, togglePollsPanel swaps in PollFragment, which ends
 * with only pollsPanelOpen true.
 */
package com.galridex.reader.dyteViews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import activespeaker.PollFragment
import com.witbox.courses.R

/**
 * The meeting's main area: the active speaker grid, and a side panel showing either the chat or
 * the polls (at most one at a time).
 */
class MeetingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * The setters are private, so only the toggles and the panel helpers change these flags.
     */
    var chatPanelOpen = false
        private set
    var pollsPanelOpen = false
        private set

    private val panel: FrameLayout

    init {
        inflate(context, R.layout.meeting_view, this)
        panel = requireViewById(R.id.meeting_side_panel)
    }

    fun toggleChatPanel(fragmentManager: FragmentManager) {
        if (chatPanelOpen) {
            // A second tap on the same toggle closes the panel, whichever fragment it holds.
            closePanel(fragmentManager)
        } else {
            openPanel(fragmentManager, MeetingChatFragment())
            // Set after openPanel, because openPanel clears both flags.
            chatPanelOpen = true
        }
    }

    fun togglePollsPanel(fragmentManager: FragmentManager) {
        if (pollsPanelOpen) {
            closePanel(fragmentManager)
        } else {
            openPanel(fragmentManager, PollFragment())
            pollsPanelOpen = true
        }
    }

    private fun openPanel(fragmentManager: FragmentManager, fragment: Fragment) {
        // commitNow applies the change at once, so the fragment is in place before the panel is
        // shown.
        fragmentManager.beginTransaction().replace(R.id.meeting_side_panel, fragment).commitNow()
        chatPanelOpen = false
        pollsPanelOpen = false
        panel.visibility = View.VISIBLE
    }

    private fun closePanel(fragmentManager: FragmentManager) {
        // The panel may already be empty, so the removal runs only when a fragment is found.
        fragmentManager.findFragmentById(R.id.meeting_side_panel)?.let {
            fragmentManager.beginTransaction().remove(it).commitNow()
        }
        chatPanelOpen = false
        pollsPanelOpen = false
        panel.visibility = View.GONE
    }
}

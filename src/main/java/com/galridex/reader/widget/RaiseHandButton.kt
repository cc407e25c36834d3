/*
 * Keeps its label in step with this participant's stage status and turns a click into the action
 * that status allows. Clicks do nothing until bindMeeting runs. bindMeeting subscribes to the
 * meeting's self events, which relabel the button on every status change, and labels it once from
 * the current status. The accepted case calls the join-stage listener rather than the stage
 * directly.
 */
package com.galridex.reader.widget

import android.content.Context
import android.util.AttributeSet
import client.FrameBaseBinding
import com.galridex.applicationlevel.ApplicationLevel
import com.witbox.courses.R
import controllers.SelfController
import dyte.io.uikit.view.controlbarbuttons.DyteControlBarButton
import stage.StageStatus

/**
 * The stage button of a webinar's control bar, following this participant's stage status: raise
 * the hand (ask to join), withdraw the request, join once accepted (through the join-stage
 * listener), or leave the stage.
 */
class RaiseHandButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : DyteControlBarButton(context, attrs) {

    private var meeting: FrameBaseBinding? = null
    private var joinStageClickListener: (() -> Unit)? = null
    private val statusListener = SelfController.Listener { status -> show(status) }

    init {
        setOnClickListener { onClick() }
    }

    fun bindMeeting(meeting: FrameBaseBinding) {
        // Detaches from any previously bound meeting first, so rebinding never leaves two meetings
        // relabelling the button.
        this.meeting?.selfEvents?.removeListener(statusListener)
        this.meeting = meeting
        meeting.selfEvents.addListener(statusListener)
        show(meeting.stage.status)
    }

    fun setJoinStageClickListener(listener: () -> Unit) {
        joinStageClickListener = listener
    }

    private fun onClick() {
        // Clicks before bindMeeting are ignored.
        val meeting = meeting ?: return
        when (meeting.stage.status) {
            StageStatus.REQUESTED_TO_JOIN_STAGE -> meeting.onStage { cancelRequestAccess() }
            // Does nothing if no join-stage listener has been set.
            StageStatus.ACCEPTED_TO_JOIN_STAGE -> joinStageClickListener?.invoke()
            StageStatus.ON_STAGE -> meeting.onStage { leave() }
            else -> meeting.onStage { requestAccess() }
        }
    }

    /**
     * Each status gets the label of the action onClick takes for it, including the catch-all
     * raise-hand case.
     */
    private fun show(status: StageStatus) {
        val app = ApplicationLevel.getInstance()
        text = when (status) {
            StageStatus.REQUESTED_TO_JOIN_STAGE -> app.getLocalizedString(R.string.cancel_stage_request, "cancel_stage_request")
            StageStatus.ACCEPTED_TO_JOIN_STAGE -> app.getLocalizedString(R.string.join_stage, "join_stage")
            StageStatus.ON_STAGE -> app.getLocalizedString(R.string.leave_stage, "leave_stage")
            else -> app.getLocalizedString(R.string.raise_hand, "raise_hand")
        }
    }
}

/*
 * onCreate inflates the layout, colours it from the design tokens and wires cancel to dismiss. The
 * confirm button is wired only by bindMeeting, which looks its view up. bindMeeting therefore has
 * to run after the content view exists, that is, after the dialog has been created.
 */
package dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import client.FrameBaseBinding
import com.witbox.courses.R
import theme.DesignTokens

/**
 * Asks a participant whose request was accepted to go on the webinar's stage; joining starts
 * presenting.
 */
class JoinStageDialog(context: Context, private val designTokens: DesignTokens) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_join_stage)
        requireViewById<View>(R.id.join_stage_root).setBackgroundColor(designTokens.backgroundColor)
        requireViewById<TextView>(R.id.join_stage_message).setTextColor(designTokens.textColor)
        requireViewById<View>(R.id.join_stage_cancel).setOnClickListener { dismiss() }
    }

    fun bindMeeting(meeting: FrameBaseBinding) {
        requireViewById<View>(R.id.join_stage_confirm).setOnClickListener {
            meeting.onStage { join() }
            dismiss()
        }
    }
}

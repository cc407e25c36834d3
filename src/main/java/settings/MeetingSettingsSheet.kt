/*
 * Shows the participant's microphone and camera switches, filled from the shared meeting in
 * UiKitProvider, and writes each toggle straight back to that meeting. The switches can be changed
 * only when the stage status read at view creation is ON_STAGE; the sheet does not follow later
 * status changes while it is open.
 */
package settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.witbox.courses.R
import stage.StageStatus
import uikit.UiKitProvider

/**
 * The webinar's settings: this participant's microphone and camera, which can be turned on only
 * while on the stage.
 */
class MeetingSettingsSheet : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sheet_meeting_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val meeting = UiKitProvider.getInstance().meeting
        val onStage = meeting.stage.status == StageStatus.ON_STAGE
        val mic = view.requireViewById<SwitchCompat>(R.id.settings_microphone)
        val camera = view.requireViewById<SwitchCompat>(R.id.settings_camera)
        mic.isChecked = meeting.self.audioEnabled
        camera.isChecked = meeting.self.videoEnabled
        mic.isEnabled = onStage
        camera.isEnabled = onStage
        // Listeners are attached after the switches are set, so filling them in does not write the
        // same values back to the meeting.
        mic.setOnCheckedChangeListener { _, on -> meeting.self.audioEnabled = on }
        camera.setOnCheckedChangeListener { _, on -> meeting.self.videoEnabled = on }
    }
}

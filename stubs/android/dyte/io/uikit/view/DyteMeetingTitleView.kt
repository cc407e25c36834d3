package dyte.io.uikit.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import client.FrameBaseBinding

/**
 * Stands in for the Dyte UI kit's meeting title view (the Dyte SDK is not served): shows the
 * title of the meeting it is activated with.
 */
class DyteMeetingTitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    fun activate(meeting: FrameBaseBinding) {
        text = meeting.meetingTitle
    }
}

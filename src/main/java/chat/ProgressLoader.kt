package chat

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * One blocking progress dialog at a time: show() puts it over the given screen, hide() removes it.
 */
object ProgressLoader {

    private var dialog: Dialog? = null

    fun show(activity: Activity) {
        hide()
        val content = FrameLayout(activity)
        content.addView(
            ProgressBar(activity),
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        )
        dialog = Dialog(activity).apply {
            setContentView(content)
            setCancelable(false)
            show()
        }
    }

    fun hide() {
        dialog?.let {
            if (it.isShowing) it.dismiss()
        }
        dialog = null
    }
}

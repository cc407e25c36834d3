/*
 * Compound view that inflates the active_speaker_grid layout into itself as root, so that layout's
 * children become direct children of this RelativeLayout. Every constructor runs the same
 * inflation.
 */
package com.galridex.reader.dyteViews

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.witbox.courses.R

class ActiveSpeakerGridView : RelativeLayout {
    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }

    private fun initView(context: Context) {
        inflate(context, R.layout.active_speaker_grid, this)
    }
}

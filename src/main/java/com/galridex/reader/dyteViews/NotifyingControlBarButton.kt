/*
 * Appends the unread count to the button's original text while the count is above zero.
 */
package com.galridex.reader.dyteViews

import android.content.Context
import android.util.AttributeSet
import dyte.io.uikit.view.controlbarbuttons.DyteControlBarButton

/**
 * A control bar button with an unread badge: its label followed by the count in brackets while
 * the count is above zero.
 */
class NotifyingControlBarButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : DyteControlBarButton(context, attrs) {

    /**
     * The button text at construction is kept as the base label; later count updates build on it,
     * so counts never pile up.
     */
    private val label: CharSequence = text

    fun setNotificationCount(count: Int) {
        // For example, with the label "Chat", a count of 3 shows "Chat (3)", and a count of 0 or
        // less shows "Chat".
        text = if (count > 0) "$label ($count)" else label
    }
}

package theme

import android.graphics.Color

/**
 * Colours of the meeting screens: background of bars and dialogs, and text on the background.
 */
data class DesignTokens(
    val backgroundColor: Int = Color.parseColor("#1F1F1F"),
    val textColor: Int = Color.WHITE
)

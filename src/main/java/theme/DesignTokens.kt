package theme

import android.graphics.Color

/**
 * Colours of the meeting screens: background of bars and dialogs, the brand colour of actions,
 * and text on the background.
 */
data class DesignTokens(
    val backgroundColor: Int = Color.parseColor("#1F1F1F"),
    val brandColor: Int = Color.parseColor("#2160FD"),
    val textColor: Int = Color.WHITE
)

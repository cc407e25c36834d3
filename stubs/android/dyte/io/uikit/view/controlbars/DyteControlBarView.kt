package dyte.io.uikit.view.controlbars

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import theme.DesignTokens

/**
 * Stands in for the Dyte UI kit's control bar (the Dyte SDK is not served): a row of control bar
 * buttons, coloured from the design tokens.
 */
class DyteControlBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    fun applyDesignTokens(designTokens: DesignTokens) {
        setBackgroundColor(designTokens.backgroundColor)
    }
}

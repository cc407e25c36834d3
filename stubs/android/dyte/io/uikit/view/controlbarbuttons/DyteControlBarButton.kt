package dyte.io.uikit.view.controlbarbuttons

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * Stands in for the Dyte UI kit's control bar button (the Dyte SDK is not served): a labelled
 * button of the meeting's control bar.
 */
open class DyteControlBarButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatButton(context, attrs)

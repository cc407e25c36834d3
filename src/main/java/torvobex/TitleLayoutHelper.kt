package torvobex

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.assessment.Dimens
import app.databinding.TitleLayoutBinding

object TitleLayoutHelper {
    /**
     * CREATE LAYOUT PARAMS FOR TITLE VIEW
     *
     * @param context THE CONTEXT
     * @param top THE TOP MARGIN
     * @param bottom THE BOTTOM MARGIN
     * @return LAYOUT PARAMS FOR TITLE
     */
    fun createParams(context: Context, top: Int?, bottom: Int?): LinearLayout.LayoutParams {
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // A null top margin defaults to 24dp and a null bottom margin defaults to 0dp. Both are
        // converted to whole pixels.
        params.setMargins(
            0,
            Dimens.dpToPx(context, top?.toFloat() ?: 24f).toInt(),
            0,
            Dimens.dpToPx(context, bottom?.toFloat() ?: 0f).toInt()
        )
        return params
    }

    /**
     * A UTIL FUNCTION TO BIND THE TEXT AND THE END ICON OF THE TITLE, HIDING WHAT IS MISSING
     *
     * @param context THE CONTEXT
     * @param title THE TITLE
     * @param endIcon END ICON FOR TITLE SECTION
     * @param titleLayout THE TITLE LAYOUT BINDING
     */
    fun bindTitle(context: Context, title: String?, endIcon: Int?, titleLayout: TitleLayoutBinding) {
        // A null title hides only the text, and the end icon's visibility is left as it was.
        if (title == null) {
            titleLayout.titleText.visibility = View.GONE
        } else {
            titleLayout.titleText.text = title

            // endIcon is a drawable resource id, and null hides the icon.
            if (endIcon == null) {
                titleLayout.endIconImage.visibility = View.GONE
            } else {
                titleLayout.endIconImage.setImageDrawable(ContextCompat.getDrawable(context, endIcon))
                titleLayout.endIconImage.visibility = View.VISIBLE
            }

            titleLayout.titleText.visibility = View.VISIBLE
        }
    }
}

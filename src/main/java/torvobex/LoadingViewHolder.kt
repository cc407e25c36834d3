package torvobex

import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.assessment.Dimens
import app.databinding.TorvoBexCourseFooterBinding
import com.galridex.reader.home.activities.BaseActivity

/**
 * THIS CLASS PROVIDES BINDING TO CREATE VIEW HOLDER THAT CAN BE DISPLAYED AT THE END OF A LIST
 */
class LoadingViewHolder(
    private val activity: BaseActivity,
    private val binding: TorvoBexCourseFooterBinding
) : RecyclerView.ViewHolder(binding.root) {


    /**
     * WHEN THE VIEW IS NOT VISIBLE, IT KEEPS A FIXED HEIGHT WITH SIDE MARGINS
     *
     * @param isVisible WHETHER TO MAKE VIEWHOLDER VISIBLE
     * @param height IF IS GONE THEN HEIGHT IS REQUIRED
     */
    fun applySpacing(isVisible: Boolean = true, height: Int = 0) {
        // When visible, the holder keeps the params from its layout. The default arguments
        // therefore change nothing.
        if (!isVisible) {
            // The height is scaled the same way as card widths. For example, the adapter passes
            // 300.
            val heightPx = Dimens.scaledSize(height.toFloat()).toInt()
            // Width wraps content, with 16dp margins on both sides and none on top or bottom.
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, heightPx)
            params.setMargins(
                Dimens.dpToPx(activity, 16f).toInt(), 0,
                Dimens.dpToPx(activity, 16f).toInt(), 0
            )
            binding.footerContent.layoutParams = params
        }
    }
}

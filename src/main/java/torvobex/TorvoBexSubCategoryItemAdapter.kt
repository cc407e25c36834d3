package torvobex

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.assessment.AnalyticsHelper
import app.databinding.SubCategoryItemBinding
import com.galridex.reader.entities.StoreCategoryEntity
import com.galridex.reader.home.torvobex.TorvoBexCourseViewAllActivity
import com.witbox.courses.R

/**
 * THIS ADAPTER SHOWS THE SUB CATEGORY ITEM CHIPS OF A SELECTED CATEGORY
 */
class TorvoBexSubCategoryItemAdapter(
    private val activity: TorvoBexCourseViewAllActivity,
    private val list: ArrayList<StoreCategoryEntity>
) : RecyclerView.Adapter<TorvoBexSubCategoryItemAdapter.SubCategoryViewHolder>() {

    private val logTag = "TorvoBexSubCategoryItemAdapter"

    /**
     * THIS CALLBACK IS USED TO BIND THE DATA TO VIEWHOLDER AFTER VIEWHOLDER CREATION
     * HERE AT THIS POINT WE BIND THE CATEGORY DATA
     */
    override fun onBindViewHolder(holder: SubCategoryViewHolder, position: Int) {
        val categoryItem = list[position]

        // The stored selected position is drawn as selected, or position 0 if no chip has been
        // stored yet. Its view is stored as the selected chip each time it is bound.
        val isSelected = if (activity.selectedSubCategoryChip() == null) position == 0
        else position == activity.selectedSubCategoryPosition()
        if (isSelected) {
            activity.setSelectedSubCategoryChip(holder.binding)
            holder.binding.chipContainer.setBackgroundResource(R.drawable.bg_category_chip_selected)
            holder.binding.chipTitle.setTextColor(ContextCompat.getColor(activity, com.paytm.pgsdk.R.color.white))
        } else {
            holder.binding.chipTitle.setTextColor(ContextCompat.getColor(activity, R.color.colorNeutral30))
            holder.binding.chipContainer.setBackgroundResource(R.drawable.bg_category_chip_unselected)
        }

        holder.binding.chipTitle.text = categoryItem.title
        holder.binding.chipContainer.setOnClickListener {
            // Tapping the chip that is already selected does nothing, so the same sub category is
            // not reloaded.
            if (position == activity.selectedSubCategoryPosition()) {
                return@setOnClickListener
            }

            // The old chip is cleared before this one is stored, so only one chip is marked
            // selected.
            activity.clearSubCategorySelection()
            activity.setSelectedSubCategoryChip(holder.binding)
            holder.binding.chipContainer.setBackgroundResource(R.drawable.bg_category_chip_selected)
            holder.binding.chipTitle.setTextColor(ContextCompat.getColor(activity, com.paytm.pgsdk.R.color.white))
            AnalyticsHelper.trackCategorySelected(activity)
            // The position is captured when the view is bound and passed on with the chosen sub
            // category.
            activity.loadSubCategoryCourses(categoryItem, position)
        }
    }

    /**
     * THIS CALLBACK IS USED TO CREATE NEW VIEWHOLDER WHENEVER RECYCLER VIEW REQUIRES A NEW VIEW
     *
     * @return VIEWHOLDER FOR RECYCLER VIEW
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubCategoryViewHolder {
        val inflater = LayoutInflater.from(activity)
        val binding = SubCategoryItemBinding.inflate(inflater, parent, false)

        return SubCategoryViewHolder(binding)
    }

    /**
     * SIZE OF THE CATEGORY LIST
     *
     * @return CURRENT LIST COUNT
     */
    override fun getItemCount(): Int = list.size

    /**
     * View holder for sub category item
     */
    class SubCategoryViewHolder(val binding: SubCategoryItemBinding) : RecyclerView.ViewHolder(binding.root)
}

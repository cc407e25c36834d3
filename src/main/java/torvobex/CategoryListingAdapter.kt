package torvobex

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.assessment.AnalyticsHelper
import app.assessment.CourseCallbacks
import app.databinding.CategoryItemBinding
import com.galridex.reader.entities.StoreCategoryEntity
import com.galridex.reader.home.torvobex.TorvoBexCourseViewAllActivity
import com.witbox.courses.R

class CategoryListingAdapter(
    val activity: TorvoBexCourseViewAllActivity,
    private val list: ArrayList<StoreCategoryEntity>
) : RecyclerView.Adapter<CategoryListingAdapter.CategoryViewHolder>() {

    private val logTag = "CategoryListingAdapter"

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val item = list[position]
        val adapter = this

        // The chip at the selected position is drawn as selected on every bind. The first chip
        // becomes the stored selection when none is stored yet.
        val isSelected = position == activity.selectedCategoryPosition() ||
            (position == 0 && activity.selectedCategoryChip() == null)
        if (isSelected) {

            activity.setSelectedCategoryChip(holder.binding)

            holder.binding.chipContainer
                .setBackgroundResource(R.drawable.bg_category_chip_selected)

            holder.binding.chipTitle
                .setTextColor(ContextCompat.getColor(activity, com.paytm.pgsdk.R.color.white))
        } else {
            holder.binding.chipTitle
                .setTextColor(ContextCompat.getColor(activity, R.color.colorNeutral30))

            holder.binding.chipContainer
                .setBackgroundResource(R.drawable.bg_category_chip_unselected)
        }

        holder.binding.chipTitle.text = item.title
        holder.binding.chipContainer.setOnClickListener {
            // Re-tapping the selected category is ignored, so no reload or analytics event fires.
            if (position == activity.selectedCategoryPosition())
                return@setOnClickListener

            // The previous chip is cleared first so only one category looks selected.
            activity.clearCategorySelection()
            activity.setSelectedCategoryChip(holder.binding)

            holder.binding.chipContainer
                .setBackgroundResource(R.drawable.bg_category_chip_selected)

            holder.binding.chipTitle
                .setTextColor(ContextCompat.getColor(activity, com.paytm.pgsdk.R.color.white))

            AnalyticsHelper.trackCategorySelected(activity)

            /**
             * THE FIRST CATEGORY IN THE LIST LOADS WITHOUT A CATEGORY FILTER,
             * WE USE ITS CALLBACK IMMEDIATELY AND UPDATE LISTING OF THE ADAPTER
             */
            if (position == 0) {
                activity.loadCategoryCourses(null, position)
                return@setOnClickListener
            }

            /**
             * FOR NORMAL CATEGORIES WE FETCH THEIR SUB CATEGORIES AND UPDATE THEM
             * IF NO SUB CATEGORY IS PRESENT WE SHOW DATA FOR CLICKED CATEGORY ITS SELF
             */
            CourseCallbacks.loadCategoryListing(CategoryListingCallback(adapter, item, position), item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val inflater = LayoutInflater.from(activity)
        val binding = CategoryItemBinding.inflate(inflater, parent, false);

        return CategoryViewHolder(binding)
    }

    /**
     * View holder for category item
     */
    class CategoryViewHolder(val binding: CategoryItemBinding) : RecyclerView.ViewHolder(binding.root)
}

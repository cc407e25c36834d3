/*
 * Shows home-feed categories as RecyclerView cards, each with the cover of its first course, a
 * title and a singular or plural course count. Tapping a card records the selection in analytics
 * and then opens the view-all screen. That screen receives a one-level category built from the
 * card's label and count.
 */
package torvobex

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.assessment.AnalyticsTracker
import app.assessment.CourseImageHelper
import app.assessment.Dimens
import app.assessment.IntentKeys
import app.databinding.TorvoBexCategoryItemBinding
import com.galridex.reader.entities.StoreCategoryEntity
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.home.torvobex.TorvoBexCourseViewAllActivity
import com.galridex.reader.models.HomeFeedCategories
import com.witbox.courses.R

class TorvoBexCategoryAdapter(
    private val activity: BaseActivity,
    private val categories: ArrayList<HomeFeedCategories>,
    private var listTitle: String?
) : RecyclerView.Adapter<TorvoBexCategoryAdapter.CategoryViewHolder>() {

    private val TAG = "TorvoBexCategoryItemAdapter"

    class CategoryViewHolder(
        val binding: TorvoBexCategoryItemBinding
    ) : RecyclerView.ViewHolder(binding.root)

    /**
     * Returns 40% of the screen width as reported by Dimens, e.g. 432 for a screen width of 1080.
     */
    fun getItemWidth(): Float {
        val screenWidth = Dimens.getScreenWidth(activity)
        return screenWidth * 0.4f
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val itemWidth = getItemWidth()
        val itemHeight = Dimens.getAspectHeight(itemWidth)

        val category = categories[position]
        // The first course of the category supplies the cover image. A null or empty course list
        // leaves every cover argument null.
        val course = category.courses?.firstOrNull()

        CourseImageHelper.loadCourseCover(
            holder.binding.categoryImage,
            CourseImageHelper.buildCoverUrl(
                course?.id,
                course?.coverVersion,
                course?.defaultCover
            )
        )

        holder.binding.categoryTitle.text = category.label

        // Only a count above 1 takes the plural string. A null count becomes 0 for this test and
        // gets the singular string, though null is still passed as the format argument.
        if ((category.count ?: 0) > 1) {
            holder.binding.courseCount.text = activity.strings.getFormatted(
                R.string.course_count_feed, "course_count_feed", category.count
            )
        } else {
            holder.binding.courseCount.text = activity.strings.getFormatted(
                R.string.course_count_feed_single, "course_count_feed_single", category.count
            )
        }

        // The position is captured when the card is bound and is sent as the selection index.
        holder.binding.categoryCard.setOnClickListener { view ->
            AnalyticsTracker.trackCategorySelected(
                category.label ?: "", true, position, null, "all_categories"
            )

            // The breadcrumb holds just this label, and level 1 with an empty query describes a
            // top-level category.
            val catPath = ArrayList<String>()
            catPath.add(category.label ?: "")

            val categoryEntity = StoreCategoryEntity()
            categoryEntity.title = category.label ?: ""
            categoryEntity.breadCrum = catPath
            categoryEntity.queryData = ""
            categoryEntity.level = 1
            categoryEntity.count = category.count ?: 0

            val intent = Intent(activity, TorvoBexCourseViewAllActivity::class.java)
            intent.putExtra(IntentKeys.categoryEntity, categoryEntity)
            activity.startActivity(intent)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val inflater = LayoutInflater.from(activity)
        val binding = TorvoBexCategoryItemBinding.inflate(inflater, parent, false)
        return CategoryViewHolder(binding)
    }

    override fun getItemCount(): Int = categories.size
}

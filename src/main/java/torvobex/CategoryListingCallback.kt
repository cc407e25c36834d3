package torvobex

import app.assessment.CourseCallbacks
import app.reader.api.ApiError
import com.galridex.reader.entities.StoreCategoryEntity

class CategoryListingCallback(
    private val adapter: CategoryListingAdapter,
    private val item: StoreCategoryEntity,
    private val position: Int
) : CourseCallbacks.CategoryCallback {
    /**
     * Errors trigger no load, so the chip already marked selected keeps its selected look.
     */
    override fun onError(error: ApiError) {

    }

    override fun onSuccess(categoryDataResponse: List<StoreCategoryEntity>) {
        /**
         * IF THERE ARE NO SUB CATEGORIES THEN IT MEANS LETS SEE THE COURSES FOR THE CURRENT CATEGORY
         * FOR THIS WE SEND CLICKED ITEM
         */
        if (categoryDataResponse.isEmpty()) {
            adapter.activity.loadCategoryCourses(this.item, this.position)
            return
        }

        /**
         * IF THERE ARE SUB CATEGORIES THEN WE UPDATE THE LIST AND SHOW THEM
         */
        adapter.activity.showSubCategories(this.item, this.position, categoryDataResponse)
    }
}

/*
 * Lists a store category's courses in pages of 12 inside a NestedScrollView, with a row of
 * category chips and an optional row of sub-categories. The chip adapters call back into the
 * public select, clear and load methods, and every load goes through startListing. startListing
 * resets the paging and records which category is listed. loadMore asks for the next page when the
 * scroll nears the bottom. fetchPage runs fetchCourses on the IO dispatcher and drops any result
 * whose category or offset is no longer current, so switching chips mid-request cannot mix two
 * listings.
 */
package com.galridex.reader.home.torvobex

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.assessment.AppUtils
import app.assessment.CourseCallbacks
import app.assessment.IntentKeys
import app.databinding.ActivityAllCategoryViewAllBinding
import app.databinding.CategoryItemBinding
import app.databinding.SubCategoryItemBinding
import app.reader.api.ApiError
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.entities.BookEntity
import com.galridex.reader.entities.StoreCategoryEntity
import com.galridex.reader.home.activities.BaseActivity
import com.witbox.courses.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.HttpClient
import org.json.JSONException
import org.json.JSONObject
import torvobex.CategoryListingAdapter
import torvobex.TitleLayoutHelper
import torvobex.TorvoBexCourseAdapter
import torvobex.TorvoBexSubCategoryItemAdapter
import java.io.IOException

/**
 * All the courses of a store category (the IntentKeys.categoryEntity extra), 12 at a time as the
 * list scrolls. Chips above narrow it: "All" (the category itself), then its sub-categories; a
 * sub-category that has sub-categories of its own shows them as a second row of chips.
 */
class TorvoBexCourseViewAllActivity : BaseActivity() {

    private lateinit var binding: ActivityAllCategoryViewAllBinding
    private lateinit var category: StoreCategoryEntity
    private lateinit var courseAdapter: TorvoBexCourseAdapter
    /**
     * A second chip row built in code rather than in the layout, shown only for categories that
     * have sub-categories.
     */
    private lateinit var subCategoryList: RecyclerView

    /**
     * The chip adapters read and write these through the public methods below so that only one
     * chip of each row looks selected.
     */
    private var selectedCategoryChip: CategoryItemBinding? = null
    private var selectedCategoryPosition = 0
    private var selectedSubCategoryChip: SubCategoryItemBinding? = null
    private var selectedSubCategoryPosition = 0

    /** The category whose courses are listed now, and the paging through them. */
    private var listed: StoreCategoryEntity? = null
    /**
     * The skip value of the newest page requested, always a multiple of 12.
     */
    private var offset = 0
    /**
     * True while a page request is running; it stops the scroll listener from asking again.
     */
    private var loading = false
    /**
     * Set once a page returns fewer than 12 courses, after which scrolling loads nothing more.
     */
    private var endReached = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAllCategoryViewAllBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initBaseViews()
        // The cast throws if the extra is missing or of another type.
        category = intent.getSerializableExtra(IntentKeys.categoryEntity) as StoreCategoryEntity
        binding.backButton.setOnClickListener { finish() }
        TitleLayoutHelper.bindTitle(this, category.title, null, binding.titleLayout)

        binding.itemList.layoutManager = LinearLayoutManager(this)
        // With nested scrolling off, the whole list scrolls inside the NestedScrollView, so paging
        // is driven by that view's scroll position.
        binding.itemList.isNestedScrollingEnabled = false
        courseAdapter = TorvoBexCourseAdapter(this, ArrayList(), true, false, JSONObject().put("list_title", category.title))
        binding.itemList.adapter = courseAdapter
        binding.scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, _ ->
            val content = v.getChildAt(0)
            // Loads more within 200 px of the bottom. With content 3000 px tall in a 1000 px view,
            // a scrollY of 1800 reaches 2800 and triggers it. The listener fires on every further
            // scroll, and loadMore's guards absorb the repeats.
            if (content != null && scrollY + v.height >= content.height - 200) loadMore()
        })

        binding.categoryList.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        subCategoryList = RecyclerView(this)
        subCategoryList.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        subCategoryList.visibility = View.GONE
        val parent = binding.categoryList.parent as ViewGroup
        // Inserted right after the category row in the same parent, so the second row sits
        // directly beneath the first.
        parent.addView(subCategoryList, parent.indexOfChild(binding.categoryList) + 1)

        loadChips()
        // The first listing is the screen's own category; null stands for it.
        loadCategoryCourses(null, 0)
    }

    private fun loadChips() {
        CourseCallbacks.loadCategoryListing(object : CourseCallbacks.CategoryCallback {
            override fun onSuccess(categoryDataResponse: List<StoreCategoryEntity>) {
                // With no sub-categories, the chip row is hidden and there is no "All" chip.
                if (categoryDataResponse.isEmpty()) {
                    binding.categoryList.visibility = View.GONE
                    return
                }
                // A blank entity titled "All" is put at position 0, ahead of the real categories.
                val all = StoreCategoryEntity()
                all.title = strings.get(R.string.all, "all")
                val chips = ArrayList<StoreCategoryEntity>()
                chips.add(all)
                chips.addAll(categoryDataResponse)
                binding.categoryList.adapter = CategoryListingAdapter(this@TorvoBexCourseViewAllActivity, chips)
            }

            override fun onError(error: ApiError) {
                binding.categoryList.visibility = View.GONE
            }
        }, category)
    }

    fun selectedCategoryChip(): CategoryItemBinding? = selectedCategoryChip

    fun setSelectedCategoryChip(chip: CategoryItemBinding) {
        selectedCategoryChip = chip
    }

    fun selectedCategoryPosition(): Int = selectedCategoryPosition

    /**
     * Restyles the chip as unselected before forgetting it, so it does not stay highlighted.
     */
    fun clearCategorySelection() {
        selectedCategoryChip?.let {
            it.chipContainer.setBackgroundResource(R.drawable.bg_category_chip_unselected)
            it.chipTitle.setTextColor(ContextCompat.getColor(this, R.color.colorNeutral30))
        }
        selectedCategoryChip = null
    }

    fun selectedSubCategoryChip(): SubCategoryItemBinding? = selectedSubCategoryChip

    fun setSelectedSubCategoryChip(chip: SubCategoryItemBinding) {
        selectedSubCategoryChip = chip
    }

    fun selectedSubCategoryPosition(): Int = selectedSubCategoryPosition

    fun clearSubCategorySelection() {
        selectedSubCategoryChip?.let {
            it.chipContainer.setBackgroundResource(R.drawable.bg_category_chip_unselected)
            it.chipTitle.setTextColor(ContextCompat.getColor(this, R.color.colorNeutral30))
        }
        selectedSubCategoryChip = null
    }

    /** The courses of the chip's category (null: the screen's own category). */
    fun loadCategoryCourses(item: StoreCategoryEntity?, position: Int) {
        // Picking a plain category hides any sub-category row from an earlier choice.
        selectedCategoryPosition = position
        subCategoryList.visibility = View.GONE
        startListing(item ?: category)
    }

    /** The chip's category has sub-categories: they become the second row, the first selected. */
    fun showSubCategories(item: StoreCategoryEntity, position: Int, subCategories: List<StoreCategoryEntity>) {
        selectedCategoryPosition = position
        // The old sub-chip binding belongs to the adapter being replaced, so it is dropped without
        // restyling.
        selectedSubCategoryChip = null
        selectedSubCategoryPosition = 0
        subCategoryList.adapter = TorvoBexSubCategoryItemAdapter(this, ArrayList(subCategories))
        subCategoryList.visibility = View.VISIBLE
        // The first sub-category is listed right away, which needs a non-empty list; an empty one
        // throws here.
        startListing(subCategories[0])
    }

    fun loadSubCategoryCourses(item: StoreCategoryEntity, position: Int) {
        selectedSubCategoryPosition = position
        startListing(item)
    }

    private fun startListing(item: StoreCategoryEntity) {
        // Replacing listed and offset makes responses still in flight for the old listing fail the
        // staleness check in fetchPage.
        listed = item
        offset = 0
        endReached = false
        // The list is cleared and the shimmer shown until the first page of the new listing
        // arrives.
        courseAdapter.clearCourses()
        binding.shimmerLayoutVertical.root.visibility = View.VISIBLE
        fetchPage(item)
    }

    private fun loadMore() {
        val item = listed ?: return
        if (loading || endReached) return
        // The offset moves on before the request: after the first page it goes from 0 to 12, so
        // the next request skips 12 courses.
        offset += 12
        courseAdapter.addLoadingItem()
        fetchPage(item)
    }

    private fun fetchPage(item: StoreCategoryEntity) {
        loading = true
        // Captured so the result can be compared with the offset in effect when it returns.
        val requestedOffset = offset
        lifecycleScope.launch {
            val page = withContext(Dispatchers.IO) { fetchCourses(item, requestedOffset) }
            // A newer listing replaced this one while it loaded.
            if (item !== listed || requestedOffset != offset) return@launch
            loading = false
            binding.shimmerLayoutVertical.root.visibility = View.GONE
            // Only later pages added a loading row in loadMore, so the first page has none to
            // remove.
            if (requestedOffset > 0) courseAdapter.removeLoadingItem()
            // A page of 7 ends the listing. When the total is an exact multiple of 12, one more
            // request returns 0 courses and ends it then.
            if (page.size < 12) endReached = true
            courseAdapter.addCourses(page)
        }
    }

    /** One page of the category's courses (GET bs/organizations/{org}/subFilters/v3). */
    private fun fetchCourses(item: StoreCategoryEntity, skip: Int): ArrayList<BookEntity> {
        val courses = ArrayList<BookEntity>()
        val params = HashMap<String, String>()
        params["type"] = "courses"
        params["limit"] = "12"
        params["skip"] = skip.toString()
        params["isVerticalFilters"] = "true"
        // A category without its own filter (as the feed's cards open it) is asked for by its title.
        params["queryData"] = item.queryData.ifEmpty {
            // A category at level above 0 becomes {"category": title}, and a top-level one sends
            // "{}".
            if (item.level > 0) JSONObject().put("category", item.title).toString() else "{}"
        }
        params["categoryLevel"] = item.level.toString()
        params["apiVersion"] = "6"
        // The country filter is sent only when the session has one.
        if (mSessionUtility.hasCountry()) params["country"] = mSessionUtility.getCountry()
        try {
            val response = HttpClient.get(
                "bs/organizations/" + ApplicationLevel.getInstance().getOrganisationId() + "/subFilters/v3", params
            )
            // A status other than 200 returns an empty page, which fetchPage treats as the end of
            // the listing.
            if (response.statusCode != 200) return courses
            // Courses are read from the "data" array under "sub-home".
            val data = JSONObject(response.body).getJSONObject("sub-home").getJSONArray("data")
            for (i in 0 until data.length()) {
                courses.add(AppUtils.parseBookEntity(mSessionUtility, data.getJSONObject(i), mSessionUtility.getCountry()))
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return courses
    }
}

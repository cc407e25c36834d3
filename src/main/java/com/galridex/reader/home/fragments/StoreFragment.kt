/*
 * Fetches the home feed on each view creation and rebuilds a vertical container from its sections,
 * in the order received. Each known section type adds its own views: a pager of offers, or a title
 * followed by a horizontal row whose adapter matches the type. Sections with empty lists and
 * sections of unknown types add nothing. A failed or empty response goes down the same path with
 * no sections, so the empty message shows whenever no view was added.
 */
package com.galridex.reader.home.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.assessment.Dimens
import app.databinding.TitleLayoutBinding
import app.reader.api.ApiClient
import app.reader.api.ReaderApi
import com.galridex.reader.entities.StoreCategoryEntity
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.home.torvobex.TorvoBexCourseViewAllActivity
import com.galridex.reader.models.HomeFeedResponse
import app.assessment.IntentKeys
import com.witbox.courses.R
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import torvobex.FeedItemType
import torvobex.OffersPagerAdapter
import torvobex.TitleLayoutHelper
import torvobex.TorvoBexCategoryAdapter
import torvobex.TorvoBexCourseAdapter
import torvobex.TorvoBexPackageItemAdapter

/**
 * The store of the home tab: the home feed of the backend, section by section (offer banners,
 * category cards, course and package rows). A course row's title opens all its courses.
 */
class StoreFragment : BaseHomeFragment() {

    private lateinit var feedContainer: LinearLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var emptyText: AppCompatTextView

    companion object {
        fun newInstance(): StoreFragment = StoreFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_store, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        feedContainer = view.requireViewById(R.id.feed_container)
        progressBar = view.requireViewById(R.id.progress_bar)
        emptyText = view.requireViewById(R.id.txt_empty)
        view.requireViewById<AppCompatTextView>(R.id.txt_title).text =
            applicationLevel.getLocalizedString(R.string.store, "store")
        view.requireViewById<AppCompatImageButton>(R.id.ib_menu).setOnClickListener { openDrawer() }
        // Runs on every view creation, so returning from the back stack loads the feed again.
        loadFeed()
    }

    private fun loadFeed() {
        progressBar.visibility = View.VISIBLE
        ApiClient.primary().create(ReaderApi::class.java).getHomeFeed().enqueue(object : Callback<HomeFeedResponse> {
            override fun onResponse(call: Call<HomeFeedResponse>, response: Response<HomeFeedResponse>) {
                // The callback can arrive after the fragment was removed; without this check,
                // requireActivity in showFeed would throw.
                if (!isAdded) return
                progressBar.visibility = View.GONE
                // An error status has no body, so it shows the same empty state as a network
                // failure.
                showFeed(response.body()?.data.orEmpty())
            }

            override fun onFailure(call: Call<HomeFeedResponse>, t: Throwable) {
                if (!isAdded) return
                progressBar.visibility = View.GONE
                showFeed(emptyList())
            }
        })
    }

    private fun showFeed(sections: List<HomeFeedResponse.Section>) {
        // Clearing first keeps a repeated load from appending a second copy of the sections.
        feedContainer.removeAllViews()
        // The host must be a BaseActivity; the adapters receive it as their context.
        val activity = requireActivity() as BaseActivity
        for (section in sections) {
            when (FeedItemType.fromApiName(section.type)) {
                FeedItemType.STORE_CAROUSEL -> {
                    val offers = section.offers.orEmpty()
                    // continue moves on to the next section, so an empty offer list adds no empty
                    // pager.
                    if (offers.isEmpty()) continue
                    val pager = ViewPager(activity)
                    // A ViewPager with fragment pages needs a view id to host them, and
                    // generateViewId gives each pager a distinct one.
                    pager.id = View.generateViewId()
                    // The height is derived from the screen width through Dimens.getAspectHeight
                    // and truncated to whole pixels.
                    pager.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, Dimens.getAspectHeight(Dimens.getScreenWidth(activity)).toInt()
                    )
                    feedContainer.addView(pager)
                    pager.adapter = OffersPagerAdapter(childFragmentManager, ArrayList(offers))
                }
                FeedItemType.CATEGORY -> {
                    val categories = section.categories.orEmpty()
                    if (categories.isEmpty()) continue
                    addTitle(section.title, null)
                    addRow(TorvoBexCategoryAdapter(activity, ArrayList(categories), section.title))
                }
                FeedItemType.COURSE -> {
                    val courses = section.courses.orEmpty()
                    if (courses.isEmpty()) continue
                    // Only course rows get the forward arrow and a clickable title; a null title
                    // opens the list with an empty title.
                    addTitle(section.title, R.drawable.ic_arrow_forward).root.setOnClickListener {
                        openViewAll(section.title ?: "")
                    }
                    // The section title travels to the course adapter as "list_title" in this JSON
                    // object.
                    val properties = JSONObject().put("list_title", section.title)
                    addRow(TorvoBexCourseAdapter(activity, ArrayList(courses), false, false, properties))
                }
                FeedItemType.PACKAGE -> {
                    // Package sections read the same courses field as course rows, but show it
                    // through the package adapter.
                    val packages = section.courses.orEmpty()
                    if (packages.isEmpty()) continue
                    addTitle(section.title, null)
                    addRow(TorvoBexPackageItemAdapter(activity, ArrayList(packages), false))
                }
                else -> {}
            }
        }
        emptyText.text = applicationLevel.getLocalizedString(R.string.no_course_found, "no_course_found")
        // This is checked after the loop, so the message appears only when no section produced any
        // view.
        emptyText.visibility = if (feedContainer.childCount == 0) View.VISIBLE else View.GONE
    }

    private fun addTitle(title: String?, endIcon: Int?): TitleLayoutBinding {
        val titleLayout = TitleLayoutBinding.inflate(layoutInflater, feedContainer, false)
        titleLayout.root.layoutParams = TitleLayoutHelper.createParams(requireContext(), null, 8)
        TitleLayoutHelper.bindTitle(requireContext(), title, endIcon, titleLayout)
        feedContainer.addView(titleLayout.root)
        return titleLayout
    }

    private fun addRow(adapter: RecyclerView.Adapter<*>) {
        val row = RecyclerView(requireContext())
        row.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        // A 16 dp left padding with clipToPadding off lets the first card start indented while
        // scrolled cards still draw into that padding.
        row.setPadding(Dimens.dpToPx(requireContext(), 16f).toInt(), 0, 0, 0)
        row.clipToPadding = false
        row.adapter = adapter
        feedContainer.addView(row)
    }

    /** All the store's courses under the section's title. */
    private fun openViewAll(title: String) {
        val entity = StoreCategoryEntity()
        entity.title = title
        // Level 0 and an empty query, with breadCrum left at its empty default, are what the
        // view-all screen receives for a section; the entity travels as a Serializable extra.
        entity.level = 0
        entity.queryData = ""
        startActivity(Intent(requireContext(), TorvoBexCourseViewAllActivity::class.java)
            .putExtra(IntentKeys.categoryEntity, entity))
    }
}

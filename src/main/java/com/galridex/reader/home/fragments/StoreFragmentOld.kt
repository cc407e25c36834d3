/*
 * A store tab screen that shows a course search box with a suggestion dropdown, a paged banner of
 * offers with one dot per page, and a child fragment holding the catalogue. The binding is
 * inflated in onCreateView, and the network callbacks only touch it while the fragment is added.
 * loadOffers fetches the home feed, picks the store carousel's offers and hands them to
 * showOffers. showOffers can run many times, so it rebuilds the dots and listeners each time.
 * Typing two or more characters calls loadSuggestions. A picked title is matched back to its
 * suggestion to open the course.
 */
package com.galridex.reader.home.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatImageView
import androidx.databinding.DataBindingUtil
import androidx.viewpager.widget.ViewPager
import activespeaker.StoreCoursesFragment
import app.assessment.AppUtils
import app.databinding.HomeToolbarBinding
import app.reader.api.ApiClient
import app.reader.api.ReaderApi
import com.galridex.reader.models.HomeFeedResponse
import com.galridex.reader.models.StoreOffersItem
import com.witbox.courses.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import search.SearchSuggestionsResponse
import torvobex.FeedItemType
import torvobex.OffersPagerAdapter

/**
 * The older store of the home tab: a toolbar (profile picture opening the drawer, course search
 * with suggestions), the offer banners of the home feed with page dots, and the paged course
 * catalogue below them.
 */
class StoreFragmentOld : BaseHomeFragment() {

    /**
     * Set in onCreateView and used by every listener and network callback, so none of them may run
     * before the view exists.
     */
    private lateinit var binding: HomeToolbarBinding
    /**
     * The suggestions from the last successful search, kept so that a title picked from the
     * dropdown can be mapped back to its course URL.
     */
    private var suggestions: List<SearchSuggestionsResponse.Suggestion> = emptyList()

    companion object {
        fun newInstance(): StoreFragmentOld = StoreFragmentOld()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_store_old, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // frame_notifications: no notification list in this store
        binding.bottomFrame.visibility = View.GONE
        binding.card.setOnClickListener { openDrawer() }
        // Reveals the search frame and focuses the field; the navigation button below reverses
        // this.
        binding.moreButton.setOnClickListener {
            binding.contentFrame.visibility = View.VISIBLE
            binding.searchField.requestFocus()
        }
        // Clears the query before hiding the frame so a reopened search starts empty; INVISIBLE
        // keeps the frame's space in the layout.
        binding.navigationButton.setOnClickListener {
            binding.searchField.setText("")
            binding.contentFrame.visibility = View.INVISIBLE
        }
        binding.searchField.hint = applicationLevel.getLocalizedString(R.string.search_courses, "search_courses")
        // Matches the two-character minimum checked in afterTextChanged, so the dropdown and the
        // requests start at the same length.
        binding.searchField.threshold = 2
        binding.searchField.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {
                // Picking a dropdown item writes its title into the field, which fires this
                // watcher; returning here stops that from sending a new search for the chosen
                // title.
                if (binding.searchField.isPerformingCompletion) return
                // The query is trimmed before the length check: "  ab " becomes "ab", which is
                // long enough to search, while " a " is not.
                val query = s?.toString()?.trim() ?: ""
                if (query.length >= 2) loadSuggestions(query)
            }
        })
        binding.searchField.setOnItemClickListener { _, _, position, _ ->
            val picked = binding.searchField.adapter.getItem(position) as String
            val suggestion = suggestions.firstOrNull { it.title == picked } ?: return@setOnItemClickListener
            startActivity(AppUtils.getCourseIntent(requireContext()).putExtra("COURSE_WEB_URL", suggestion.courseUrl))
        }
        // On recreation the child fragment manager restores the catalogue fragment itself, so it
        // is only added on first creation.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().replace(R.id.frame_container, StoreCoursesFragment()).commit()
        }
        // Offers are requested on every view creation, not only the first.
        loadOffers()
    }

    /** Lays the store out again (new orientation, or shown again): the offers are reloaded. */
    fun refreshLayout() {
        // Without a view the binding is missing or belongs to a destroyed view, so nothing is
        // loaded.
        if (view != null) loadOffers()
    }

    /**
     * Builds a new ReaderApi from the primary client on each call.
     */
    private fun api(): ReaderApi = ApiClient.primary().create(ReaderApi::class.java)

    private fun loadOffers() {
        api().getHomeFeed().enqueue(object : Callback<HomeFeedResponse> {
            override fun onResponse(call: Call<HomeFeedResponse>, response: Response<HomeFeedResponse>) {
                // The response can arrive after the fragment is detached, when requireContext in
                // showOffers would throw.
                if (!isAdded) return
                // Uses the first feed item whose type maps to STORE_CAROUSEL. A missing body, a
                // missing carousel or null offers all give an empty list, which hides the banner.
                val offers = response.body()?.data
                    ?.firstOrNull { FeedItemType.fromApiName(it.type) == FeedItemType.STORE_CAROUSEL }
                    ?.offers.orEmpty()
                showOffers(ArrayList(offers))
            }

            override fun onFailure(call: Call<HomeFeedResponse>, t: Throwable) {
                // A failed request is shown the same way as a feed without offers.
                if (isAdded) showOffers(ArrayList())
            }
        })
    }

    private fun showOffers(offers: ArrayList<StoreOffersItem>) {
        // toolbarFrame wraps the pager and dots here, so an empty offer list hides the whole
        // banner.
        if (offers.isEmpty()) {
            binding.toolbarFrame.visibility = View.GONE
            return
        }
        binding.toolbarFrame.visibility = View.VISIBLE
        binding.pager.adapter = OffersPagerAdapter(childFragmentManager, offers)
        // Old dots are removed first because refreshLayout can call this again, and otherwise the
        // dots would pile up.
        binding.contentLayout.removeAllViews()
        for (i in offers.indices) {
            val dot = AppCompatImageView(requireContext())
            // The first dot starts highlighted because the new adapter opens on page 0.
            dot.setImageResource(if (i == 0) R.drawable.selecteditem_dot else R.drawable.nonselecteditem_dot)
            binding.contentLayout.addView(dot)
        }
        // Drops the listener from an earlier call so that only one listener recolours the dots.
        binding.pager.clearOnPageChangeListeners()
        binding.pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // There is one dot per offer, so page index i lights dot i and dims all the
                // others.
                for (i in 0 until binding.contentLayout.childCount) {
                    (binding.contentLayout.getChildAt(i) as AppCompatImageView).setImageResource(
                        if (i == position) R.drawable.selecteditem_dot else R.drawable.nonselecteditem_dot
                    )
                }
            }
        })
    }

    private fun loadSuggestions(query: String) {
        // Each qualifying keystroke sends its own request, searching only the "courses" category.
        api().searchCourses(searchKey = query, category = "courses").enqueue(object : Callback<SearchSuggestionsResponse> {
            override fun onResponse(call: Call<SearchSuggestionsResponse>, response: Response<SearchSuggestionsResponse>) {
                if (!isAdded) return
                // Replaces the stored suggestions, and titles that are null are left out of the
                // dropdown.
                suggestions = response.body()?.data.orEmpty()
                val titles = suggestions.mapNotNull { it.title }
                // A new adapter is set for every response, and the dropdown only opens when there
                // is at least one title.
                binding.searchField.setAdapter(ArrayAdapter(requireContext(), android.R.layout.simple_dropdown_item_1line, titles))
                if (titles.isNotEmpty()) binding.searchField.showDropDown()
            }

            // On failure the previous suggestions and adapter stay as they were.
            override fun onFailure(call: Call<SearchSuggestionsResponse>, t: Throwable) {}
        })
    }
}

/*
 * Runs a live-session search for a text query and shows the hits in a vertical list, or shows a
 * localized no-results panel instead. onViewCreated takes the query from the arguments and calls
 * searchSessions. searchSessions resets the views, builds a LiveSessionsRequest and hands it to
 * CourseCallbacks.fetchLiveSessions. The callback hides the progress bar and then either fills a
 * new adapter or shows the panel. clearResults and searchSessions can be called again later, but
 * only after onCreateView has set binding.
 */
package activespeaker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import torvobex.LiveSessionAdapter
import app.assessment.CourseCallbacks
import app.assessment.IntentKeys
import app.databinding.ListScreenBaseBinding
import app.fragments.BaseAppFragment
import app.reader.api.ApiError
import com.galridex.reader.customviews.WrapContentLinearLayoutManager
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.models.LiveSessionsListResponse
import com.witbox.courses.R
import requests.FilterCondition
import requests.LiveSessionsRequest
import requests.SessionFilter
import requests.SortOrder

class WebinarSearchFragment : BaseAppFragment() {
    lateinit var binding: ListScreenBaseBinding
    /**
     * Stays null until a search returns data, and is replaced on each non-empty result.
     */
    var adapter: LiveSessionAdapter? = null
    private var query: String? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_webinar_search, container, false)
        return binding.root
    }

    /**
     * Empties the current adapter in place. When no search has produced data the adapter is null
     * and only the panel is hidden.
     */
    fun clearResults() {
        binding.toolbarLayout.container.visibility = View.GONE
        adapter?.items?.clear()
        adapter?.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        query = arguments?.getString(IntentKeys.SEARCH_QUERY)
        // No search runs when the argument is absent.
        query?.let { searchSessions(it) }
    }

    fun searchSessions(searchQuery: String) {
        // Resets the screen before the request: panel hidden, list and spinner shown.
        binding.toolbarLayout.container.visibility = View.GONE
        binding.recyclerView.visibility = View.VISIBLE
            binding.progressBar.visibility = View.VISIBLE
            val filters = ArrayList<FilterCondition>()
            val filter = SessionFilter()
            // Results are sorted newest first by startTime, with one FilterCondition("EQUALS",
            // false) in the filter.
            val sort = SortOrder("startTime", "descend")
            filters.add(FilterCondition("EQUALS", false))
            filter.filters = filters

            val req = LiveSessionsRequest()
            req.filter = filter
            req.sortOrder = sort
            // Asks for a single page of up to 500 sessions from offset 0; no further pages are
            // fetched.
            req.offset = 0
            req.limit = 500
            req.query = searchQuery

            CourseCallbacks.fetchLiveSessions(req, object : CourseCallbacks.SessionsCallback {
                override fun onSuccess(response: LiveSessionsListResponse) {
                    binding.progressBar.visibility = View.GONE
                    // Both a null and an empty data list lead to the no-results panel.
                    if (response.data.isNullOrEmpty()) {
                        binding.toolbarLayout.txtNoResultTitle.setText(applicationLevel.getLocalizedString(R.string.no_results_found, "no_results_found"))
                        binding.toolbarLayout.txtNoResultMessage.setText(applicationLevel.getLocalizedString(R.string.we_couldnt_find_what_youre_looking_for, "we_couldnt_find_what_youre_looking_for"))
                        binding.toolbarLayout.container.visibility = View.VISIBLE
                        binding.recyclerView.visibility = View.GONE
                    } else {
                        val layoutManager1 = WrapContentLinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
                        // A fresh adapter per search replaces earlier results rather than merging
                        // with them. The cast requires the host activity to be a BaseActivity.
                        adapter = LiveSessionAdapter(activity as BaseActivity, ArrayList(), true, false, false)
                        binding.recyclerView.layoutManager = layoutManager1
                        binding.recyclerView.adapter = adapter
                        // Data is known to be non-empty here; the let only satisfies its nullable
                        // type.
                        response.data?.let { adapter!!.appendItems(it) }
                    }
                }

                // Any error shows the same messages as an empty result, and its details are not
                // displayed.
                override fun onError(error: ApiError) {
                    binding.progressBar.visibility = View.GONE
                    binding.toolbarLayout.txtNoResultTitle.setText(applicationLevel.getLocalizedString(R.string.no_results_found, "no_results_found"))
                    binding.toolbarLayout.txtNoResultMessage.setText(applicationLevel.getLocalizedString(R.string.we_couldnt_find_what_youre_looking_for, "we_couldnt_find_what_youre_looking_for"))
                    binding.toolbarLayout.container.visibility = View.VISIBLE
                    binding.recyclerView.visibility = View.GONE
                }
            })
        }


    companion object
}

/*
 * Runs a library search in one of two modes, chosen once in onCreate: a course grid filled through
 * LibraryCourses.fetch, or a WebinarSearchFragment that receives the query instead. A search
 * starts from the keyboard's search action or from the adapter's loadCourses callback. The fetch
 * runs on the IO dispatcher, and its result is bound on the main thread inside lifecycleScope, so
 * a reply that arrives after the activity is destroyed is dropped. Clicking a course goes through
 * LibraryCourses.openIntent.
 */
package com.galridex.reader.activity

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import activespeaker.WebinarSearchFragment
import adapter.CourseAdapter
import app.assessment.IntentKeys
import com.galridex.reader.entities.BookEntity
import com.galridex.reader.home.activities.BaseActivity
import com.witbox.courses.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Searches the library: the user's courses (GET users/library/search, query), or, when opened
 * from the library's live sessions tab (SELECTED_TAB_POSITION 1), their live sessions.
 */
class LibrarySearchActivity : BaseActivity(), CourseAdapter.BookClickListener {

    /**
     * Shared with the adapter through its constructor; each search replaces the adapter's items
     * through setItems.
     */
    private val courses = ArrayList<BookEntity>()
    /**
     * Set only in course mode; in live-sessions mode search returns before it is reached.
     */
    private lateinit var adapter: CourseAdapter
    private lateinit var progressBar: ProgressBar
    private lateinit var emptyText: AppCompatTextView
    private lateinit var searchField: AppCompatEditText
    /**
     * Non-null marks live-sessions mode: search hands the query to it instead of fetching.
     */
    private var sessionsFragment: WebinarSearchFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_list)
        initBaseViews()
        requireViewById<AppCompatImageButton>(R.id.ib_back).setOnClickListener { finish() }
        requireViewById<AppCompatTextView>(R.id.txt_title).text = strings.get(R.string.search, "search")
        progressBar = requireViewById(R.id.progress_bar)
        emptyText = requireViewById(R.id.txt_empty)
        searchField = requireViewById(R.id.edit_search)
        searchField.visibility = View.VISIBLE
        searchField.hint = strings.get(R.string.search_library, "search_library")
        // Other editor actions return false, so their default handling goes on.
        searchField.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search()
                true
            } else false
        }

        val list = requireViewById<RecyclerView>(R.id.list)
        // With a default of -1, a missing extra or any tab other than 1 gives the course grid.
        if (intent.getIntExtra(IntentKeys.SELECTED_TAB_POSITION, -1) == 1) {
            list.visibility = View.GONE
            requireViewById<View>(R.id.frame_container).visibility = View.VISIBLE
            val fragment = WebinarSearchFragment()
            fragment.arguments = Bundle().apply { putString(IntentKeys.SEARCH_QUERY, "") }
            // commitNow attaches the fragment before the reference is kept, so a search made right
            // away can reach it.
            supportFragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commitNow()
            sessionsFragment = fragment
        } else {
            list.layoutManager = GridLayoutManager(this, resources.getInteger(R.integer.store_courses_columns_count_list))
            adapter = CourseAdapter(this, courses, "", true, this)
            list.adapter = adapter
        }
    }

    private fun search() {
        val query = searchField.text.toString().trim()
        // A blank or whitespace-only query does nothing, and the previous results stay on screen.
        if (query.isEmpty()) return
        val fragment = sessionsFragment
        if (fragment != null) {
            fragment.searchSessions(query)
            return
        }
        progressBar.visibility = View.VISIBLE
        // The empty message is hidden while loading, so an earlier "no results" does not show
        // under the spinner.
        emptyText.visibility = View.GONE
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                LibraryCourses.fetch(this@LibrarySearchActivity, "users/library/search", mapOf("query" to query))
            }
            progressBar.visibility = View.GONE
            if (result == null) {
                emptyText.text = strings.get(R.string.somethingwentwrong, "somethingwentwrong")
                emptyText.visibility = View.VISIBLE
                return@launch
            }
            // The results replace the earlier list rather than being added to it.
            adapter.setItems(result)
            if (result.isEmpty()) {
                emptyText.text = strings.get(R.string.no_results_found, "no_results_found")
                emptyText.visibility = View.VISIBLE
            }
        }
    }

    override fun onCourseClick(book: BookEntity) {
        startActivity(LibraryCourses.openIntent(this, book))
    }

    /**
     * Always 0, because the results come unpaged.
     */
    override fun getOffset(): Int = 0

    /** Results come in one list: a request for more has nothing to add. */
    override fun loadCourses(loadMore: Boolean) {
        if (!loadMore) search()
    }
}

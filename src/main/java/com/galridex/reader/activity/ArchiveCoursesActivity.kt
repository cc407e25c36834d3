/*
 * Lists the user's archived courses in a grid and opens a course's contents when one is tapped.
 * onCreate builds the views and an adapter around the courses list, then asks for the first load.
 * The adapter calls back through CourseAdapter.BookClickListener for taps, the paging offset and
 * further loads. Loading runs LibraryCourses.fetch off the main thread and then shows an error,
 * the items or an empty-state message.
 */
package com.galridex.reader.activity

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.CourseAdapter
import com.galridex.reader.entities.BookEntity
import com.galridex.reader.home.activities.BaseActivity
import com.witbox.courses.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The user's archived courses (GET users/library/archived), each opening its contents.
 */
class ArchiveCoursesActivity : BaseActivity(), CourseAdapter.BookClickListener {

    /**
     * Handed to the adapter when it is built; later results reach the adapter through setItems.
     */
    private val courses = ArrayList<BookEntity>()
    private lateinit var adapter: CourseAdapter
    private lateinit var progressBar: ProgressBar
    private lateinit var emptyText: AppCompatTextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_list)
        initBaseViews()
        requireViewById<AppCompatImageButton>(R.id.ib_back).setOnClickListener { finish() }
        requireViewById<AppCompatTextView>(R.id.txt_title).text = strings.get(R.string.archived_courses, "archived_courses")
        progressBar = requireViewById(R.id.progress_bar)
        emptyText = requireViewById(R.id.txt_empty)
        val list = requireViewById<RecyclerView>(R.id.list)
        list.layoutManager = GridLayoutManager(this, resources.getInteger(R.integer.store_courses_columns_count_list))
        adapter = CourseAdapter(this, courses, "", true, this)
        list.adapter = adapter
        loadCourses(false)
    }

    override fun onCourseClick(book: BookEntity) {
        startActivity(LibraryCourses.openIntent(this, book))
    }

    /**
     * The archive has no pages, so the offset is always 0.
     */
    override fun getOffset(): Int = 0

    /** The archive comes in one list; only a first load asks for it. */
    override fun loadCourses(loadMore: Boolean) {
        // Requests from the adapter for more items are ignored, since one request returns the
        // whole archive.
        if (loadMore) return
        progressBar.visibility = View.VISIBLE
        emptyText.visibility = View.GONE
        lifecycleScope.launch {
            // The request runs on the IO dispatcher and the rest of the coroutine resumes on the
            // main thread, so it can touch the views. lifecycleScope cancels the coroutine when
            // the activity is destroyed.
            val result = withContext(Dispatchers.IO) {
                LibraryCourses.fetch(this@ArchiveCoursesActivity, "users/library/archived", emptyMap())
            }
            progressBar.visibility = View.GONE
            // A null result means the fetch failed, while an empty list means there are no
            // archived courses; the two cases get different messages.
            if (result == null) {
                emptyText.text = strings.get(R.string.somethingwentwrong, "somethingwentwrong")
                emptyText.visibility = View.VISIBLE
                return@launch
            }
            adapter.setItems(result)
            if (result.isEmpty()) {
                emptyText.text = strings.get(R.string.no_archived_courses, "no_archived_courses")
                emptyText.visibility = View.VISIBLE
            }
        }
    }
}

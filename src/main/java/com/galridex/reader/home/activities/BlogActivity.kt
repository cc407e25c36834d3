/*
 * Loads the blog's categories off the main thread, then hands them to a category fragment placed
 * in the list layout's frame container. The fetch turns the response's data array into category
 * records, each with its title and count and marked level 1. Any network, status or parse failure
 * yields an empty list, so the fragment is always shown, possibly with nothing in it.
 */
package com.galridex.reader.home.activities

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import activespeaker.BlogCategoryFragment
import com.galridex.reader.entities.StoreCategoryEntity
import com.witbox.courses.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.HttpClient
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * The organisation's blog: its categories (GET blogs/categories), each opening its posts.
 */
class BlogActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_list)
        initBaseViews()
        requireViewById<AppCompatImageButton>(R.id.ib_back).setOnClickListener { finish() }
        requireViewById<AppCompatTextView>(R.id.txt_title).text = strings.get(R.string.blogs, "blogs")
        // The list view is hidden and the frame shown because the categories are drawn by the
        // fragment, not by this layout's list.
        requireViewById<View>(R.id.list).visibility = View.GONE
        requireViewById<View>(R.id.frame_container).visibility = View.VISIBLE
        // After a recreation the fragment manager restores the fragment it already holds, so
        // fetching again would only replace it.
        if (savedInstanceState == null) loadCategories()
    }

    private fun loadCategories() {
        val progressBar = requireViewById<ProgressBar>(R.id.progress_bar)
        progressBar.visibility = View.VISIBLE
        // lifecycleScope cancels this when the activity is destroyed, so the fragment transaction
        // does not run on a finished screen.
        lifecycleScope.launch {
            val categories = withContext(Dispatchers.IO) { fetchCategories() }
            progressBar.visibility = View.GONE
            val fragment = BlogCategoryFragment()
            fragment.arguments = Bundle().apply { putSerializable("BLOG_CATEGORIES_LIST", categories) }
            supportFragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit()
        }
    }

    /** The categories with their post counts; empty when they cannot be had. */
    private fun fetchCategories(): ArrayList<StoreCategoryEntity> {
        val categories = ArrayList<StoreCategoryEntity>()
        try {
            val response = HttpClient.get("blogs/categories", null)
            // Any status other than 200 returns the empty list without reading the body.
            if (response.statusCode != 200) return categories
            val data = JSONObject(response.body).getJSONArray("data")
            for (i in 0 until data.length()) {
                val item = data.getJSONObject(i)
                val category = StoreCategoryEntity()
                category.title = item.getString("title")
                // optInt gives 0 when count is absent, while a missing title throws JSONException
                // and ends the loop, keeping only the categories added before it.
                category.count = item.optInt("count")
                category.level = 1
                categories.add(category)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return categories
    }
}

/*
 * Fetches a list of courses from a backend path and builds the intent that opens one of them.
 * fetch runs a blocking GET, so a caller runs it off the main thread (LibrarySearchActivity uses
 * Dispatchers.IO). It turns each entry of the reply's data array into a BookEntity with the
 * session's country, so any course it returns can be passed straight to openIntent.
 */
package com.galridex.reader.activity

import android.content.Context
import android.content.Intent
import app.assessment.AppUtils
import app.assessment.UserSession2
import com.galridex.reader.entities.BookEntity
import network.HttpClient
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * The user's courses from a library path of the backend ({data: [course]}), and the screen a
 * library course opens (its contents; a package, its courses), for the library's search and
 * archive screens and the course details.
 */
internal object LibraryCourses {

    /** The courses; null when the backend could not be asked or answered with an error. */
    fun fetch(context: Context, path: String, params: Map<String, String>): ArrayList<BookEntity>? {
        val session = UserSession2.getInstance(context)
        return try {
            val response = HttpClient.get(path, params)
            // Any status but 200 gives null, the same as a failed request, so callers cannot tell
            // the two apart.
            if (response.statusCode != 200) return null
            val data = JSONObject(response.body).getJSONArray("data")
            val courses = ArrayList<BookEntity>()
            // An empty data array yields an empty list, not null; one malformed entry throws
            // JSONException and the whole list is dropped.
            for (i in 0 until data.length()) {
                courses.add(AppUtils.parseBookEntity(session, data.getJSONObject(i), session.getCountry()))
            }
            courses
        } catch (e: IOException) {
            e.printStackTrace()
            null
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * The type check ignores case, so "Package" and "PACKAGE" both open the package's course list;
     * any other type, null included, opens the course contents.
     */
    fun openIntent(context: Context, book: BookEntity): Intent =
        if ("package".equals(book.courseType, ignoreCase = true)) {
            Intent(context, MyPackageCoursesActivity::class.java)
                .putExtra("PACKAGE_ID", book.bookId)
                .putExtra("PACKAGE_TITLE", book.title)
        } else {
            Intent(context, CourseTocActivity2::class.java)
                .putExtra("IS_DOWNLOADED", false)
                .putExtra("IS_ITEM_DOWNLOADABLE", book.isAllowOffLine)
                .putExtra("TITLE", book.title)
                .putExtra("COURSE_ID", book.bookId)
                .putExtra("COURSE_TYPE", book.courseType)
                .putExtra("IS_SAMPLE", false)
                .putExtra("VALIDITY_TYPE", book.validityType)
        }
}

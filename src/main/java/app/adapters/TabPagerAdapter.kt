/*
 * Builds the library tabs on demand, taking their titles from the caller's list.
 */
package app.adapters

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import activespeaker.CourseProgressState
import activespeaker.WebinarSearchFragment
import app.assessment.IntentKeys

/**
 * The library's two tabs: the user's courses, then their live sessions.
 */
class TabPagerAdapter(
    fm: FragmentManager,
    private val titles: ArrayList<String>
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Under this behavior only the current tab reaches RESUMED. Position 0 shows courses, and any
     * other position shows a webinar search with an empty query.
     */
    override fun getItem(position: Int): Fragment = if (position == 0) {
        CourseProgressState()
    } else {
        WebinarSearchFragment().apply { arguments = Bundle().apply { putString(IntentKeys.SEARCH_QUERY, "") } }
    }

    /**
     * Follows the titles list, so each title past the second adds another webinar tab.
     */
    override fun getCount(): Int = titles.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}

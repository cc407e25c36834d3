/*
 * Builds the library screen from session settings and sends its header buttons to other
 * activities. After onCreateView inflates the layout, onViewCreated picks one of two layouts. With
 * the UIConfig leftSidebar flag on, it shows a tab bar with course and live session pages;
 * otherwise it shows a single CourseProgressState nested in frame_container. Both paths then wire
 * the redeem, archive, search and bookmark buttons, and each button starts its own activity. Only
 * the search launch carries data, which is the selected tab position.
 */
package app.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageButton
import androidx.databinding.DataBindingUtil
import activespeaker.CourseProgressState
import app.adapters.TabPagerAdapter
import app.assessment.IntentKeys
import app.databinding.LibraryBinding
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.activity.ArchiveCoursesActivity
import com.galridex.reader.activity.LibrarySearchActivity
import com.galridex.reader.activity.RedeemCouponActivity
import com.galridex.reader.fragments.BookmarksActivity
import com.witbox.courses.R

class LibraryFragment : BaseAppFragment() {

    /**
     * Set in onCreateView and used by every later callback, so no view code may run before
     * inflation.
     */
    lateinit var binding: LibraryBinding
    lateinit var searchButton: AppCompatImageButton
    lateinit var redeemButton: AppCompatImageButton

    companion object {
        fun newInstance(): LibraryFragment {
            return LibraryFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_library, container, false
        )
        return binding.root
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.titleText.setText(applicationLevel.getLocalizedString(R.string.library, "library"))

        searchButton = binding.searchButton
        redeemButton = binding.redeemButton

        // The redeem button stays visible unless the session reports false for accessCodeSupport.
        if (!sessionUtility.getBoolean("accessCodeSupport", true)) {
            binding.redeemButton.visibility = View.GONE
        }
        // With a left sidebar the library is split into course and live session tabs
        if( sessionUtility.getConfigBoolean("UIConfig", "leftSidebar",false)){
            binding.tabsContainer.visibility = View.VISIBLE
            binding.libraryContainer.visibility = View.GONE
            // The two tabs come in this order, so the first tab, at position 0, is courses.
            val tabTitles = arrayListOf(applicationLevel.getLocalizedString(R.string.courses, "courses"), applicationLevel.getLocalizedString(R.string.live_sessions, "live_sessions"))
            // childFragmentManager keeps the tab pages nested in this fragment rather than in the
            // activity.
            val libraryViewPagerAdapter = TabPagerAdapter(childFragmentManager, tabTitles)
            binding.viewPager.adapter = libraryViewPagerAdapter
            binding.tabLayout.setupWithViewPager(binding.viewPager)
        }
        else {
            binding.tabsContainer.visibility = View.GONE
            binding.libraryContainer.visibility = View.VISIBLE
            showLibraryFragment()
        }

        // Runs after either branch, so the buttons work in both layouts.
        bindClickListeners()
    }

    private fun showLibraryFragment() {
        // Only this single-list mode gives the title a library icon, placed in the start slot so
        // it follows layout direction.
        binding.titleText.setText(ApplicationLevel.getInstance().getLocalizedString(R.string.library, "library"))
        binding.titleText.setCompoundDrawablesRelativeWithIntrinsicBounds(
            R.drawable.ic_bottom_library,
            0,
            0,
            0
        )
        binding.defaultHeader.visibility = View.GONE
        binding.libraryHeader.visibility = View.VISIBLE
        // replace leaves one CourseProgressState in frame_container even when the view is
        // recreated.
        childFragmentManager.beginTransaction()
            .replace(R.id.frame_container, CourseProgressState()).commit()
    }

    private fun bindClickListeners() {
        binding.redeemButton.setOnClickListener {
            openRedeemCoupon(it)
        }
        binding.archiveButton.setOnClickListener {
            openArchive(it)
        }
        binding.searchButton.setOnClickListener {
            openLibrarySearch(it)
        }
        binding.bookmarksButton.setOnClickListener {
            openBookmarks(it)
        }
    }

    private fun openRedeemCoupon(view: View) {
        val i = Intent(requireActivity(), RedeemCouponActivity::class.java)
        startActivity(i)
    }

    private fun openArchive(view: View) {
        val i = Intent(requireActivity(), ArchiveCoursesActivity::class.java)
        startActivity(i)
    }

    private fun openLibrarySearch(view: View) {
        val i = Intent(requireActivity(), LibrarySearchActivity::class.java)
        // The position is read from tabLayout in both modes, though only the tabbed mode sets it
        // up with pages.
        i.putExtra(IntentKeys.SELECTED_TAB_POSITION, binding.tabLayout.selectedTabPosition)
        startActivity(i)
    }

    private fun openBookmarks(view: View) {
        val i = Intent(requireActivity(), BookmarksActivity::class.java)
        startActivity(i)
    }
}

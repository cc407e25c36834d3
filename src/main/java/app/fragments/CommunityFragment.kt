package app.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import activespeaker.CommunityFeedFragment
import app.databinding.BaseContentBinding
import com.witbox.courses.R

class CommunityFragment : BaseAppFragment() {

    lateinit var binding: BaseContentBinding

    companion object {
        fun newInstance(): CommunityFragment {
            return CommunityFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_community, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.title.setText(applicationLevel.getLocalizedString(R.string.community, "community"))

        // Uses childFragmentManager so the feed lives inside this fragment; replace keeps one feed
        // in frame_container each time the view is rebuilt. With chat on, this tab is shown only to
        // users outside its communities, who get the membership prompt instead.
        childFragmentManager.beginTransaction().replace(
            R.id.frame_container,
            if (sessionUtility.isChatEnabled()) LockedCommunityFragment() else CommunityFeedFragment()
        ).commit()
    }
}

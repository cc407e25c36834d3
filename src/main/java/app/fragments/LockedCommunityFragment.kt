/*
 * Shows a membership prompt with localized title, subtitle and button text. Tapping the button
 * opens an InfoDialogFragment and logs a become-member click, both keyed to community_dashboard.
 */
package app.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import app.assessment.AnalyticsTracker
import app.databinding.MemberPromptBaseBinding
import com.witbox.courses.R

class LockedCommunityFragment : BaseAppFragment() {

    lateinit var binding: MemberPromptBaseBinding

    companion object

    private fun showJoinDialog(view: View) {
        // The same source key goes to the dialog and to analytics, so both report one origin.
        val dialog = InfoDialogFragment.newInstance("community_dashboard")
        // Shown through the activity's fragment manager, so the dialog is not nested in this
        // fragment; dialog.tag is still unset here.
        dialog.show(requireActivity().supportFragmentManager, dialog.tag)
        AnalyticsTracker.Analytics2.logBecomeMemberClicked("community_dashboard")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_community_locked, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.titleText.setText(applicationLevel.getLocalizedString(R.string.want_to_participate_in_this_conversation, "want_to_participate_in_this_conversation"))
        binding.subTitleText.setText(applicationLevel.getLocalizedString(R.string.join_any_community_to_chat_or_ask_your_questions, "join_any_community_to_chat_or_ask_your_questions"))
        binding.becomeMemberButton.setText(applicationLevel.getLocalizedString(R.string.become_a_member, "become_a_member"))
        // Bound on each view creation, after the texts are set, so a recreated view gets a working
        // button.
        binding.becomeMemberButton.setOnClickListener { showJoinDialog(it) }
    }
}

/*
 * Shows a bottom sheet with the status counts for one quiz section, read from the activity-scoped
 * QuizSummaryViewModel. The section name comes in the "name" argument. onCreateView reads that
 * name, fills the title and counts through showSummary, and wires the close button. The dialog is
 * stored in a field when it is created, so the show listener can expand it and the close handler
 * can dismiss it.
 */
package quiz.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import app.databinding.AbstractQuestionStatusBinding
import app.viewmodels.QuizSummaryViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.witbox.courses.R

class QuizSummarySheet : BottomSheetDialogFragment() {
    private lateinit var binding: AbstractQuestionStatusBinding
    private lateinit var viewModel: QuizSummaryViewModel
    private var dialog: BottomSheetDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style is set before super.onCreate, so the dialog built in onCreateDialog uses it.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog!!.setOnShowListener { expandSheet(it) }
        return dialog!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = AbstractQuestionStatusBinding.inflate(inflater, container, false)
        viewModel = ViewModelProvider(requireActivity())[QuizSummaryViewModel::class.java]
        // Both the arguments and the "name" entry are required; if either is missing, this throws
        // before any view is filled.
        val name = arguments!!.getString("name")!!
        showSummary(name)
        binding.closeBtn.setOnClickListener(::onCloseClicked)
        return binding.root
    }

    private fun showSummary(sectionName: String) {
        // The title comes from a formatted string resource that takes the section name as its
        // argument.
        binding.title.text = resources.getString(R.string.section_summary, sectionName)
        // If the view model finds no summary for the name, the title is still set, but the count
        // views keep whatever text the layout gives them.
        val summary = viewModel.findSummaryBySection(sectionName)
        if (summary != null) {
            // Each count is a number converted with toString and written into its matching text
            // view.
            binding.answeredCountTv.text = summary.answeredQuestions.toString()
            binding.notVisitedCountTv.text = summary.notVisited.toString()
            binding.unansweredCountTv.text = summary.unAnsweredQuestions.toString()
            binding.markedCountTv.text = summary.markedForReview.toString()
            binding.answMarkedCountTv.text = summary.answeredAndMarkedForReview.toString()
        }
    }

    private fun expandSheet(dialog: DialogInterface) {
        // The stored field is used instead of the parameter; it is set in onCreateDialog before
        // this listener is registered, so the non-null assertion holds.
        this.dialog!!.behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun onCloseClicked(view: View) {
        // If no dialog has been created, the click does nothing.
        this.dialog?.dismiss()
    }
}

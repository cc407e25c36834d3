/*
 * Shows a bottom sheet with a message taken from the fragment arguments under "MESSAGE", plus
 * close and retry buttons. The dialog is stored in a field when it is created, so the show
 * listener and both button handlers can reach it later. The view is then inflated and bound to the
 * activity-scoped QuizSummaryViewModel. Retry sends a request to that shared view model before the
 * sheet is dismissed.
 */
package quiz.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import app.databinding.MessageBottomSheetBinding
import app.viewmodels.QuizSummaryViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.witbox.courses.R

class MessageBottomSheet : BottomSheetDialogFragment() {
    private lateinit var binding: MessageBottomSheetBinding
    private lateinit var viewModel: QuizSummaryViewModel
    private var dialog: BottomSheetDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // setStyle runs before super.onCreate, so the style is in place before onCreateDialog
        // builds the dialog.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Expanding on show opens the sheet at full height rather than at its default resting
        // position.
        dialog!!.setOnShowListener { expandSheet(it) }
        return dialog!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = MessageBottomSheetBinding.inflate(inflater, container, false)
        // Because it is scoped to the activity, this is the same QuizSummaryViewModel instance
        // that other fragments of the activity get.
        viewModel = ViewModelProvider(requireActivity())[QuizSummaryViewModel::class.java]
        // The call throws if the fragment has no arguments; a missing "MESSAGE" key leaves the
        // text null.
        val message = arguments!!.getString("MESSAGE")
        binding.message.text = message
        bindClickListeners()
        return binding.root
    }

    private fun bindClickListeners() {
        binding.closeBtn.setOnClickListener(::onCloseClicked)
        binding.retryBtn.setOnClickListener(::onConfirmClicked)
    }

    private fun onCloseClicked(view: View) {
        this.dialog?.dismiss()
    }

    private fun onConfirmClicked(view: View) {
        // The retry request reaches the shared view model before the dismiss, so the host can act
        // on it after the sheet has gone.
        viewModel.requestRetry()
        this.dialog?.dismiss()
    }

    private fun expandSheet(dialog: DialogInterface) {
        // The stored field is used instead of the parameter; onCreateDialog sets it before it
        // registers this listener.
        this.dialog!!.behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }
}

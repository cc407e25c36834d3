/*
 * Shows a report screen for a post, a comment or a user, picked by boolean intent extras, and
 * sends the chosen reason to a background report task. onCreate inflates the binding, sets the
 * title, description and submit label for the chosen kind, wires the submit button to the matching
 * submit handler, then fills the reason list from a string array. Each submit handler reads the
 * reason selected in reasonAdapter and shows a toast if there is none; otherwise it reads the
 * target id from the intent and passes it, with a second id and the reason, to a send method. The
 * send method runs a report task on the AsyncTask thread pool executor.
 */
package com.galridex.reader.activity

import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.assessment.CommentReportTask
import app.assessment.PostReportTask
import app.assessment.UserReportTask
import app.databinding.AbstractReportDialogBinding
import adapter.ReasonAdapter
import com.galridex.reader.home.activities.BaseActivity
import com.witbox.courses.R

class ReportBlockActivity : BaseActivity() {

    /**
     * Assigned only in onCreate, so calling setSubmitEnabled before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: AbstractReportDialogBinding
    /**
     * Null until the end of onCreate; the safe call in the submit handlers then yields a null
     * reason, which is handled like no selection.
     */
    private var reasonAdapter: ReasonAdapter? = null
    /**
     * These flags are checked in the order post, comment, user, so if several extras are true the
     * first one wins.
     */
    private var isReportPost = false
    private var isReportComment = false
    private var isReportUser = false

    private fun closeScreen(view: View) {
        finish()
    }

    private fun submitPostReport(view: View) {
        val reason = reasonAdapter?.selectedReason
        // Covers a null adapter, no selection and an empty string alike, each of which gets the
        // toast.
        if (reason.isNullOrEmpty()) {
            Toast.makeText(this, getString(R.string.please_select_reason), Toast.LENGTH_LONG).show()
        } else {
            val postId = intent.getStringExtra("FEED_ID")
            // A missing or empty FEED_ID does nothing at all: no toast, no task, and the screen
            // stays open. COURSE_ID may be null and is passed through as is.
            if (!postId.isNullOrEmpty()) {
                val courseId = intent.getStringExtra("COURSE_ID")
                sendPostReport(postId, courseId, reason)
            }
        }
    }

    private fun submitCommentReport(view: View) {
        val reason = reasonAdapter?.selectedReason
        if (reason.isNullOrEmpty()) {
            Toast.makeText(this, getString(R.string.please_select_reason), Toast.LENGTH_LONG).show()
        } else {
            val commentId = intent.getStringExtra("COMMENT_ID")
            // COMMENT_ID is required, but FEED_ID is not checked and may reach the task as null.
            if (!commentId.isNullOrEmpty()) {
                val postId = intent.getStringExtra("FEED_ID")
                sendCommentReport(postId, commentId, reason)
            }
        }
    }

    private fun submitUserReport(view: View) {
        val reason = reasonAdapter?.selectedReason
        if (reason.isNullOrEmpty()) {
            Toast.makeText(this, getStringManager().getLocalizedString(R.string.please_select_reason, "please_select_reason"), Toast.LENGTH_LONG).show()
        } else {
            val userId = intent.getStringExtra("userID")
            if (!userId.isNullOrEmpty()) {
                val courseId = intent.getStringExtra("COURSE_ID")
                sendUserReport(userId, courseId, reason)
            }
        }
    }

    private fun sendCommentReport(postId: String?, commentId: String?, reason: String?) {
        val commentReportTask = CommentReportTask(this)
        // The task receives commentId first and postId second, the reverse of this method's
        // parameter order.
        commentReportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, commentId, postId, reason)
    }

    private fun sendPostReport(postId: String?, courseId: String?, reason: String?) {
        val postReportTask = PostReportTask(this)
        postReportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postId, courseId, reason)
    }

    private fun sendUserReport(userId: String?, courseId: String?, reason: String?) {
        val userReportTask = UserReportTask(this)
        userReportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userId, courseId, reason)
    }

    fun setSubmitEnabled(isEnabled: Boolean) {
        binding.submitButton.isEnabled = isEnabled
        // For example, setSubmitEnabled(false) disables clicks and tints the button with
        // colorDisabled; true restores colorPrimary.
        val colorId = if (isEnabled) R.color.colorPrimary else R.color.colorDisabled
        binding.submitButton.backgroundTintList = ContextCompat.getColorStateList(this, colorId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AbstractReportDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        isReportPost = intent.getBooleanExtra("IS_REPORT_POST", false)
        isReportComment = intent.getBooleanExtra("IS_REPORT_COMMENT", false)
        isReportUser = intent.getBooleanExtra("IS_REPORT_USER", false)
        binding.closeButton.setOnClickListener { view -> closeScreen(view) }
        // If none of the three extras is true, the submit button gets no click listener and the
        // texts keep their layout defaults.
        if (isReportPost) {
            binding.titleText.text = getStringManager().getLocalizedString(R.string.report_post, "report_post")
            binding.descriptionText.text = getStringManager().getLocalizedString(R.string.report_post_description, "report_post_description")
            binding.submitButton.text = getStringManager().getLocalizedString(R.string.report_post, "report_post")
            binding.submitButton.setOnClickListener { view: View -> submitPostReport(view) }
        } else if (isReportComment) {
            binding.titleText.text = getString(R.string.report_comment)
            binding.descriptionText.text = getString(R.string.report_comment_description)
            binding.submitButton.text = getStringManager().getLocalizedString(R.string.report_comment, "report_comment")
            binding.submitButton.setOnClickListener { view: View -> submitCommentReport(view) }
        } else if (isReportUser) {
            binding.titleText.text = getStringManager().getLocalizedString(R.string.report_an_issue, "report_an_issue")
            binding.descriptionText.text = getStringManager().getLocalizedString(R.string.report_member_reason, "report_member_reason")
            binding.submitButton.text = getStringManager().getLocalizedString(R.string.report_member, "report_member")
            binding.submitButton.setOnClickListener { view -> submitUserReport(view) }
        }
        // The adapter is built after the listeners are set, but before any click can arrive, so
        // the handlers always see it.
        reasonAdapter = ReasonAdapter(this, resources.getStringArray(R.array.report_reasons))
        binding.reasonList.adapter = reasonAdapter
    }
}

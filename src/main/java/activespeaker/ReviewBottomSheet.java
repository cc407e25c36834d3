/*
 * A bottom-sheet dialog for rating a course and posting a short review. A tap on the stars
 * re-evaluates the submit button after a short delay; posting starts SubmitReviewTask, which sends
 * the rating and text to the course's review endpoint off the main thread and then either switches
 * the sheet to its submitted state or dismisses it with a toast. The host must call setListener,
 * since posting does nothing without a listener and the cancel and dismiss paths call it once a
 * review is submitted. The course id lives in the arguments so a recreated sheet keeps it.
 */
package activespeaker;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.idlestar.ratingstar.RatingStarView;
import com.galridex.applicationlevel.ApplicationLevel;
import com.witbox.courses.R;

import java.util.HashMap;
import java.util.Map;

import network.HttpClient;

import app.assessment.AppUtils;
import app.assessment.Dimens;

public class ReviewBottomSheet extends BottomSheetDialogFragment {

	private RatingStarView ratingBar;
	private AppCompatEditText reviewInput;
	private MaterialButton postButton;
	private String courseId;
	private LinearLayoutCompat ratingLayout;
	private LinearLayoutCompat submittedLayout;
	private MaterialButton cancelButton;
	private ReviewListener listener;
	private ApplicationLevel appLevel;
	private ProgressBar progressBar;
	/**
	 * The task in flight; a new post cancels the previous one before starting.
	 */
	private SubmitReviewTask submitTask;

	/**
	 * Used when the fragment manager recreates the sheet; onCreate then reads the course id from
	 * the arguments.
	 */
	public ReviewBottomSheet() {
	}

	public ReviewBottomSheet(String courseId) {
		this.courseId = courseId;
		Bundle args = new Bundle();
		args.putString("COURSE_ID", courseId);
		setArguments(args);
	}

	@Override
	public int getTheme() {
		return R.style.CustomBottomSheetDialog;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A sheet rebuilt by the fragment manager (after a rotation) gets its course from the arguments.
		courseId = requireArguments().getString("COURSE_ID");
		// setStyle only takes effect before the dialog is created, hence it is called in onCreate.
		setStyle(STYLE_NORMAL, R.style.DialogStyle);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View RootView = inflater.inflate(R.layout.add_review_bottom_sheet, container, false);
		ratingBar = RootView.findViewById(R.id.add_user_rating_bar);
		reviewInput = RootView.findViewById(R.id.add_review_edit_text);
		postButton = RootView.findViewById(R.id.post_review_button);
		ratingLayout = RootView.findViewById(R.id.ll_rating);
		submittedLayout = RootView.findViewById(R.id.ll_rating_submitted);
		cancelButton = RootView.findViewById(R.id.btn_cancel);
		progressBar = RootView.findViewById(R.id.progress_bar);
		// Hidden until a post starts.
		progressBar.setVisibility(View.GONE);
		appLevel = ApplicationLevel.getInstance();

		postButton.setText(appLevel.getString(R.string.submit, "submit"));

		if (getString(R.string.packageName).contains("stucor")) {
			postButton.setAllCaps(true);
		}

		reviewInput.setHint(appLevel.getString(R.string.write_a_review_hint, "write_a_review_hint"));

		ratingBar.setOnClickListener(this::onRatingTapped);
		postButton.setOnClickListener(this::onPostClicked);
		cancelButton.setOnClickListener(this::onCancelClicked);

		return RootView;
	}

	/**
	 * After a successful submission this button reads view review and also notifies the host
	 * through onCancelClosed; dismiss then triggers onDismiss, so the host receives
	 * onSheetDismissed as well.
	 */
	private void onCancelClicked(View view) {
		if (submittedLayout.getVisibility() == View.VISIBLE)
			listener.onCancelClosed();
		dismiss();
	}

	/**
	 * In the submitted state the same button reads done and only closes the sheet. Otherwise it
	 * locks itself and shows progress until onPostExecute runs; the rating is cast to int, so 3.5
	 * stars sends 3.
	 */
	private void onPostClicked(View view) {
		if (listener == null) return;
		if (submittedLayout.getVisibility() == View.VISIBLE) {
			dismiss();
			return;
		}
		postButton.setTextColor(getResources().getColor(R.color.colorPrimary));
		postButton.setEnabled(false);
		progressBar.setVisibility(View.VISIBLE);
		if (submitTask != null)
			submitTask.cancel(true);
		submitTask = new SubmitReviewTask((int) ratingBar.getRating());
		// Runs on the shared thread pool rather than the serial default executor, with the review
		// text as the only parameter.
		submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reviewInput.getText().toString());
	}

	/**
	 * Submit is re-evaluated 200 ms after each tap on the stars; a rating of zero disables it
	 * again.
	 */
	private void onRatingTapped(View view) {
		new Handler().postDelayed(this::refreshSubmitState, 200);
	}

	private void refreshSubmitState() {
		if (ratingBar.getRating() > 0)
			enableSubmit();
		else
			disableSubmit();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Runs on every dismissal, including back press or a tap outside; the host hears
	 * onSheetDismissed only when the submitted view is showing.
	 */
	@Override
	public void onDismiss(@NonNull DialogInterface dialog) {
		super.onDismiss(dialog);
		if (submittedLayout.getVisibility() == View.VISIBLE)
			listener.onSheetDismissed();
	}

	/**
	 * Grey text and tint mark the button as unavailable; both this and enableSubmit reset the
	 * label to submit.
	 */
	public void disableSubmit() {
		postButton.setTextColor(getResources().getColor(R.color.gray2));
		postButton.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.gray));
		postButton.setEnabled(false);
		postButton.setText(appLevel.getString(R.string.submit, "submit"));
	}

	public void enableSubmit() {
		postButton.setTextColor(getResources().getColor(R.color.white));
		postButton.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), R.color.colorPrimary));
		postButton.setEnabled(true);
		postButton.setText(appLevel.getString(R.string.submit, "submit"));
	}

	/**
	 * Swaps the rating form for the confirmation view and relabels both buttons; their handlers
	 * check submittedLayout's visibility to choose the done and view-review behaviour.
	 */
	public void showSubmittedState() {
		ratingLayout.setVisibility(View.GONE);
		submittedLayout.setVisibility(View.VISIBLE);
		cancelButton.setText(appLevel.getString(R.string.view_review, "view_review"));
		postButton.setText(appLevel.getString(R.string.done, "done"));
	}

	public void setListener(ReviewListener listener) {
		this.listener = listener;
	}

	public interface ReviewListener {
		void onSheetDismissed();

		void onCancelClosed();
	}

	/**
	 * Inner, non-static task so it can read courseId and update the sheet's views on completion;
	 * the outcome is passed as a string: true, false or no_internet.
	 */
	public class SubmitReviewTask extends AsyncTask<String, Void, String> {

		int rating;

		private SubmitReviewTask(int rating) {
			this.rating = rating;
		}

		@Override
		protected String doInBackground(String... strings) {
			try {
				if (!AppUtils.isNetworkAvailable(getActivity()))
					return "no_internet";

				Map<String, String> params = new HashMap<>();
				params.put("rating", String.valueOf(rating));
				params.put("text", strings[0]);

				if (HttpClient.post("/courses/" + courseId + "/review/add", params).getStatusCode() == 200) return "true";

			} catch (Exception e) {
				e.printStackTrace();
			}
			return "false";
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// The result can arrive after the sheet is detached or its activity is closing, so all
			// UI work is skipped then.
			if (!isAdded() || requireActivity().isFinishing())
				return;
			progressBar.setVisibility(View.GONE);
			// The static Dimens.submitted flag is set for every outcome, including failures and
			// no_internet.
			Dimens.submitted = true;

			// The button is re-enabled before branching, since onPostClicked disabled it.
			enableSubmit();
			switch (s) {
				case "true":
					showSubmittedState();
					break;
				case "Auth token do not match":
					cancel(true);
					Toast.makeText(getActivity(), appLevel.getString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
					dismiss();
					break;
				// With no network the sheet closes and a toast explains why; the chosen rating is
				// not kept.
				case "no_internet":
					dismiss();
					Toast.makeText(getActivity(), appLevel.getString(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
					break;
				// false, or any other value, closes the sheet with a generic error toast.
				default:
					dismiss();
					Toast.makeText(getActivity(), appLevel.getString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
			}
		}
	}
}

/*
 * Collects an error description, then shows a spinner and disables sending while the listener's
 * request runs, until stopLoading restores the button. The listener must be set before the user
 * taps send, since the click calls it directly.
 */
package sheets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.witbox.courses.R;

/**
 * Sheet for reporting an error on the current question: the user describes the error and sends
 * it; the listener makes the request and calls stopLoading when it has an answer.
 */
public class ConfirmDialogFragment extends BottomSheetDialogFragment {

    public interface ConfirmListener {
        void reportError(String error);
    }

    private ConfirmListener listener;
    private ProgressBar progressBar;
    private TextView sendButton;

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sheet_report_question_error, container, false);
        EditText descriptionInput = view.findViewById(R.id.error_description);
        progressBar = view.findViewById(R.id.report_progress);
        sendButton = view.findViewById(R.id.send_report_button);
        view.findViewById(R.id.cancel_report_button).setOnClickListener(v -> dismiss());
        sendButton.setOnClickListener(v -> {
            // Surrounding spaces are trimmed, so a description of only spaces counts as empty and
            // gets the hint error instead of being sent.
            String description = descriptionInput.getText().toString().trim();
            if (description.isEmpty()) {
                descriptionInput.setError(getString(R.string.report_error_hint));
                return;
            }
            progressBar.setVisibility(View.VISIBLE);
            // Keeping the button disabled until stopLoading stops a second tap from sending the
            // same report twice.
            sendButton.setEnabled(false);
            listener.reportError(description);
        });
        return view;
    }

    public void stopLoading() {
        // Before onCreateView has run the views are null, so an early call does nothing.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            sendButton.setEnabled(true);
        }
    }
}

/*
 * Picks the message from boolean arguments in a fixed order and shows it in an AppCompat
 * AlertDialog. The localized OK button both dismisses the dialog and finishes the host activity.
 */
package activespeaker;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galridex.applicationlevel.ApplicationLevel;
import com.witbox.courses.R;

/**
 * Tells the user that a report was sent. The argument flag names what was reported
 * (IS_POST_REPORTED_SUCCESS, IS_COMMENT_REPORTED_SUCCESS, IS_USER_REPORTED_SUCCESS); OK closes the
 * dialog and the report screen under it.
 */
public class MessageDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ApplicationLevel app = ApplicationLevel.getInstance();
        Bundle args = requireArguments();
        String message;
        // The flags are checked in the order post, comment, user, and an absent flag reads as
        // false. A bundle with no flag, or with only IS_USER_REPORTED_SUCCESS, shows the user
        // message; one with both the post and comment flags shows the post message.
        if (args.getBoolean("IS_POST_REPORTED_SUCCESS")) {
            message = app.getLocalizedString(R.string.post_reported_success, "post_reported_success");
        } else if (args.getBoolean("IS_COMMENT_REPORTED_SUCCESS")) {
            message = app.getLocalizedString(R.string.comment_reported_success, "comment_reported_success");
        } else {
            message = app.getLocalizedString(R.string.user_reported_success, "user_reported_success");
        }
        return new AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setPositiveButton(app.getLocalizedString(R.string.ok, "ok"), (dialog, which) -> {
                    dismiss();
                    // requireActivity is called inside the click, while the dialog is still
                    // attached to its activity.
                    requireActivity().finish();
                })
                .create();
    }
}

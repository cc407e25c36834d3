/*
 * Confirmation dialog for a course item's download. setup must be called before the dialog is
 * shown, and its two flags choose one of three messages. The flags survive recreation through the
 * saved state, but the listener does not.
 */
package activespeaker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.galridex.applicationlevel.ApplicationLevel;
import com.witbox.courses.R;

/**
 * Asks about a course item's download: to delete the downloaded copy, to cancel a running
 * download, or only tells that the course's download limit is reached.
 */
public class ConfirmDialog extends DialogFragment {

    public interface ConfirmListener {
        void onCancelDownload();

        void onDelete();
    }

    private boolean isDelete;
    private boolean isLimitReached;
    private ConfirmListener listener;

    /**
     * Must run before the dialog is created; isLimitReached takes precedence over isDelete.
     */
    public void setup(boolean isDelete, boolean isLimitReached, ConfirmListener listener) {
        this.isDelete = isDelete;
        this.isLimitReached = isLimitReached;
        this.listener = listener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the two flags are saved; the listener is not.
        outState.putBoolean("isDelete", isDelete);
        outState.putBoolean("isLimitReached", isLimitReached);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Saved values replace those from setup, and the current field is the fallback for
            // each key.
            isDelete = savedInstanceState.getBoolean("isDelete", isDelete);
            isLimitReached = savedInstanceState.getBoolean("isLimitReached", isLimitReached);
        }
        ApplicationLevel app = ApplicationLevel.getInstance();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        // A reached limit shows only an OK button and calls no listener.
        if (isLimitReached) {
            builder.setMessage(app.getLocalizedString(R.string.download_limit_reached_msg, "download_limit_reached_msg"))
                    .setPositiveButton(app.getLocalizedString(us.zoom.core.R.string.ok, "ok"), (dialog, which) -> dialog.dismiss());
        } else if (isDelete) {
            builder.setMessage(app.getLocalizedString(R.string.delete_download_msg, "delete_download_msg"))
                    .setPositiveButton(app.getLocalizedString(R.string.delete, "delete"), (dialog, which) -> {
                        // The listener can be null after the dialog is recreated, and then this
                        // button only closes the dialog.
                        if (listener != null) listener.onDelete();
                    })
                    .setNegativeButton(app.getLocalizedString(us.zoom.core.R.string.cancel, "cancel"), (dialog, which) -> dialog.dismiss());
        } else {
            // When neither flag is set, the dialog asks about cancelling a running download.
            builder.setMessage(app.getLocalizedString(R.string.cancel_download_msg, "cancel_download_msg"))
                    .setPositiveButton(app.getLocalizedString(R.string.cancel_download, "cancel_download"), (dialog, which) -> {
                        if (listener != null) listener.onCancelDownload();
                    })
                    .setNegativeButton(app.getLocalizedString(R.string.later, "later"), (dialog, which) -> dialog.dismiss());
        }
        return builder.create();
    }
}

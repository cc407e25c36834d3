/*
 * Builds a framework AlertDialog whose message is the TITLE argument and whose single localized OK
 * button only dismisses it; requireArguments throws if the fragment has no arguments.
 */
package activespeaker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.galridex.applicationlevel.ApplicationLevel;

/**
 * A message (argument "TITLE") the user only acknowledges.
 */
public class InfoDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is rebuilt from the arguments each time, so the message comes back after
        // recreation.
        return new AlertDialog.Builder(requireActivity())
                .setMessage(requireArguments().getString("TITLE"))
                .setPositiveButton(ApplicationLevel.getInstance().getLocalizedString(us.zoom.core.R.string.ok, "ok"),
                        (dialog, which) -> dialog.dismiss())
                .create();
    }
}

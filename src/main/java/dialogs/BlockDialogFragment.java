/*
 * Confirmation dialog for blocking a user. It answers through the host's AbstractActivity method
 * rather than through a listener.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import club.soltatia.match.R;
import club.soltatia.match.activities.AbstractActivity;

/**
 * Asks before a block is sent. Yes calls the host's onBlockConfirmed(true), which sends it.
 */
public class BlockDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast throws when the host is not an AbstractActivity. No has a null listener, so
        // declining only closes the dialog and onBlockConfirmed is never called with false.
        final AbstractActivity activity = (AbstractActivity) requireActivity();
        return new AlertDialog.Builder(activity, R.style.AppTheme_AlertDialog)
                .setMessage(R.string.dialog_block_message)
                .setPositiveButton(R.string.btn_yes, (dialog, which) -> activity.onBlockConfirmed(true))
                .setNegativeButton(R.string.btn_no, null)
                .create();
    }
}

/*
 * Dialog for a level-locked action that answers the host through openPurchases, always once for
 * each time the dialog closes.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import club.soltatia.match.R;
import club.soltatia.match.activities.AbstractActivity;

/**
 * Tells that the action is locked at the user's level. The host's openPurchases gets true when
 * the user goes to the purchases, false when the dialog is closed or cancelled.
 */
public class LevelLockDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast throws when the host is not an AbstractActivity.
        final AbstractActivity activity = (AbstractActivity) requireActivity();
        return new AlertDialog.Builder(activity, R.style.AppTheme_AlertDialog)
                .setMessage(R.string.dialog_level_lock_message)
                .setPositiveButton(R.string.btn_purchase, (dialog, which) -> activity.openPurchases(true))
                .setNegativeButton(R.string.btn_close, (dialog, which) -> activity.openPurchases(false))
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Back or a touch outside cancels the dialog without running either button listener, so
        // this reports false too. A button closes the dialog by dismissing it, which does not call
        // onCancel, so the host never hears twice.
        super.onCancel(dialog);
        ((AbstractActivity) requireActivity()).openPurchases(false);
    }
}

/*
 * Dialog before an action that spends points. It answers the host through onPremiumChanged, always
 * once for each time the dialog closes.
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
 * Asks before an action that spends points. The host's onPremiumChanged gets true to go on, false
 * when the user declines or cancels.
 */
public class PremiumDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast throws when the host is not an AbstractActivity.
        final AbstractActivity activity = (AbstractActivity) requireActivity();
        return new AlertDialog.Builder(activity, R.style.AppTheme_AlertDialog)
                .setMessage(R.string.dialog_premium_message)
                .setPositiveButton(R.string.btn_yes, (dialog, which) -> activity.onPremiumChanged(true))
                .setNegativeButton(R.string.btn_no, (dialog, which) -> activity.onPremiumChanged(false))
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // A cancel runs neither button listener, so false is sent here. Button presses dismiss the
        // dialog rather than cancel it, so the host hears only once.
        super.onCancel(dialog);
        ((AbstractActivity) requireActivity()).onPremiumChanged(false);
    }
}

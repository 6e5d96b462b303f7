/*
 * Birthday picker whose start date is kept in the fragment arguments, so it survives the fragment
 * being recreated. setInitialDate must be called before the dialog is shown, because
 * onCreateDialog reads the arguments with requireArguments, which throws when there are none.
 */
package fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Date picker for the birthday. The chosen date goes to the host activity, which implements
 * DatePickerDialog.OnDateSetListener.
 */
public class BirthdayPickerFragment extends DialogFragment {

    /**
     * The date shown first (month zero-based). With noFutureDates, dates after today cannot be
     * picked.
     */
    public void setInitialDate(int year, int month, int day, boolean noFutureDates) {
        Bundle args = new Bundle();
        args.putInt("year", year);
        args.putInt("month", month);
        args.putInt("day", day);
        args.putBoolean("noFutureDates", noFutureDates);
        setArguments(args);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Taken when the dialog is built, so the latest date allowed is the moment the picker
        // opens.
        Calendar today = Calendar.getInstance();
        Bundle args = requireArguments();
        // The host activity is cast to the listener, so a host that does not implement
        // OnDateSetListener throws here.
        DatePickerDialog dialog = new DatePickerDialog(requireActivity(),
                (DatePickerDialog.OnDateSetListener) requireActivity(),
                args.getInt("year"), args.getInt("month"), args.getInt("day"));
        if (args.getBoolean("noFutureDates")) {
            // Uses the current time in milliseconds, so today itself can still be picked.
            dialog.getDatePicker().setMaxDate(today.getTimeInMillis());
        }
        return dialog;
    }
}

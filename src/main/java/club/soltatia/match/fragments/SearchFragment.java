/*
 * Shows a search dialog with two gender checkboxes and two age fields, pre-filled from the
 * application's stored request state. Its positive button packs the choices into intent extras and
 * restarts the app at HomeActivity in a fresh task. ButterKnife fills the four view fields when
 * the layout is bound in onCreateDialog, so they can only be used after that point. The dialog
 * closes itself whenever the fragment pauses.
 */
package club.soltatia.match.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import club.soltatia.match.R;
import club.soltatia.match.activities.AbstractActivity;
import club.soltatia.match.activities.HomeActivity;

public final class SearchFragment extends DialogFragment{

    @BindView(R.id.checkbox_gender_male)
    CheckBox mCheckboxGenderMale;

    @BindView(R.id.checkbox_gender_female)
    CheckBox mCheckboxGenderFemale;

    @BindView(R.id.edit_text_min_age)
    EditText mEditTextMinAge;

    @BindView(R.id.edit_text_max_age)
    EditText mEditTextMaxAge;

    /**
     * Sent as the areaId extra only when it is above zero; zero or below leaves the key out of the
     * intent.
     */
    private int areaId = 0;

    private void searchAndGoHome(final AbstractActivity activity, DialogInterface dialog, int which) {
        final Intent intent = new Intent(activity.getApplicationContext(), HomeActivity.class);

        // Each gender is sent as 1 or 0, the same encoding the pre-fill in onCreateDialog tests
        // with == 1.
        intent.putExtra("male", mCheckboxGenderMale.isChecked() ? 1 : 0);
        intent.putExtra("female", mCheckboxGenderFemale.isChecked() ? 1 : 0);

        final String minAge = mEditTextMinAge.getText().toString();
        // An empty field adds no extra at all, so the receiver finds the key missing rather than a
        // 0; typed text such as "25" becomes the int 25.
        if (!minAge.equals("")) {
            intent.putExtra("minAge", Integer.parseInt(minAge));
        }

        final String maxAge = mEditTextMaxAge.getText().toString();
        if (!maxAge.equals("")) {
            intent.putExtra("maxAge", Integer.parseInt(maxAge));
        }

        if (areaId > 0) {
            intent.putExtra("areaId", areaId);
        }


        // NEW_TASK with CLEAR_TASK starts HomeActivity as the root of a new task. finishAffinity
        // then finishes this activity and those below it in its affinity, so Back cannot return to
        // the old screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        activity.finishAffinity();
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AbstractActivity activity = (AbstractActivity) getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.label_empty);
        builder.setPositiveButton(R.string.dialog_search_btn_search, (dialog, which) -> {
            searchAndGoHome(activity, dialog, which);
        });
        final View view = View.inflate(getContext(), R.layout.fragment_search, null);
        // Binding must happen before the pre-fill below, since the four view fields stay null
        // until ButterKnife sets them.
        ButterKnife.bind(this, view);

        if (activity.getMyApplication().getRequestState().getGenderMan() == 1) {
            mCheckboxGenderMale.setChecked(true);
        }

        if (activity.getMyApplication().getRequestState().getGenderWoman() == 1) {
            mCheckboxGenderFemale.setChecked(true);
        }

        // A stored value of 0 or less counts as unset and leaves the field empty.
        if (activity.getMyApplication().getRequestState().getAgeMin() > 0) {
            mEditTextMinAge.setText(String.valueOf(activity.getMyApplication().getRequestState().getAgeMin()));
        }

        if (activity.getMyApplication().getRequestState().getAgeMax() > 0) {
            mEditTextMaxAge.setText(String.valueOf(activity.getMyApplication().getRequestState().getAgeMax()));
        }

        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on pause means a reopened dialog rebuilds itself and reads the stored request
        // state again.
        dismiss();
    }

}

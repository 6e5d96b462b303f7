package club.soltatia.match.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import club.soltatia.match.R;

/**
 * Entry screen: one button opens the terms page, the other runs an age gate before registration.
 */
public class TopActivity extends AbstractActivity {
    @BindView(R.id.btn_agreement)
    protected Button mBtnAgreement;
    @BindView(R.id.btn_using)
    protected Button mBtnUsing;
    /**
     * Shared by the age question and the underage notice. onDestroy dismisses whichever was shown
     * last.
     */
    private AlertDialog ageDialog;

    /**
     * Not cancelable, and its only button finishes the activity.
     */
    private void showUnderageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_AlertDialog);
        ageDialog = builder.setTitle(R.string.top_title_age_authentication)
                .setCancelable(false)
                .setMessage(getString(R.string.top_label_age_authentication_error, 18))
                .setPositiveButton(R.string.btn_close, (dialogs, which) -> TopActivity.this.onUnderageDismissed(dialogs, which))
                .create();
        ageDialog.show();
    }

    private void setupButtons() {
        mBtnAgreement.setOnClickListener(v -> TopActivity.this.openTermsPage(v));
        mBtnAgreement.setSelected(true);
        mBtnUsing.setOnClickListener(v -> TopActivity.this.onUsingClicked(v));
        mBtnUsing.setSelected(true);
    }

    private void onUnderageDismissed(DialogInterface dialogs, int which) {
        finish();
    }

    private void openTermsPage(View v) {
        Intent intent = new Intent(getApplicationContext(), StaticActivity.class);
        // The "tos" value must match a case in StaticActivity.loadPageContent or the page stays
        // blank.
        intent.putExtra("page_name", "tos");
        startActivity(intent);
    }

    private void onAgeConfirmed(DialogInterface dialogs, int which) {
        Intent intent = new Intent(this.application, RegisterActivity.class);
        startActivity(intent);
        finish();
    }

    private void onAgeDeclined(DialogInterface dialogs, int which) {
        showUnderageDialog();
    }

    /**
     * Not cancelable, so the user must answer. Yes goes to RegisterActivity and closes this
     * screen. No shows the underage notice.
     */
    private void onUsingClicked(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_AlertDialog);
        ageDialog = builder.setTitle(R.string.top_title_age_authentication)
                .setCancelable(false)
                .setMessage(getString(R.string.top_label_age_authentication, 18))
                .setPositiveButton(R.string.btn_yes, (dialogs, which) -> TopActivity.this.onAgeConfirmed(dialogs, which))
                .setNegativeButton(R.string.btn_no, (dialogs, which) -> TopActivity.this.onAgeDeclined(dialogs, which))
                .create();
        ageDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top);
        ButterKnife.bind(this);
        setupButtons();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBtnAgreement = null;
        mBtnUsing = null;
        if (this.ageDialog != null) {
            this.ageDialog.dismiss();
            this.ageDialog = null;
        }
    }
}

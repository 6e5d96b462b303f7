package club.soltatia.match.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import club.soltatia.match.R;

public final class StaticActivity extends AppCompatActivity {

    @BindView(R.id.content)
    public TextView mTextContent;

    private void loadPageContent() {
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Expected values are "tos", "privacy_policy" or "sct". Any other value leaves title and
        // content null.
        String pageName = this.getIntent().getStringExtra("page_name");

        String title, content = null;
        // Switching on a String calls equals on it, so a missing "page_name" extra throws here.
        switch (pageName) {
            case "tos":
                title = this.getString(R.string.static_title_tos);
                content = this.getString(R.string.static_label_tos);
                break;
            case "privacy_policy":
                title = this.getString(R.string.static_title_privacy_policy);
                content = this.getString(R.string.static_label_privacy_policy);
                break;
            case "sct":
                title = this.getString(R.string.static_title_sct);
                content = this.getString(R.string.static_label_sct);
                break;
            default:
                title = null;
                break;
        }
        actionBar.setTitle(title);
        this.mTextContent.setText(content);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_static);

        ButterKnife.bind(this);

        loadPageContent();
    }
    @Override
    public void onDestroy() {
        this.mTextContent = null;

        super.onDestroy();
    }

    /**
     * Home closes the page. Every other item is reported as handled without doing anything.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return true;
        } else {
            finish();
            return true;
        }
    }
}

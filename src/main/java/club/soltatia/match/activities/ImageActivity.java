/*
 * Shows one image, loaded with Picasso from the path passed in the intent's image_path extra, and
 * closes when the action bar's up button is pressed. onCreate binds the view and reads the path,
 * then loadImage loads it and enables the up button.
 */
package club.soltatia.match.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import club.soltatia.match.R;

import com.squareup.picasso.Picasso;

import utils.StringUtils;

/**
 * 画像アクティビティ
 *
 */
public final class ImageActivity extends AppCompatActivity {

	@BindView(R.id.image) public ImageView mImage;

	private String imagePath;

	private void loadImage() {
		if (imagePath == null) {
			finish();
		}
		// Picasso gets the path only when it is non-empty and the view is still bound.
		if ((mImage != null) && (! StringUtils.isEmpty(imagePath))) {
			Picasso.get().load(imagePath).into(mImage);
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);

		ButterKnife.bind(this);

		Intent intent = getIntent();
		imagePath = intent.getStringExtra("image_path");

		loadImage();
	}

	@Override
	public void onDestroy() {
		imagePath = null;
		mImage = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// このアクティビティーを閉じて前の画面へ戻る
			finish();
			return true;
		}
		// Every other item is also reported as handled, without any action.
		return true;
	}

}

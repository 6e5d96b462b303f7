package club.soltatia.match.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;

import club.soltatia.match.R;

import t0.a_2;

public class LikeAdapter$LikeHolder_ViewBinding implements Unbinder {
  private LikeAdapter.LikeHolder target;

  public LikeAdapter$LikeHolder_ViewBinding(LikeAdapter.LikeHolder target, View source) {
    this.target = target;

    target.mItem = a_2.d(source, R.id.item, "field 'mItem'", ConstraintLayout.class);
    target.mImageThumbImage = a_2.d(source, R.id.image_thumb_image, "field 'mImageThumbImage'", ImageView.class);
    target.mTextNickname = a_2.d(source, R.id.text_nickname, "field 'mTextNickname'", TextView.class);
    target.mBtnLike = a_2.d(source, R.id.btn_like, "field 'mBtnLike'", Button.class);
  }
}

package club.soltatia.match.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;

import club.soltatia.match.R;

import t0.a_2;

public class BlockAdapter$BlockHolder_ViewBinding implements Unbinder {
  private BlockAdapter.BlockHolder target;

  public BlockAdapter$BlockHolder_ViewBinding(BlockAdapter.BlockHolder target, View source) {
    this.target = target;

    target.mItem = a_2.d(source, R.id.item, "field 'mItem'", ConstraintLayout.class);
    target.mImageThumbImage = a_2.d(source, R.id.image_thumb_image, "field 'mImageThumbImage'", ImageView.class);
    target.mTextNickname = a_2.d(source, R.id.text_nickname, "field 'mTextNickname'", TextView.class);
    target.mBtnBlock = a_2.d(source, R.id.btn_block, "field 'mBtnBlock'", Button.class);
  }
}

/*
 * Looks up the four views of a blocked-user row by id inside the inflated source view and stores
 * them in the matching fields of a BlockHolder. unbind clears those fields again. Each lookup goes
 * through Utils.findRequiredViewAsType, which throws, naming the field, when the id is absent or
 * the view has another type.
 */
package club.soltatia.match.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;

import club.soltatia.match.R;

import butterknife.internal.Utils;

public class BlockAdapter$BlockHolder_ViewBinding implements Unbinder {
  /**
   * Holds the holder until unbind. A null value marks the bindings as already cleared.
   */
  private BlockAdapter.BlockHolder target;

  public BlockAdapter$BlockHolder_ViewBinding(BlockAdapter.BlockHolder target, View source) {
    this.target = target;

    target.mItem = Utils.findRequiredViewAsType(source, R.id.item, "field 'mItem'", ConstraintLayout.class);
    target.mImageThumbImage = Utils.findRequiredViewAsType(source, R.id.image_thumb_image, "field 'mImageThumbImage'", ImageView.class);
    target.mTextNickname = Utils.findRequiredViewAsType(source, R.id.text_nickname, "field 'mTextNickname'", TextView.class);
    target.mBtnBlock = Utils.findRequiredViewAsType(source, R.id.btn_block, "field 'mBtnBlock'", Button.class);
  }

  @Override
  public void unbind() {
    BlockAdapter.BlockHolder target = this.target;
    // A second unbind throws, because the first one has already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mItem = null;
    target.mImageThumbImage = null;
    target.mTextNickname = null;
    target.mBtnBlock = null;
  }
}

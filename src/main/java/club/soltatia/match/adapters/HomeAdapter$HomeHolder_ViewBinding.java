/*
 * Looks up the thumbnail and nickname views of a chat-partner row by id and stores them in a
 * HomeHolder. unbind clears both fields. Either lookup throws if its id is missing or the view has
 * the wrong type.
 */
package club.soltatia.match.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import club.soltatia.match.R;

import butterknife.internal.Utils;

public class HomeAdapter$HomeHolder_ViewBinding implements Unbinder {
  private HomeAdapter.HomeHolder target;

  public HomeAdapter$HomeHolder_ViewBinding(HomeAdapter.HomeHolder target, View source) {
    this.target = target;

    target.mImageThumb = Utils.findRequiredViewAsType(source, R.id.image_thumb, "field 'mImageThumb'", ImageView.class);
    target.mTextNickname = Utils.findRequiredViewAsType(source, R.id.text_nickname, "field 'mTextNickname'", TextView.class);
  }

  @Override
  public void unbind() {
    HomeAdapter.HomeHolder target = this.target;
    // A repeated unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageThumb = null;
    target.mTextNickname = null;
  }
}

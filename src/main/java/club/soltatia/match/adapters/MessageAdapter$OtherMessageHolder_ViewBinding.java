/*
 * Connects the five views of a received-message row to the fields of
 * MessageAdapter.OtherMessageHolder, finding each one by resource id under the given root view.
 * This row has the partner thumbnail and no read-flag view. unbind sets those fields back to null.
 * The target field is cleared first, so it doubles as a guard: a second unbind finds it null and
 * throws.
 */
package club.soltatia.match.adapters;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import club.soltatia.match.R;

import butterknife.internal.Utils;

public class MessageAdapter$OtherMessageHolder_ViewBinding implements Unbinder {
  private MessageAdapter.OtherMessageHolder target;

  @UiThread
  public MessageAdapter$OtherMessageHolder_ViewBinding(MessageAdapter.OtherMessageHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the layout has no view with that id or the view is not of the given
    // class. The quoted field name is used in that error message.
    target.mLayoutMessage = Utils.findRequiredViewAsType(source, R.id.layout_message, "field 'mLayoutMessage'", FrameLayout.class);
    target.mImageThumb = Utils.findRequiredViewAsType(source, R.id.image_thumb, "field 'mImageThumb'", ImageView.class);
    target.mTextMessage = Utils.findRequiredViewAsType(source, R.id.text_message, "field 'mTextMessage'", TextView.class);
    target.mImageMessage = Utils.findRequiredViewAsType(source, R.id.image_message, "field 'mImageMessage'", ImageView.class);
    target.mTextSendTime = Utils.findRequiredViewAsType(source, R.id.text_send_time, "field 'mTextSendTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageAdapter.OtherMessageHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means any later unbind call fails the null check above.
    this.target = null;

    target.mLayoutMessage = null;
    target.mImageThumb = null;
    target.mTextMessage = null;
    target.mImageMessage = null;
    target.mTextSendTime = null;
  }
}

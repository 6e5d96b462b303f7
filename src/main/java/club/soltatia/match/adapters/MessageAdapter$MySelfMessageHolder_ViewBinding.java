/*
 * Connects the five views of a sent-message row to the fields of
 * MessageAdapter.MySelfMessageHolder, finding each one by resource id under the given root view.
 * unbind sets those fields back to null. The target field is set first and is then used in two
 * ways: it names the holder to clear, and it guards against a repeat call. Once unbind has run,
 * target is null, so a second call throws.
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

public class MessageAdapter$MySelfMessageHolder_ViewBinding implements Unbinder {
  private MessageAdapter.MySelfMessageHolder target;

  @UiThread
  public MessageAdapter$MySelfMessageHolder_ViewBinding(MessageAdapter.MySelfMessageHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the layout has no view with that id or the view is not of the given
    // class. The quoted field name is used in that error message.
    target.mLayoutMessage = Utils.findRequiredViewAsType(source, R.id.layout_message, "field 'mLayoutMessage'", FrameLayout.class);
    target.mTextMessage = Utils.findRequiredViewAsType(source, R.id.text_message, "field 'mTextMessage'", TextView.class);
    target.mImageMessage = Utils.findRequiredViewAsType(source, R.id.image_message, "field 'mImageMessage'", ImageView.class);
    target.mTextReadFlag = Utils.findRequiredViewAsType(source, R.id.text_read_flag, "field 'mTextReadFlag'", TextView.class);
    target.mTextSendTime = Utils.findRequiredViewAsType(source, R.id.text_send_time, "field 'mTextSendTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageAdapter.MySelfMessageHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means any later unbind call fails the null check above
    // instead of clearing the fields twice.
    this.target = null;

    target.mLayoutMessage = null;
    target.mTextMessage = null;
    target.mImageMessage = null;
    target.mTextReadFlag = null;
    target.mTextSendTime = null;
  }
}

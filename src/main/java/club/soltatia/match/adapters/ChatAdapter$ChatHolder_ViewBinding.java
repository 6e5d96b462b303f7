/*
 * Looks up the four views of a chat-room row by id inside the inflated source view and stores them
 * in the matching fields of a ChatHolder. unbind clears those fields again. Each lookup uses
 * Utils.findRequiredViewAsType, which throws, naming the field, if the id is missing or the view
 * has the wrong type.
 */
package club.soltatia.match.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import club.soltatia.match.R;

import butterknife.internal.Utils;

public class ChatAdapter$ChatHolder_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private ChatAdapter.ChatHolder target;

  public ChatAdapter$ChatHolder_ViewBinding(ChatAdapter.ChatHolder target, View source) {
    this.target = target;

    target.mImageRoomImage = Utils.findRequiredViewAsType(source, R.id.image_room_image, "field 'mImageRoomImage'", ImageView.class);
    target.mTextRoomName = Utils.findRequiredViewAsType(source, R.id.text_room_name, "field 'mTextRoomName'", TextView.class);
    target.mTextLastMessage = Utils.findRequiredViewAsType(source, R.id.text_last_message, "field 'mTextLastMessage'", TextView.class);
    target.mTextNotYetReadCount = Utils.findRequiredViewAsType(source, R.id.text_not_yet_read_count, "field 'mTextNotYetReadCount'", TextView.class);
  }

  @Override
  public void unbind() {
    ChatAdapter.ChatHolder target = this.target;
    // unbind may run only once per binding. A second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageRoomImage = null;
    target.mTextRoomName = null;
    target.mTextLastMessage = null;
    target.mTextNotYetReadCount = null;
  }
}

package club.soltatia.match.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import club.soltatia.match.R;

import t0.a_2;

public class ChatAdapter$ChatHolder_ViewBinding implements Unbinder {
  private ChatAdapter.ChatHolder target;

  public ChatAdapter$ChatHolder_ViewBinding(ChatAdapter.ChatHolder target, View source) {
    this.target = target;

    target.mImageRoomImage = a_2.d(source, R.id.image_room_image, "field 'mImageRoomImage'", ImageView.class);
    target.mTextRoomName = a_2.d(source, R.id.text_room_name, "field 'mTextRoomName'", TextView.class);
    target.mTextLastMessage = a_2.d(source, R.id.text_last_message, "field 'mTextLastMessage'", TextView.class);
    target.mTextNotYetReadCount = a_2.d(source, R.id.text_not_yet_read_count, "field 'mTextNotYetReadCount'", TextView.class);
  }
}

/*
 * Copies MessageActivity's nine bound view fields out of the inflated layout. The superclass
 * binding runs first, then each field is looked up by its id and cast to its widget type.
 * Utils.findRequiredViewAsType throws when an id is missing or has the wrong type, and its message
 * names the field. The fields this fills are the ones onDestroy later sets back to null.
 */
package club.soltatia.match.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import club.soltatia.match.R;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import butterknife.internal.Utils;

public class MessageActivity_ViewBinding extends AbstractActivity_ViewBinding {
  /**
   * Kept so that the binding still refers to the activity whose fields it filled.
   */
  private MessageActivity target;

  public MessageActivity_ViewBinding(MessageActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mBtnExtension = Utils.findRequiredViewAsType(source, R.id.btn_extension, "field 'mBtnExtension'", ImageButton.class);
    target.mEditTextMessage = Utils.findRequiredViewAsType(source, R.id.edit_text_message, "field 'mEditTextMessage'", EditText.class);
    target.mBtnSend = Utils.findRequiredViewAsType(source, R.id.btn_send, "field 'mBtnSend'", ImageButton.class);
    target.mGroupExtensionAction = Utils.findRequiredViewAsType(source, R.id.group_extension, "field 'mGroupExtensionAction'", Group.class);
    target.mBtnPicture = Utils.findRequiredViewAsType(source, R.id.btn_picture, "field 'mBtnPicture'", ImageButton.class);
    target.mBtnLocation = Utils.findRequiredViewAsType(source, R.id.btn_location, "field 'mBtnLocation'", ImageButton.class);
    target.mConstraintLayout = Utils.findRequiredViewAsType(source, R.id.constraintLayout, "field 'mConstraintLayout'", ConstraintLayout.class);
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeLayout'", SwipyRefreshLayout.class);
  }
}

/*
 * Connects AccountActivity's annotated fields to the views of its layout for ButterKnife. The
 * constructor first lets the base binding bind the base class's views. It then looks up each id in
 * source and assigns the view, cast to the field's type, to the matching field on target.
 */
package club.soltatia.match.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.internal.Utils;

import club.soltatia.match.R;

public class AccountActivity_ViewBinding extends AbstractActivity_ViewBinding {
  /**
   * The activity whose fields this binding filled.
   */
  private AccountActivity target;

  /**
   * source is the layout root; super runs first, so the base class's fields are bound before
   * these.
   */
  public AccountActivity_ViewBinding(AccountActivity target, View source) {
    super(target, source);
    this.target = target;
    // findRequiredViewAsType throws when an id is missing from source or its view has another
    // type, and its message names the field given in the description, such as field 'mBtnEdit'.
    target.mGroupEditAction = Utils.findRequiredViewAsType(source, R.id.group_edit_action, "field 'mGroupEditAction'", Group.class);
    target.mBtnCancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'mBtnCancel'", Button.class);
    target.mBtnEdit = Utils.findRequiredViewAsType(source, R.id.btn_edit, "field 'mBtnEdit'", Button.class);
    target.mImageThumb = Utils.findRequiredViewAsType(source, R.id.image_thumb, "field 'mImageThumb'", ImageView.class);
    target.mEditTextNickname = Utils.findRequiredViewAsType(source, R.id.edit_text_nickname, "field 'mEditTextNickname'", EditText.class);
    target.mTextGender = Utils.findRequiredViewAsType(source, R.id.text_gender, "field 'mTextGender'", TextView.class);
    target.mTextBirthday = Utils.findRequiredViewAsType(source, R.id.text_birthday, "field 'mTextBirthday'", TextView.class);
    target.mTextBloodType = Utils.findRequiredViewAsType(source, R.id.text_blood_type, "field 'mTextBloodType'", TextView.class);
    target.mTextWork = Utils.findRequiredViewAsType(source, R.id.text_work, "field 'mTextWork'", TextView.class);
    target.mTextCoin = Utils.findRequiredViewAsType(source, R.id.text_coin, "field 'mTextCoin'", TextView.class);
    target.mTextPlaceName = Utils.findRequiredViewAsType(source, R.id.text_place_name, "field 'mTextPlaceName'", TextView.class);
    target.mEditTextMessage = Utils.findRequiredViewAsType(source, R.id.edit_text_message, "field 'mEditTextMessage'", EditText.class);
    target.mTextSupport = Utils.findRequiredViewAsType(source, R.id.text_support, "field 'mTextSupport'", TextView.class);
    target.mTextBadge = Utils.findRequiredViewAsType(source, R.id.text_badge, "field 'mTextBadge'", TextView.class);
    target.mTextBlock = Utils.findRequiredViewAsType(source, R.id.text_block, "field 'mTextBlock'", TextView.class);
    target.mTextTos = Utils.findRequiredViewAsType(source, R.id.text_tos, "field 'mTextTos'", TextView.class);
    target.mTextSct = Utils.findRequiredViewAsType(source, R.id.text_sct, "field 'mTextSct'", TextView.class);
    target.mTextPrivacyPolicy = Utils.findRequiredViewAsType(source, R.id.text_privacy_policy, "field 'mTextPrivacyPolicy'", TextView.class);
    // The banner field is protected, and this class can still assign it because it is in the
    // activity's package.
    target.mImageBanner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'mImageBanner'", ImageView.class);
  }
}

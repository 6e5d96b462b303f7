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
  private AccountActivity target10;

  public AccountActivity_ViewBinding(AccountActivity target10, View source) {
    super(target10, source);
    this.target10 = target10;
    target10.mGroupEditAction = Utils.findRequiredViewAsType(source, R.id.group_edit_action, "field 'mGroupEditAction'", Group.class);
    target10.mBtnCancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'mBtnCancel'", Button.class);
    target10.mBtnEdit = Utils.findRequiredViewAsType(source, R.id.btn_edit, "field 'mBtnEdit'", Button.class);
    target10.mImageThumb = Utils.findRequiredViewAsType(source, R.id.image_thumb, "field 'mImageThumb'", ImageView.class);
    target10.mEditTextNickname = Utils.findRequiredViewAsType(source, R.id.edit_text_nickname, "field 'mEditTextNickname'", EditText.class);
    target10.mTextGender = Utils.findRequiredViewAsType(source, R.id.text_gender, "field 'mTextGender'", TextView.class);
    target10.mTextBirthday = Utils.findRequiredViewAsType(source, R.id.text_birthday, "field 'mTextBirthday'", TextView.class);
    target10.mTextBloodType = Utils.findRequiredViewAsType(source, R.id.text_blood_type, "field 'mTextBloodType'", TextView.class);
    target10.mTextWork = Utils.findRequiredViewAsType(source, R.id.text_work, "field 'mTextWork'", TextView.class);
    target10.mTextCoin = Utils.findRequiredViewAsType(source, R.id.text_coin, "field 'mTextCoin'", TextView.class);
    target10.mTextPlaceName = Utils.findRequiredViewAsType(source, R.id.text_place_name, "field 'mTextPlaceName'", TextView.class);
    target10.mEditTextMessage = Utils.findRequiredViewAsType(source, R.id.edit_text_message, "field 'mEditTextMessage'", EditText.class);
    target10.mTextSupport = Utils.findRequiredViewAsType(source, R.id.text_support, "field 'mTextSupport'", TextView.class);
    target10.mTextBadge = Utils.findRequiredViewAsType(source, R.id.text_badge, "field 'mTextBadge'", TextView.class);
    target10.mTextBlock = Utils.findRequiredViewAsType(source, R.id.text_block, "field 'mTextBlock'", TextView.class);
    target10.mTextTos = Utils.findRequiredViewAsType(source, R.id.text_tos, "field 'mTextTos'", TextView.class);
    target10.mTextSct = Utils.findRequiredViewAsType(source, R.id.text_sct, "field 'mTextSct'", TextView.class);
    target10.mTextPrivacyPolicy = Utils.findRequiredViewAsType(source, R.id.text_privacy_policy, "field 'mTextPrivacyPolicy'", TextView.class);
    target10.mImageBanner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'mImageBanner'", ImageView.class);
  }
}

package club.soltatia.match.activities;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import club.soltatia.match.R;

import binding.ViewUtils;

public class RegisterActivity_ViewBinding extends AbstractActivity_ViewBinding {
  private RegisterActivity target;

  public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
    // The superclass binding runs first, before this class assigns its own fields.
    super(target, source);

    this.target = target;

    // The string names the field being bound and is used only as its description.
    target.mTextProfile = ViewUtils.findRequiredViewAsType(source, R.id.text_profile, "field 'mTextProfile'", TextView.class);
    target.mEditTextNickname = ViewUtils.findRequiredViewAsType(source, R.id.edit_text_nickname, "field 'mEditTextNickname'", EditText.class);
    target.mTextGender = ViewUtils.findRequiredViewAsType(source, R.id.text_gender, "field 'mTextGender'", TextView.class);
    target.mTextBirthday = ViewUtils.findRequiredViewAsType(source, R.id.text_birthday, "field 'mTextBirthday'", TextView.class);
    target.mTextBloodType = ViewUtils.findRequiredViewAsType(source, R.id.text_blood_type, "field 'mTextBloodType'", TextView.class);
    target.mEditTextWork = ViewUtils.findRequiredViewAsType(source, R.id.edit_text_work, "field 'mEditTextWork'", EditText.class);
    target.mTextPlaceName = ViewUtils.findRequiredViewAsType(source, R.id.text_place_name, "field 'mTextPlaceName'", TextView.class);
    target.mEditTextMessage = ViewUtils.findRequiredViewAsType(source, R.id.edit_text_message, "field 'mEditTextMessage'", EditText.class);
    target.mImageThumb = ViewUtils.findRequiredViewAsType(source, R.id.image_thumb, "field 'mImageThumb'", ImageView.class);
    target.mCheckboxPrivacyPolicy = ViewUtils.findRequiredViewAsType(source, R.id.checkbox_privacy_policy, "field 'mCheckboxPrivacyPolicy'", CheckBox.class);
    target.mTextTos = ViewUtils.findRequiredViewAsType(source, R.id.text_tos, "field 'mTextTos'", TextView.class);
    target.mTextPrivacyPolicy = ViewUtils.findRequiredViewAsType(source, R.id.text_privacy_policy, "field 'mTextPrivacyPolicy'", TextView.class);
    target.mBtnRegister = ViewUtils.findRequiredViewAsType(source, R.id.btn_register, "field 'mBtnRegister'", Button.class);
  }
}

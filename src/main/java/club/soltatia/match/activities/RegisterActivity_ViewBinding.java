/*
 * Assigns each bound view of RegisterActivity from the inflated layout when ButterKnife.bind runs
 * in that activity's onCreate. The super constructor binds the base class's views first. Then each
 * lookup finds its id under source, checks the view's type and stores it straight into the
 * activity's field, which is why those fields cannot be private.
 */
package club.soltatia.match.activities;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import club.soltatia.match.R;

import butterknife.internal.Utils;

public class RegisterActivity_ViewBinding extends AbstractActivity_ViewBinding {
  /**
   * The activity whose fields this binding fills.
   */
  private RegisterActivity target;

  public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
    // Base-class views must be bound before this class's own fields.
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type. Its
    // description string names the field in that error.
    target.mTextProfile = Utils.findRequiredViewAsType(source, R.id.text_profile, "field 'mTextProfile'", TextView.class);
    target.mEditTextNickname = Utils.findRequiredViewAsType(source, R.id.edit_text_nickname, "field 'mEditTextNickname'", EditText.class);
    target.mTextGender = Utils.findRequiredViewAsType(source, R.id.text_gender, "field 'mTextGender'", TextView.class);
    target.mTextBirthday = Utils.findRequiredViewAsType(source, R.id.text_birthday, "field 'mTextBirthday'", TextView.class);
    target.mTextBloodType = Utils.findRequiredViewAsType(source, R.id.text_blood_type, "field 'mTextBloodType'", TextView.class);
    target.mEditTextWork = Utils.findRequiredViewAsType(source, R.id.edit_text_work, "field 'mEditTextWork'", EditText.class);
    target.mTextPlaceName = Utils.findRequiredViewAsType(source, R.id.text_place_name, "field 'mTextPlaceName'", TextView.class);
    target.mEditTextMessage = Utils.findRequiredViewAsType(source, R.id.edit_text_message, "field 'mEditTextMessage'", EditText.class);
    target.mImageThumb = Utils.findRequiredViewAsType(source, R.id.image_thumb, "field 'mImageThumb'", ImageView.class);
    target.mCheckboxPrivacyPolicy = Utils.findRequiredViewAsType(source, R.id.checkbox_privacy_policy, "field 'mCheckboxPrivacyPolicy'", CheckBox.class);
    target.mTextTos = Utils.findRequiredViewAsType(source, R.id.text_tos, "field 'mTextTos'", TextView.class);
    target.mTextPrivacyPolicy = Utils.findRequiredViewAsType(source, R.id.text_privacy_policy, "field 'mTextPrivacyPolicy'", TextView.class);
    target.mBtnRegister = Utils.findRequiredViewAsType(source, R.id.btn_register, "field 'mBtnRegister'", Button.class);
  }
}

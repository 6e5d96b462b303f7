/*
 * Finds each annotated view of UserActivity by its id in the given root view and assigns it to the
 * matching field. The parent binding runs first, so inherited fields are bound before these.
 */
package club.soltatia.match.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import club.soltatia.match.R;

import butterknife.internal.Utils;

public class UserActivity_ViewBinding extends AbstractActivity_ViewBinding
{
    /**
     * The activity whose fields this binding assigned.
     */
    private UserActivity target;

    public UserActivity_ViewBinding(UserActivity target, View source)
    {
        super(target, source);
        this.target = target;
        // findRequiredViewAsType fails if an id is missing or has another view type, and the
        // quoted field name is used in that failure's message.
        target.mImageThumb = Utils.findRequiredViewAsType(source, R.id.image_thumb, "field 'mImageThumb'", ImageView.class);
        target.mTextNickname = Utils.findRequiredViewAsType(source, R.id.text_nickname, "field 'mTextNickname'", TextView.class);
        target.mTextGender = Utils.findRequiredViewAsType(source, R.id.text_gender, "field 'mTextGender'", TextView.class);
        target.mTextBirthday = Utils.findRequiredViewAsType(source, R.id.text_birthday, "field 'mTextBirthday'", TextView.class);
        target.mTextBloodType = Utils.findRequiredViewAsType(source, R.id.text_blood_type, "field 'mTextBloodType'", TextView.class);
        target.mTextWork = Utils.findRequiredViewAsType(source, R.id.text_work, "field 'mTextWork'", TextView.class);
        target.mTextPlaceName = Utils.findRequiredViewAsType(source, R.id.text_place_name, "field 'mTextPlaceName'", TextView.class);
        target.mBtnReport = Utils.findRequiredViewAsType(source, R.id.btn_report, "field 'mBtnReport'", Button.class);
        target.mBtnBlock = Utils.findRequiredViewAsType(source, R.id.btn_block, "field 'mBtnBlock'", Button.class);
        target.mTextMessage = Utils.findRequiredViewAsType(source, R.id.text_message, "field 'mTextMessage'", TextView.class);
        target.mBtnLike = Utils.findRequiredViewAsType(source, R.id.btn_like, "field 'mBtnLike'", Button.class);
        target.mBtnMessage = Utils.findRequiredViewAsType(source, R.id.btn_message, "field 'mBtnMessage'", Button.class);
        target.mImageBanner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'mImageBanner'", ImageView.class);
    }
}

package club.soltatia.match.activities;

import android.view.View;
import android.widget.Button;

import club.soltatia.match.R;

import butterknife.internal.Utils;

/**
 * Binds the two buttons of TopActivity after the base class binding.
 */
public class TopActivity_ViewBinding extends AbstractActivity_ViewBinding {

    private TopActivity target;

    public TopActivity_ViewBinding(TopActivity target, View view) {
        // The base class fields are bound before this class's buttons.
        super(target, view);
        this.target = target;

        target.mBtnAgreement = Utils.findRequiredViewAsType(view, R.id.btn_agreement, "field 'mBtnAgreement'", Button.class);
        target.mBtnUsing = Utils.findRequiredViewAsType(view, R.id.btn_using, "field 'mBtnUsing'", Button.class);
    }
}

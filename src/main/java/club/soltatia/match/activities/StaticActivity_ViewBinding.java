package club.soltatia.match.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import club.soltatia.match.R;

import views.ViewUtils;

/**
 * Binds R.id.content from the given view onto StaticActivity.mTextContent.
 */
public final class StaticActivity_ViewBinding implements Unbinder {

    private StaticActivity target;

    public StaticActivity_ViewBinding(StaticActivity target, View view) {
        this.target = target;

        // The quoted string names the target field for the lookup helper.
        target.mTextContent = ViewUtils.findRequiredViewAsType(view, R.id.content, "field 'mTextContent'", TextView.class);
    }
}

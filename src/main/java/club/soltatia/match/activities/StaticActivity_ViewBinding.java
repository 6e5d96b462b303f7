package club.soltatia.match.activities;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;

import club.soltatia.match.R;

import butterknife.internal.Utils;

/**
 * Binds R.id.content from the given view onto StaticActivity.mTextContent.
 */
public final class StaticActivity_ViewBinding implements Unbinder {

    private StaticActivity target;

    public StaticActivity_ViewBinding(StaticActivity target, View view) {
        this.target = target;

        // The quoted string names the target field for the lookup helper.
        target.mTextContent = Utils.findRequiredViewAsType(view, R.id.content, "field 'mTextContent'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StaticActivity target = this.target;
        // Throws when there is no target to clear.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Drops the view reference held by the activity.
        target.mTextContent = null;
    }
}

/*
 * Binds the Toolbar of AbstractActivity's layout into its mToolbar field and clears the field
 * again on unbind, following ButterKnife's Unbinder contract.
 */
package club.soltatia.match.activities;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import club.soltatia.match.R;

/**
 * 基底アクティビティのバインディング
 *
 */
public class AbstractActivity_ViewBinding implements Unbinder {

	/** ターゲットの基底アクティビティ */
	private AbstractActivity target;

	/**
	 * コンストラクタ
	 * @param target 基底アクティビティ
	 * @param source バインド対象のルートView
	 */
	public AbstractActivity_ViewBinding(AbstractActivity target, View source) {
		this.target = target;

		// Throws when the layout has no Toolbar with R.id.toolbar, so a bound screen always has a
		// toolbar for setupToolbar.
		target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
	}

	/**
	 * バインドを解除する
	 */
	@Override
	public void unbind() {
		AbstractActivity target = this.target;
		// A second unbind throws instead of passing without effect.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mToolbar = null;
	}

}

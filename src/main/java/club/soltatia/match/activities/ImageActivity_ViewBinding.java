/*
 * Binds ImageActivity's image view by id when constructed, and unbind sets that field back to
 * null. unbind throws only when this binding holds no target.
 */
package club.soltatia.match.activities;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;

import club.soltatia.match.R;

import butterknife.internal.Utils;

/**
 * 画像アクティビティのバインディング
 *
 */
public final class ImageActivity_ViewBinding implements Unbinder {

	/** ターゲットの画像アクティビティ */
	private ImageActivity target;

	/**
	 * コンストラクタ
	 * @param target 画像アクティビティ
	 * @param source バインド対象のルートView
	 */
	public ImageActivity_ViewBinding(ImageActivity target, View source) {
		this.target = target;

		// Construction fails if the id is missing or the view is not an ImageView.
		target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		ImageActivity target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}

		// After this, ImageActivity code that reads mImage has to expect null, as loadImage
		// already checks.
		target.mImage = null;
	}

}

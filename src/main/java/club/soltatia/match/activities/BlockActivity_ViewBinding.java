/*
 * Binds the banner image, recycler and swipe layout that BlockActivity declares with BindView.
 * Each view is looked up by id under the given root and stored in the activity's field, after the
 * superclass binding has run with the same target and root.
 */
package club.soltatia.match.activities;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import club.soltatia.match.R;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import butterknife.internal.Utils;

/**
 * ブロックアクティビティのバインディング
 *
 */
public class BlockActivity_ViewBinding extends AbstractActivity_ViewBinding {

	/** ターゲットのブロックアクティビティ */
	private BlockActivity target;

	/**
	 * コンストラクタ
	 * @param target ブロックアクティビティ
	 * @param source バインド対象のルートView
	 */
	public BlockActivity_ViewBinding(BlockActivity target, View source) {
		super(target, source);
		this.target = target;

		// Each lookup is required: a missing id or a view of another type makes it fail, and the
		// quoted field name appears in the error.
		target.mImageBanner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'mImageBanner'", ImageView.class);
		target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
		target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeLayout'", SwipyRefreshLayout.class);
	}

}

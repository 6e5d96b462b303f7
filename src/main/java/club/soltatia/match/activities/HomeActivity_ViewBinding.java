/*
 * Looks up HomeActivity's recycler and swipe layout by id under the given root and stores them in
 * its fields, after the superclass binding has run for the same target and root. Either lookup
 * fails if the id is missing or the view has another type, and the error names the field.
 */
package club.soltatia.match.activities;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import club.soltatia.match.R;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import butterknife.internal.Utils;

/**
 * ホームアクティビティのバインディング
 *
 */
public class HomeActivity_ViewBinding extends AbstractActivity_ViewBinding {

	/** ターゲットのホームアクティビティ */
	private HomeActivity target;

	/**
	 * コンストラクタ
	 * @param target ホームアクティビティ
	 * @param source バインド対象のルートView
	 */
	public HomeActivity_ViewBinding(HomeActivity target, View source) {
		super(target, source);
		this.target = target;

		target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
		target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeLayout'", SwipyRefreshLayout.class);
	}

}

/*
 * Assigns LikeActivity's view fields from the layout by id, after the base binding has run, so the
 * activity can use them once binding returns.
 */
package club.soltatia.match.activities;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import club.soltatia.match.R;

import com.google.android.material.tabs.TabLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import butterknife.internal.Utils;

public class LikeActivity_ViewBinding extends AbstractActivity_ViewBinding {
    private LikeActivity target;

    public LikeActivity_ViewBinding(LikeActivity target, View source) {
        super(target, source);
        this.target = target;
        // findRequiredViewAsType fails with the quoted field name if the id is missing from the
        // layout or the view has a different type.
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabLayout'", TabLayout.class);
        target.mImageBanner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'mImageBanner'", ImageView.class);
        target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
        target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeLayout'", SwipyRefreshLayout.class);
    }
}

/*
 * Assigns ChatActivity's banner image, recycler and swipe layout by looking up each id under the
 * given root. This runs after the superclass binding has handled the same target and root.
 */
package club.soltatia.match.activities;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import club.soltatia.match.R;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import butterknife.internal.Utils;

public class ChatActivity_ViewBinding extends AbstractActivity_ViewBinding {

    private ChatActivity target;

    public ChatActivity_ViewBinding(ChatActivity target, View source) {
        super(target, source);
        this.target = target;

        // A required lookup fails if the id is absent or the view has another type, and the error
        // names the field.
        target.mImageBanner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'mImageBanner'", ImageView.class);
        target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
        target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeLayout'", SwipyRefreshLayout.class);

    }

}

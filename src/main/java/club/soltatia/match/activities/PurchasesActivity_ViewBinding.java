/*
 * Binds views for PurchasesActivity: the base binder handles inherited views, then the required
 * RecyclerView with id recycler is found in the source view and assigned to mRecycler.
 */
package club.soltatia.match.activities;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import club.soltatia.match.R;

import butterknife.internal.Utils;

public class PurchasesActivity_ViewBinding extends AbstractActivity_ViewBinding {

    private PurchasesActivity target;

    public PurchasesActivity_ViewBinding(PurchasesActivity target, View source) {

        super(target, source);

        this.target = target;

        target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
    }
}

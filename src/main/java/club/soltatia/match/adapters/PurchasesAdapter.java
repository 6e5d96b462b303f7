/*
 * Shows the point packages on offer, one row per PointPurchase. Each row shows the points, a bonus
 * that is hidden when it is "0", and a buy button labelled with the price. The context captured
 * when holders are created is cast to PurchasesActivity. Buy taps are sent to its onPointSelected.
 * replaceItems is built on clearItems, so a replacement is reported as a removal followed by an
 * insertion.
 */
package club.soltatia.match.adapters;

import models.PointPurchase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import club.soltatia.match.R;
import club.soltatia.match.activities.PurchasesActivity;

import com.cookpad.puree.Puree;

import logs.LogEvent;

import java.util.ArrayList;

public final class PurchasesAdapter extends RecyclerView.Adapter<PurchasesAdapter.PurchasesHolder> {

    private final ArrayList<PointPurchase> items = new ArrayList<PointPurchase>();

    private Context context;

    public void replaceItems(ArrayList<PointPurchase> newItems) {
        // Old rows are reported as removed before the new ones are inserted from 0. For example, 4
        // old and 6 new items give removed(0, 4) and then inserted(0, 6).
        clearItems();
        items.addAll(newItems);
        notifyItemRangeInserted(0, newItems.size());
    }

    public void clearItems() {
        // The size must be read before clear, because afterwards it is 0 and the removal range
        // would be empty.
        int size = items.size();
        items.clear();
        notifyItemRangeRemoved(0, size);
    }

    @Override
    public void onBindViewHolder(@NonNull PurchasesHolder purchasesHolder, int position) {
        purchasesHolder.bind(items.get(position));
    }

    @NonNull
    @Override
    public PurchasesHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Set on every holder creation; the holders read it later for strings and for the activity
        // cast.
        context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(
                R.layout.activity_purchases_adapter,
                viewGroup,
                false
        );
        return new PurchasesHolder(view);
    }

    class PurchasesHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.text_point) TextView mTextPoint;
        @BindView(R.id.text_bonus) TextView mTextBonus;
        @BindView(R.id.btn_buy) Button mBtnBuy;

        PurchasesHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mBtnBuy.setOnClickListener(this::onBuyClick);
            mBtnBuy.setSelected(true);
        }

        private void onBuyClick(View view) {
            int position = getAdapterPosition();
            // A position of -1 (no position) also passes this check. In that case items.get
            // throws, and the catch calls onPointSelected with null, so the activity has to accept
            // null.
            if (position < items.size()) {
                try {
                    PointPurchase pointPurchase = items.get(position);
                    ((PurchasesActivity) context).onPointSelected(pointPurchase);
                }catch (Exception e) {
                    ((PurchasesActivity) context).onPointSelected(null);
                }
            }
        }

        void bind(PointPurchase pointPurchase) {
            if (
                    mTextPoint == null
                    || mTextBonus == null
                    || mBtnBuy == null
            ) {
                Puree.send(new LogEvent("Get Points Failure", "Display View is Null"));
                return;
            }
            mTextPoint.setText(pointPurchase.points);
            // Only the exact string "0" hides the bonus. Any other value, including an empty
            // string, is shown.
            if (pointPurchase.bonus.equals("0")) {
                mTextBonus.setVisibility(View.GONE);
            } else {
                mTextBonus.setText(pointPurchase.bonus);
                mTextBonus.setVisibility(View.VISIBLE);
            }

            // The price is put into the purchases_btn_buy format string to make the button label.
            mBtnBuy.setText(context.getString(R.string.purchases_btn_buy, pointPurchase.price));

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}

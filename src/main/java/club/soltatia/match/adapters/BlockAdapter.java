/*
 * Shows blocked users in a RecyclerView, one row per user, with a thumbnail, the nickname and a
 * block button. The list grows through addItems and shrinks through removeItem. onCreateViewHolder
 * stores the parent's context, and every holder casts it to BlockActivity. The holder reads the
 * blocks request from that activity and passes unblock taps back through blockUser, with the user
 * id and the row position. A tap elsewhere on the row opens UserActivity for that user.
 */
package club.soltatia.match.adapters;

import models.BlockedUser;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import club.soltatia.match.R;
import club.soltatia.match.activities.BlockActivity;
import club.soltatia.match.activities.UserActivity;
import club.soltatia.match.pojos.requests.PageRequest;

import com.cookpad.puree.Puree;
import com.squareup.picasso.Picasso;

import utils.StringUtils;

import transforms.CircleTransform;

import logs.LogEvent;

import java.util.ArrayList;

public final class BlockAdapter extends RecyclerView.Adapter<BlockAdapter.BlockHolder> {
    /**
     * The backing list, where a row's adapter position is its index. The click handlers look users
     * up here with getAdapterPosition at the moment of the tap.
     */
    private ArrayList<BlockedUser> items = new ArrayList<>();
    /**
     * Assigned in onCreateViewHolder before each holder is built, because the holder constructor
     * reads it.
     */
    private Context context;

    class BlockHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item)
        ConstraintLayout mItem;

        @BindView(R.id.image_thumb_image)
        ImageView mImageThumbImage;

        @BindView(R.id.text_nickname)
        TextView mTextNickname;

        @BindView(R.id.btn_block)
        Button mBtnBlock;

        PageRequest request;

        BlockHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mItem.setOnClickListener(this::onItemClick);
            // The cast holds only when the RecyclerView sits inside a BlockActivity. Any other
            // context throws ClassCastException while the holder is created.
            BlockActivity blockActivity = (BlockActivity) context;
            request = blockActivity.getBlocksRequest();
        }

        void bind(BlockedUser blockedUser) {
            // The nickname and the button are both required. If either is null, bind logs a
            // failure event and changes nothing in the row.
            if (mTextNickname != null && mBtnBlock != null) {
                mTextNickname.setText(blockedUser.nickname);
                // Every listed user is blocked, so every row shows the button as selected.
                mBtnBlock.setSelected(true);
                mBtnBlock.setOnClickListener(this::onUnblockClick);
                if (!StringUtils.isEmpty(blockedUser.thumbImage) && mImageThumbImage != null) {
                    Picasso.get().load("https://app.example/images/" + blockedUser.thumbImage).transform(new CircleTransform()).into(mImageThumbImage);
                } else if (mImageThumbImage != null) {
                    // A reused row drops the picture of the user it showed before.
                    Picasso.get().cancelRequest(mImageThumbImage);
                    mImageThumbImage.setImageResource(R.drawable.img_placeholder);
                }
            } else {
                Puree.send(new LogEvent("Get Blocks Failure", "Display View is Null"));
            }
        }

        private void onItemClick(View view) {
            int position = getAdapterPosition();
            // Does nothing once the list is empty.
            if (!items.isEmpty()) {
                BlockedUser blockedUser = items.get(position);
                Intent intent = new Intent(context, UserActivity.class);
                intent.putExtra("userId", blockedUser.userId);
                context.startActivity(intent);
            }
        }

        private void onUnblockClick(View view) {
            if (!items.isEmpty()) {
                int position = getAdapterPosition();
                BlockedUser blockedUser = items.get(position);
                BlockActivity blockActivity = (BlockActivity) context;
                // The activity receives the row position together with the user id. That position
                // uses the same index as removeItem.
                blockActivity.blockUser(blockedUser.userId, position);
            }
        }
    }

    @Override
    public BlockHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored before the holder is constructed, because the BlockHolder constructor casts this
        // context.
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.activity_block_adapter, parent, false);
        return new BlockHolder(view);
    }

    @Override
    public void onBindViewHolder(BlockHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItems(ArrayList<BlockedUser> blockedUsers) {
        items.addAll(blockedUsers);
        // addAll runs first, so the old size is the new total less the added: 10 rows plus 5 added
        // passes (10, 5).
        notifyItemRangeInserted(getItemCount() - blockedUsers.size(), blockedUsers.size());
    }

    public void removeItem(int position) {
        items.remove(position);
        // Redraws every row after the removal, not only the rows that follow the removed position.
        notifyDataSetChanged();
    }
}

/*
 * Shows liked users in a RecyclerView, each row with a thumbnail, a nickname and a like button.
 * The button's label and selected state follow the like type of the LikeActivity's likes request.
 * The context stored in onCreateViewHolder must be a LikeActivity, because each holder reads that
 * request in its constructor and sends likes back through sendLike. A tap on the row opens
 * UserActivity. A tap on the button either opens MessageActivity or sends a like, depending on the
 * like type. addItems, clearItems and removeItem change the list.
 */
package club.soltatia.match.adapters;

import models.LikedUser;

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
import club.soltatia.match.activities.LikeActivity;
import club.soltatia.match.activities.MessageActivity;
import club.soltatia.match.activities.UserActivity;
import club.soltatia.match.pojos.requests.LikeRequest;

import com.cookpad.puree.Puree;
import com.squareup.picasso.Picasso;

import logs.LogEvent;

import utils.StringUtils;

import transforms.CircleTransform;

import java.util.ArrayList;

public final class LikeAdapter extends RecyclerView.Adapter<LikeAdapter.LikeHolder> {
    /**
     * Backing list, indexed by adapter position. Final, so clearItems empties it rather than
     * replacing it.
     */
    private final ArrayList<LikedUser> items = new ArrayList<>();
    private Context context;

    class LikeHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item)
        ConstraintLayout mItem;

        @BindView(R.id.image_thumb_image)
        ImageView mImageThumbImage;

        @BindView(R.id.text_nickname)
        TextView mTextNickname;

        @BindView(R.id.btn_like)
        Button mBtnLike;

        /**
         * Fetched once, in the constructor. bind and onLikeClick call getLikeType on this object
         * each time they run.
         */
        LikeRequest request;

        LikeHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mItem.setOnClickListener(this::onItemClick);
            // Throws ClassCastException unless the list sits inside a LikeActivity. This works
            // only because onCreateViewHolder assigns context before constructing the holder.
            LikeActivity likeActivity = (LikeActivity) context;
            request = likeActivity.getLikesRequest();
        }

        void bind(LikedUser likedUser) {
            if (mTextNickname != null && mBtnLike != null) {
                mTextNickname.setText(likedUser.nickname);
                // Type 1 shows the like label, unselected. Type 2 shows the like label, selected.
                // Type 3 shows the love label, selected. Any other value leaves whatever text and
                // state the button already had, which on a reused row come from its previous
                // binding.
                switch (request.getLikeType()) {
                    case 1:
                        mBtnLike.setText(R.string.like_btn_like);
                        mBtnLike.setSelected(false);
                        break;
                    case 2:
                        mBtnLike.setText(R.string.like_btn_like);
                        mBtnLike.setSelected(true);
                        break;
                    case 3:
                        mBtnLike.setText(R.string.like_btn_love);
                        mBtnLike.setSelected(true);
                        break;
                }
                // The listener is set again on each bind. onLikeClick reads the position only at
                // tap time.
                mBtnLike.setOnClickListener(this::onLikeClick);
                if (!StringUtils.isEmpty(likedUser.thumbImage) && mImageThumbImage != null) {
                    Picasso.get().load("https://app.example/images/" + likedUser.thumbImage).transform(new CircleTransform()).into(mImageThumbImage);
                } else if (mImageThumbImage != null) {
                    // A reused row drops the picture of the user it showed before.
                    Picasso.get().cancelRequest(mImageThumbImage);
                    mImageThumbImage.setImageResource(R.drawable.img_placeholder);
                }
            } else {
                Puree.send(new LogEvent("Get Likes Failure", "Display View is Null"));
            }
        }

        private void onItemClick(View view) {
            int position = getAdapterPosition();
            // Does nothing once the list is empty.
            if (!items.isEmpty()) {
                LikedUser likedUser = items.get(position);
                Intent intent = new Intent(context, UserActivity.class);
                intent.putExtra("userId", likedUser.userId);
                context.startActivity(intent);
            }
        }

        private void onLikeClick(View view) {
            if (!items.isEmpty()) {
                int position = getAdapterPosition();
                LikedUser likedUser = items.get(position);
                // like type 3 opens the chat instead of sending a like
                if (request.getLikeType() == 3) {
                    Intent intent = new Intent(context, MessageActivity.class);
                    intent.putExtra("targetId", likedUser.userId);
                    context.startActivity(intent);
                } else {
                    LikeActivity likeActivity = (LikeActivity) context;
                    // Passes the row position together with the user id. The position uses the
                    // same index as removeItem.
                    likeActivity.sendLike(likedUser.userId, position);
                }
            }
        }
    }

    @Override
    public LikeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Must be assigned before the LikeHolder constructor runs, because it casts this context.
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.activity_like_adapter, parent, false);
        return new LikeHolder(view);
    }

    @Override
    public void onBindViewHolder(LikeHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItems(ArrayList<LikedUser> likeUsers) {
        items.addAll(likeUsers);
        // addAll runs first, so the old size is the new total less the added: with 10 rows and 5
        // added, the call gets (10, 5).
        notifyItemRangeInserted(getItemCount() - likeUsers.size(), likeUsers.size());
    }

    public void clearItems() {
        // The size is captured before clear, because items.size() is 0 afterwards. With 8 rows,
        // the call is notifyItemRangeRemoved(0, 8).
        int size = items.size();
        items.clear();
        notifyItemRangeRemoved(0, size);
    }

    public void removeItem(int position) {
        items.remove(position);
        // Redraws all rows after the removal, not only those after the removed position.
        notifyDataSetChanged();
    }
}

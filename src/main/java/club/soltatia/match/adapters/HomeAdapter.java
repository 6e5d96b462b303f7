/*
 * Shows chat partners in a RecyclerView, each row with a thumbnail and a nickname. Partners are
 * appended through addItems. A tap opens either the partner's profile or the partner's link,
 * depending on whether linkUrl is set. onCreateViewHolder stores the parent's context, which the
 * click handler uses to start the chosen activity. Unlike the other lists, the thumbnail is loaded
 * without CircleTransform.
 */
package club.soltatia.match.adapters;

import models.ChatPartner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import club.soltatia.match.R;
import club.soltatia.match.activities.UserActivity;

import com.cookpad.puree.Puree;
import com.squareup.picasso.Picasso;

import logs.LogEvent;

import utils.StringUtils;

import java.util.ArrayList;

public final class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.HomeHolder> {
    /**
     * Final, so only the list's contents change, never the list itself.
     */
    private final ArrayList<ChatPartner> items = new ArrayList<>();
    private Context context;

    class HomeHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image_thumb)
        ImageView mImageThumb;

        @BindView(R.id.text_nickname)
        TextView mTextNickname;

        HomeHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this::onItemClick);
        }

        void bind(ChatPartner chatPartner) {
            // Only the nickname view is required. A missing thumbnail view skips just the image
            // step, while a missing nickname logs the failure and stops bind.
            if (mTextNickname == null) {
                Puree.send(new LogEvent("Get Users Failure", "Display View is Null"));
                return;
            }

            mTextNickname.setText(chatPartner.nickname);

            if (!StringUtils.isEmpty(chatPartner.thumbImage) && mImageThumb != null) {
                Picasso.get().load("https://app.example/images/" + chatPartner.thumbImage).into(mImageThumb);
            } else if (mImageThumb != null) {
                // A reused row drops the picture of the partner it showed before.
                Picasso.get().cancelRequest(mImageThumb);
                mImageThumb.setImageResource(R.drawable.img_placeholder);
            }
        }

        private void onItemClick(View view) {
            // Read at tap time, so the partner matches the row's current index in items.
            int position = getAdapterPosition();

            ChatPartner chatPartner = items.get(position);
            Intent intent;
            // entries without a link open the user's profile, the others open their link
            if (chatPartner.linkUrl == null) {
                intent = new Intent(context, UserActivity.class);
                intent.putExtra("userId", chatPartner.userId);
            } else {
                // ACTION_VIEW with the parsed link lets the system choose which app opens it.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(chatPartner.linkUrl));
            }
            context.startActivity(intent);
        }
    }

    @Override
    public HomeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Set before the holder exists. The click handler reads it.
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.activity_home_adapter, parent, false);
        return new HomeHolder(view);
    }

    @Override
    public void onBindViewHolder(HomeHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItems(ArrayList<ChatPartner> chatPartners) {
        items.addAll(chatPartners);
        // addAll runs first, so the old size is the new total less the added: 10 partners plus 5
        // added passes (10, 5).
        notifyItemRangeInserted(getItemCount() - chatPartners.size(), chatPartners.size());
    }
}

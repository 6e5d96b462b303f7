/*
 * Shows a chat conversation in a RecyclerView. It keeps an ordered list of messages, and each
 * message's senderType picks its row. A senderType of 1 gets the own-message layout and holder;
 * any other value gets the partner layout and holder. The Context taken in onCreateViewHolder is
 * used by the holders to read strings and start the image viewer. Partner rows also cast it to
 * MessageActivity to decide whether a message is locked. Partner rows read partner when they bind,
 * so setPartner has to be called before any such row is shown.
 */
package club.soltatia.match.adapters;

import models.ChatPartner;
import models.Message2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import club.soltatia.match.R;
import club.soltatia.match.activities.ImageActivity;
import club.soltatia.match.activities.MessageActivity;

import com.cookpad.puree.Puree;
import com.squareup.picasso.Picasso;

import logs.LogEvent;

import transforms.CircleTransform;

import utils.StringUtils;

import java.util.ArrayList;

public final class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.BaseMessageHolder> {

    /**
     * List index equals adapter position. prependMessage inserts at index 0 and addMessages
     * appends at the end.
     */
    private final ArrayList<Message2> messages = new ArrayList<Message2>();
    private ChatPartner partner;

    /**
     * Set again each time a holder is created, from that holder's parent. It stays null until the
     * first holder exists.
     */
    private Context context;

    /**
     * Add new messages to adapter
     */
    public void addMessages(ArrayList<Message2> newMessages) {
        // The size before adding is where the new range starts. For example, with 10 messages and
        // 3 new ones, rows 10 to 12 are reported as inserted. An empty list reports a range of
        // length zero.
        final int lastPosition = getItemCount();
        final int newMessageCount = newMessages.size();
        messages.addAll(newMessages);
        notifyItemRangeInserted(lastPosition, newMessageCount);
    }

    /**
     * Replace the message at the given position
     */
    public void updateMessage(Message2 message2, int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to size-1. Every row is
        // redrawn, not only the replaced one.
        messages.set(position, message2);
        notifyDataSetChanged();
    }

    /**
     * Add new message at the top
     */
    public void prependMessage(Message2 message2) {
        // Every existing message moves down one position, so the message that was at 0 is now at
        // 1.
        messages.add(0, message2);
        notifyItemInserted(0);
    }

    abstract class BaseMessageHolder extends RecyclerView.ViewHolder {
        BaseMessageHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Messages you sent
     */
    class MySelfMessageHolder extends BaseMessageHolder {
        @BindView(R.id.layout_message) FrameLayout mLayoutMessage;
        @BindView(R.id.text_message) TextView mTextMessage;
        @BindView(R.id.image_message) ImageView mImageMessage;
        @BindView(R.id.text_read_flag) TextView mTextReadFlag;
        @BindView(R.id.text_send_time) TextView mTextSendTime;

        MySelfMessageHolder(View itemView) {
            super(itemView);
            // RecyclerView will not put this holder in its recycle pool, so it is never reused for
            // another message.
            setIsRecyclable(false);
            mLayoutMessage.setOnClickListener(this::onMessageClick);
        }

        private void onMessageClick(View view) {
            int position = getAdapterPosition();
            Message2 message2 = messages.get(position);
            // Only a type 2 (image) message reacts to a tap. It opens ImageActivity with the image
            // base URL plus imagePath in the "image_path" extra.
            if (message2.type == 2) {
                final Intent intent = new Intent(context, ImageActivity.class);
                intent.putExtra("image_path", "https://app.example/images/" + message2.imagePath);
                context.startActivity(intent);
            }
        }

        public void bind(Message2 message2) {
            // Types 1 and 3 show the text and hide the image, and type 2 does the reverse. Any
            // other type leaves both views as they were inflated.
            switch (message2.type) {
                case 1:
                    mTextMessage.setText(message2.text);
                    mTextMessage.setVisibility(View.VISIBLE);
                    mImageMessage.setVisibility(View.GONE);
                    break;
                case 2:
                    // With an empty file name nothing is loaded, but the image view is still made
                    // visible below.
                    if (!StringUtils.isEmpty(message2.imageFileName) && mImageMessage != null) {
                        Picasso.get()
                                .load("https://app.example/images/" + message2.imageFileName)
                                .into(mImageMessage);
                    }
                    mTextMessage.setVisibility(View.GONE);
                    mImageMessage.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    mTextMessage.setText(message2.text);
                    mTextMessage.setVisibility(View.VISIBLE);
                    mImageMessage.setVisibility(View.GONE);
                    break;
                default: break;
            }
            mTextSendTime.setText(message2.sendTime);
            // The read flag shows once the message has any reads. A readCount of 0 hides it; 1 or
            // more shows it.
            if (message2.readCount > 0)
                mTextReadFlag.setVisibility(View.VISIBLE);
            else
                mTextReadFlag.setVisibility(View.GONE);
        }
    }

    /**
     * Row for messages from the partner. Here the partner's avatar is added, and content can be
     * replaced by a placeholder while the message is locked.
     */
    class OtherMessageHolder extends BaseMessageHolder {
        @BindView(R.id.layout_message) FrameLayout mLayoutMessage;
        @BindView(R.id.image_thumb) ImageView mImageThumb;
        @BindView(R.id.text_message) TextView mTextMessage;
        @BindView(R.id.image_message) ImageView mImageMessage;
        @BindView(R.id.text_send_time) TextView mTextSendTime;

        OtherMessageHolder(View itemView) {
            super(itemView);
            setIsRecyclable(false);
            mLayoutMessage.setOnClickListener(this::onMessageClick);
        }

        private void onMessageClick(View view) {
            final int index = getAdapterPosition();
            final Message2 message2 = messages.get(index);
            final int messageType = message2.type;

            // This lock test is the same one bind uses. So, as long as the activity's limit is
            // unchanged between binding and tapping, a row showing a placeholder is one whose tap
            // goes to openMessageItem.
            final int code = ((MessageActivity) context).getOpenPermissionCode(messageType);
            // A hidden or deleted message counts as locked without checking the limit. A tap on an
            // unlocked message only opens the image viewer for type 2; a locked message is passed
            // on with its position.
            boolean checkLimit = message2.isHidden() || message2.isDeleted();
            if (!checkLimit) checkLimit = ((MessageActivity) context).getLimitForIndex(code) == 0;
            if (!checkLimit) {
                if (messageType == 2) {
                    Intent intent = new Intent(context, ImageActivity.class);
                    intent.putExtra("image_path", "https://app.example/images/" + message2.imagePath);
                    context.startActivity(intent);
                }
            }else
                ((MessageActivity) context).openMessageItem(message2, index);
        }

        public void bind(Message2 message2) {
            // If any display view is missing, a Puree event is logged and the row is left as
            // inflated. Neither its content nor its avatar is set.
            if (
                    mTextMessage == null || mImageMessage == null || mTextSendTime == null
            ) {
                Puree.send(new LogEvent("Get Messages Failure", "Display View is Null"));
                return;
            }

            // Visible messages with a non-zero limit show their content, the rest a placeholder label
            final int code = ((MessageActivity) context).getOpenPermissionCode(message2.type);
            boolean checkLimit = message2.isHidden() || message2.isDeleted();
            if (!checkLimit) checkLimit = ((MessageActivity) context).getLimitForIndex(code) == 0;

            if (checkLimit) {
                // Starts empty, so a locked message of an unknown type shows blank text. For
                // example, a hidden type 2 message shows the label_hide_image string instead of
                // its picture.
                String dialog = "";
                switch (message2.type) {
                    case 1:
                        dialog = context.getString(R.string.label_hide_text);
                        break;
                    case 2:
                        dialog = context.getString(R.string.label_hide_image);
                        break;
                    case 3:
                        dialog = context.getString(R.string.label_hide_location);
                        break;
                    default: break;
                }
                mTextMessage.setText(dialog);
                mTextMessage.setVisibility(View.VISIBLE);
                mImageMessage.setVisibility(View.GONE);
            } else {
                switch (message2.type) {
                    case 1:
                        mTextMessage.setText(message2.text);
                        mTextMessage.setVisibility(View.VISIBLE);
                        mImageMessage.setVisibility(View.GONE);
                        break;
                    case 2:
                        // With an empty file name nothing is loaded, but the image view is still
                        // made visible below.
                        if (!StringUtils.isEmpty(message2.imageFileName) && mImageMessage != null) {
                            Picasso.get()
                                    .load("https://app.example/images/" + message2.imageFileName)
                                    .into(mImageMessage);
                        }
                        mTextMessage.setVisibility(View.GONE);
                        mImageMessage.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        mTextMessage.setText(message2.text);
                        mTextMessage.setVisibility(View.VISIBLE);
                        mImageMessage.setVisibility(View.GONE);
                        break;
                    default: break;
                }
            }
            mTextSendTime.setText(message2.sendTime);

            // The partner avatar is loaded through CircleTransform into a round image. This
            // dereferences partner, so setPartner must already have been called. If the partner
            // has no file name, nothing is loaded.
            if (
                    !StringUtils.isEmpty(partner.imageFileName)
                    && mImageThumb != null
            ) {
                Picasso.get()
                        .load("https://app.example/images/" + partner.imageFileName)
                        .transform(new CircleTransform())
                        .into(mImageThumb);
            }
        }
    }

    @NonNull
    @Override
    public MessageAdapter.BaseMessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Taken from the parent on every call, so all holders share the context of the latest
        // parent.
        context = parent.getContext();

        View view;
        // Only viewType 1 uses the own-message layout. Any other value, such as 0 or 2, falls
        // through to the partner layout. attachToRoot is false because RecyclerView adds the row
        // itself.
        if (viewType == 1){
            view = LayoutInflater.from(context).inflate(
                    R.layout.activity_message_content_myself,
                    parent,
                    false
            );
            return new MySelfMessageHolder(view);
        }

        view = LayoutInflater.from(context).inflate(
                R.layout.activity_message_content_other,
                parent,
                false
        );
        return new OtherMessageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageAdapter.BaseMessageHolder holder, int position) {
        // Uses the same view-type test as onCreateViewHolder. This way each cast matches the
        // holder class that was created for that view type.
        if (getItemViewType(position) == 1)
            ((MySelfMessageHolder) holder).bind(messages.get(position));
        else
            ((OtherMessageHolder) holder).bind(messages.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // senderType is used as the view type as is. That keeps onCreateViewHolder and
        // onBindViewHolder in step.
        return messages.get(position).senderType;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public void setPartner(ChatPartner partner) {
        this.partner = partner;
    }

}

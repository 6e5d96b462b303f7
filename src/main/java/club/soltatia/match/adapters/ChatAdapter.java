/*
 * Lists chat rooms in a RecyclerView. Each row shows the room name, a preview of the last message,
 * an unread-count badge and a room image. Rooms are appended with addItems. onCreateViewHolder
 * stores the parent's context, which bind uses to load label strings and the row click uses to
 * open MessageActivity with the room's chatId and targetId. The preview depends on the last
 * message type: text appears only when the room allows it, and the other known types show a fixed
 * label.
 */
package club.soltatia.match.adapters;

import models.ChatRoom;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import club.soltatia.match.R;
import club.soltatia.match.activities.MessageActivity;

import com.cookpad.puree.Puree;
import com.squareup.picasso.Picasso;

import logs.LogEvent;

import utils.StringUtils;

import transforms.CircleTransform;

import java.util.ArrayList;

public final class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatHolder> {
    /**
     * Backing list. A row's adapter position indexes it.
     */
    private ArrayList<ChatRoom> items = new ArrayList<>();
    /**
     * Taken from the parent in onCreateViewHolder. bind and the click listener both rely on it
     * being set.
     */
    private Context context;

    class ChatHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image_room_image)
        ImageView mImageRoomImage;

        @BindView(R.id.text_room_name)
        TextView mTextRoomName;

        @BindView(R.id.text_last_message)
        TextView mTextLastMessage;

        @BindView(R.id.text_not_yet_read_count)
        TextView mTextNotYetReadCount;

        ChatHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The room is looked up at tap time, using the holder's current position
                    // rather than the position it had when bound.
                    int position = getAdapterPosition();
                    ChatRoom chatRoom = items.get(position);
                    Intent intent = new Intent(context, MessageActivity.class);
                    intent.putExtra("chatId", chatRoom.chatId);
                    intent.putExtra("targetId", chatRoom.targetId);
                    context.startActivity(intent);
                }
            });
        }

        void bind(ChatRoom chatRoom) {
            String lastMessage;
            // All three text views are required. If any of them is null, the row is left as it was
            // and a failure event is logged.
            if (mTextRoomName != null && mTextLastMessage != null && mTextNotYetReadCount != null) {
                mTextRoomName.setText(chatRoom.roomName);
                // message types: 1 text, 2 image, 3 location
                switch (chatRoom.lastMessageType) {
                    case 1:
                        // A text message is shown only when isLastMessageVisible returns true.
                        // Otherwise the label_hide_text string takes its place.
                        lastMessage = chatRoom.isLastMessageVisible() ? chatRoom.lastMessage : (String) context.getText(R.string.label_hide_text);
                        break;
                    case 2:
                        lastMessage = (String) context.getText(R.string.label_hide_image);
                        break;
                    case 3:
                        lastMessage = (String) context.getText(R.string.label_hide_location);
                        break;
                    default:
                        // Any other type value, 0 included, leaves the preview blank.
                        lastMessage = "";
                        break;
                }
                mTextLastMessage.setText(lastMessage);
                // A count of 0 hides the badge with GONE, so it takes no space. A count of 3 shows
                // "3" and makes the badge visible again on a reused row.
                if (chatRoom.notYetReadCount == 0) {
                    mTextNotYetReadCount.setVisibility(View.GONE);
                } else {
                    mTextNotYetReadCount.setText(String.valueOf(chatRoom.notYetReadCount));
                    mTextNotYetReadCount.setVisibility(View.VISIBLE);
                }
                // Without an image, a reused row drops the picture of the room it showed before.
                if (!StringUtils.isEmpty(chatRoom.roomImage) && mImageRoomImage != null) {
                    // The room image path is appended to the image prefix and passed through
                    // CircleTransform.
                    Picasso.get().load("https://app.example/images/" + chatRoom.roomImage).transform(new CircleTransform()).into(mImageRoomImage);
                } else if (mImageRoomImage != null) {
                    Picasso.get().cancelRequest(mImageRoomImage);
                    mImageRoomImage.setImageResource(R.drawable.img_placeholder);
                }
            } else {
                Puree.send(new LogEvent("Get Chats Failure", "Display View is Null"));
            }
        }
    }

    @Override
    public ChatHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Set before the holder is built, so that bind and the click listener can use it.
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.activity_chat_adapter, parent, false);
        return new ChatHolder(view);
    }

    @Override
    public void onBindViewHolder(ChatHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItems(ArrayList<ChatRoom> chatRooms) {
        items.addAll(chatRooms);
        // addAll runs first, so the old size is the new total less the added: 10 rooms plus 5 added
        // passes (10, 5).
        notifyItemRangeInserted(getItemCount() - chatRooms.size(), chatRooms.size());
    }
}

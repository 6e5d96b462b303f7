/*
 * Plain fields for one chat room, as held by ChatsResponse and MessagesResponse.
 */
package models;

/**
 * A chat room as listed on the chat screen and as loaded with its messages.
 */
public class ChatRoom {
    public int chatId;
    public int targetId;
    public String roomName;
    public String roomImage;
    public String lastMessage;
    public int lastMessageType;
    public int lastMessageVisibleFlag;
    public int notYetReadCount;

    /**
     * True only for a flag of exactly 1, so 0 or any other value counts as not visible.
     */
    public boolean isLastMessageVisible() {
        return lastMessageVisibleFlag == 1;
    }
}

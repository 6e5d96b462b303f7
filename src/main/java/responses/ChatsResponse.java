/*
 * chats starts empty, so an answer without chats yields an empty list, not null.
 */
package responses;

import java.util.ArrayList;

import models.ChatRoom;

/**
 * One page of chat rooms, with an optional banner.
 */
public class ChatsResponse extends ApiResponse {
    public Banner banner;
    public ArrayList<ChatRoom> chats = new ArrayList<>();
}

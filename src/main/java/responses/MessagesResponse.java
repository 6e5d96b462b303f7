/*
 * partners and messages start empty, while chat stays null when the answer has none; nothing here
 * reorders the messages list.
 */
package responses;

import java.util.ArrayList;

import models.ChatPartner;
import models.ChatRoom;
import models.Message2;

/**
 * One page of a chat's messages, newest first, with the chat and its partners.
 */
public class MessagesResponse extends ApiResponse {
    public ArrayList<ChatPartner> partners = new ArrayList<>();
    public ChatRoom chat;
    public ArrayList<Message2> messages = new ArrayList<>();
}

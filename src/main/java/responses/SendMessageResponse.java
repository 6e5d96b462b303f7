/*
 * Java resolves a field by the static type, so code holding a SendMessageResponse gets the
 * Message2 through message and reaches the text only by casting to ApiResponse.
 */
package responses;

import com.google.gson.annotations.SerializedName;

import models.Message2;

/**
 * Answer to sendMessage: the user's points after sending and the message as stored.
 */
public class SendMessageResponse extends ApiResponse {
    public int point;
    /**
     * Hides ApiResponse.message (the text) for readers of this class; sent as "sent_message" so
     * the two stay apart in JSON.
     */
    @SerializedName("sent_message")
    public Message2 message;
}

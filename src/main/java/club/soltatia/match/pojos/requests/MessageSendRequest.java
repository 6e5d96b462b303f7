/*
 * Builds a multipart part map for sending a chat message. Each field becomes a text part keyed by
 * its form name, and the caller passes the map on as the request parts. Unlike the form-based
 * requests it has no addParams, and every key, including hash, is always present in the map.
 */
package club.soltatia.match.pojos.requests;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * メッセージ送信用リクエスト
 */
public final class MessageSendRequest extends BaseRequest {

    private int chatId;
    private int targetId;
    /**
     * Both message texts start empty rather than null, so their parts can be built even when the
     * caller sets nothing.
     */
    private String message = "";
    private String extraMessage = "";
    private int messageType;
    /**
     * Starts at 1; setUserFlag overrides it, and the value is sent without any check.
     */
    private int userFlag = 1;

    public String getExtraMessage() {
        return this.extraMessage;
    }

    public String getMessage() {
        return this.message;
    }

    public int getMessageType() {
        return this.messageType;
    }

    public void setChatId(int chatId) {
        this.chatId = chatId;
    }

    public void setExtraMessage(final String extraMessage) {
        this.extraMessage = extraMessage;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public void setMessageType(final int messageType) {
        this.messageType = messageType;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public void setUserFlag(final int userFlag) {
        this.userFlag = userFlag;
    }

    /**
     * A new HashMap is built on each call, so key order is not kept, and changes made to this
     * object afterwards do not reach a map already returned.
     */
    public Map<String, RequestBody> toParts() {
        final Map<String, RequestBody> partMap =
                new HashMap<String, RequestBody>();
        partMap.put("user_id", RequestBody.create(String.valueOf(this.userId),
                MediaType.get("multipart/form-data")));

        partMap.put("chat_id", RequestBody.create(String.valueOf(this.chatId),
                MediaType.get("multipart/form-data")));
        partMap.put("target_id", RequestBody.create(String.valueOf(this.targetId),
                MediaType.get("multipart/form-data")));
        partMap.put("message", RequestBody.create(this.message,
                MediaType.get("multipart/form-data")));
        partMap.put("extra_message", RequestBody.create(this.extraMessage,
                MediaType.get("multipart/form-data")));
        partMap.put("message_type", RequestBody.create(String.valueOf(this.messageType),
                MediaType.get("multipart/form-data")));
        // chat_type is fixed at 1 here, the same value ChatRequest sends by default.
        partMap.put("chat_type", RequestBody.create(String.valueOf(1),
                MediaType.get("multipart/form-data")));
        partMap.put("user_flag", RequestBody.create(String.valueOf(this.userFlag),
                MediaType.get("multipart/form-data")));
        partMap.put("hash", RequestBody.create(this.hash,
                MediaType.get("multipart/form-data")));
        return partMap;
    }

}

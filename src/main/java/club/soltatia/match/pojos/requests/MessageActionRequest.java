/*
 * Writes the user id, message id, message type and hash as form fields.
 */
package club.soltatia.match.pojos.requests;

import okhttp3.FormBody;

public final class MessageActionRequest extends BaseRequest {

    /**
     * Both ids start at 0 and go out as 0 if never set, since addParams writes every field.
     */
    private int messageId;
    private int messageType;

    public void setMessageId(final int messageId) {
        this.messageId = messageId;
    }

    public void setMessageType(final int messageType) {
        this.messageType = messageType;
    }

    public void addParams(final FormBody.Builder formBody) {
        formBody.add("user_id", String.valueOf(this.userId));
        formBody.add("message_id", String.valueOf(this.messageId));
        formBody.add("message_type", String.valueOf(this.messageType));
        formBody.add("hash", String.valueOf(this.hash));
    }

}

/*
 * Carries the parameters for a chat fetch and writes them as form fields through addParams; no
 * hash field is sent.
 */
package club.soltatia.match.pojos.requests;

import okhttp3.FormBody;

public final class ChatRequest extends BaseRequest {

    private int targetId;
    /**
     * firstFlag and chatType start at 1 and chatId at 0; chatType has no setter, so it is always
     * sent as 1.
     */
    private int firstFlag = 1;
    private int chatType = 1;
    private int chatId = 0;

    public int getTargetId() {
        return this.targetId;
    }

    /**
     * True only when the flag is exactly 1; any other value, such as 0 or 2, reads as false.
     */
    public boolean isFirstFlag() {
        return this.firstFlag == 1;
    }

    public void setChatId(int chatId) {
        this.chatId = chatId;
    }

    public void setFirstFlag(final int firstFlag) {
        this.firstFlag = firstFlag;
    }


    public void addParams(FormBody.Builder formBody) {
        formBody.add("user_id", String.valueOf(this.userId));
        formBody.add("target_id", String.valueOf(this.targetId));
        formBody.add("first_flag", String.valueOf(this.firstFlag));
        formBody.add("chat_type", String.valueOf(this.chatType));
        formBody.add("chat_id", String.valueOf(this.chatId));
        formBody.add("page_num", String.valueOf(this.pageNum));
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }
}

/*
 * Writes the user id, the target user id and the hash as form fields.
 */
package club.soltatia.match.pojos.requests;

import okhttp3.FormBody;

public final class TargetUserRequest extends BaseRequest {

    private int targetId;

    public int getTargetId() {
        return this.targetId;
    }

    public void addParams(FormBody.Builder formBody) {
        formBody.add("user_id", String.valueOf(this.userId));
        formBody.add("target_id", String.valueOf(targetId));
        // String.valueOf turns a hash set to null into the text "null"; the default is an empty
        // string.
        formBody.add("hash", String.valueOf(this.hash));
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

}

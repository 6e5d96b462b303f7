/*
 * Writes the user id and the target user's id as form fields; no hash or page number is sent.
 */
package club.soltatia.match.pojos.requests;

import okhttp3.FormBody;

public final class ProfileViewRequest extends BaseRequest {

    private int targetId;

    public int getTargetId() {
        return this.targetId;
    }

    public void addParams(FormBody.Builder formBody) {
        formBody.add("user_id", String.valueOf(this.userId));
        formBody.add("target_id", String.valueOf(targetId));
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }
}

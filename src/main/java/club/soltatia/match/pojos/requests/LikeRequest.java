/*
 * Writes the user id, like type and page number as form fields; the hash is not sent.
 */
package club.soltatia.match.pojos.requests;

import okhttp3.FormBody;

public final class LikeRequest extends BaseRequest {

    /**
     * Sent as its number as given; nothing here checks it, and it is 0 until set.
     */
    private int likeType;
    public int getLikeType() {
        return this.likeType;
    }

    public void setLikeType(final int likeType) {
        this.likeType = likeType;
    }

    public void addParams(FormBody.Builder formBody) {
        formBody.add("user_id", String.valueOf(this.userId));
        formBody.add("like_type", String.valueOf(likeType));
        formBody.add("page_num", String.valueOf(this.pageNum));
    }
}

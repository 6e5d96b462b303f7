/*
 * Writes only the user id and page number as form fields, page 1 unless set.
 */
package club.soltatia.match.pojos.requests;

import okhttp3.FormBody;

public final class PagingRequest extends BaseRequest {



    public void addParams(final FormBody.Builder formBody) {
        formBody.add("user_id", String.valueOf(this.userId));
        formBody.add("page_num", String.valueOf(this.pageNum));
    }
}

/*
 * Sends one log string as the only form field, without the user id or hash.
 */
package club.soltatia.match.pojos.requests;

import okhttp3.FormBody;

public final class LogRequest extends BaseRequest {

    private String log;

    public void setLog(final String log) {
        this.log = log;
    }

    public void addParams(final FormBody.Builder formBody) {
        formBody.add("log", this.log);
    }
}

/*
 * Sends only the device id as a form field, leaving out the inherited user id, page and hash.
 */
package club.soltatia.match.pojos.requests;

import okhttp3.FormBody;

public final class DeviceInfoRequest extends BaseRequest {

    private String deviceId;

    public void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }

    public void addParams(final FormBody.Builder formBody) {
        // String.valueOf turns a never-set null id into the text "null" instead of passing null
        // on.
        formBody.add("device_id", String.valueOf(this.deviceId));
    }
}

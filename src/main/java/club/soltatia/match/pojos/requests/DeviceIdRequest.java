/*
 * Sends only the device id as a form field; the inherited user id, page and hash are not written.
 */
package club.soltatia.match.pojos.requests;

import okhttp3.FormBody;

public final class DeviceIdRequest extends BaseRequest {

    private String deviceId;

    public void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }

    public void addParams(final FormBody.Builder formBody) {
        formBody.add("device_id", this.deviceId);
    }

}

package club.soltatia.match.pojos.requests;

import network.FormBuilder;

/**
 * Sends device_id only. No user_id, page or hash goes into this form.
 */
public final class DeviceIdRequest extends BaseRequest {

    private String deviceId;

    public void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }

    public void addParams(final FormBuilder formBody) {
        formBody.add("device_id", this.deviceId);
    }

}

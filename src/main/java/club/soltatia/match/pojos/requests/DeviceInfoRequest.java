package club.soltatia.match.pojos.requests;

import network.FormBuilder;

/**
 * Sends device_id only.
 */
public final class DeviceInfoRequest extends BaseRequest {

    private String deviceId;

    public void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }

    public void addParams(final FormBuilder formBody) {
        // String.valueOf sends the text "null" when no device id was set.
        formBody.add("device_id", String.valueOf(this.deviceId));
    }
}

/*
 * Writes the user id and a registration id as form fields; the registration id is sent as given,
 * with no hash.
 */
package club.soltatia.match.pojos.requests;

import okhttp3.FormBody;

public final class RegistrationRequest extends BaseRequest {

    private String registrationId;

    public void setRegistrationId(final String registrationId) {
        this.registrationId = registrationId;
    }

    public void addParams(final FormBody.Builder formBody) {
        formBody.add("user_id", String.valueOf(this.userId));
        formBody.add("registration_id", this.registrationId);
    }
}

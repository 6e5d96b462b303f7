/*
 * Gathers a profile's fields and turns them into a multipart part map with toParts, one text part
 * per field under its form name. It identifies the sender by device id and sends no user id. It
 * adds the image parts only when an image string is present, and always adds a fixed device type
 * and the hash. The getters and setters are plain field access with no checks.
 */
package club.soltatia.match.pojos.requests;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public final class ProfileRequest extends BaseRequest {

    private String deviceId;
    private String nickname;
    /**
     * The birthday is kept as three ints, each sent as its own part; an unset part goes out as
     * "0".
     */
    private int birthdayYear;
    private int birthdayMonth;
    private int birthdayDay;
    private int genderId;
    private int bloodTypeId;
    /**
     * Coordinates are sent via String.valueOf(double), so 35.5 becomes "35.5" and an unset value
     * becomes "0.0".
     */
    private double latitude;
    private double longitude;
    /**
     * address starts empty, while nickname, work and message start as null and have no such
     * default.
     */
    private String address = "";
    private String work;
    private String message;

    /**
     * A null image string means no image: toParts then leaves out both image_base64 and file_name.
     */
    private String imageBase64;
    /**
     * fileName starts empty, so an image set without a name is sent with an empty file_name part.
     */
    private String fileName = "";

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public void setNickname(final String nickname) {
        this.nickname = nickname;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setWork(final String work) {
        this.work = work;
    }

    /**
     * Each call builds a new HashMap of text parts, all typed multipart/form-data. The field
     * values are read at call time, so fields set afterwards need another call.
     */
    public Map<String, RequestBody> toParts() {
        final Map<String, RequestBody> partMap =
                new HashMap<String, RequestBody>();
        partMap.put("device_id", RequestBody.create(this.deviceId,
                MediaType.get("multipart/form-data")));
        partMap.put("nickname", RequestBody.create(this.nickname,
                MediaType.get("multipart/form-data")));
        partMap.put("birthday_year", RequestBody.create(String.valueOf(this.birthdayYear),
                MediaType.get("multipart/form-data")));
        partMap.put("birthday_month", RequestBody.create(String.valueOf(this.birthdayMonth),
                MediaType.get("multipart/form-data")));
        partMap.put("birthday_day", RequestBody.create(String.valueOf(this.birthdayDay),
                MediaType.get("multipart/form-data")));
        partMap.put("gender_id", RequestBody.create(String.valueOf(this.genderId),
                MediaType.get("multipart/form-data")));
        partMap.put("blood_type_id", RequestBody.create(String.valueOf(this.bloodTypeId),
                MediaType.get("multipart/form-data")));
        partMap.put("latitude", RequestBody.create(String.valueOf(this.latitude),
                MediaType.get("multipart/form-data")));
        partMap.put("longitude", RequestBody.create(String.valueOf(this.longitude),
                MediaType.get("multipart/form-data")));
        partMap.put("address", RequestBody.create(this.address,
                MediaType.get("multipart/form-data")));
        partMap.put("work", RequestBody.create(this.work,
                MediaType.get("multipart/form-data")));
        partMap.put("message", RequestBody.create(this.message,
                MediaType.get("multipart/form-data")));
            // The image and its file name are added or skipped together, keyed only on imageBase64
            // and never on fileName.
            if (this.imageBase64 != null) {
                partMap.put("image_base64",
                        RequestBody.create(this.imageBase64,
                                MediaType.get("multipart/form-data")));
                partMap.put("file_name",
                        RequestBody.create(this.fileName,
                                MediaType.get("multipart/form-data")));
            }
            // device_type is always the constant 2; no field or setter changes it.
            partMap.put("device_type",
                    RequestBody.create(String.valueOf(2),
                            MediaType.get("multipart/form-data")));
        // The hash comes from BaseRequest and is an empty string unless setHash was called.
        partMap.put("hash", RequestBody.create(this.hash,
                MediaType.get("multipart/form-data")));
        return partMap;
    }


    public int getBirthdayDay() {
        return this.birthdayDay;
    }

    public int getBirthdayMonth() {
        return this.birthdayMonth;
    }

    public int getBirthdayYear() {
        return this.birthdayYear;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getFileName() {
        return this.fileName;
    }


    public int getGenderId() {
        return this.genderId;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public String getMessage() {
        return this.message;
    }

    public String getNickname() {
        return this.nickname;
    }

    public String getAddress() {
        return this.address;
    }

    public String getWork() {
        return this.work;
    }


    public void setBirthdayDay(final int birthdayDay) {
        this.birthdayDay = birthdayDay;
    }

    public void setBirthdayMonth(final int birthdayMonth) {
        this.birthdayMonth = birthdayMonth;
    }

    public void setBirthdayYear(final int birthdayYear) {
        this.birthdayYear = birthdayYear;
    }

    public void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }

    public void setImageBase64(final String imageBase64) {
        this.imageBase64 = imageBase64;
    }

    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }

    public void setGenderId(final int genderId) {
        this.genderId = genderId;
    }

    public void setBloodTypeId(final int bloodTypeId) {
        this.bloodTypeId = bloodTypeId;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
}

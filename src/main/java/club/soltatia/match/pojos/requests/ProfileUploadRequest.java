/*
 * Turns an edited profile into a multipart part map of text parts keyed by form name. It sends the
 * user id where ProfileRequest sends a device id, and carries no birthday, location or device
 * type. It adds the image and its file name only when an image string is set.
 */
package club.soltatia.match.pojos.requests;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ProfileUploadRequest extends BaseRequest {

    private String nickname;
    /**
     * work starts as an empty string here, while nickname and message start as null.
     */
    private String work = "";
    private String message;

    /**
     * A null image string leaves both image_base64 and file_name out of the map.
     */
    private String imageBase64;
    private String fileName = "";

    public String getFileName() {
        return this.fileName;
    }

    public String getMessage() {
        return this.message;
    }

    public String getNickname() {
        return this.nickname;
    }

    public String getWork() {
        return this.work;
    }

    public void setImageBase64(final String imageBase64) {
        this.imageBase64 = imageBase64;
    }

    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public void setNickname(final String nickname) {
        this.nickname = nickname;
    }

    public void setWork(final String work) {
        this.work = work;
    }

    /**
     * A fresh HashMap is built on each call, so field changes made later need another call to take
     * effect.
     */
    public Map<String, RequestBody> toParts() {
        final Map<String, RequestBody> partMap =
                new HashMap<String, RequestBody>();
        partMap.put("user_id", RequestBody.create(String.valueOf(this.userId),
                MediaType.get("multipart/form-data")));
        partMap.put("nickname", RequestBody.create(this.nickname,
                MediaType.get("multipart/form-data")));
        partMap.put("work", RequestBody.create(this.work,
                MediaType.get("multipart/form-data")));
        partMap.put("message", RequestBody.create(this.message,
                MediaType.get("multipart/form-data")));
        if (this.imageBase64 != null) {
            partMap.put("image_base64",
                    RequestBody.create(this.imageBase64,
                            MediaType.get("multipart/form-data")));
            partMap.put("file_name",
                    RequestBody.create(this.fileName,
                            MediaType.get("multipart/form-data")));
        }
        // hash is always included, and it is empty unless setHash was called.
        partMap.put("hash", RequestBody.create(this.hash,
                MediaType.get("multipart/form-data")));
        return partMap;
    }
}

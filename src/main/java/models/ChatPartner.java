/*
 * One data row used in two places, so each screen fills only its own set of fields and leaves the
 * others at zero or null.
 */
package models;

/**
 * A user as listed on the home grid (userId, nickname, thumbImage, status, linkUrl) and as a chat
 * partner (id, name, imagePath, imageFileName, freeFlag).
 */
public class ChatPartner {
    public int id;
    public int userId;
    public String name;
    public String nickname;
    public String imagePath;
    public String imageFileName;
    public String thumbImage;
    public int status;
    public String linkUrl;
    public int freeFlag;

    /**
     * A free partner (the support) costs no points and needs no level.
     */
    public boolean isFree() {
        // Only 1 means free. 0 or any other value means not free.
        return freeFlag == 1;
    }
}

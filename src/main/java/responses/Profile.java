/*
 * Profile fields read by UserInfoResponse and UserResponse, with an optional banner; likedFlag and
 * blockedFlag count as set only when exactly 1.
 */
package responses;

/**
 * A user's profile as shown on the profile and account screens.
 */
public class Profile {
    public int id;
    public String nickname;
    public String gender;
    public String birthday;
    public int age;
    public String bloodType;
    public String work;
    public String placeName;
    public String message;
    public String imagePath;
    public String thumbPath;
    public int likedFlag;
    public int blockedFlag;
    public Banner banner;

    /**
     * 0 or any value other than 1 reads as false, for both flags.
     */
    public boolean isLiked() {
        return likedFlag == 1;
    }

    public boolean isBlocked() {
        return blockedFlag == 1;
    }
}

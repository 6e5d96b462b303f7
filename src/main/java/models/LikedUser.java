/*
 * Fields for one row of a LikesResponse page.
 */
package models;

/**
 * A user on the likes list.
 */
public class LikedUser {
    public int userId;
    public String nickname;
    public String thumbImage;
}

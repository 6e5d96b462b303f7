/*
 * Plain data row of the blocks list, with public fields and no logic.
 */
package models;

/**
 * A user on the blocks list.
 */
public class BlockedUser {
    public int userId;
    public String nickname;
    public String thumbImage;
}

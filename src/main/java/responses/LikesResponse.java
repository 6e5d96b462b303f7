/*
 * likes starts empty, so an answer without the field yields an empty list, not null.
 */
package responses;

import java.util.ArrayList;

import models.LikedUser;

/**
 * One page of likes of the requested type, with an optional banner.
 */
public class LikesResponse extends ApiResponse {
    public Banner banner;
    public ArrayList<LikedUser> likes = new ArrayList<>();
}

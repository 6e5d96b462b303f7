/*
 * blocks starts empty, so an answer that leaves the field out still gives an empty list.
 */
package responses;

import java.util.ArrayList;

import models.BlockedUser;

/**
 * One page of blocked users, with an optional banner.
 */
public class BlocksResponse extends ApiResponse {
    public Banner banner;
    public ArrayList<BlockedUser> blocks = new ArrayList<>();
}

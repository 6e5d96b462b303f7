/*
 * users starts empty, so an answer without it yields an empty page.
 */
package responses;

import java.util.ArrayList;

import models.ChatPartner;

/**
 * One page of the user search.
 */
public class UsersResponse extends ApiResponse {
    public ArrayList<ChatPartner> users = new ArrayList<>();
}

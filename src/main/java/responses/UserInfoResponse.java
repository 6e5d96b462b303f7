/*
 * Wraps another user's Profile; the field is null when the answer has none.
 */
package responses;

/**
 * Answer to requestUser: another user's profile.
 */
public class UserInfoResponse extends ApiResponse {
    public Profile profile;
}

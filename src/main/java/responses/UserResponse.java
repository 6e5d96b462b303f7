/*
 * Holds the same Profile type as UserInfoResponse, in a field named user.
 */
package responses;

/**
 * Answer to getUser: the signed-in user's own profile.
 */
public class UserResponse extends ApiResponse {
    public Profile user;
}

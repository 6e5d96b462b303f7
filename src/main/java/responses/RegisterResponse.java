/*
 * The three credential fields match AppStore's setUserId, setUserToken and setUserKey;
 * sessionRegistry nests the SessionRegistry data.
 */
package responses;

import session.SessionRegistry;

/**
 * Answer to registerUser: the new user's credentials and session.
 */
public class RegisterResponse extends ApiResponse {
    public int userId;
    public String userToken;
    public String userKey;
    public SessionRegistry sessionRegistry;
}

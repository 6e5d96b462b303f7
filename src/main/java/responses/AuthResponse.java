/*
 * Adds the sign-in fields to ApiResponse; sessionRegistry nests the gender, points and level
 * limits read into SessionRegistry.
 */
package responses;

import session.SessionRegistry;

/**
 * Answer to authenticate. authStatus 0 is an unknown device, 1 a signed-in user, 2 a refused
 * device.
 */
public class AuthResponse extends ApiResponse {
    public int authStatus;
    public String supportVersion;
    public int userId;
    public String accessToken;
    public String userName;
    public SessionRegistry sessionRegistry;
}

/*
 * Reads and writes each credential under a fixed key in the user preferences. Every setter uses
 * apply(), which updates the in-memory values at once and writes to disk later, so a getter called
 * right after a setter already sees the new value.
 */
package store;

import android.content.SharedPreferences;

import club.soltatia.match.MyApplication;

/**
 * The signed-in user's credentials, kept in the user preferences so that they survive a restart.
 * The preferences are read at each call, since this object is made before they are opened.
 */
public class AppStore {

    /**
     * Fetched again at every call rather than kept in a field.
     */
    private static SharedPreferences preferences() {
        return MyApplication.getUserPreferences();
    }

    /**
     * 0 while no user is signed in.
     */
    public int getUserId() {
        return preferences().getInt("UserId", 0);
    }

    public void setUserId(int userId) {
        preferences().edit().putInt("UserId", userId).apply();
    }

    public String getUserToken() {
        // Gives null, not an empty string, while no token has been stored.
        return preferences().getString("UserToken", null);
    }

    public void setUserToken(String userToken) {
        preferences().edit().putString("UserToken", userToken).apply();
    }

    /**
     * The key and the name have setters only; nothing in this class reads them back.
     */
    public void setUserKey(String userKey) {
        preferences().edit().putString("UserKey", userKey).apply();
    }

    public void setUserName(String userName) {
        preferences().edit().putString("UserName", userName).apply();
    }

    /**
     * Keeps the hash the server returned for the last purchase report.
     */
    public void saveHash(String hash) {
        preferences().edit().putString("Hash", hash).apply();
    }
}

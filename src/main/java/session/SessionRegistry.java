/*
 * Holds the session values read from the sign-in answers. Only points can change afterwards,
 * through setPoints; gender and levelLimits keep what was read.
 */
package session;

/**
 * The session part of the auth and register responses (read by Gson): the user's gender, points
 * and level limits.
 */
public class SessionRegistry {

    /**
     * 1 for a man, 2 for a woman.
     */
    private int gender;
    private int points;
    /**
     * Indexed by the permission codes of MessageActivity; 0 means locked.
     */
    private int[] levelLimits;

    public int getGender() {
        return gender;
    }

    public int getPoints() {
        return points;
    }

    /**
     * The only setter, so the point balance can follow later answers without a new session.
     */
    public void setPoints(int points) {
        this.points = points;
    }

    /**
     * Returns the array itself, so writes through it change this object; null when the answer had
     * no limits.
     */
    public int[] getLevelLimits() {
        return levelLimits;
    }
}

/*
 * Adds the point balance after opening to the common fields.
 */
package responses;

/**
 * Answer to openMessage: the user's points after opening.
 */
public class OpenMessageResponse extends ApiResponse {
    public int point;
}

/*
 * Adds the resulting like state to the common answer fields.
 */
package responses;

/**
 * Answer to requestLike: state 1 when the target is now liked, 0 when not.
 */
public class LikeResponse extends ApiResponse {
    public int state;
}

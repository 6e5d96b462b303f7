/*
 * Adds the resulting block state to the common answer fields.
 */
package responses;

/**
 * Answer to requestBlock: state 1 when the target is now blocked, 0 when not.
 */
public class SendBlockResponse extends ApiResponse {
    public int state;
}

/*
 * Adds a single count to the common statusCode and message.
 */
package responses;

/**
 * Answer to updateUser: the number of profiles changed.
 */
public class ResultResponse extends ApiResponse {
    public int count;
}

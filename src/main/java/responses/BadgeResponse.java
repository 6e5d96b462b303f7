/*
 * Adds the two unread counts to the common statusCode and message.
 */
package responses;

/**
 * Badge counts: unread chat messages and unread support messages.
 */
public class BadgeResponse extends ApiResponse {
    public int chatCount;
    public int supportCount;
}

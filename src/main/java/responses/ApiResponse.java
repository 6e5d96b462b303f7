/*
 * Shared base: every answer class extends it and so carries statusCode and message.
 */
package responses;

/**
 * Common part of every server answer: a status code (above 0 for success on most calls) and a
 * message.
 */
public class ApiResponse {
    public int statusCode;
    public String message;
}

/*
 * Holder of an error and an optional detail. The one-argument constructor leaves detail null.
 */
package logs;

/**
 * A failure log: what failed and, optionally, the details. Puree's serializer turns it into JSON.
 */
public class LogEvent {
    private final String error;
    private final String detail;

    public LogEvent(String error) {
        this(error, null);
    }

    public LogEvent(String error, String detail) {
        this.error = error;
        this.detail = detail;
    }
}

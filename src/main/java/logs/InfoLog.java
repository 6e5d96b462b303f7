/*
 * Holder of one info message, final and with no accessors.
 */
package logs;

/**
 * An information log with one message. Puree's serializer turns it into JSON.
 */
public class InfoLog {
    private final String info;

    public InfoLog(String info) {
        this.info = info;
    }
}

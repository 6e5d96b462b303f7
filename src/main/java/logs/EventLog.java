/*
 * Plain holder of an event name and its JSON parameters, final and with no accessors.
 */
package logs;

import com.google.gson.JsonObject;

/**
 * A user or purchase event with its parameters. Puree's serializer turns it into JSON.
 */
public class EventLog {
    private final String event;
    private final JsonObject params;

    public EventLog(String event, JsonObject params) {
        this.event = event;
        this.params = params;
    }
}

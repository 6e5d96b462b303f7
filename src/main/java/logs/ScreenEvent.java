/*
 * Holder of the name of one shown screen.
 */
package logs;

/**
 * A screen view log naming the screen shown. Puree's serializer turns it into JSON.
 */
public class ScreenEvent {
    private final String screen;

    public ScreenEvent(String screen) {
        this.screen = screen;
    }
}

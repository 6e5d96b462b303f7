package app.exceptions;

import kotlinx.coroutines.l0_2;
import kotlinx.coroutines.p1_2;

import marker.ConstructorMarker;

/**
 * Subclasses must pass the marker argument, because the no-argument constructor stays private.
 */
public abstract class BaseCoroutineElement extends p1_2 implements l0_2 {
    private BaseCoroutineElement() {
    }

    // Gives subclasses access to the private constructor
    public BaseCoroutineElement(ConstructorMarker marker) {
        this();
    }
}

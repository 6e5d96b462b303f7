/*
 * Abstract base for a main-thread coroutine dispatcher that also supports Delay. Its only
 * accessible constructor takes a DefaultConstructorMarker and delegates to the private no-argument
 * one.
 */
package app.exceptions;

import kotlinx.coroutines.Delay;
import kotlinx.coroutines.MainCoroutineDispatcher;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class BaseCoroutineElement extends MainCoroutineDispatcher implements Delay {
    private BaseCoroutineElement() {
    }

    // Gives subclasses access to the private constructor
    public BaseCoroutineElement(DefaultConstructorMarker marker) {
        this();
    }
}

/*
 * Coroutine exception handler that forwards uncaught coroutine exceptions to the platform's
 * uncaught-exception pre-handler, but only on API 26 and 27. The pre-handler getter on Thread is
 * found by reflection once, and the result is cached in preHandlerGetter. On other API levels, or
 * when no getter or handler is found, handleException does nothing.
 */
package app.exceptions;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class AndroidExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    // Holds this instance until findPreHandler() has looked the method up
    private volatile Object preHandlerGetter = this;

    public AndroidExceptionHandler() {
        super(CoroutineExceptionHandler.Key);
    }

    private final Method findPreHandler() {
        Object cached = this.preHandlerGetter;
        if (cached != this) {
            return (Method) cached;
        }
        Method method = null;
        try {
            Method declaredMethod = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
            // Only a public static method is kept, because it is later invoked with a null
            // receiver.
            if (Modifier.isPublic(declaredMethod.getModifiers()) && Modifier.isStatic(declaredMethod.getModifiers())) {
                method = declaredMethod;
            }
        } catch (Throwable unused) {
        }
        this.preHandlerGetter = method;
        return method;
    }

    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        Method getter;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P && (getter = findPreHandler()) != null) {
            Object result;
            try {
                result = getter.invoke(null);
            } catch (IllegalAccessException | InvocationTargetException e) {
                // Reflection failures are rethrown unchecked from the handler.
                throw new RuntimeException(e);
            }
            // A null result, or one that is not a handler, is ignored.
            Thread.UncaughtExceptionHandler uncaughtExceptionHandler = (Thread.UncaughtExceptionHandler) (result instanceof Thread.UncaughtExceptionHandler ? result : null);
            if (uncaughtExceptionHandler != null) {
                uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), exception);
            }
        }
    }
}

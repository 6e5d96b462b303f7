/*
 * Runs handleException with recording handlers installed on the current thread and as the default,
 * and expects neither to be called. Both previous handlers are restored before the assertion, so
 * the lambdas never outlive the test whatever the result.
 */
package app.exceptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Only SDK 35 runs here, so handleException must forward nothing. The API 26-27 branch, read from
 * the code: findPreHandler() looks up Thread.getUncaughtExceptionPreHandler once (kept only when
 * public static, a failed lookup cached as null), handleException invokes it with a null receiver
 * and passes the failure to the returned handler on the current thread; a null or non-handler
 * result is ignored. An exception thrown by the lookup's getter reaches the caller wrapped in a
 * RuntimeException, as handleException may not declare checked exceptions.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidExceptionHandlerTest {

    @Test
    public void forwardsNothingOnSdk35() {
        // Ties the test to SDK 35; under another SDK it fails here first instead of passing
        // through a different branch.
        assertEquals(35, Build.VERSION.SDK_INT);
        List<Throwable> seen = new ArrayList<>();
        Thread thread = Thread.currentThread();
        Thread.UncaughtExceptionHandler oldThread = thread.getUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler oldDefault = Thread.getDefaultUncaughtExceptionHandler();
        // Both the thread's own handler and the default are replaced, since a forwarded failure
        // could reach either one.
        thread.setUncaughtExceptionHandler((t, e) -> seen.add(e));
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add(e));
        // The finally block puts the previous handlers back even if handleException throws.
        try {
            new AndroidExceptionHandler().handleException(EmptyCoroutineContext.INSTANCE, new IllegalStateException("boom"));
        } finally {
            thread.setUncaughtExceptionHandler(oldThread);
            Thread.setDefaultUncaughtExceptionHandler(oldDefault);
        }
        // The list is read only after both handlers are restored.
        assertTrue(seen.isEmpty());
    }
}

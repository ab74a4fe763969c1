/*
 * Blocks a test until a condition holds, running the main looper between checks.
 */
package org.calritor.calritor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper, where Retrofit delivers its callbacks, until a condition holds.
 */
public final class Wait {
    private Wait() {}

    /**
     * Idles once, checks, then sleeps 20 ms and idles again between checks. After 20 seconds
     * without the condition the test fails. The condition is evaluated on the calling thread,
     * after looper work has run.
     */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

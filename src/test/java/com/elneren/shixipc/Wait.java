/*
 * until repeats three steps: run every main-looper task that is due, test the condition, and fail
 * once 10 seconds of wall-clock time have passed.
 */
package com.elneren.shixipc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper until a condition holds, for work that background threads post to it.
 */
public final class Wait {
    private Wait() {
    }

    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Tasks that background threads post run only when the looper is idled, so it is idled
            // on every pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition met at the last moment
            // still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            // The 10 ms sleep gives background threads time to post more work between passes.
            Thread.sleep(10);
        }
    }
}

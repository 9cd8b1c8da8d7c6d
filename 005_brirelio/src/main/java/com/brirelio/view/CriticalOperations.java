package com.brirelio.view;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts running operations whose interruption has a real cost. A counter
 * rather than a flag, so that when several operations overlap, the first one
 * to finish does not clear the state of the others.
 */
public final class CriticalOperations {

    /**
     * One count shared by the whole process.
     */
    private static final AtomicInteger RUNNING = new AtomicInteger();

    private CriticalOperations() {
    }

    /** Registers the start of an operation the user must not interrupt. */
    public static void started() {
        RUNNING.incrementAndGet();
    }

    /** Registers its end; never lets the count drop below zero. */
    public static void finished() {
        // Clamped at zero, so an unmatched finished call cannot drive the count negative. If it
        // did, a later started call would leave inProgress false.
        RUNNING.updateAndGet(n -> Math.max(0, n - 1));
    }

    /** True while any registered operation is still running. */
    public static boolean inProgress() {
        return RUNNING.get() > 0;
    }
}

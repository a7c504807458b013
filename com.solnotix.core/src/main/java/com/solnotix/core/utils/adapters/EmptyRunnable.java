package com.solnotix.core.utils.adapters;

/**
 * A {@link Runnable} that does nothing, the default for optional callbacks.
 */
public class EmptyRunnable implements Runnable {
    /**
     * A non-null no-op, so the callback can be invoked without a null check.
     */
    @Override
    public void run() {
        // nothing to do
    }
}
